/*
 * Declares the calls the libGDX game makes back into the host platform. They read the base layout,
 * building footprints and tower damage, and ask whether a placement or expansion is allowed. They
 * also open dialogs, move the camera focus and pointer, add add-ons, and report when a snapshot
 * starts and finishes.
 */
package com.dalralix.gdx;

import com.dalralix.gdx.models.BaseStructureInterface;

import java.util.List;

public interface NativeFunctionsForLibgdx {

    List<BaseStructureInterface> getBuildings();

    float getTowerDamage();

    int[] getBaseSize();

    boolean askToPlaceABuilding(int b, int d, String code);

    boolean isEmptyTile(int b, int d);

    int getBuildingSize_b(String code);

    int getBuildingSize_d(String code);

    void focusStructure(int b, int d, int verticalPosition);

    void addPointer(float x, float y);

    boolean askToExpandBase(int i);

    void showBaseExpandDialog(int orientation);

    void showBuildingDialog(int b, int d);

    void addAddon(int b, int d, String code);

    void onGdxSnapshotStarted();

    void onGdxSnapshotComplete(boolean success);
}
