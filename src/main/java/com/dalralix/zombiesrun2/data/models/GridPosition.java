package com.dalralix.zombiesrun2.data.models;

/**
 * A cell of the base grid, along B and D. No range checks on either value.
 */
public class GridPosition
{
	private final int b;
	private final int d;

	public GridPosition(int b, int d)
	{
		this.b = b;
		this.d = d;
	}

	public int getB()
	{
		return b;
	}

	public int getD()
	{
		return d;
	}
}
