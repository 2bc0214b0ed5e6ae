// Stand-in for achartengine's XYMultipleSeriesRenderer: the chart's look (colours, labels, grid, axis ranges, pan
// limits) and the plain drawing of a dataset with it: background, grid, Y text labels, time labels on X, each
// series as a line with its points. It draws no legend and doesn't zoom.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    /**
     * Always four X labels, each in the middle of one of four equal slots of the visible range;
     * achartengine's own count comes from setXLabels, which has no counterpart here.
     */
    private static final int X_LABELS = 4;

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final TreeMap<Double, String> yTextLabels = new TreeMap<>();
    private int[] margins = {20, 30, 10, 20};
    private int axesColor = 0xffaaaaaa, gridColor = 0x66aaaaaa, labelsColor = 0xffaaaaaa;
    private int backgroundColor = 0xff000000, marginsColor;
    private float labelsTextSize = 10, yLabelsPadding, pointSize = 3;
    private boolean applyBackgroundColor, showGrid, showAxes = true, antialiasing = true, panXEnabled = true;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private int yLabels = 5;
    private double[] panLimits;
    private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    /** top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    /** No legend is drawn here either way. */
    public void setShowLegend(boolean showLegend) {
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
    }

    /** X labels here always sit at even steps of the visible range. */
    public void setXRoundedLabels(boolean rounded) {
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    /** This renderer doesn't zoom. */
    public void setZoomEnabled(boolean x, boolean y) {
    }

    /** Only horizontal panning is done here. */
    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
    }

    /** minX, maxX, minY, maxY that panning keeps within. */
    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    /** How many evenly spaced numeric Y labels to draw besides the text labels. */
    public void setYLabels(int count) {
        yLabels = count;
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public void clearYTextLabels() {
        yTextLabels.clear();
    }

    /** minX, maxX, minY, maxY: the set axis ranges, the data's own where unset; null with no data and no ranges. */
    private double[] range(XYMultipleSeriesDataset dataset) {
        double[] r = {xMin, xMax, yMin, yMax};
        double[] data = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                data[0] = Math.min(data[0], series.getX(i));
                data[1] = Math.max(data[1], series.getX(i));
                data[2] = Math.min(data[2], series.getY(i));
                data[3] = Math.max(data[3], series.getY(i));
            }
        }
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(r[i])) {
                if (data[0] > data[1]) {
                    return null;
                }
                r[i] = data[i];
            }
        }
        if (r[1] <= r[0]) r[1] = r[0] + 1;
        if (r[3] <= r[2]) r[3] = r[2] + 1;
        return r;
    }

    /** Moves the X range by a drag of dx pixels on a chart width pixels wide; false if nothing moved. */
    public boolean pan(float dx, int width, XYMultipleSeriesDataset dataset) {
        double[] r = range(dataset);
        if (!panXEnabled || width <= 0 || r == null) {
            return false;
        }
        double shift = -dx * (r[1] - r[0]) / width;
        // Any non-null array is used and only its first two values are read, so one shorter than
        // two throws; achartengine treats null or an array not of four values as no limit.
        if (panLimits != null) {
            shift = Math.max(shift, panLimits[0] - r[0]);
            shift = Math.min(shift, panLimits[1] - r[1]);
        }
        xMin = r[0] + shift;
        xMax = r[1] + shift;
        return shift != 0;
    }

    /** Draws the dataset on a chart of width x height pixels; format is the X labels' date pattern. */
    public void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset, String format) {
        Paint paint = new Paint();
        paint.setAntiAlias(antialiasing);
        RectF plot = new RectF(margins[1], margins[0], width - margins[3], height - margins[2]);
        if (applyBackgroundColor) {
            canvas.drawColor(marginsColor != 0 ? marginsColor : backgroundColor);
            paint.setColor(backgroundColor);
            canvas.drawRect(plot, paint);
        }
        double[] r = range(dataset);
        if (r == null || plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        float sx = (float) (plot.width() / (r[1] - r[0]));
        float sy = (float) (plot.height() / (r[3] - r[2]));

        TreeMap<Double, String> yLabelTexts = new TreeMap<>(yTextLabels);
        DecimalFormat number = new DecimalFormat("#.##");
        for (int i = 0; i < yLabels; i++) {
            double y = r[2] + (yLabels == 1 ? 0 : i * (r[3] - r[2]) / (yLabels - 1));
            yLabelTexts.put(y, number.format(y));
        }
        paint.setTextSize(labelsTextSize);
        paint.setStrokeWidth(1);
        for (Map.Entry<Double, String> label : yLabelTexts.entrySet()) {
            if (label.getKey() < r[2] || label.getKey() > r[3]) continue;
            float y = plot.bottom - (float) (label.getKey() - r[2]) * sy;
            if (showGrid) {
                paint.setColor(gridColor);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            paint.setColor(labelsColor);
            paint.setTextAlign(yLabelsAlign);
            canvas.drawText(label.getValue(), plot.left - yLabelsPadding, y - 2, paint);
        }
        SimpleDateFormat dates = new SimpleDateFormat(format);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 1; i <= X_LABELS; i++) {
            double x = r[0] + (i - 0.5) * (r[1] - r[0]) / X_LABELS;
            float px = plot.left + (float) (x - r[0]) * sx;
            if (showGrid) {
                paint.setColor(gridColor);
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
            paint.setColor(labelsColor);
            canvas.drawText(dates.format(new Date((long) x)), px, plot.bottom - 4, paint);
        }
        if (showAxes) {
            paint.setColor(axesColor);
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }

        canvas.save();
        canvas.clipRect(plot);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            // A series without a renderer of its own reuses one by position modulo the count, or a
            // default look when none was added; achartengine's ChartFactory instead rejects a
            // dataset and renderer whose series counts differ.
            XYSeriesRenderer look = seriesRenderers.isEmpty() ? new XYSeriesRenderer() : seriesRenderers.get(s % seriesRenderers.size());
            paint.setColor(look.color);
            paint.setStrokeWidth(look.lineWidth);
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = plot.left + (float) (series.getX(i) - r[0]) * sx;
                float y = plot.bottom - (float) (series.getY(i) - r[2]) * sy;
                if (i > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                if (look.pointStyle == PointStyle.CIRCLE) {
                    paint.setStyle(look.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(x, y, pointSize, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
        canvas.restore();
    }
}
