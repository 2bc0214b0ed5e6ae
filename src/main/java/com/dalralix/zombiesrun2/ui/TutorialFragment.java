/*
 * Builds a swipeable tutorial out of two stacked layers. Underneath, one fixed-position view per
 * page is crossfaded. On top, a snapping horizontal scroller carries a row of transparent pages
 * that scroll with the finger. Both layers hold pageCount tutorial pages plus one closing page
 * built from the tutorial style, so array index i and scroll position i refer to the same page.
 * The scroller reports fractional positions to onPositionChanged(), which sets each fixed page's
 * alpha. Reaching the closing page with an animated snap tells the activity that the tutorial is
 * finished.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.tutorial.Tutorial;
import com.dalralix.zombiesrun2.ui.views.SnappingHorizontalScrollView;
import com.dalralix.zombiesrun2.ui.views.tutorial.TutorialPageView;

public class TutorialFragment extends Fragment implements SnappingHorizontalScrollView.ScrollListener, SnappingHorizontalScrollView.PositionChangeListener {
    public static final String TAG = "TutorialFragment";

    public static interface Delegate {
        public void onTutorialFinished();
    }

    /**
     * Fixed-position layer, one view per page plus the closing page at index pageCount; the array
     * has pageCount + 1 entries.
     */
    private TutorialPageView[] mCrossfadingPages;

    /**
     * Number of tutorial pages, not counting the closing page.
     */
    private int pageCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZombiesRunMainActivity mainActivity = (ZombiesRunMainActivity) getActivity();

        Tutorial tutorial = new Tutorial(mainActivity, "shared/Tutorial");

        // Disable navigation menu
        mainActivity.disableNavMenu();

        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.menu_tutorial);
        actionBar.setHomeButtonEnabled(true);

        // Row of pages placed inside the horizontal scroller
        LinearLayout scrollingList = new LinearLayout(mainActivity);

        // Root view: fixed crossfading pages underneath, scroller on top
        RelativeLayout crossfadingList = new RelativeLayout(mainActivity);
        pageCount = tutorial.getPageCount();

        // The container can still have width 0 before it has been laid out; in that case the full
        // display width is used, so every page is exactly one screen wide.
        int screenWidth = container.getWidth();
        if (screenWidth == 0) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }
        Log.i(TAG, "container width: " + screenWidth);

        // The extra slot holds the closing page added after the loop.
        mCrossfadingPages = new TutorialPageView[pageCount + 1];
        for (int i = 0; i < pageCount; i++) {
            TutorialPageView scrollingPage = new TutorialPageView(mainActivity, tutorial.getPage(i), TutorialPageView.ContentType.SCROLLING);
            scrollingPage.getLayoutParams().width = screenWidth;
            scrollingPage.setBackgroundColor(Color.TRANSPARENT); // so all pages in the background are visible
            scrollingList.addView(scrollingPage);

            TutorialPageView crossfadingPage = new TutorialPageView(mainActivity, tutorial.getPage(i), TutorialPageView.ContentType.FIXED_POSITION);
            crossfadingPage.getLayoutParams().width = screenWidth;
            mCrossfadingPages[i] = crossfadingPage;
            // Views added later to the RelativeLayout draw above earlier ones, so the highest page
            // with alpha 1 is the one that shows.
            crossfadingList.addView(crossfadingPage);
        }

        // Closing page, added both as the last scrolling page and as the last crossfading page

        View scrollingPage = new TutorialPageView(mainActivity, tutorial.getStyle());
        scrollingPage.getLayoutParams().width = screenWidth;
        scrollingPage.setBackgroundColor(Color.TRANSPARENT); // so all pages in the background are visible
        scrollingList.addView(scrollingPage);

        TutorialPageView crossfadingPage = new TutorialPageView(mainActivity, tutorial.getStyle());
        crossfadingPage.getLayoutParams().width = screenWidth;
        // The closing page goes in the last slot, which onItemVisibilityChanged identifies as
        // index pageCount.
        mCrossfadingPages[pageCount] = crossfadingPage;
        crossfadingList.addView(crossfadingPage);

        SnappingHorizontalScrollView scrollingView = new SnappingHorizontalScrollView(mainActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollingView.setLayoutParams(params);
        // Gets the same page width and the same page count, pageCount + 1, as the rows built
        // above, so each snap lands on one page of both layers.
        scrollingView.setUpSnap(mainActivity, screenWidth, pageCount + 1, 0);
        scrollingView.addView(scrollingList);
        scrollingView.setScrollListener(this);
        scrollingView.setPositionChangeListener(this);
        // Added last so the scroller sits above the crossfading pages and receives the touches.
        crossfadingList.addView(scrollingView);

        // Sets the starting alphas: at 0.0 page 0 is opaque and page 1 gets 0.5 * (1 - cos 0) = 0,
        // so only the first page shows.
        onPositionChanged(0.0f);

        return crossfadingList;
    }

    @Override
    public void onPositionChanged(float newPosition) {
        // Whole part of the position is the page fully on screen, and the fraction is how far the
        // next page has faded in.
        int item = (int) Math.floor(newPosition);

        // crossfade between items based on the scroll position
        for (int i = 0; i < pageCount + 1; ++i) {
            View view = mCrossfadingPages[i];

            if (i <= item) {
                // alpha = 1 for items to the left of or actually displayed
                view.setAlpha(1.0f);
            } else if (i == item + 1) {
                // sinusoidal fade is nicer than linear
                double middleLess = (newPosition - item) * Math.PI;
                // Maps a fraction f from 0 to 1 onto an alpha from 0 to 1 along half a cosine. At
                // position 2.25, page 3 gets 0.5 * (1 - cos(π/4)) ≈ 0.15; at 2.5 it gets 0.5.
                float alpha = (float) (0.5 * (1.0 - Math.cos(middleLess)));
                view.setAlpha(alpha);
            } else {
                // alpha = 0 for items to the right of +1
                view.setAlpha(0.0f);
            }
        }
    }

    @Override
    public void onItemVisibilityChanged(int index, float visibility, boolean animate) {
        // Fires only for an animated change that makes the closing page fully visible, so dragging
        // across it without snapping does not finish the tutorial.
        if (animate && visibility == 1.0f && index == pageCount) {
            ZombiesRunMainActivity mainActivity = (ZombiesRunMainActivity) getActivity();
            mainActivity.onTutorialFinished();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ((ZombiesRunMainActivity) getActivity()).getTracker(Constants.AnalyticsTrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(TutorialFragment.TAG);
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        // The screen name is cleared after the hit is sent so that later hits on this shared
        // tracker are not tagged with this screen.
        t.setScreenName(null);
    }
}
