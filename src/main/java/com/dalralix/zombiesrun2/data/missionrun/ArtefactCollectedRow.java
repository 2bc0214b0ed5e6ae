/*
 * Builds the event-log row for a collected artefact, taking the title from the artefact's name and
 * the icon from an asset file named after the artefact code.
 */
package com.dalralix.zombiesrun2.data.missionrun;

import android.app.Activity;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.events.ArtefactCollectedEvent;
import com.dalralix.zombiesrun2.data.models.serialised.Artefact;
import com.dalralix.zombiesrun2.data.providers.ArtefactProvider;

public class ArtefactCollectedRow extends LogRow
{

	public ArtefactCollectedRow(Activity activity, ArtefactCollectedEvent aEvent)
	{
		super(activity, aEvent);
		
		Artefact artefactModel = ArtefactProvider.INSTANCE.findArtefact(aEvent.getArtefactCode());
		
		getTitleView().setText(artefactModel.getName());

		getDetailView().setText(R.string.artefact_collected_label);
		
		// The same artefact code picks both the looked-up model and the icon file under the
		// artefacts icon folder.
		assignArtefactsIcon(activity,aEvent.getArtefactCode() );
		
	}
	
	
	
	
}
