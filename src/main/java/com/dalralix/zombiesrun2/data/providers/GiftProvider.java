/*
 * Lazily loads gift definitions from a bundled raw JSON resource into a code-keyed table on first
 * request, and serves later lookups from that table. Loading happens only while the table is
 * empty, so an empty or unreadable file is read again on every Context call. The single-argument
 * getGiftByCode never loads and returns null until a Context-taking method has filled the table.
 */
package com.dalralix.zombiesrun2.data.providers;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.models.serialised.Gift;
import com.dalralix.zombiesrun2.utils.web.JSONArrayIterator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum GiftProvider {

    INSTANCE;

    private Hashtable<String, Gift> gifts;

    private GiftProvider() {
        gifts = new Hashtable<String, Gift>();
    }

    public Hashtable<String, Gift> getGifts(Context context) {

        if (gifts.isEmpty()) {

            // Build the gifts list from raw resources
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(R.raw.gifts);

            byte[] b;
            String giftsJSONString;

            try {
                // The buffer is sized from available() and filled by one read, and the bytes are
                // decoded with the platform default charset.
                b = new byte[inputStream.available()];
                inputStream.read(b);
                giftsJSONString = new String(b);
            } catch (IOException e) {
                Log.e("GiftProvider", "Couldn't read cards JSON file.");
                e.printStackTrace();
                // On a read failure the still-empty table is returned, so the next call tries the
                // resource again.
                return gifts;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            JSONArray giftsJSONArray;
            try {
                giftsJSONArray = new JSONObject(giftsJSONString).getJSONArray("objects");

                JSONArrayIterator iterator = new JSONArrayIterator(giftsJSONArray);

                for (JSONObject giftJSON : iterator) {
                    Gift gift = new Gift(giftJSON);
                    // A repeated gift code overwrites the earlier gift, and gifts put before a
                    // JSON error stay in the table.
                    gifts.put(gift.getGiftCode(), gift);
                }
            } catch (JSONException e) {
                Log.e("GiftProvider", "Couldn't decode gifts JSON into a JSONObject.");
                e.printStackTrace();
                return gifts;
            }

        }

        return gifts;
    }

    public Gift getGiftByCode(Context context, String giftCode) {
        if (gifts.isEmpty()) {
            this.getGifts(context);
        }
        return gifts.get(giftCode);
    }

    public Gift getGiftByCode(String code) {
        return gifts.get(code);
    }
}
