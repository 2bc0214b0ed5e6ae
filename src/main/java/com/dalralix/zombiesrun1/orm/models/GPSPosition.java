/*
 * ORMLite row for one location fix, linked to its run by a foreign key. A fix is built with the
 * public constructor, tied to a run with setRunrecord and saved through addSelfToDatabase.
 * getPositionsForRunRecord reads a run's fixes back through the helper's DAO.
 */
package com.dalralix.zombiesrun1.orm.models;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.base.BaseModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One GPS fix recorded during a run, owned by its RunRecord.
 */
@DatabaseTable
public class GPSPosition extends BaseModel {

    /**
     * Set by the database when create inserts the row.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField double latitude;
    @DatabaseField double longitude;
    @DatabaseField double altitude;
    @DatabaseField float accuracy;
    @DatabaseField Date time;
    /**
     * A foreign field stores only the run's id, in the runrecord_id column that
     * getPositionsForRunRecord filters on.
     */
    @DatabaseField(foreign = true) RunRecord runrecord;

    GPSPosition() {
        // Empty constructor needed by ORMLite
    }

    /**
     * The run is not taken here; setRunrecord must be called before saving, or
     * getPositionsForRunRecord will not find the row.
     */
    public GPSPosition(double latitude, double longitude, double altitude, float accuracy, Date time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public Date getTime() {
        return time;
    }

    public void setRunrecord(RunRecord runrecord) {
        this.runrecord = runrecord;
    }

    /**
     * The run's positions in time order; empty when there are none or the query fails.
     */
    public static List<GPSPosition> getPositionsForRunRecord(RunRecord runRecord, DatabaseHelper helper) {
        RuntimeExceptionDao<GPSPosition, Integer> dao = helper.getGpsPositionDao();
        try {
            QueryBuilder<GPSPosition, Integer> queryBuilder = dao.queryBuilder();
            // True sorts ascending by time, so the earliest fix comes first.
            queryBuilder.orderBy("time", true).where().eq("runrecord_id", runRecord.id);
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            // Only SQLException from building or preparing the query is caught here; the
            // RuntimeExceptionDao reports its own failures as runtime exceptions.
            return new ArrayList<GPSPosition>();
        }
    }

    @Override
    protected void addSelfToDatabase(DatabaseHelper db) {
        db.getGpsPositionDao().create(this);
    }

    @Override
    public String toString() {
        // id and runrecord are left out of the text.
        return "GPSPosition:latitude=" + latitude + ",longitude=" + longitude + ",altitude=" + altitude
                + ",accuracy=" + accuracy + ",time=" + time;
    }
}
