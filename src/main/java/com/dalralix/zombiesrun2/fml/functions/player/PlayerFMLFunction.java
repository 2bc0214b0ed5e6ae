/*
 * A package-private parent for conditions about one player; it keeps the Player and DatabaseHelper
 * given at construction so that subclasses can pass the helper into the player's lookups.
 */
package com.dalralix.zombiesrun2.fml.functions.player;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.fml.functions.AbstractFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.FMLFunction;

abstract class PlayerFMLFunction extends AbstractFMLFunction implements FMLFunction {
	protected Player player;
	protected DatabaseHelper databaseHelper;

	public PlayerFMLFunction(Player player, DatabaseHelper databaseHelper) {
		this.player = player;
		this.databaseHelper = databaseHelper;
	}
}
