package com.dalralix.zombiesrun2.data;

import java.util.Locale;

/**
 * OverviewNotice
 * 
 * Provides encapsulation of data required to display notice on
 * overview screen.  The view holder for the overview therefore
 * now only needs to deal with a general list of notices.
 * Notices can be dismissable or can be
 * actionable (clicking has a running effect).
 *
 */
public class OverviewNotice {
	// Tag
	static private final String TAG = "OverviewNotice";
	
	// Title summary
	private String mTitle;
	
	// Gift value
	private String mGiftValue;
	
	// Summary
	private String mSummary;
	
	// Is row dismissable?  Dismissable rows have a
	// close button - flag indicates which rows can
	// be dismissed.
	private boolean mDismissable;
	
	// icon resource
	private int mIconResource = 0;
	
	// color resource
	private int mColorID = 0;
	
	// Is row actionable?
	// Actionable rows run their action when touched.
	// Non actionable rows are static information only.
	private Runnable mActionOnTouch;
	/**
	 * Always equals mActionOnTouch != null; every constructor sets both together.
	 */
	private boolean mActionable;
	
	
	/**
	 * Constructor
	 * Provide details of notice for display in overview list view.
	 * General details can show up and can be dismissable, actionable.
	 * @param title Description of notice
	 * @param summary Summary of notice
	 * @param iconResource Icon resource
	 * @param colorID Colour resource
	 * @param dismissable Notice can be dismissed
	 * @param actionOnTouch Runnable for actioning on notice touch
	 * 		  If actionOnTouch is NULL then notice is not actionable, only static display
	 * 		  If actionOnTouch is set then notice is interactive
	 * @param giftValue Value of Ç shown on the notice; only shown if greater than zero
	 */
	public OverviewNotice(String title, String summary, int iconResource, int colorID, boolean dismissable, Runnable actionOnTouch, int giftValue) {
		// store data
		mTitle = title.toUpperCase(Locale.getDefault());
		// Titles are stored upper-cased in the default locale; a null title throws here.
		mSummary = summary;
		mDismissable = dismissable;
		mIconResource = iconResource;
		// A giftValue of 0 or less leaves mGiftValue null. For example, 25 gives "+25 Ç".
		mColorID = colorID;
		
		// set up gift value if required
		if (giftValue > 0) mGiftValue = "+"+giftValue+" \u00c7";
		
		// determine if this is actionable or static
		mActionOnTouch = actionOnTouch;
		mActionable = (mActionOnTouch != null);
	}
	

	/**
	 * Constructor - for notices with no icons (e.g. status) this code
	 * avoids the need to pass in R values for icon/colour.
	 * @param title Title of notice
	 * @param summary Summary of notice
	 * @param dismissable Can notice be dismissed
	 * @param actionOnTouch Runnable action if any
	 */
	public OverviewNotice(String title, String summary, boolean dismissable, Runnable actionOnTouch) {
		// store data
		mTitle = title.toUpperCase(Locale.getDefault());
		// The icon and colour stay 0 and the gift text stays null with this constructor.
		mSummary = summary;
		mDismissable = dismissable;
		
		// determine if this is actionable or static
		mActionOnTouch = actionOnTouch;
		mActionable = (mActionOnTouch != null);
	}
	
	
	/**
	 * Constructor - for notices with no gift value
	 * @param title
	 * @param summary
	 * @param iconResource
	 * @param colorID
	 * @param dismissable
	 * @param actionOnTouch Runnable action - is null for no action
	 */
	public OverviewNotice(String title, String summary, int iconResource, int colorID, boolean dismissable, Runnable actionOnTouch) {
		// -1 is not above zero, so no gift text is set.
		this(title, summary, iconResource, colorID, dismissable, actionOnTouch, -1);
	}
	
	
	/**
	 * Get title
	 * @return Title of notice
	 */
	public String getTitle() {
		return mTitle;
	}
	
	
	/**
	 * Get gift value
	 * @return Gift value text, or null if none
	 */
	public String getGiftValue() {
		return mGiftValue;
	}
	
	
	/**
	 * Get summary
	 * @return Summary of notice
	 */
	public String getSummary() {
		return mSummary;
	}
	
	
	/**
	 * Is notice dismissable
	 * @return True if dismissable (so needs to show clickable area)
	 */
	public boolean isDismissable() {
		return mDismissable;
	}
	
	
	/**
	 * Is notice actionable
	 * @return True if actionable, when there is an action to perform
	 */
	public boolean isActionable() {
		return mActionable;
	}


	/**
	 * Get icon resource
	 * @return Icon resource
	 */
	public int getIconResource() {
		return mIconResource;
	}

	/**
	 * Returns 0 for notices built without icon or colour.
	 */
	public int getColorResource() {
		return mColorID;
	}
	
	/**
	 * Run action
	 * This method should only be called if this is a clickable action.
	 * @return True if action ran
	 */
	public boolean runAction() {
		// For a static notice nothing runs and false is returned.
		if (mActionable) {
			mActionOnTouch.run();
		}
		
		return mActionable;
	}
}
