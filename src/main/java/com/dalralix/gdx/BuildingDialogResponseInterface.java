/*
 * Declares two no-argument callbacks, one to upgrade and one to destroy a building.
 */
package com.dalralix.gdx;

public interface BuildingDialogResponseInterface {

    public void upgradeBuilding();
    public void destroyBuilding();

}
