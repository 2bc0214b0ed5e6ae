// Stand-in for achartengine's PointStyle: how a series marks its points.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
