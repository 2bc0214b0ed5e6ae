/*
 * A cascading style. Caption size, text colour and background colour come from this style when
 * set, or else from the parent chain. If no style in the chain sets them, they fall back to 0 or
 * TRANSPARENT. The two image flags are not inherited, and the typeface is always Roboto normal.
 */
package com.dalralix.zombiesrun2.data.tutorial;

import android.graphics.Color;
import android.graphics.Typeface;

public class Style {
	private float captionSize;
	private String textColor;
	private String backgroundColor;
	private boolean isImageEdgeToEdge;
	private boolean imageNeedsTopMargin;
	private Style parentStyle;

	public float getCaptionSize() {
		// A zero size counts as unset. If a page has size 0 and its parent has 18, the result is
		// 18; if both are 0, it is 0.
		return (captionSize != 0) ? captionSize : (parentStyle != null) ? parentStyle.getCaptionSize() : 0;
	}

	public int getBackgroundColor() {
		// A null colour string defers to the parent; a set one is parsed here and can throw on a
		// bad value.
		return (backgroundColor != null) ? Color.parseColor(backgroundColor) : (parentStyle != null) ? parentStyle.getBackgroundColor() : Color.TRANSPARENT;
	}

	public int getTextColor() {
		return (textColor != null) ? Color.parseColor(textColor) : (parentStyle != null) ? parentStyle.getTextColor() : Color.TRANSPARENT;
	}

	public boolean isImageEdgeToEdge() {
		return isImageEdgeToEdge;
	}
	public boolean getImageNeedsMargin() {
		return imageNeedsTopMargin;
	}

	public Typeface getCaptionTypeface() {
		return Typeface.create("Roboto", Typeface.NORMAL);
	}

	public Style getParentStyle() {
		return parentStyle;
	}

	public void setParentStyle(Style parentStyle) {
		this.parentStyle = parentStyle;
	}
}
