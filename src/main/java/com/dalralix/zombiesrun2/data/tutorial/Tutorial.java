/*
 * Builds a tutorial from "<rootPath>/manifest.json" in the assets by parsing it with Gson into
 * pages and a base style. Each page is then given the root path and context it needs to load
 * images. Its style is chained to the base style so unset values inherit.
 */
package com.dalralix.zombiesrun2.data.tutorial;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalralix.zombiesrun2.utils.text.RawStringHelper;

public class Tutorial {
	private class Manifest {
		Page[] pages;
		Style style;
	}
	private Manifest manifest;
	
	public Style getStyle() {
		return manifest.style;
	}
	
	public Page getPage(int pageNumber) {
		// The index is zero-based with no bounds check, so a value outside 0..count-1 throws
		// ArrayIndexOutOfBoundsException.
		return manifest.pages[pageNumber];
	}
	
	public int getPageCount() {
		return manifest.pages.length;
	}

	
	public Tutorial(Context context, String rootPath) {
		try {
			// load the manifest for this tutorial from the assets
			String manifestJsonString = RawStringHelper.getAsset(context, rootPath + "/manifest.json");
			Gson gsonSerialiser = new Gson();
			manifest = gsonSerialiser.fromJson(manifestJsonString, Manifest.class);
			// This may be null if the manifest has no style; pages then fall back to their own
			// defaults.
			Style baseStyle = getStyle();
			Log.i("Tutorial", "page count: " + manifest.pages.length);
			for (Page p : manifest.pages) {
				// getCaption dereferences caption, so every page in the manifest needs a caption.
				Log.i("Tutorial", "page: " + p.getCaption());
				p.setRootPath(rootPath);
				p.setContext(context);
				Style style = p.getStyle();
				// This link is what lets Style getters fall back to the tutorial-wide values.
				style.setParentStyle(baseStyle);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
}
