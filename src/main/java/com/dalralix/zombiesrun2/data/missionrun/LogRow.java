/*
 * Base of the mission event-log rows: each row inflates one shared layout, keeps its event, and
 * exposes title, detail and icon views for subclasses to fill. The constructor sets the row's time
 * from the event and sets up marquee scrolling on the title, which startScrolling and
 * stopScrolling turn on and off through the view's selected state. makeLogRowForEvent maps an
 * event's runtime type to the matching subclass. Icons load from app assets through assignIcon,
 * and onUpdate is the hook subclasses override to redraw from their event.
 */
package com.dalralix.zombiesrun2.data.missionrun;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun1.orm.models.events.ArtefactCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.MissionPausedEvent;
import com.dalralix.zombiesrun1.orm.models.events.NewTrackEvent;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class LogRow {

	static private final String TAG = "LogRow";
	
	/**
	 * Context, event and views are fixed at construction; subclasses reach them only through the
	 * getters.
	 */
	private final Context 		mContext;
	private final Event 		mEvent;
	private final View			mView;

	private final TextView		mTitleView;
	private final TextView		mDetailView;
	private final ImageView		mIconView;
	
	// The multiplication sign (U+00D7)
	static protected final char multiplyChar = 215;

	protected LogRow(Context c, Event e)	{
		
		mContext = c;
		
		mEvent = e;

		mView = View.inflate(c, R.layout.event_log_row, null);
		mTitleView = (TextView) mView.findViewById(R.id.eventLogRowTitle);
		
		// Configure the scrolling
		mTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 makes the marquee repeat indefinitely.
		mTitleView.setMarqueeRepeatLimit(-1);
		mTitleView.setSingleLine();
		mTitleView.setHorizontallyScrolling(true);
		
		mDetailView = (TextView) mView.findViewById(R.id.eventLogRowDetail);
		
		mIconView = (ImageView) mView.findViewById(R.id.eventLogRowIcon);
		// Cleared so a row whose asset fails to load shows no icon rather than the layout's
		// placeholder.
		mIconView.setImageDrawable(null); // remove the default icon
		
		// Assign the default time
		setTime();
	}

	// Code to start the row scrolling...
	public void startScrolling() {
		// A marquee title only scrolls while its view is selected, so selection is the on/off
		// switch.
		mTitleView.setSelected(true);
	}
	
	//...and to stop it.
	public void stopScrolling() {
		mTitleView.setSelected(false);
	}
	
	/**
	 * Returns null for any event type not listed, so callers must check before using the row.
	 */
	static public LogRow makeLogRowForEvent(Activity c, Event e) {
		
		LogRow row = null;
		
		if( e instanceof ArtefactCollectedEvent )
			row = new ArtefactCollectedRow(c, (ArtefactCollectedEvent) e);
		else if( e instanceof ChaseEvent )
			row = new ChaseRow(c, (ChaseEvent) e);
		else if( e instanceof ItemsCollectedEvent )
			row = new ItemsCollectedRow(c, (ItemsCollectedEvent) e);
		else if( e instanceof NewTrackEvent )
			row = new NewTrackRow(c, (NewTrackEvent) e);
		else if( e instanceof SceneStartedEvent )
			row = new SceneStartedRow(c, (SceneStartedEvent) e);
		else if( e instanceof MissionPausedEvent )
			row = new PauseRow(c, (MissionPausedEvent) e);
		else 
			row = null;
		
		return row;
	}
	
	/**
	 * The "h:mmaa" pattern gives a 12-hour time with no leading zero on the hour, such as
	 * "3:07PM".
	 */
	private void setTime() {
		
		// Get the date (aka time) of the event
		CharSequence dateString =  DateFormat.format("h:mmaa", mEvent.getTime());
		
		TextView timeView = (TextView) mView.findViewById(R.id.eventLogRowTime);
		timeView.setText(dateString);
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public Event getEvent() {
		return mEvent;
	}
	
	public View getView() {
		return mView;
	}
	
	public TextView getTitleView() {
		return mTitleView;
	}
	
	public TextView getDetailView() {
		return mDetailView;
	}
	
	public ImageView getIconView() {
		return mIconView;
	}
	
	/**
	 * Does nothing here; subclasses override it to refresh their text from the event when it
	 * changes.
	 */
	public void onUpdate() {};
	
	
	protected void assignArtefactsIcon(Context c, String aItemCode) {

		String iconPath = "shared/Graphics/Artefacts/Icons/" + aItemCode + "@2x.png";
		assignIcon(c, iconPath);
	}	

	protected void assignSuppliesIcon(Context c, String aItemCode) {

		String iconPath = "shared/Graphics/Supplies/Icons/" + aItemCode + "@2x.png";
		assignIcon(c, iconPath);
	}	
	
	protected void assignEventIcon(Context c, String aEventName) {
		
		// For example, "pause" gives "gfx/events/pause_circle.png".
		String iconPath = "gfx/events/" + aEventName + "_circle.png";
		assignIcon(c, iconPath);
	}
	
	
	static private final boolean debugEnableViewColours = false;
	// Helper routine to simply take a context (activity or service)
	// and an asset path and put the icon into our icon view.
	// Will give an Log.e() if asset cannot be loaded.
	protected void assignIcon(Context c, String iconPath) {
		Log.d(TAG, "Item icon path " + iconPath);
		
		Bitmap iconBitmap = null;
		InputStream iconStream = null;
		try {
			iconStream = c.getAssets().open(iconPath);
			// decodeStream returns null for data it can't decode, which leaves the bitmap null
			// just as a missing file does.
			iconBitmap = BitmapFactory.decodeStream( iconStream );
			
		} catch (IOException e) {
			Log.e(TAG, "Couldn't get icon at " + iconPath + ". Defaulting to unknown icon.");
		} finally {
			// The stream is closed in finally so it is released whether or not opening or decoding
			// failed.
			if (iconStream != null) {
				try {
					iconStream.close();
				} catch (IOException e) {
					// Nothing more to do.
				}
			}
		}
		
		// The icon view is changed only on success, so a failed load keeps whatever icon it
		// already showed.
		if( iconBitmap != null) {
			getIconView().setImageBitmap(iconBitmap);
		}
	}


	
	// Use to detect which icons are missing...
	public static void debugCheckIcons(Context c, ArrayList<String> iconNames) {
		
		// Each path is opened and closed at once just to test that it exists, and a missing one is
		// logged.
		for(String iconName : iconNames) {
			try {
				c.getAssets().open(iconName).close();
			} catch (IOException e) {
				Log.e(TAG, "\t >> Couldn't get icon for " + iconName);
			}
		}
	}
	
}
