/*
 * Builds a base structure from its JSON: name, code, description, a grid size from size_b and
 * size_d, and a fixed grid position read only when the fixed flag is set. Each entry of the levels
 * array becomes a StructureLevel numbered from 1 in array order and kept in a table keyed by that
 * number, and each entry of the addons array becomes an Addon keyed by its code. Both kinds
 * receive this structure as their parent, so levels and addons can reach back to it.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

import com.dalralix.zombiesrun2.data.models.GridPosition;
import com.dalralix.zombiesrun2.data.models.GridSize;
import com.dalralix.zombiesrun2.fml.FMLAnalyser;
import com.dalralix.zombiesrun2.utils.web.JSONArrayIterator;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Structure {
	
	private String name;
	private String code;
	private String description;

	private GridSize gridSize;

	// is it fixed?
	private boolean fixed;
	// where it's fixed to?
	private GridPosition fixedPosition;
	
	/**
	 * Keys are the level numbers handed out in the constructor, running 1 to n in array order.
	 */
	private Hashtable<Integer, StructureLevel> structureLevels;

	/**
	 * Not read from JSON; it is only set through setBuildAnalyser.
	 */
	private FMLAnalyser buildAnalyser;
	
	private HashMap<String, Addon> addons;
	
	/**
	 * Leaves every field null or false, so the maps must be set before the level and addon lookups
	 * are used.
	 */
	public Structure() {}
	
	public Structure(JSONObject structureJSON) throws JSONException {
		
		name = structureJSON.getString("name");
		code = structureJSON.getString("code");
		description = structureJSON.getString("description");
		
		int sizeB = structureJSON.getInt("size_b");
		int sizeD = structureJSON.getInt("size_d");
		gridSize = new GridSize(sizeB, sizeD);
		
		fixed = structureJSON.getBoolean("fixed");
		// When not fixed, fixedPosition stays null and fixed_b and fixed_d are not read.
		if(fixed == true) {
			
			int gridPosB = structureJSON.getInt("fixed_b");
			int gridPosD = structureJSON.getInt("fixed_d");
			this.fixedPosition = new GridPosition(gridPosB, gridPosD);
		}
		
		// structure, level logic..
		structureLevels = new Hashtable<Integer, StructureLevel>();
		
		// Level numbers come from array position rather than from the JSON, so the third entry of
		// levels becomes level 3.
		int contLevel = 1;
		
		// load the upgrade levels
		Iterator<JSONObject> iterator = new JSONArrayIterator(structureJSON.getJSONArray("levels")).iterator();
		while (iterator.hasNext()) {
			JSONObject structureLevelJSON = iterator.next();
			StructureLevel structureLevel = new StructureLevel(this, structureLevelJSON, contLevel);
			structureLevels.put(structureLevel.getLevel(), structureLevel);
			contLevel++;
		}
		
		// addon logic...
		this.addons = new HashMap<String, Addon>();
		iterator = new JSONArrayIterator(structureJSON.getJSONArray("addons")).iterator();
		while (iterator.hasNext()) {
			JSONObject addonJSON = iterator.next();
			Addon addon = new Addon(this, addonJSON);
			// A repeated addon code replaces the earlier addon with the same code.
			this.addons.put(addon.getCode(), addon);
		}
	}
	
	public String getName() {
		return name;
	}
	
	public String getCode() {
		return code;
	}
		
	public String getDescription() {
		return description;
	}
	
	public GridSize getGridSize() {
		return gridSize;
	}
	public void setGridSize(GridSize gridSize) {
		this.gridSize = gridSize;
	}
	
	public boolean isFixed() {
		return fixed;
	}
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
	
	public GridPosition getFixedPosition() {
		return fixedPosition;
	}
	public void setFixedPosition(GridPosition fixedPosition) {
		this.fixedPosition = fixedPosition;
	}
	
	public Hashtable<Integer, StructureLevel> getStructureLevels() {
		return structureLevels;
	}
	
	public StructureLevel getLevel(int level) {
		return structureLevels.get(level);
	}
	
	public void setStructureLevels(Hashtable<Integer, StructureLevel> structureLevels) {
		this.structureLevels = structureLevels;
	}
	
	/**
	 * Level 1 is the first entry of the levels array; the result is null if that array was empty.
	 */
	public StructureLevel getFirstLevel() {
		return structureLevels.get(1);
	}

	// is this structure level the last one this structure can be upgraded to?
	public boolean isLastLevel(int level) {
		// Compares against the number of levels, so with three levels only level 3 counts as last;
		// this depends on the numbering being 1 to n without gaps.
		return (structureLevels.size() == level)? true : false;
	}

	public FMLAnalyser getBuildAnalyser() {
		return buildAnalyser;
	}

	public void setBuildAnalyser(FMLAnalyser buildAnalyser) {
		this.buildAnalyser = buildAnalyser;
	}

	public HashMap<String, Addon> getAddons() {
		return addons;
	}

	/**
	 * Returns null for a code that has no addon.
	 */
	public Addon getAddonByCode(String addonCode) {
		return addons.get(addonCode);
	}
	
	public boolean containAddon(String addonCode) {
		return addons.containsKey(addonCode);
	}
}
