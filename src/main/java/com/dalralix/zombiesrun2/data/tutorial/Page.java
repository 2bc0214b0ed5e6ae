/*
 * Models one tutorial page as Gson parses it from the manifest in Tutorial. Tutorial then sets the
 * root path and context. Every image, including those of stacked items, loads through getBitmap,
 * which joins the root path and a file name. A missing name or a load that throws a
 * RuntimeException gives null rather than an error. Captions turn '/' into line breaks, and
 * stacked items give colours as parsed ints.
 */
package com.dalralix.zombiesrun2.data.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalralix.zombiesrun2.utils.graphics.BitmapHelper;

public class Page {
	private String caption;
	private String imageName;
	private String backgroundImage;
	private String fallbackImage;
	private Annotation[] annotations;
	/**
	 * Gson uses the no-argument constructor here, so this default stays when the page JSON has no
	 * style. Tutorial needs a non-null style to set its parent.
	 */
	private Style style = new Style();
	private String rootPath;
	private Context context;
	
	private StackedItem[] stackedItems;
	public class StackedItem {
		private String title;
		private String detail;
		private String imageName;
		private String color;
		public String getTitle() {
			return title;
		}
		public String getDetail() {
			return detail;
		}
		public Bitmap getImage(Page page) {
			// The owning page is passed in to resolve the root path and context; a null page gives
			// a null image.
			return page == null ? null : page.getBitmap(imageName);
		}
		public int getColor() {
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse; a
			// missing colour gives TRANSPARENT.
			return (color == null) ? Color.TRANSPARENT : Color.parseColor(color);
		}
	}
	
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getCaption() {
		return caption.replace('/', '\n');
	}

	public Bitmap getImage() {
		return getBitmap(imageName);
	}
	
	public Bitmap getBackgroundImage() {
		return getBitmap(backgroundImage);
	}
	
	public Bitmap getFallbackImage() {
		return getBitmap(fallbackImage);
	}

	public Style getStyle() {
		return style;
	}

	public Annotation[] getAnnotations() {
		return annotations;
	}

	public StackedItem[] getStackedItems() {
		return stackedItems;
	}

	/**
	 * Returns null for a null name, or when BitmapHelper throws a RuntimeException, which is
	 * printed and not rethrown.
	 */
	protected Bitmap getBitmap(String fileName) {
		Bitmap result = null;
		if (fileName != null) {
			try {
				// The root path and context must be set first: with a null root path the path
				// becomes "null/" plus the name.
				result = BitmapHelper.getBitmapForAssetPath(getRootPath() + "/" + fileName, getContext());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
