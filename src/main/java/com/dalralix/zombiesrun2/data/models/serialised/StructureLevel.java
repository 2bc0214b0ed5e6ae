/*
 * Holds one upgrade level of a structure: its build rule, supply and material costs, and its
 * popcap, population, morale and defence values, all read from JSON except the level number, which
 * the caller supplies. getEffects packs these into an Effects object with the costs turned into
 * negative amounts, and canBuild runs the build rule through the app's FML engine.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.base.Effects;

import org.json.JSONException;
import org.json.JSONObject;

public class StructureLevel {

	private Structure structure;
	
	// permission to build this level
	private String canBuild;
	private int supplyCost;
	private int materialCost;
	
	// what level is this?
	private int level;

	// effects calculated on demand
	private int popcap;
	private int population;
	private int morale;
	private int defence;
	
	/**
	 * Leaves numbers at zero and references null until the setters fill them.
	 */
	public StructureLevel() {}
	
	public StructureLevel(Structure structure, JSONObject structureLevelJSON, int level) throws JSONException {
		
		this.structure = structure;
		this.canBuild = structureLevelJSON.getString("can_build_jfml");
		this.supplyCost = structureLevelJSON.getInt("supply_cost");
		this.materialCost = structureLevelJSON.getInt("material_cost");
		// The level number is not in the level's JSON; Structure passes the entry's position in
		// its levels array.
		this.level = level;
		
		this.popcap = structureLevelJSON.getInt("popcap");
		this.population = structureLevelJSON.getInt("population");
		this.morale = structureLevelJSON.getInt("morale");
		this.defence = structureLevelJSON.getInt("defence");
	}
	

	public Structure getStructure() {
		return structure;
	}
	public void setStructure(Structure structure) {
		this.structure = structure;
	}
	
	public String getCanBuild() {
		return canBuild;
	}
	public void setCanBuild(String canBuild) {
		this.canBuild = canBuild;
	}
	
	public int getSupplyCost() {
		return supplyCost;
	}
	public void setSupplyCost(int supplyCost) {
		this.supplyCost = supplyCost;
	}
	
	public int getMaterialCost() {
		return materialCost;
	}
	public void setMaterialCost(int materialCost) {
		this.materialCost = materialCost;
	}
	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}

	public int getPopcap() {
		return popcap;
	}
	public void setPopcap(int popcap) {
		this.popcap = popcap;
	}

	public int getPopulation() {
		return population;
	}
	public void setPopulation(int population) {
		this.population = population;
	}

	public int getMorale() {
		return morale;
	}
	public void setMorale(int morale) {
		this.morale = morale;
	}

	public int getDefence() {
		return defence;
	}
	public void setDefence(int defence) {
		this.defence = defence;
	}

	// convenience method to format effects of this level in the correct format
	public Effects getEffects() {
		
		Effects e = new Effects();
		e.defence = defence;
		// Costs are negated so Effects holds changes to stock: a supply cost of 40 becomes
		// supplies -40, beside positive gains such as morale.
		e.materials = -materialCost;
		e.morale = morale;
		e.popcap = popcap;
		e.population = population;
		e.supplies = -supplyCost;
		
		return e;
	}
	
	public boolean canBuild() {
		// The rule is evaluated afresh on each call, so the answer follows the FML engine's state
		// at that moment.
		return ZombiesRunMainActivity.getFMLEngine().evaluateFML(canBuild);
	}
}
