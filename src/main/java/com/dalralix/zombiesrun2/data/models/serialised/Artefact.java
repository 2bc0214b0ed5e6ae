package com.dalralix.zombiesrun2.data.models.serialised;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************************/
//
// CLASS Artefact
//
// a single collectable story object with a description, read from artefacts.json
//
public class Artefact extends Collectable {

	protected String description;

	/**
	 * All four keys are required; a missing one throws JSONException. The spoken name comes from
	 * "say_name".
	 */
	public Artefact( JSONObject json ) throws JSONException {
		super( json.getString("code"), json.getString("name"), json.getString("say_name") );
		this.description = json.getString("description");
	}

	public String getDescription() {
		return description;
	}

	public String toString()
	{
		return "Artefact,code=" + code + ",name=" + name;
	}
}
