/*
 * Lets normal frame layout run, then moves each child that carries this class's nested
 * LayoutParams to the frame center plus an offset. That offset is scaled by how the frame's size
 * compares with a content size set through the setters. Each such child's anchor picks which of
 * its edges, or its center, lands on that point. Children with other params keep the place
 * FrameLayout gave them. The content size starts at zero, so callers set it before layout runs.
 */
package com.dalralix.zombiesrun2.ui.views.tutorial;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A custom frame layout that contains some metadata
 * that tells the page layout how the children of
 * the frame should be scaled to fit into the page.
 *
 */
public class AdjustableFrameLayout extends FrameLayout
{
    private final static String TAG = "AdjustableFrameLayout";
    /**
     * Content size in the same units as child offsets; onLayout uses it only to derive the offset
     * scale.
     */
    private int contentWidth;
    private int contentHeight;

    public int getContentWidth()
    {
        return contentWidth;
    }


    public void setContentWidth(int contentWidth)
    {
        this.contentWidth = contentWidth;
    }


    public int getContentHeight()
    {
        return contentHeight;
    }


    public void setContentHeight(int contentHeight)
    {
        this.contentHeight = contentHeight;
    }


    public AdjustableFrameLayout(Context context)
    {
        super(context);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        Log.i(TAG, "onLayout dims");
        Log.i(TAG, "left " + left + " right " + right + " top " + top + " bottom " + bottom);

        int count = getChildCount();
        // left and right are in the parent's coordinates, so their difference is this frame's
        // width; e.g. a width of 400 and left padding of 10 give a center x of 210.
        int parentCenterX = getPaddingLeft() + (right - left) / 2;
        int parentCenterY = getPaddingTop() + (bottom - top) / 2;

        // scale that fits the content into the frame
        float horz = (float)(right - left) / (float)contentWidth;
        float vert = (float)(bottom - top) / (float)contentHeight;
        // Taking the smaller ratio keeps offsets within both dimensions: a 384x600 frame with
        // 768x1000 content gives 0.5 and 0.6, so offsets are halved.
        float scale = Math.min(horz, vert);

        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            Log.i(TAG, "width " + child.getMeasuredWidth() + " height " + child.getMeasuredHeight());

            // Inside this class, LayoutParams names the nested type rather than FrameLayout's, so
            // only children given the nested params are repositioned.
            if (LayoutParams.class.isInstance(params))
            {
                Log.i(TAG, "is instance of childParams");
                LayoutParams adjustedParams = (LayoutParams)params;
                LayoutParams.Offset anchorOffset = adjustedParams.offset;
                int childWidth  = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // Example: center x 210, offset 100 and scale 0.5 put the point at 260; a
                // CENTER-anchored child 80 wide then spans 220 to 300, while a LEFT-anchored one
                // starts at 260.
                int adjustedPrimaryValue = parentCenterX + (int)(anchorOffset.horizontal * scale);
                if (adjustedParams.anchor.horizontal == LayoutParams.Anchor.HorizontalPosition.CENTER)
                {
                    adjustedPrimaryValue -= (childWidth / 2);
                }
                else if (adjustedParams.anchor.horizontal == LayoutParams.Anchor.HorizontalPosition.RIGHT)
                {
                    adjustedPrimaryValue -= childWidth;
                }

                int adjustedBaseValue = parentCenterY + (int)(anchorOffset.vertical * scale);
                if (adjustedParams.anchor.vertical == LayoutParams.Anchor.VerticalPosition.CENTER)
                {
                    adjustedBaseValue -= (childHeight / 2);
                }
                else if (adjustedParams.anchor.vertical == LayoutParams.Anchor.VerticalPosition.BOTTOM)
                {
                    adjustedBaseValue -= childHeight;
                }


                int childRight = adjustedPrimaryValue + childWidth;
                int childBottom = adjustedBaseValue + childHeight;
                child.layout(adjustedPrimaryValue, adjustedBaseValue, childRight, childBottom);
            }
        }

    }



    public static class LayoutParams extends FrameLayout.LayoutParams
    {

        public LayoutParams(int arg0, int arg1)
        {
            super(arg0, arg1);
        }


        public static class Anchor
        {
            public enum VerticalPosition
            {
                TOP,
                CENTER,
                BOTTOM
            }


            public enum HorizontalPosition
            {
                LEFT,
                CENTER,
                RIGHT
            }

            public HorizontalPosition horizontal;
            public VerticalPosition vertical;
        }


        public static class Offset
        {
            public int horizontal;
            public int vertical;
        }


        public Offset offset;
        public Anchor anchor;

        {
            // Runs for every constructor, so offset and anchor are never null. Offset starts at
            // 0,0, the frame center. Anchor sides left null match neither CENTER nor RIGHT/BOTTOM,
            // so onLayout treats them as LEFT and TOP.
            offset = new Offset();
            anchor = new Anchor();
        }

    }
}
