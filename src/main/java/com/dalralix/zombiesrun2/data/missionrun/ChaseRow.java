/*
 * Builds the event-log row for a chase, with a title that changes from a live lag readout to a won
 * or lost message once the chase has ended.
 */
package com.dalralix.zombiesrun2.data.missionrun;

import android.content.Context;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;

public class ChaseRow extends LogRow
{

	public ChaseRow(Context aContext, ChaseEvent aEvent)
	{
		super(aContext,aEvent);
		
		// Calling onUpdate here fills the title at once, so a new row shows text before any
		// outside refresh.
		onUpdate();
	}
	
	@Override
	public void onUpdate() {
		super.onUpdate();
		
		ChaseEvent chaseEvent = (ChaseEvent) getEvent();
		TextView titleView = getTitleView();
		
		Context c = getContext();
		
		// No end time means the chase is still running; the lag is cut to an int before
		// formatting, so 12.7 shows as 12.
		if( chaseEvent.getTimeEnded() == null ) {
			String chaseLabel = c.getString(R.string.log_during_chase);
			titleView.setText(String.format(chaseLabel, (int) chaseEvent.getCurrentZombieLag() ));			
		} else {
			if( chaseEvent.getEscaped() )
				titleView.setText(c.getString(R.string.log_won_chase));
			else
				titleView.setText(c.getString(R.string.log_lost_chase));
		}
		
		getDetailView().setText(R.string.zombies_sighted_label);
		
		assignEventIcon(c, "hardcore");
	}

}
