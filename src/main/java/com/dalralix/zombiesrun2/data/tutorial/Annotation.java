/*
 * Holds one tutorial annotation: the anchor it attaches to, its text and an x/y/scale offset from
 * centre; getText turns each '/' into a newline.
 */
package com.dalralix.zombiesrun2.data.tutorial;

public class Annotation {
	private String anchor;
	private String text;
	private Offset offsetFromCenter;
	
	public class Offset {
		public int x;
		public int y;
		public int scale;
	}
	
	public String getText() {
		return text.replace('/', '\n');
	}
	public String getAnchor() {
		return anchor;
	}
	public Offset getOffsetFromCenter() {
		return offsetFromCenter;
	}
}
