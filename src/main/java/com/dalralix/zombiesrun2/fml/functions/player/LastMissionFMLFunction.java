/*
 * LAST_MISSION holds when argument 0 exactly and case-sensitively equals the code the player
 * record reports for its last completed mission.
 */
package com.dalralix.zombiesrun2.fml.functions.player;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.Player;

import org.json.JSONArray;

public class LastMissionFMLFunction extends PlayerFMLFunction {
	public LastMissionFMLFunction(Player player, DatabaseHelper databaseHelper) {
		super(player, databaseHelper);
	}

	@Override
	public String getKey() {
		return "LAST_MISSION";
	}

	@Override
	public boolean evaluate(JSONArray arguments) {
		final String code = this.getString(arguments);
		
		// The argument is the receiver of equals, so a null last-mission code just gives false.
		return code.equals(player.getLastCompletedMissionCode(databaseHelper));
	}
}
