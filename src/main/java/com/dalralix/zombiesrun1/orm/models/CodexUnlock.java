/*
 * Stores and looks up a player's codex unlocks with ORMLite. Each row links one Player, a code
 * string and the date it was unlocked. getOrMakeUnlock queries by player and code and inserts a
 * row only when none comes back, so a repeat call returns the stored row with its first date, not
 * the new date passed in. getAllUnlocks returns every row for one player.
 */
package com.dalralix.zombiesrun1.orm.models;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.base.BaseModel;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class CodexUnlock extends BaseModel {

    private static final String TAG = "CodexUnlock";
    @DatabaseField(generatedId = true) int id;
    /**
     * ORMLite stores this foreign reference as the player's id in a column named player_id, which
     * both queries below filter on.
     */
    @DatabaseField(canBeNull = false, foreign = true) Player player;
    @DatabaseField String code;
    @DatabaseField Date unlocked;



    /**
     * ORMLite calls this no-argument constructor by reflection when it builds rows read from the
     * table.
     */
    CodexUnlock() {
        // Empty constructor needed by ORMLite
    }

    /**
     * The player is not set here; callers must call setPlayer before insertion, because the player
     * column cannot be null.
     */
    public CodexUnlock(String code, Date date) {
        setCode(code);
        setUnlocked(date);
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

    public Date getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Date unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * For example, calling this twice for the same player and code creates one row, and the second
     * call returns it with the first call's date.
     */
    public static CodexUnlock getOrMakeUnlock(String code, Date date, Player player, DatabaseHelper helper) {
        RuntimeExceptionDao<CodexUnlock, Integer> dao = helper.getCodexUnlockDao();
        CodexUnlock unlock = null;

        try {
            QueryBuilder<CodexUnlock, Integer> queryBuilder = dao.queryBuilder();
            // Reads player.id directly, so player must be non-null.
            queryBuilder.where().eq("player_id", player.id).and().eq("code", code);
            List<CodexUnlock> unlocks = dao.query(queryBuilder.prepare());

            unlock = BaseModel.onlyOrNull(unlocks);

        } catch (SQLException e) {
            // Wraps the checked SQLException thrown by prepare in an unchecked exception, matching
            // how the RuntimeExceptionDao calls report errors.
            throw new RuntimeException("Bad SQL in getLine()", e);
        }

        if (unlock == null) {
            Log.i(TAG, "Unlock doesn't exist for " + code + ", creating now.");
            unlock = new CodexUnlock(code, date);
            unlock.setPlayer(player);
            // create inserts the row and fills in its generated id.
            dao.create(unlock);

        } else {
            Log.i(TAG, "Retrieved unlock for " + code);
        }

        return unlock;
    }

    public static List<CodexUnlock> getAllUnlocks(Player player, DatabaseHelper helper) {
        RuntimeExceptionDao<CodexUnlock, Integer> dao = helper.getCodexUnlockDao();
        // Returns an empty list when the player has no unlocks.
        List<CodexUnlock> unlocks = dao.queryForEq("player_id", player.id);
        return unlocks;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CodexUnlock");
        sb.append(":").append("id=").append(id);
        sb.append(",").append("code=").append(code);
        return sb.toString();
    }

    @Override
    protected void addSelfToDatabase(DatabaseHelper helper) {
        // Inserts without checking for an existing player and code pair, unlike getOrMakeUnlock.
        helper.getCodexUnlockDao().create(this);
    }
}
