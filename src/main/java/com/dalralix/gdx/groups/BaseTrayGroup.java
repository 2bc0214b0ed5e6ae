/*
 * Pairs the tray with the chosen building's thumbnail, added second so it is drawn on top. The
 * thumbnail turns grey while placing and gets its colour back when placing stops.
 */
package com.dalralix.gdx.groups;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.dalralix.gdx.actors.Tray;
import com.dalralix.gdx.actors.TrayBuildingSmallImage;
import com.dalralix.gdx.screens.PlacingBuildingController;

public class BaseTrayGroup extends Group {

    TrayBuildingSmallImage buildingSmall;

    public BaseTrayGroup(final PlacingBuildingController placingController, final String buildingCode) {
        super();

        Tray tray = new Tray(placingController, buildingCode);
        this.addActor(tray);

        buildingSmall = new TrayBuildingSmallImage(buildingCode);
        this.addActor(buildingSmall);
    }

    public void setModePlacing() {
        buildingSmall.setGrey();
    }

    public void setModeStopPlacing() {
        buildingSmall.setDefaultColor();
    }
}
