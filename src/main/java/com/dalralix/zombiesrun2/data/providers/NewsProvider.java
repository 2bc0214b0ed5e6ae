/*
 * Singleton list of news items, filled by parsing the "objects" array of a JSON string and
 * extended one item at a time through addNew. Unlike the other providers the list starts empty
 * rather than null, and getItems hands out the live list.
 */
package com.dalralix.zombiesrun2.data.providers;

import com.dalralix.zombiesrun2.data.models.serialised.NewsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum NewsProvider {
    INSTANCE;

    private static final boolean debugLog = false;

    private static String TAG = "NewsProvider";
    private List<NewsItem> items;

    private NewsProvider() {
        items = new ArrayList<NewsItem>();
    }

    public void parseNewsItemsFromJSON(String jsonAsString) {
        // Replacing the list discards earlier items, including ones added with addNew; a JSON
        // error keeps the items parsed before it.
        items = new ArrayList<NewsItem>();
        JSONObject reportsObject = null;
        try {
            reportsObject = new JSONObject(jsonAsString);
            JSONArray newsItemsObjectsList = reportsObject.getJSONArray("objects");
            for (int i = 0; i < newsItemsObjectsList.length(); i++) {
                JSONObject newsItemJSON = newsItemsObjectsList.getJSONObject(i);
                NewsItem item = new NewsItem(newsItemJSON);
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<NewsItem> getItems() {
        return items;
    }

    public void addNew(NewsItem item) {
        items.add(item);
    }

    /**
     * Compares against every entry with NewsItem.equals and does not stop at the first match.
     */
    public boolean isAlreadyPresent(NewsItem itemToCheck) {
        boolean result = false;

        for (NewsItem item : items) {
            if (item.equals(itemToCheck)) {
                result = true;
            }
        }

        return result;
    }

}
