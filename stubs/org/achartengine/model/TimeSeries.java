// Stand-in for achartengine's TimeSeries: a named series of (date, value) points, kept in milliseconds.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
    private final List<double[]> points = new ArrayList<>();

    /** The title would name the series in a legend, which this renderer doesn't draw. */
    public TimeSeries(String title) {
    }

    public synchronized void add(Date x, double y) {
        points.add(new double[] {x.getTime(), y});
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
