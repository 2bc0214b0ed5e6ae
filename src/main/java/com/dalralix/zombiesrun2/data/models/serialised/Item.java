package com.dalralix.zombiesrun2.data.models.serialised;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************************/
//
// CLASS Item
//
// item is just an extension of a Collectable with a Say Name for plural
//
public class Item extends Collectable {

	//all attributes remain constant through mission, do not dirty or modify

	protected String description;
	protected String sayNamePlural;
	
	public Item(String code, String name, String description, String saynamesingular, String saynameplural)
	{
		super(code, name, saynamesingular);
		this.setDescription(description);
		this.setSayNamePlural(saynameplural);
	}

	/**
	 * All five keys are required; a missing one throws JSONException. The singular say name comes
	 * from "say_name".
	 */
	public Item( JSONObject json ) throws JSONException {
		super( json.getString("code"), json.getString("name"), json.getString("say_name") );
		this.setDescription( json.getString("description") );
		this.setSayNamePlural( json.getString("say_name_plural") );
	}
	
	public String getSayNamePlural(){ return sayNamePlural; }
	public void setSayNamePlural( String saynameplural){ sayNamePlural = saynameplural; }

	/**
	 * Shows only code and name, in a flat "Item,code=...,name=..." form unlike Collectable's
	 * layout. Description and say names are left out.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Item");
		sb.append( "," );
		sb.append( "code=" ).append(code);
		sb.append( "," );
		sb.append( "name=" ).append(name);
		return sb.toString();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
