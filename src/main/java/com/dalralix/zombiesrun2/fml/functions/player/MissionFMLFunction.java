/*
 * MISSION asks the stored player, with the database helper, whether the mission code in argument 0
 * is completed, and returns that answer; this one is keyed on a player, not a mission record.
 */
package com.dalralix.zombiesrun2.fml.functions.player;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.Player;

import org.json.JSONArray;

public class MissionFMLFunction extends PlayerFMLFunction {
	public MissionFMLFunction(Player player, DatabaseHelper databaseHelper) {
		super(player, databaseHelper);
	}

	@Override
	public String getKey() {
		return "MISSION";
	}

	@Override
	public boolean evaluate(JSONArray arguments) {
		final String code = this.getString(arguments);
		
		return player.hasCompletedMission(code, databaseHelper);
	}
}
