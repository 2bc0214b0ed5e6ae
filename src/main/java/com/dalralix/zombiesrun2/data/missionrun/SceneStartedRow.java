/*
 * Builds the event-log row for a started story scene, which reloads the event and its mission
 * record from the database before showing the event's happened text under an incoming-transmission
 * label.
 */
package com.dalralix.zombiesrun2.data.missionrun;

import android.app.Activity;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;

public class SceneStartedRow extends LogRow
{

	private boolean debugShowSceneCodeInUI = false;
	
	public SceneStartedRow(Activity activity, SceneStartedEvent aEvent)
	{
		super(activity, aEvent);
		
		// Refresh the event and its mission record from the database
		DatabaseHelper db = ((ZombiesRunMainActivity) activity).getDatabaseHelper();
		// The event and then its mission record are refreshed before getHappenedText is read, so
		// that the text is built from stored data.
		db.getMissionEventDao().refresh(aEvent);
		
		MissionRecord m = aEvent.getMissionRecord();
		db.getMissionRecordDao().refresh(m);
		
		String title = aEvent.getHappenedText();
		getTitleView().setText(title);
		getDetailView().setText(R.string.incoming_transmission_label);
		
		// When this flag is set, the detail line shows the scene code in place of the label.
		if( debugShowSceneCodeInUI ) getDetailView().setText(aEvent.getCode());
		
		assignEventIcon(activity, "storyclip");

	}
	
	
	/**
	 * Only the title is rebuilt from the event here; the event is not refreshed from the database
	 * again.
	 */
	@Override
	public void onUpdate() {
		super.onUpdate();
		
		SceneStartedEvent sse = (SceneStartedEvent) getEvent();
		
		String title = sse.getHappenedText();
		getTitleView().setText(title);
	};
	
}
