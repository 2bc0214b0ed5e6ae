/*
 * Lists the model classes that DatabaseHelper.onCreate turns into tables when the database file is
 * first created.
 */
package com.dalralix.zombiesrun1.orm;

import com.dalralix.zombiesrun1.orm.models.CodexUnlock;
import com.dalralix.zombiesrun1.orm.models.GPSPosition;
import com.dalralix.zombiesrun1.orm.models.MissionEvent;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunEvent;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;

public class DatabaseCatalogue
{
    /**
     * Adding a class here creates its table only on a fresh database; an existing install needs a
     * matching step in DatabaseHelper.onUpgrade.
     */
    public static final Class<?>[] modelClasses =
            {
                    CodexUnlock.class,
                    GPSPosition.class,
                    MissionEvent.class,
                    MissionRecord.class,
                    Player.class,
                    RunEvent.class,
                    RunRecord.class,
                    StructureRecord.class,
            };
}
