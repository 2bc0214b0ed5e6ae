/*
 * TextView that shows its text on a single line scrolling horizontally as a marquee. Every
 * constructor sets up the marquee. startScrolling and stopScrolling turn it on and off through the
 * selected state, and isScrolling reports which of the two was called last.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
    private static final String TAG = "ScrollingTextView";
    private static final boolean debugLog = false;

    private boolean mIsScrolling;

    public ScrollingTextView(Context context) {
        super(context);
        enableScrolling();
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableScrolling();
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enableScrolling();
    }

    public void enableScrolling() {
        //set our own ellipsisation and marquee states
        super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee repeat indefinitely.
        super.setMarqueeRepeatLimit(-1);
        super.setSingleLine();
        super.setHorizontallyScrolling(true);
    }

    public void startScrolling() {
        // A marquee only runs while the view is selected, so selection acts as the switch.
        // mIsScrolling is not updated if selection changes elsewhere.
        super.setSelected(true);
        mIsScrolling = true;
    }

    public void stopScrolling() {
        super.setSelected(false);
        mIsScrolling = false;
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

}
