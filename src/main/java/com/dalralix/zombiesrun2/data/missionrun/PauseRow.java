/*
 * Builds the event-log row for a mission pause, which first shows a plain paused title and then,
 * on each onUpdate, shows the pause duration.
 */
package com.dalralix.zombiesrun2.data.missionrun;

import android.content.Context;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.events.MissionPausedEvent;
import com.dalralix.zombiesrun2.utils.text.Formatter;

public class PauseRow extends LogRow
{

	private final String pausedForLabel;
	private final String pausedLabel;
	
	public PauseRow(Context aContext, MissionPausedEvent aEvent)
	{
		super(aContext, aEvent);
		
		// Both labels are read once here so that each onUpdate only joins strings.
		pausedForLabel = aContext.getResources().getString(R.string.paused_for_label);
		pausedLabel = aContext.getResources().getString(R.string.paused_label);
		
		getTitleView().setText(pausedLabel);
		getDetailView().setText(R.string.mission_paused_label);
		assignEventIcon(aContext,  "pause");
		
	}

	@Override
	public void onUpdate()
	{
		super.onUpdate();
		
		MissionPausedEvent pauseEvent = (MissionPausedEvent) getEvent();
		
		float duration = pauseEvent.getDuration();
		
		String durationLabel = "";
		// Pauses under 59 seconds are shown in seconds: anything under 2 shows "1 second", and
		// 45.8 shows "45 seconds". From 59 seconds on, the text comes from Formatter.
		if( duration < 59 ) {
			if( duration < 2 ) {
				durationLabel = "1 second";
			} else {
				durationLabel = (int) duration + " seconds";
			}
		} else {
			durationLabel = Formatter.formatSecondsIntoDate((int) duration);
		}
		
		// This replaces the plain title set in the constructor, which stays in place until
		// onUpdate is first called.
		getTitleView().setText(pausedForLabel + " " +  durationLabel);
	}
	
	
	
}
