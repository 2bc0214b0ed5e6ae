/*
 * Holds a mutable pair of grid extents, sizeB and sizeD, which are stored exactly as given.
 */
package com.dalralix.zombiesrun2.data.models;

public class GridSize
{

	private int sizeB;
	private int sizeD;
	
	public GridSize(int sizeB, int sizeD)
	{
		super();
		this.sizeB = sizeB;
		this.sizeD = sizeD;
	}
	
	public int getSizeB()
	{
		return sizeB;
	}
	public void setSizeB(int sizeB)
	{
		this.sizeB = sizeB;
	}
	public int getSizeD()
	{
		return sizeD;
	}
	public void setSizeD(int sizeD)
	{
		this.sizeD = sizeD;
	}
}
