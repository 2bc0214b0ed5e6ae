/*
 * Callbacks the tray uses to drive building placement: start, move, stop, try to place, and tile
 * checks.
 */
package com.dalralix.gdx.screens;

public interface PlacingBuildingController {

	public void startPlacing(String buildingCode, float originx, float originy);
	
	public void movePlacingBuilding(float originx, float originy);
	
	public void stopPlacing();
	
	public void tryToPlaceBuilding(String buildingCode, float originx, float originy);
	
	public boolean isEmptyTile(int b, int d);
	
}
