/*
 * List adapter whose items are RunlogDetailRow objects that build their own views; getView simply
 * hands each row its position and the recycled view. It also holds two bitmap caches keyed by
 * name, one for event icons and one for item icons, which callers read and fill. They live as long
 * as the adapter, and adding an existing name replaces its bitmap.
 */
package com.dalralix.zombiesrun2.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalralix.zombiesrun2.ui.views.RunlogDetailRow;

import java.util.HashMap;

public class RunLogDetailAdapter extends ArrayAdapter<RunlogDetailRow> {
	private static final String TAG = "RunLogDetailAdapter";
	private static final boolean DLOG = false;
	private HashMap<String, Bitmap> mEventIconCache = new HashMap<String, Bitmap>();
    private HashMap<String, Bitmap> mItemIconCache = new HashMap<String, Bitmap>();

	public RunLogDetailAdapter(Activity a) {
		super(a, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(position, convertView, parent);
	}
	
	public HashMap<String, Bitmap> getEventIconCache() {
		return mEventIconCache;
	}
	
	public void addToEventIconCache(String name, Bitmap bitmap) {
		mEventIconCache.put(name, bitmap);
	}

    public HashMap<String, Bitmap> getItemIconCache() {
        return mItemIconCache;
    }

    public void addToItemIconCache(String name, Bitmap bitmap) {
        mItemIconCache.put(name, bitmap);
    }
}
