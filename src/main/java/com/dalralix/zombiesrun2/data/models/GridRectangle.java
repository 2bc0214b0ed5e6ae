/*
 * Describes an axis-aligned rectangle on an integer grid with inclusive bounds, and offers
 * overlap, containment and intersection tests, size queries and moving while keeping the size.
 */
package com.dalralix.zombiesrun2.data.models;

public class GridRectangle {
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	
	
	public GridRectangle() {
		super();
	}
	
	/**
	 * Bounds are inclusive: x 2 with width 3 gives minX 2 and maxX 4.
	 */
	public GridRectangle(int x, int y, int width, int height) {
		super();
		
		minX = x;
		minY = y;
		maxX = x + width - 1;
		maxY = y + height - 1;
	}

	public boolean intersect(GridRectangle aRect)
	{
		return maxX >= aRect.minX &&
				minX <= aRect.maxX &&
				maxY >= aRect.minY &&
				minY <= aRect.maxY;
	}

	
	/**
	 * The position's B value is tested against the X range and its D value against the Y range.
	 */
	public boolean intersect(GridPosition position)
	{
		return maxX >= position.getB() &&
				minX <= position.getB() &&
				maxY >= position.getD() &&
				minY <= position.getD();
	}

	public boolean contains(GridRectangle aRect)
	{
		return maxX >= aRect.maxX &&
				minX <= aRect.minX &&
				maxY >= aRect.maxY &&
				minY <= aRect.minY;
	}

	/**
	 * When the rectangles don't overlap, this returns a rectangle with all bounds zero, which
	 * reports a width and height of 1.
	 */
	public GridRectangle getIntersection(GridRectangle aRect)
	{
		GridRectangle destRect = new GridRectangle();
		if( intersect(aRect) != false ) {
			destRect.minX = Math.max(minX, aRect.minX);
			destRect.minY = Math.max(minY, aRect.minY);
			destRect.maxX = Math.min(maxX, aRect.maxX);
			destRect.maxY = Math.min(maxY, aRect.maxY);
		}
		return destRect;
	}

	public int getWidth() {
		return maxX - minX + 1;
	}

	public int getHeight() {
		return maxY - minY + 1;
	}

	/**
	 * Width and height are read before the minimums change, so the rectangle moves to (b, d) with
	 * its size kept.
	 */
	public void setPosition(int b, int d) {
		int w = getWidth();
		int h = getHeight();

		minX = b;
		minY = d;
		
		maxX = b + w - 1;
		maxY = d + h - 1;
	}
	
	
	
}
