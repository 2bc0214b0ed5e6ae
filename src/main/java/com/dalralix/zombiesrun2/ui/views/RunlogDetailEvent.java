/*
 * Renders one run-log event as a list row. It reuses or inflates a row view, then fills the time,
 * title and detail text according to the event's type and sets an icon. Each case upgrades the
 * base event to its subtype before reading that subtype's fields. Icons are decoded from app
 * assets and kept in caches owned by the adapter, so rows share decoded bitmaps instead of reading
 * an asset for every row.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalralix.zombiesrun2.data.RunLogDetailAdapter;
import com.dalralix.zombiesrun2.data.models.serialised.Artefact;
import com.dalralix.zombiesrun2.data.models.serialised.Item;
import com.dalralix.zombiesrun2.data.providers.ArtefactProvider;
import com.dalralix.zombiesrun2.data.providers.ItemProvider;
import com.dalralix.zombiesrun2.utils.text.Formatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Tries to make the run list items nice and awesome
 */
public class RunlogDetailEvent extends RunlogDetailRow
{
	/**
	 * When true, every icon lookup logs whether it hit the cache.
	 */
	private static final boolean DLOG = true;
	private static final String TAG = "RunlogDetailEvent";

	/**
	 * The event this row shows, set once in the constructor.
	 */
	Event mEvent;
	
	public RunlogDetailEvent(Event event, Context context, RunLogDetailAdapter adapter)
	{
		super(context, adapter);
		mEvent = event;		
	}

	/**
	 * The tag includes the event type, so per-type changes such as the track-title marquee stay on
	 * rows of that type when views are recycled.
	 */
	private View getWorkingView(View convertView)
	{

		// The convertView may be null, but it might also be the
		// EXACT SAME entry type as we need right here, so might
		// as well reuse it!
		View workingView = null;   		
		// The tag marks views inflated here, so a recycled row is reused only if it was built by
		// this class for the same event type.
		String entryType = "RunlogDetailEvent" + mEvent.getEventType();
		if(null != convertView && convertView.getTag().equals(entryType) )
			workingView = convertView; 
		else
		{
			// Inflate a new view because the layout manager is telling
			// us what we can reuse is NOT of the type we need!
			final LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated without a parent, so the returned view is the layout root itself.
			workingView = inflater.inflate(R.layout.event_log_row, null);
			workingView.setTag(entryType);
		}

		return workingView;
	}
	
	@Override
	public View getView(int itemIndex, View convertView, ViewGroup parent)
	{
    	
    	final View workingView = this.getWorkingView(convertView);

    	// Fill text field & time
    	workingView.setClickable(true);
    	TextView title = (TextView) workingView.findViewById(R.id.eventLogRowTitle);
    	TextView detail = (TextView) workingView.findViewById(R.id.eventLogRowDetail);
    	
    	TextView time = (TextView) workingView.findViewById(R.id.eventLogRowTime);
    	// Formats the time as an unpadded hour, minutes and AM/PM marker, for example "3:07PM".
    	CharSequence timeTxt = DateFormat.format("h:mmaa", mEvent.getTime());
    	time.setText(timeTxt);
    	
    	Bitmap icon = null;
    	
    	// sort out the icon
    	ImageView iconView = (ImageView) workingView.findViewById(R.id.eventLogRowIcon);   	
    	switch(mEvent.getEventType())
    	{
    		case ARTEFACTCOLLECTED:
    			// Event.upgrade yields the subtype object for the base event, and each case casts
    			// it to the class matching its type.
    			ArtefactCollectedEvent ace = (ArtefactCollectedEvent) Event.upgrade(mEvent);
    			Artefact a = ArtefactProvider.INSTANCE.findArtefact(ace.getArtefactCode());
    			title.setText(a.getName());
    			detail.setText(R.string.artefact_collected_label);
    			icon = getArtefactIcon(ace.getArtefactCode());
    			assignIcon(iconView, icon, ace.getArtefactCode());
    			break;    		
    		case CHASE:
    			ChaseEvent ce = (ChaseEvent) Event.upgrade(mEvent);
    			// A missing end time means the chase is still running, so the title shows the
    			// current zombie lag truncated to an int; otherwise it shows whether the chase was
    			// won or lost.
    			if(null == ce.getTimeEnded())
    			{
    				// still running 
    				String template = mContext.getString(R.string.log_during_chase);
    				title.setText(String.format(template, (int)ce.getCurrentZombieLag()));
    			} else {
    				if(ce.getEscaped())
    					title.setText(mContext.getString(R.string.log_won_chase));
    				else
    					title.setText(mContext.getString(R.string.log_lost_chase));
    			}
    			detail.setText(R.string.zombies_sighted_label);
    			icon = getEventIcon("hardcore");
    			assignIcon(iconView, icon, "hardcore");
    			break;
    		case ITEMSCOLLECTED:
    			ItemsCollectedEvent ice = (ItemsCollectedEvent) Event.upgrade(mEvent);
    			Item i = ItemProvider.INSTANCE.findItem(ice.getItemCode());
    			// add quantity if greater than 1
    			String item_name = "";
    			// Only quantities above 1 get a prefix; for example, 3 gives "3 × " before the
    			// name. If the item code is unknown, the title is just that prefix, or empty.
    			int iq = ice.getQuantity();
    			if (iq > 1)
    				item_name += iq + " \u00d7 ";
    			
    			if(null != i)
    			{
    				item_name += i.getName();
    			}   			
    			title.setText(item_name);
    			detail.setText(R.string.item_collected_label);
    			icon = getItemIcon(ice.getItemCode());
    			assignIcon(iconView, icon, ice.getItemCode());
    			break;
    		case NEWTRACK:
    			NewTrackEvent nte = (NewTrackEvent) Event.upgrade(mEvent);
    			title.setText(nte.getTrackName());
    			detail.setText(nte.getArtistName());
    			// Marquee scrolling needs a single, horizontally scrolling line, and a repeat
    			// limit of -1 keeps it scrolling without end.
    			title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    			title.setMarqueeRepeatLimit(-1);
    			title.setSingleLine();
    			title.setHorizontallyScrolling(true);
    			icon = getEventIcon("music");
    			assignIcon(iconView, icon, "music");
    			break;
    		case SCENESTARTED:
    			SceneStartedEvent sse = (SceneStartedEvent) Event.upgrade(mEvent);
    			title.setText(sse.getHappenedText());
    			detail.setText(mContext.getString(R.string.incoming_transmission_label));
    			icon = getEventIcon("storyclip");
    			assignIcon(iconView, icon, "storyclip");
    			break;
    		case MISSIONPAUSED:
    			MissionPausedEvent mpe = (MissionPausedEvent) Event.upgrade(mEvent);
    			String pauseForText = mContext.getResources().getString(R.string.paused_for_label);
    			float duration = mpe.getDuration();
    			String durationText = "";
    			// Durations under 2 show "1 second", and durations under 59 show truncated seconds
    			// (45.7 shows "45 seconds"). Durations of 59 or more go through Formatter.
    			if (duration < 59) {
    				if (duration < 2) {
    					durationText = "1 second";
    				}  else {
    					durationText = (int)duration + " seconds";
    				}
    			} else {
    				durationText = Formatter.formatSecondsIntoDate((int)duration);
    			}
    			title.setText(pauseForText + " " + durationText);
    			detail.setText(R.string.mission_paused_label);
    			icon = getEventIcon("pause");
    			assignIcon(iconView, icon, "pause");
    			break;
			// Unhandled types show the type name in both fields and set no icon.
			default:
				title.setText(mEvent.getEventType().toString());
				detail.setText(mEvent.getEventType().toString());
				break;
    	}
    	
        return workingView;
	}

	/**
	 * A null icon leaves the view's current image in place and is only logged.
	 */
	private void assignIcon(ImageView iconView, Bitmap icon, String itemName)
	{
		if(null != icon)
			iconView.setImageBitmap(icon);
		else
			Log.e(TAG, "icon for " + itemName + " is NULL!");
	}


	/**
	 * Loads an item icon once per code: a miss reads the asset and stores the result in the
	 * adapter's item cache. A failed load stores null, and because a null entry reads as a miss,
	 * the asset is tried again on the next row.
	 */
	private Bitmap getItemIcon(String itemKey)
	{
		Bitmap icon = null;
		HashMap<String,Bitmap> cache = mAdapter.getItemIconCache();
		if(null == cache.get(itemKey))
		{
			if(DLOG) Log.i(TAG, "Adding " + itemKey + " to itemIconCache");
			icon = getIcon("shared/Graphics/Supplies/Icons/" + itemKey + "@2x.png");
			mAdapter.addToItemIconCache(itemKey, icon);
		} else {
			if(DLOG) Log.i(TAG, "already cached " + itemKey + " in itemIconCache");
			icon = cache.get(itemKey);
		}
		return icon;
	}

	/**
	 * Same lookup as getItemIcon, but reads from the artefact asset folder while sharing the item
	 * icon cache keyed by the raw code.
	 */
	private Bitmap getArtefactIcon(String itemKey)
	{
		Bitmap icon = null;
		HashMap<String,Bitmap> cache = mAdapter.getItemIconCache();
		if(null == cache.get(itemKey))
		{
			if(DLOG) Log.i(TAG, "Adding " + itemKey + " to itemIconCache");
			icon = getIcon("shared/Graphics/Artefacts/Icons/" + itemKey + "@2x.png");
			mAdapter.addToItemIconCache(itemKey, icon);
		} else {
			if(DLOG) Log.i(TAG, "already cached " + itemKey + " in eventIconCache");
			icon = cache.get(itemKey);
		}
		return icon;
	}

	/**
	 * Event icons are keyed by short names such as "music", read from the events folder with a
	 * "_circle" suffix, and held in the adapter's separate event cache.
	 */
	private Bitmap getEventIcon(String key)
	{
		Bitmap icon = null;
		HashMap<String,Bitmap> cache = mAdapter.getEventIconCache();
		if(null == cache.get(key))
		{
			if(DLOG) Log.i(TAG, "Adding " + key + " to eventIconCache");
			icon = getIcon("gfx/events/" + key + "_circle.png");
			mAdapter.addToEventIconCache(key, icon);
		} else {
			if(DLOG) Log.i(TAG, "already cached " + key + " in eventIconCache");
			icon = cache.get(key);
		}
		return icon;
	}

	/**
	 * Returns null when the asset cannot be opened or decoded; the finally block closes the stream
	 * on both paths.
	 */
	private Bitmap getIcon(String filename)
	{
		if(DLOG) Log.d(TAG, "Item icon path " + filename);
		InputStream istr = null;
		Bitmap icon = null;
		try {
			istr = mContext.getAssets().open(filename);
			icon = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
			Log.e(TAG, "Couldn't get icon at " + filename + ". Defaulting to unknown icon." );
		} finally {
			if(null != istr)
			{
				try {
					istr.close();
				} catch (IOException e) {
					Log.e(TAG, "Couldn't close icon stream for " + filename);
				}
			}
		}
		return icon;		
	}
}
