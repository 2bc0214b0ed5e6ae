/*
 * Base holder for the code, display name and singular spoken name shared by collectables; the
 * constructor assigns them through the public setters, and the fields are protected so subclasses
 * read them directly.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

/*************************************************************************/
//
// CLASS Collectable
//
// base class for collectable objects
//
public class Collectable {

	private static final String TAG = "Collectable";

	protected String code;
	protected String name;
	protected String sayNameSingular;

	public Collectable( String code, String name, String saynamesingular )
	{
		this.setCode(code);
		this.setName(name);
		this.setSayNameSingular( saynamesingular );
	}

	//getters setters
	public String getCode(){ return code; }
	public void setCode( String _code){ code = _code;}

	public String getName(){ return name; }
	public void setName( String _name){ name = _name; }

	public String getSayNameSingular(){ return sayNameSingular; }
	public void setSayNameSingular( String _saynamesingular){ sayNameSingular = _saynamesingular; }

	/**
	 * The spoken name is left out of this text.
	 */
	public String toString()
	{
		return "Collectable - (\n\t code: " + code + ",\n\t name: " + name + "\n)";
	}
}
