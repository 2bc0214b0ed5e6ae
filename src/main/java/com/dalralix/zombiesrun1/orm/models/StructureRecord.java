/*
 * Stores one structure owned by a player at a grid position given by location_b and location_d,
 * with a level, damage, creation time and a comma-separated add-on string. Records are built in
 * memory and then written through the helper's structure DAO, either by addSelfToDatabase for new
 * rows or by update for changed ones. The static methods read records back by player or by
 * position, and can seed a new player's default structures. The add-on string is shared state:
 * getAddonList splits it into codes, setAddonList joins codes back into it, and addAddon runs a
 * code through both after checking it against the Structure definition for this record's code.
 */
package com.dalralix.zombiesrun1.orm.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.base.BaseModel;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.data.providers.StructureProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class StructureRecord extends BaseModel {

    private static final String TAG = StructureRecord.class.getSimpleName();

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(canBeNull = false, foreign = true)
    Player player;

    @DatabaseField
    String code;

    @DatabaseField
    int location_b;

    @DatabaseField
    int location_d;

    @DatabaseField
    int level;

    @DatabaseField
    String addon;

    @DatabaseField
    float damage;

    @DatabaseField
    Date added;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows it reads.
     */
    StructureRecord() {

    }

    /**
     * New structures start at level 1 with zero damage, and added is set to the current time. The
     * id stays 0 until the DAO's create fills in the generated value.
     */
    public StructureRecord(Player player, String code, int location_b, int location_d) {
        this.player = player;
        this.code = code;
        this.location_b = location_b;
        this.location_d = location_d;
        this.level = 1;
        this.damage = 0;
        this.added = new Date();
    }

    public static List<StructureRecord> all(Player player, DatabaseHelper db) {
        // "player_id" is the column ORMLite derives from the foreign player field. The player
        // passed in must be non-null.
        return db.getStructureRecordDao().queryForEq("player_id", player.id);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Structure Record");
        sb.append(":").append("id=").append(id);
        sb.append(",").append("code=").append(code);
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
        return this.addon;
    }

    /**
     * The addon code is accepted only when the Structure definition from StructureProvider reports
     * it through containAddon. The change is made in memory only, so update must be called to
     * persist it.
     */
    public void addAddon(String addonCode) {
        Structure structure = StructureProvider.INSTANCE.getStructureByCode(this.getCode());
        if (structure.containAddon(addonCode)) {
            List<String> addonList = getAddonList();
            addonList.add(addonCode);
            setAddonList(addonList);
        }
    }


    /**
     * Whitespace is stripped inside each entry, and empty entries are dropped. For example,
     * "armor, gun,,scope" gives [armor, gun, scope], and a null addon gives an empty list.
     */
    public List<String> getAddonList() {
        List<String> addonsList = new ArrayList<String>();
        if (addon != null) {
            String[] addonNames = addon.split(",");
            for (int i = 0; i < addonNames.length; i++) {
                String addonName = addonNames[i].replaceAll("\\s", "");
                if (!addonName.isEmpty()) {
                    addonsList.add(addonName);
                }
            }
        }

        return addonsList;
    }

    /**
     * A list [a, b] is stored as "a,b". An empty list stores null rather than "", so getAddon then
     * returns null.
     */
    public void setAddonList(List<String> addons) {
        if (addons.size() > 0) {
            StringBuilder sb = new StringBuilder();
            String delim = "";
            for (String s : addons) {
                sb.append(delim).append(s);
                delim = ",";
            }
            setAddon(sb.toString());
        } else {
            setAddon(null);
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
    protected void addSelfToDatabase(DatabaseHelper db) {
        db.getStructureRecordDao().create(this);
    }

    public void update(DatabaseHelper db) {
        db.getStructureRecordDao().update(this);
    }

    /**
     * The new level exists only in memory until update is called.
     */
    public void increaseLevel() {
        this.level++;
    }

    // determine if an addon is bought
    public boolean isAddonBought(String addonCode) {
        boolean result = false;
        if (this.getAddon() != null) {
            // A stored string of two characters or fewer is treated as having no add-ons. Tokens
            // are compared exactly, without the whitespace stripping that getAddonList applies.
            if (this.getAddon().length() > 2) {
                String addons[] = this.getAddon().split(",");
                for (String addon : addons) {
                    if (addon.equals(addonCode)) {
                        return true;
                    }
                }
            }
        }
        return result;

    }

    public static StructureRecord find(int location_b, int location_d, DatabaseHelper db) {
        StructureRecord result = null;
        QueryBuilder<StructureRecord, Integer> qb = db.getStructureRecordDao().queryBuilder();

        PreparedQuery<StructureRecord> pq;
        try {
            // Both coordinates must match. If building the query throws SQLException, the method
            // returns null, just as it does when nothing matches.
            qb.where().eq("location_b", location_b).and().eq("location_d", location_d);
            pq = qb.prepare();
        } catch (SQLException e) {
            return result;
        }

        List<StructureRecord> structureRecordList = db.getStructureRecordDao().query(pq);

        result = onlyOrNull(structureRecordList);

        return result;
    }

    public static void createDefaultStructures(DatabaseHelper db, Player player) {
        // Each default structure takes its code and coordinates from the DefaultStructure
        // constants. They are then inserted in the order ARMO, QUAD, TOWR.
        StructureRecord defaultQuad = new StructureRecord(player, DefaultStructure.QUAD.getCode(), DefaultStructure.QUAD.getLocation_b(), DefaultStructure.QUAD.getLocation_d());
        StructureRecord defaultTowr = new StructureRecord(player, DefaultStructure.TOWR.getCode(), DefaultStructure.TOWR.getLocation_b(), DefaultStructure.TOWR.getLocation_d());
        StructureRecord defaultArmo = new StructureRecord(player, DefaultStructure.ARMO.getCode(), DefaultStructure.ARMO.getLocation_b(), DefaultStructure.ARMO.getLocation_d());

        defaultArmo.addSelfToDatabase(db);
        defaultQuad.addSelfToDatabase(db);
        defaultTowr.addSelfToDatabase(db);
    }

    public static StructureRecord getTowerStructureRecord(DatabaseHelper db) {
        // The lookup uses only TOWR's default coordinates, so it returns whichever record sits at
        // that position, whatever its player or code.
        return find(DefaultStructure.TOWR.getLocation_b(), DefaultStructure.TOWR.getLocation_d(), db);
    }


    /**
     * This overloads equals rather than overriding equals(Object), so collections and other
     * callers that use Object.equals do not reach it. It compares only code and the two
     * coordinates, and ignores id, player, level, add-ons and damage.
     */
    public boolean equals(StructureRecord thatSR) {
        if (code.equals(thatSR.getCode()) &&
                location_b == thatSR.getLocation_b() &&
                location_d == thatSR.getLocation_d()
                ) {
            return true;
        }
        return false;
    }

}
