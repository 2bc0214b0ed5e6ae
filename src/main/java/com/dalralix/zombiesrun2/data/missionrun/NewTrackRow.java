/*
 * Builds the event-log row for a track change, with the track name as title, the artist as detail,
 * and the music icon.
 */
package com.dalralix.zombiesrun2.data.missionrun;

import android.content.Context;

import com.dalralix.zombiesrun1.orm.models.events.NewTrackEvent;

public class NewTrackRow extends LogRow
{

	public NewTrackRow(Context aContext, NewTrackEvent aEvent)
	{
		super(aContext, aEvent);
		getTitleView().setText(aEvent.getTrackName());
		getDetailView().setText(aEvent.getArtistName());
		assignEventIcon(aContext, "music");
	}
	
}
