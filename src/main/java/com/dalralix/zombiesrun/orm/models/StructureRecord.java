/*
 * Persists one player-owned structure as an ORMLite row: its code, two location numbers, level,
 * damage, creation date and addon codes packed into one comma-separated string. The constructor
 * sets starting values, getAddonList and setAddonList convert between that string and a list, and
 * addAddon combines them with a StructureProvider check. Changes stay in memory until
 * addSelfToDatabase inserts the row or update writes it back. Static helpers list a player's
 * records, find one by location and insert the three DefaultStructure records for a new player.
 */
package com.dalralix.zombiesrun.orm.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.dalralix.zombiesrun.orm.DatabaseHelper;
import com.dalralix.zombiesrun.orm.models.base.BaseModel;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.data.providers.StructureProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/* A structure owned by a player, stored with its location, level, addons and damage. */
@DatabaseTable
public class StructureRecord extends BaseModel {
	@SuppressWarnings("unused")
	private static final String TAG = "StructureRecord";
	
	/**
	 * Assigned by the database on insert, so it stays zero on a record that has not been created
	 * yet.
	 */
	@DatabaseField(generatedId = true)
	int id;
	
	/**
	 * Stored as a foreign key in the player_id column, which all() queries by; it must be set
	 * before the row is inserted.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	Player player; 
	
	@DatabaseField
	String code; //structcode
	
	@DatabaseField
	int location_b;
	
	@DatabaseField
	int location_d;
	
	@DatabaseField
	int level;
	
	/**
	 * Comma-separated addon codes, or null when there are none; read and written through
	 * getAddonList and setAddonList.
	 */
	@DatabaseField
	String addon;
	
	@DatabaseField
	float damage;
	
	@DatabaseField
	Date added;
	
	StructureRecord() {
		/*needed by ormlite*/
	}
	
	/**
	 * New records start at level 1 with no damage, no addons and the current time as their
	 * creation date.
	 */
	public StructureRecord(Player player, String code, int location_b,
			int location_d) {
		this.player = player;
		this.code = code;
		this.location_b = location_b;
		this.location_d = location_d;
		
		
		this.level = 1;
		this.damage =0;
		
		this.added = new Date();// time of creation
		
	
	}
	// All structure records belonging to the given player.
	public static List<StructureRecord> all(Player player, DatabaseHelper db) {
		// ORMLite names a foreign column after the field plus _id, so this matches rows on the
		// owning player's id.
		return db.getStructureRecordDao().queryForEq("player_id", player.id);
		
	}
	public String toString() {
	    StringBuilder sb = new StringBuilder("Structure Record");
	    sb.append(":") .append("id=") .append(id);
	    sb.append(",") .append("code=") .append(code);
	    return sb.toString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Player getPlayer() {
		return player;
	}
	public void setPlayer(Player player) {
		this.player = player;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getLocation_b() {
		return location_b;
	}

	public void setLocation_b(int location_b) {
		this.location_b = location_b;
	}

	public int getLocation_d() {
		return location_d;
	}

	public void setLocation_d(int location_d) {
		this.location_d = location_d;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	
	public String getAddon() {
		return addon;
	}

	/* Adds the addon only if this record's structure supports it. */
	public void addAddon(String addonCode) {
		// Nothing is saved here; call update afterwards to persist the new list. A code already
		// present is appended again, so the stored string can hold duplicates.
		Structure structureAddonIsBeingAddedTo = StructureProvider.INSTANCE.getStructureByCode(this.getCode()); // look up the structure by its code.
		if (structureAddonIsBeingAddedTo.containAddon(addonCode)) {
			List<String> addonList = this.getAddonList();
			addonList.add(addonCode);
			this.setAddonList(addonList);
		}
	}
	/* return structure's addon code list */
	public List<String> getAddonList() {
		// Example: "a, b,,c" splits into "a", " b", "", "c"; whitespace removal and the empty
		// check give [a, b, c]. A null addon gives a new empty list.
		List<String> addonsList = new ArrayList<String>();
		if (this.addon != null) {
			String[] addons = addon.split(","); // split on commas, whitespace is stripped below
			for (int i=0; i < addons.length; ++i) {
				String cleanedAddonCode = addons[i].replaceAll("\\s","");
				if (!cleanedAddonCode.isEmpty()) {
					addonsList.add(cleanedAddonCode);
				}
			}
			return addonsList;
		} else {
			return addonsList;
		}
	}
	
	
	/**
	 * Joins codes with commas and no spaces, so [a, b] becomes "a,b"; an empty list stores null
	 * rather than an empty string, keeping getAddonList and isAddonBought on their null path.
	 */
	public void setAddonList(List<String> addons) {
		if (addons.size() > 0) {
			StringBuilder sb = new StringBuilder();
			String delim = "";
			for (String addonCode : addons) {
			   sb.append(delim).append(addonCode);
			   delim = ",";
			}
			this.setAddon(sb.toString());
		} else {
			this.setAddon(null);
		}
	}
	
	
	public void setAddon(String addon) {
		this.addon = addon;
	}

	public float getDamage() {
		return damage;
	}

	public void setDamage(float damage) {
		this.damage = damage;
	}
	
	public Date getAdded() {
		return added;
	}

	public void setAdded(Date added) {
		this.added = added;
	}
	@Override
	protected void addSelfToDatabase(DatabaseHelper databaseHelper) {
		databaseHelper.getStructureRecordDao().create(this);

	}
	/* update this structure record */
	public void update(DatabaseHelper db) {
		db.getStructureRecordDao().update(this);

	}
	
	/**
	 * Changes only the in-memory value; call update to store it.
	 */
	public void increaseLevel(){
		level++;
	}
	
	/**
	 * Compares each comma-separated piece exactly, without the whitespace stripping getAddonList
	 * does, so "a, b" does not match "b". A stored string of two characters or fewer counts as
	 * having no addons.
	 */
	public boolean isAddonBought(String addonCode) {
		boolean result  = false;
		if ((this.getAddon() != null) && (this.getAddon().length() > 2)) {
			String[] addons = this.getAddon().split(",");
			for (String addon : addons) {
				if (addon.equals(addonCode)) {
					result = true;
					break;
				}
			}
		} else {
			result = false;	
		}
		return result;
	}
	/* find the structure record at the given location */
	public static StructureRecord find(int b, int d, DatabaseHelper db) {
		StructureRecord result = null;
		
		QueryBuilder<StructureRecord, Integer> builder = db.getStructureRecordDao().queryBuilder();
		
		
		try {
			// Matches on both location columns only, not on player, so the record can belong to
			// any player. No match returns null; several matches return the first and log an error
			// through onlyOrNull.
			Where<StructureRecord, Integer> where = builder.where();
			where.eq("location_b", b);
			where.and();
			where.eq("location_d", d);
			PreparedQuery<StructureRecord> query = builder.prepare();
			List<StructureRecord> list = db.getStructureRecordDao().query(query);
			result = BaseModel.onlyOrNull(list);
					
		} catch (SQLException e) {
			// Query failures are rethrown unchecked, so callers never get null because of an
			// error.
			throw new RuntimeException(e);
		}
		
		return result;
		
	
	}

	/**
	 * Inserts the three DefaultStructure records for a player by calling addSelfToDatabase
	 * directly, so no pending children are written; rows are created in the order armo, quad,
	 * towr.
	 */
	public static void createDefaultStructures(DatabaseHelper db, Player player) {

		
		StructureRecord quad = new StructureRecord(player,
				DefaultStructure.QUAD.getCode(),
				DefaultStructure.QUAD.getLocation_b(),
				DefaultStructure.QUAD.getLocation_d());
		StructureRecord towr = new StructureRecord(player,
				DefaultStructure.TOWR.getCode(),
				DefaultStructure.TOWR.getLocation_b(),
				DefaultStructure.TOWR.getLocation_d());
		StructureRecord armo = new StructureRecord(player,
				DefaultStructure.ARMO.getCode(),
				DefaultStructure.ARMO.getLocation_b(),
				DefaultStructure.ARMO.getLocation_d());
		armo.addSelfToDatabase(db);
		quad.addSelfToDatabase(db);
		towr.addSelfToDatabase(db);
		
	}
	/* the record at the default tower location */
	public static StructureRecord getTowerStructureRecord(DatabaseHelper db) {
		return StructureRecord.find(
				DefaultStructure.TOWR.getLocation_b(),
				DefaultStructure.TOWR.getLocation_d(), 
				db);
	}

	/**
	 * Overloads rather than overrides Object.equals, so collections and equals(Object) calls still
	 * compare identity; this compares code and both locations, ignoring id, player, level and
	 * damage.
	 */
	public boolean equals(StructureRecord thatSR) {
		if((this.code.equals(thatSR.getCode()))&&(this.location_b==thatSR.getLocation_b())&&(this.location_d==thatSR.getLocation_d()))
		return true;
		else return false;
	}
	

}
