/*
 * Describes a structure addon whose stats and costs are read from a JSON object and tied to the
 * owning structure. getEffects turns those numbers into an Effects change with the costs negated.
 * canBuild runs the stored condition text through the shared FML engine. The build analyser is not
 * read from JSON and stays null until it is set.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.base.Effects;
import com.dalralix.zombiesrun2.fml.FMLAnalyser;

import org.json.JSONException;
import org.json.JSONObject;

public class Addon
{

	private Structure structure;
	private String name;
	private String code;
	private String description;
	private String canBuild;
	private int supplyCost;
	private int materialCost;
	private int level;
	private int popcap;
	private int population;
	private int morale;
	private int defence;
	private FMLAnalyser buildAnalyser;

	/**
	 * Leaves every field at its Java default, so values must come from the setters.
	 */
	public Addon(){}

	/**
	 * Each key is read with getString or getInt, which throw JSONException when a key is missing
	 * or has the wrong type, so the JSON must carry all eleven fields.
	 */
	public Addon(Structure structure, JSONObject addonJSON) throws JSONException
	{
		this.structure = structure;
		canBuild = addonJSON.getString("can_build_jfml");
		code = addonJSON.getString("code");
		defence = addonJSON.getInt("defence");
		description = addonJSON.getString("description");
		level = addonJSON.getInt("level");
		materialCost = addonJSON.getInt("material_cost");
		morale = addonJSON.getInt("morale");
		name = addonJSON.getString("name");
		popcap = addonJSON.getInt("popcap");
		population = addonJSON.getInt("population");
		supplyCost = addonJSON.getInt("supply_cost");
	}

	public Structure getStructure() {
		return structure;
	}

	public void setStructure(Structure structure) {
		this.structure = structure;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public FMLAnalyser getBuildAnalyser() {
		return buildAnalyser;
	}

	public void setBuildAnalyser(FMLAnalyser buildAnalyser) {
		this.buildAnalyser = buildAnalyser;
	}

	/**
	 * Costs become negative deltas while the other stats carry over unchanged: supplyCost 10 and
	 * materialCost 4 give supplies -10 and materials -4. Level, name and code are not part of the
	 * result.
	 */
	public Effects getEffects()
	{
		Effects e = new Effects();
		e.defence = defence;
		e.materials = -materialCost;
		e.morale = morale;
		e.popcap = popcap;
		e.population = population;
		e.supplies = -supplyCost;
		return e;
	}

	/**
	 * Evaluated on every call through the engine held by the main activity, using the raw
	 * condition text rather than the build analyser.
	 */
	public boolean canBuild()
	{
		return ZombiesRunMainActivity.getFMLEngine().evaluateFML(canBuild);
	}
}
