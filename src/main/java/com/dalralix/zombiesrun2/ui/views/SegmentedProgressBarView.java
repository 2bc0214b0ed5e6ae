/*
 * Draws a horizontal bar split into coloured segments, each as wide as its share of the total
 * amount. setData copies the list and sums the amounts into mTotal. onDraw walks the segments left
 * to right, scaling each one by its amount over mTotal. setData does not request a redraw itself.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class SegmentedProgressBarView extends View {
    public static final String TAG = "SegmentedProgressBarView";

    public static final boolean DBG_DATA = false;
    public static final boolean DLOG = true;

    final Paint mPaint = new Paint();
    private ArrayList<SegmentedProgressItem> mSegments = new ArrayList<SegmentedProgressItem>();
    private int mTotal;

    public SegmentedProgressBarView(Context context) {
        super(context);
    }

    public SegmentedProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(ArrayList<SegmentedProgressItem> arrayList) {
        // The list is copied, so later changes to the caller's list do not reach the bar until
        // setData is called again.
        mSegments = new ArrayList<SegmentedProgressItem>(arrayList);

        mTotal = 0;
        for (SegmentedProgressItem segment : mSegments) {
            mTotal += segment.getAmount();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int x = 0;
        for (int i = 0; i < mSegments.size(); i++) {
            SegmentedProgressItem segment = mSegments.get(i);
            // Widths are truncated to whole pixels, so the bar can fall short of the view's width.
            // For example, a width of 100 with amounts 1, 1 and 1 gives three 33-pixel segments
            // ending at pixel 99.
            double fraction = (double) segment.getAmount() / mTotal;
            int width = (int) (getWidth() * fraction);
            mPaint.setColor(segment.getColour());
            canvas.drawRect(x, 0, x + width, getHeight(), mPaint);
            // Each segment starts where the previous one ended, so list order is the left-to-right
            // drawing order.
            x += width;
        }
    }

    private void debugInit() {
        int[] segmentSizes = new int[]{30, 60, 10};
        for (int i = 0; i < segmentSizes.length; i++) {
            int colour = (i % 2 == 0) ? 0xff00ff00 : 0xffff0000;
            mSegments.add(i, new SegmentedProgressItem(colour, segmentSizes[i]));
        }
        for (SegmentedProgressItem segment : mSegments) {
            mTotal += segment.getAmount();
        }
        Log.w(TAG, "debugInit() " + mTotal);
    }

    /**
     * Pairs a colour int, used directly as the paint colour, with an amount that weights the
     * segment's width.
     */
    public static class SegmentedProgressItem {
        private int mColour;
        private int mAmount;

        public SegmentedProgressItem(int colour, int amount) {
            mColour = colour;
            mAmount = amount;
        }

        public int getColour() {
            return mColour;
        }

        public int getAmount() {
            return mAmount;
        }

        @Override
        public String toString() {
            return "SegmentedProgressItem (" + mAmount + ")";
        }
    }
}
