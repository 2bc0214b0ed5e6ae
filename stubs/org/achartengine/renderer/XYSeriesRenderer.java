// Stand-in for achartengine's XYSeriesRenderer: colour, line width and point marks of one series.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    int color = 0xff0000ff;
    PointStyle pointStyle;
    float lineWidth = 1;
    boolean fillPoints;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }
}
