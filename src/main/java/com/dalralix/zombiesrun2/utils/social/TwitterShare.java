/*
 * Shares to Twitter in two ways. Text-only posts open a web "tweet" intent URL, so no client app
 * is needed. Image posts build one ACTION_SEND intent for each installed activity whose package
 * name contains a name in RECOGNISED_CLIENTS, then show them in a chooser, or a toast if none
 * match. A debug loader can add client names from a JSON file to that shared static list.
 */
package com.dalralix.zombiesrun2.utils.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.utils.web.JSONHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TwitterShare extends SocialNetwork {

    private static final String TAG = "TwitterShare";

    private static final boolean DLOG = false;

    /**
     * Names must be lowercase, because installed package names are lowercased before the substring
     * match.
     */
    public static ArrayList<String> RECOGNISED_CLIENTS = new ArrayList<String>(Arrays.asList(
            "com.twitter.android", "com.echofon", "com.levelup.touiteur",
            "com.seesmic", "com.handlerexploit.tweedle", "com.hootsuite.droid.full"));

    /**
     * The two %s are filled with the URL-encoded message and share URL, in that order.
     */
    private static final String TWEET_PREFIX_URL = "https://twitter.com/intent/tweet?source=webclient&text=%s&url=%s";

    private static final boolean ONLY_OFFICIAL_TWITTER_APP = false;

    private Context mContext;

    /**
     * Returns true only when the debug menu is on and the file exists in the Downloads folder. The
     * names it adds go into the static list used by every instance.
     */
    public static boolean debugLoadRecognisedClientsFromFile() {
        Log.i(TAG, "debugLoadRecognisedClientsFromFile()");
        boolean ret = false;
        Gson gson = new Gson();
        final File downloadFolder = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final File jsonFile = new File(downloadFolder.getAbsolutePath(),
                "debug_twitter_clients.json");
        if (DebugConstants.DBG_MENU && jsonFile.exists()) {
            final String jsonString = JSONHelper.readLocalJSONAsString(jsonFile);
            DebugTwitterClients debugTwitterClients = gson.fromJson(jsonString,
                    DebugTwitterClients.class);

            for (String client : debugTwitterClients.getClients()) {
                // Skips names already present, compared in lowercase. The name is added in
                // lowercase.
                if (!RECOGNISED_CLIENTS.contains(client.toLowerCase())) {
                    RECOGNISED_CLIENTS.add(client.toLowerCase());
                }
            }
            Log.w(TAG, "RECOGNISED_CLIENTS");
            for (String client : RECOGNISED_CLIENTS) {
                Log.w(TAG, "\t * " + client);
            }
            ret = true;
        } else {
            Log.e(TAG, "Failed to find " + jsonFile.getAbsolutePath());
        }
        return ret;
    }

    /**
     * Gson maps a JSON object with a "clients" string array onto this.
     */
    public class DebugTwitterClients {
        private String[] clients;

        public String[] getClients() {
            return clients;
        }
    }

    public TwitterShare(Context context) {
        mContext = context;
        // Turns on hashtags so getHashTag returns the hashtag instead of the plain title.
        mSupportsHashTags = true;
    }

    @Override
    public void shareRunActivity(Mission mission, RunRecord runActivity, boolean isGps) {
        final String shareString = super.getSharableRunActivityString(mission, runActivity, isGps);
        share(shareString);
    }

    @Override
    public void shareStatistic(String statisitcHeader, String imagePath) {
        // Builds "header hashtag url" as the text that goes with the image.
        final String shareString = statisitcHeader + " " + super.getHashTag() + " " + mShareUrl;
        share(shareString, imagePath);
    }

    @Override
    public void share(String message) {
        String tweetUrl = String.format(TWEET_PREFIX_URL,
                SocialShareHelper.urlEncode(message),
                SocialShareHelper.urlEncode(mShareUrl));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
        mContext.startActivity(intent);
    }

    @Override
    public void share(String message, String imagePath) {
        // The first intent becomes the chooser's main target. It is removed so the rest, passed as
        // initial intents, don't list it twice.
        List<Intent> targetedShareIntents = getShareImageIntents(message, imagePath);
        if (targetedShareIntents.size() > 0) {
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                    "Select app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedShareIntents.toArray(new Parcelable[]{}));
            mContext.startActivity(chooserIntent);
        } else {
            Toast.makeText(mContext,
                    "Error: Twitter app not installed.",
                    Toast.LENGTH_LONG).show();
        }

    }

    // returns a list of intents with valid twitter client if there are any in RECOGNISED_CLIENTS
    public List<Intent> getShareImageIntents(String shareString, String imageLocalPath) {

        // create the URI from the media - the actual image
        final Uri uri = Uri.fromFile(new File(imageLocalPath));

        // create an intent builder
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        final List<Intent> targetedShareIntents = new ArrayList<Intent>();

        shareIntent.setType("image/*");

        // get infos from android to search for a client we recognise on twitter and intent share from
        final List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);

        if (!resInfo.isEmpty()) {

            // The outer loop over names sets the order of the result. An activity whose package
            // name contains two recognised names gets two intents.
            for (String recongnisedClient : RECOGNISED_CLIENTS) {

                for (ResolveInfo info : resInfo) {
                    String packageName = info.activityInfo.packageName;

                    if (packageName != null && packageName.toLowerCase().contains(recongnisedClient)) {

                        Intent targeted = new Intent(Intent.ACTION_SEND);
                        targeted.setType("image/*");
                        targeted.putExtra(Intent.EXTRA_TEXT, shareString);
                        targeted.putExtra(Intent.EXTRA_STREAM, uri);

                        // Binds the intent to that one app so it skips the system resolver.
                        targeted.setPackage(info.activityInfo.packageName);

                        targetedShareIntents.add(targeted);

                    }
                }
            }
        }

        return targetedShareIntents;
    }
}
