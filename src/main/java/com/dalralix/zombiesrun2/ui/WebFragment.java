/*
 * Shows one of five bundled HTML pages in a WebView, chosen by an enum ordinal passed in the
 * fragment arguments under CONTENT_TYPE_KEY. The same enum value also picks the action bar title.
 * The arguments must be set, and the int must be a valid ordinal of CONTENT_TYPE, or
 * values()[contentIndex] throws.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalralix.zombiesrun.R;

public class WebFragment extends ZombiesRunMenuFragment {

    /**
     * Key of the int argument holding a CONTENT_TYPE ordinal; it holds no URL.
     */
    public static final String CONTENT_TYPE_KEY = "url";

    private static String TAG = "WebFragment";
    private static boolean debugLog = false;

    public WebFragment() {
        super();
    }

    /**
     * Declaration order matters, because callers pass ordinal() values that are read back with
     * values()[index].
     */
    public enum CONTENT_TYPE {
        FAQ_HOW_TO, FAQ_BASE, FAQ_MUSIC, SURVIVORS, CREDITS
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (debugLog)
            Log.i(TAG, "onCreateView()");

        View v = inflater.inflate(R.layout.fragment_web, null);
        WebView webView = (WebView) v.findViewById(R.id.content_webview);

        Bundle arguments = getArguments();

        String url = "";
        // getInt returns 0 if the key is absent, which selects FAQ_HOW_TO.
        int contentIndex = arguments.getInt(CONTENT_TYPE_KEY);
        CONTENT_TYPE contentType = CONTENT_TYPE.values()[contentIndex];

        refreshActionBar(contentType);

        // Each constant maps to a page under the app's assets folder, which the WebView loads
        // through the android_asset file URL.
        switch (contentType) {
            case FAQ_HOW_TO:
                url = "file:///android_asset/html/how_to_play.html";
                break;
            case FAQ_BASE:
                url = "file:///android_asset/html/base_builder.html";
                break;
            case FAQ_MUSIC:
                url = "file:///android_asset/html/music.html";
                break;
            case SURVIVORS:
                url = "file:///android_asset/html/survivors.html";
                break;
            case CREDITS:
                url = "file:///android_asset/html/credits.html";
                break;
        }

        webView.loadUrl(url);

        return v;
    }

    private void refreshActionBar(CONTENT_TYPE contentType) {

        if (debugLog)
            Log.i(TAG, "refreshActionBar()");

        String title = "";

        switch (contentType) {
            case FAQ_HOW_TO:
                title = getString(R.string.menu_how_to_play);
                break;
            case FAQ_BASE:
                title = getString(R.string.menu_base_builder);
                break;
            case FAQ_MUSIC:
                title = getString(R.string.menu_playing_music);
                break;
            case SURVIVORS:
                title = getString(R.string.menu_survivors);
                break;
            case CREDITS:
                title = getString(R.string.menu_credits);
                break;
        }

        // The activity may have no action bar, so the title is only applied when one exists.
        final ActionBar actionBar = getActivity().getActionBar();
        Log.i(TAG, "actionBar null? " + (actionBar == null));

        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

}
