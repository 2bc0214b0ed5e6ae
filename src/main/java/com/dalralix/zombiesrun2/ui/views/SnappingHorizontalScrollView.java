/*
 * Horizontal scroll view that snaps to fixed-width items and reports how visible each nearby item
 * is. setUpSnap must be called first. It stores the item width and count, installs a touch
 * listener that lets a GestureDetector handle flings and otherwise snaps to the nearest item on
 * release, and posts a scroll to the initial item. Every snap it drives, and every touch event,
 * goes through postVisibilitiesForPosition. That method turns the scroll offset into per-item
 * visibilities for the ScrollListener and a fractional position for the PositionChangeListener.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SnappingHorizontalScrollView extends HorizontalScrollView {

    private GestureDetector mGestureDetector;
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    /**
     * Index of the item the view is snapped to or heading to; flings and the go methods move one
     * item from here.
     */
    private int mActiveItem = 0;
    private int mItemWidth;
    private int mNumberOfItems;
    private ScrollListener mScrollListener;
    private PositionChangeListener mPositionChangeListener;

    public SnappingHorizontalScrollView(Context context) {
        super(context);
    }

    public SnappingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappingHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUpSnap(final Context context, final int itemWidth, int numberOfItems, final int initalItem) {
        mNumberOfItems = numberOfItems;
        mItemWidth = itemWidth;

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A recognised fling has already snapped the view, so the release snapping below
                // is skipped.
                if (mGestureDetector.onTouchEvent(event))
                    return true;
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = getScrollX();
                    // Rounds the offset to the nearest item. With itemWidth 200, scrollX 350 gives
                    // (350 + 100) / 200 = 2 and scrolls to 400, while scrollX 290 gives 1.
                    mActiveItem = ((scrollX + (itemWidth / 2)) / itemWidth);
                    int scrollTo = mActiveItem * itemWidth;
                    mySmoothScrollTo(scrollTo, 0);
                    return true;
                } else {
                    return false;
                }
            }
        });

        mGestureDetector = new GestureDetector(context, new MyGestureDetector());
        mActiveItem = initalItem;
        // Posted to the view's message queue, so the initial scroll runs after setUpSnap has
        // returned.
        this.post(new Runnable() {
            @Override
            public void run() {
                scrollTo(initalItem * itemWidth, 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        // Visibilities are reported on every touch event, without animation, so listeners follow
        // the finger during a drag.
        postVisibilitiesForPosition(this.getScrollX(), false);
        return result;
    }

    private void mySmoothScrollTo(int smoothScrollTo, int i) {
        this.smoothScrollTo(smoothScrollTo, i);
        // Reports visibilities for the target offset at once, animated, rather than following the
        // smooth scroll frame by frame.
        postVisibilitiesForPosition(smoothScrollTo, true);
    }

    /**
     * Divides by mItemWidth, so setUpSnap must run before any listener is called. With itemWidth
     * 200 and scrollX 250, item 1 gets 0.75 and item 2 gets 0.25. The items beyond, item 0 and
     * item 3, each get a negative value (-0.25 and -0.75). Item -1 is skipped by the bounds
     * checks, and the two outermost items are never animated.
     */
    private void postVisibilitiesForPosition(int scrollX, boolean animate) {
        if (mScrollListener != null) {
            int leftItemIndex = scrollX / mItemWidth;
            float visibilityOfRightItem = (scrollX % mItemWidth) / (float) mItemWidth;

            mScrollListener.onItemVisibilityChanged(leftItemIndex, 1 - visibilityOfRightItem, animate);
            if (leftItemIndex + 1 < mNumberOfItems) {
                mScrollListener.onItemVisibilityChanged(leftItemIndex + 1, visibilityOfRightItem, animate);
            }
            if (leftItemIndex - 1 >= 0) {
                mScrollListener.onItemVisibilityChanged(leftItemIndex - 1, (0 - visibilityOfRightItem), animate);
            }
            if (leftItemIndex - 2 >= 0) {
                mScrollListener.onItemVisibilityChanged(leftItemIndex - 2, (-1 - visibilityOfRightItem), false);
            }
            if (leftItemIndex + 2 < mNumberOfItems) {
                mScrollListener.onItemVisibilityChanged(leftItemIndex + 2, (visibilityOfRightItem - 1), false);
            }
        }
        if (mPositionChangeListener != null) {
            // The position is measured in items; for example, scrollX 250 with itemWidth 200 gives
            // 1.25.
            float p = (float) scrollX / mItemWidth;
            mPositionChangeListener.onPositionChanged(p);
        }

    }

    /**
     * set a scrollListener
     *
     * @param scrollListener
     */
    public void setScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    public void setPositionChangeListener(PositionChangeListener positionChangeListener) {
        mPositionChangeListener = positionChangeListener;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    SnappingHorizontalScrollView.this.mActiveItem =
                            SnappingHorizontalScrollView.this.mActiveItem < SnappingHorizontalScrollView.this.mNumberOfItems - 1 ? SnappingHorizontalScrollView.this.mActiveItem + 1 : SnappingHorizontalScrollView.this.mNumberOfItems - 1;

                    mySmoothScrollTo(SnappingHorizontalScrollView.this.mActiveItem * mItemWidth, 0);

                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    SnappingHorizontalScrollView.this.mActiveItem =
                            SnappingHorizontalScrollView.this.mActiveItem > 0 ? SnappingHorizontalScrollView.this.mActiveItem - 1 : 0;

                    mySmoothScrollTo(SnappingHorizontalScrollView.this.mActiveItem * mItemWidth, 0);
                    return true;
                }
            } catch (Exception e) {
                // The exception is logged and the fling is reported as not handled, so the touch
                // listener can fall back to snapping on release.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }
    }

    public interface ScrollListener {
        /**
         * Callback used to notify about changes of item visibilities
         *
         * @param itemNumber item number to update.
         * @param visibility visibility of the item, 1 meaning completely visible
         * @param animate should be the update be animated
         */
        void onItemVisibilityChanged(int itemNumber, float visibility, boolean animate);
    }

    public interface PositionChangeListener {
        void onPositionChanged(float position);
    }

    public void goOneLeft() {
        if (mActiveItem > 0) {
            goTo(mActiveItem - 1);
        }
    }

    public void goOneRight() {
        if (mActiveItem < mNumberOfItems - 1) {
            goTo(mActiveItem + 1);
        }
    }

    /**
     * No clamping is done here, so callers must pass an index from 0 to the item count minus one.
     * goOneLeft and goOneRight stay within that range.
     */
    public void goTo(int item) {
        mActiveItem = item;
        mySmoothScrollTo(mActiveItem * mItemWidth, 0);
    }
}
