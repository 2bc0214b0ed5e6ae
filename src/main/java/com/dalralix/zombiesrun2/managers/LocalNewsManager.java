/*
 * Keeps a singleton in-memory list of news items and stores it as a JSON file in the web storage
 * subfolder. save writes the whole list under an "objects" array. load deletes a file left under
 * an older name, resets the list and reads the cached file back, keeping only unexpired items. add
 * and remove change only the list, so save must follow for a change to outlast the process.
 */
package com.dalralix.zombiesrun2.managers;

import android.content.Context;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.data.models.serialised.NewsItem;
import com.dalralix.zombiesrun2.utils.system.StorageManager;
import com.dalralix.zombiesrun2.utils.web.JSONHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores and loads instances of {@link com.dalralix.zombiesrun2.data.models.serialised.NewsItem} which have been loaded from a local json file.
 * This is a singleton enum. To use, simply call {@link #load(android.content.Context)}
 */
public enum LocalNewsManager {
    // A singleton Enum implementation.
    INSTANCE;

    final private static boolean debugLog = false;
    final private static String TAG = "LocalNewsManager";

    /**
     * Shared by every method; load swaps in a new list, so a list returned by an earlier load
     * stops tracking later changes.
     */
    List<NewsItem> localNewsList = new ArrayList<NewsItem>();

    public void save(Context context)
    {
        try {
            JSONObject mainObject = new JSONObject();
            JSONArray itemArray = new JSONArray();
            for (NewsItem localNewsItem : localNewsList) {
                JSONObject newsItem = new JSONObject();
                newsItem.put("body", localNewsItem.getBody());
                newsItem.put("title", localNewsItem.getTitle());
                newsItem.put("url", localNewsItem.getUrlString());
                // load reads this value back with getString and Long.parseLong, so it must be a
                // millisecond count; a non-numeric value throws NumberFormatException, which the
                // JSONException handlers do not catch.
                newsItem.put("expiry", localNewsItem.getExpiryDate());
                newsItem.put("type", localNewsItem.getTypeID());
                newsItem.put("value", localNewsItem.getGiftValue());

                itemArray.put(newsItem);
            }
            mainObject.put("objects", itemArray);

            // The file name must match the one load reads.
            JSONHelper.writeStringAsLocalJSON(
                    getStoragePath(context),
                    "local_news_cached.json",
                    mainObject.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<NewsItem> load(Context context) {
        clearOldCacheFile(context);
        // Any item added but not saved is dropped here, and with no cached file the result is an
        // empty list.
        localNewsList = new ArrayList<NewsItem>();

        File localNewsFile = new File(
                getStoragePath(context) + "local_news_cached.json"
        );

        if(localNewsFile.exists()) {
            String jsonAsString = JSONHelper.readLocalJSONAsString(localNewsFile);

            try {
                JSONArray newsItemsObjectsList = new JSONObject(jsonAsString).getJSONArray("objects");

                for (int i = 0; i < newsItemsObjectsList.length(); i ++)
                {
                    Calendar expiryDate = Calendar.getInstance();
                    Calendar nowDate = Calendar.getInstance();

                    // The expiry is compared in epoch milliseconds; for example, a stored "1000"
                    // lies in the past, so that item is dropped.
                    expiryDate.setTimeInMillis(Long.parseLong(newsItemsObjectsList.getJSONObject(i).getString("expiry")));

                    NewsItem item = new NewsItem(newsItemsObjectsList.getJSONObject(i));
                    // only items that have not expired yet are kept
                    if(nowDate.before(expiryDate))
                    {
                        this.add(item);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry ends the loop, but items already added stay in the returned
                // list.
                e.printStackTrace();
            }
        }

        return localNewsList;
    }

    /**
     * Deletes the cache file stored under the old file name.
     * @param context
     */
    private void clearOldCacheFile(Context context)
    {
        File localNewsFile = new File(
                getStoragePath(context) + "localnews.json"
        );

        if(localNewsFile.exists())
        {
            // A failed delete is only logged; loading goes on.
            boolean didDelete = localNewsFile.delete();
            Log.w(TAG, "DID DELETE localnews.json? " + didDelete);
        }
    }

    public void add(NewsItem localNewsItem) {
        localNewsList.add(localNewsItem);
    }

    public void remove(NewsItem localNewsItem) {
        localNewsList.remove(localNewsItem);
    }

    private String getStoragePath(Context context) {
        String localNewsPath = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.WEB);
        return localNewsPath;
    }


    public void debugGenerateLocalNews(Context context){
        // custom message
        NewsItem localNewsItem = new NewsItem("test:Damaged Body", "test:Damaged Title", "", 0, -1);
        // Saving right away rewrites the file with the test item included.
        INSTANCE.add(localNewsItem);
        INSTANCE.save(context);

    }

    public void debugDeleteLocalNews(Context context){
        // Saving an empty list writes a file with an empty "objects" array rather than removing
        // the file.
        localNewsList.clear();
        INSTANCE.save(context);
    }

}
