/*
 * Read-only view of one structure: code, b/d location, addon, level, damage and b/d size.
 */
package com.dalralix.gdx.models;

public interface BaseStructureInterface {

	public String getCode();
	public int getLocation_b();
	public int getLocation_d();
	public String getAddon();
	public int getLevel();
	public float getDamage();
	public int getSize_b();
	public int getSize_d();
}
