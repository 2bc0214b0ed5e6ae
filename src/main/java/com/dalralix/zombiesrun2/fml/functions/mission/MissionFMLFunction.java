/*
 * A package-private parent for conditions about one mission; it keeps the MissionRecord and
 * DatabaseHelper given at construction so that subclasses can pass the helper into the record's
 * queries. It is not the player package's class of the same name.
 */
package com.dalralix.zombiesrun2.fml.functions.mission;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun2.fml.functions.AbstractFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.FMLFunction;

abstract class MissionFMLFunction extends AbstractFMLFunction implements FMLFunction {
	protected MissionRecord missionRecord;
	protected DatabaseHelper databaseHelper;

	public MissionFMLFunction(MissionRecord missionRecord, DatabaseHelper databaseHelper) {
		this.missionRecord = missionRecord;
		this.databaseHelper = databaseHelper;
	}
}
