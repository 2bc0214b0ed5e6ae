/*
 * Keeps the building actors of the base and changes them by grid location. addStructure builds a
 * Building from a structure's location, size, code, level, addon and damage, then re-sorts the
 * children. Upgrade, remove and addon calls find a building by the actor name b-d. Because scene2d
 * draws children in list order, the sort decides which buildings overlap which.
 */
package com.dalralix.gdx.groups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.dalralix.gdx.NativeFunctionsForLibgdx;
import com.dalralix.gdx.actors.Building;
import com.dalralix.gdx.models.BaseStructureInterface;

public class BaseBuildingsGroup extends Group {


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }


    public void addStructure(NativeFunctionsForLibgdx nativeFunctions, BaseStructureInterface baseStructure) {
        Gdx.app.log("BaseBuildingGroup", "Adding a building in b:" + baseStructure.getLocation_b() + " d:" + baseStructure.getLocation_d());

        Building building = new Building(nativeFunctions,
                                baseStructure.getLocation_b(), baseStructure.getLocation_d(),
                                baseStructure.getSize_b(), baseStructure.getSize_d(),
                                baseStructure.getCode(), baseStructure.getLevel(),
                                baseStructure.getAddon(), baseStructure.getDamage()
        );

        this.addActor(building);
        reorderBuildings();
    }

    public void upgradeStructure(int b, int d) {
        Building building = findBuilding(b, d);
        if(building != null)
            building.levelUP();
        else
            Gdx.app.log("BaseBuildingGroup", "Trying to upgrade an actor that is not in the base. B:" + b + " D: " + d);
    }

    public void removeStructure(int b, int d) {
        Actor actor = findBuilding(b, d);
        if(actor != null)
            this.removeActor(actor);
        else
            Gdx.app.log("BaseBuildingGroup", "Trying to remove an actor that is not in the base. B:" + b + " D: " + d);
    }

    public Building findBuilding(int b, int d) {
        // findActor returns null when no child has this name; upgrade and remove log that case
        // instead of failing.
        return (Building) this.findActor(b + "-" + d);
    }


    // re-adds the buildings in sorted order so they are drawn correctly
    public void reorderBuildings() {
        // Children are copied first because clear empties the live list; sort uses the Building's
        // own ordering, so every child must be a Building.
        SnapshotArray<Building> buildings = new SnapshotArray<>(this.getChildren());
        buildings.sort();
        this.clear();
        for(Building building : buildings)
            this.addActor(building);
    }

    public void addAddon(int b, int d, String addonCode) {
        Building building = findBuilding(b, d);

        building.addAddon(addonCode);
    }
}
