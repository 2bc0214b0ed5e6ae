/*
 * Draws a building being placed as a group whose origin is the given point. The shadow is centred
 * on that origin, and the building image is centred horizontally with its bottom 30 pixels above
 * the shadow's bottom edge.
 */
package com.dalralix.gdx.groups;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.dalralix.gdx.actors.PlacingBuildingImage;
import com.dalralix.gdx.actors.PlacingBuildingImageShadow;

public class BasePlacingBuildingGroup extends Group {

    public BasePlacingBuildingGroup(String buildingCode, float x, float y) {
        super();

        this.setPosition(x, y);

        PlacingBuildingImageShadow placingBuildingShadow = new PlacingBuildingImageShadow(buildingCode);
        placingBuildingShadow.setPosition(0 - placingBuildingShadow.getWidth()/2, 0 - placingBuildingShadow.getHeight()/2);
        this.addActor(placingBuildingShadow);

        PlacingBuildingImage placingBuilding = new PlacingBuildingImage(buildingCode);
        placingBuilding.setPosition(0 - placingBuilding.getWidth()/2, 0 - (placingBuildingShadow.getHeight()/2 - 30));
        this.addActor(placingBuilding);

    }

}
