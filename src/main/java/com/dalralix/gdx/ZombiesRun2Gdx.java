/*
 * Top-level libGDX game that owns a loading screen and a base screen and forwards requests from
 * the host to the base screen. create() builds both screens and shows the loading screen first.
 * Every forwarding method except reloadBase uses baseScreen without a null check, so create() must
 * have run before they are called. Host data and callbacks go through the NativeFunctionsForLibgdx
 * object given to the constructor. Snapshot saving hands a file to the base screen, and the start
 * and complete methods relay progress back to the host.
 */
package com.dalralix.gdx;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.dalralix.gdx.actors.Building;
import com.dalralix.gdx.models.BaseStructureInterface;
import com.dalralix.gdx.screens.BaseScreen;
import com.dalralix.gdx.screens.LoadingScreen;

import java.io.File;

public class ZombiesRun2Gdx extends Game {

    private static final String TAG = "ZombiesRun2Gdx";
    /**
     * Copied once when the class loads, so changing Debug.DLOG_ZR_GDX afterwards does not change
     * logging here.
     */
    private static final boolean DLOG = Debug.DLOG_ZR_GDX;
    /**
     * Static, so a file set through any instance is shared by every instance of the game.
     */
    private static File sBaseSnapshotFile = null;
    private NativeFunctionsForLibgdx nativeFunctions;
    private LoadingScreen loadingScreen;
    private BaseScreen baseScreen;

    public ZombiesRun2Gdx(NativeFunctionsForLibgdx nativeFunctions) {
        this.nativeFunctions = nativeFunctions;
    }

    @Override
    public void create() {
        loadingScreen = new LoadingScreen(this);
        baseScreen = new BaseScreen(this);
        setScreen(loadingScreen);
    }

    public void setBaseScreen(){
        setScreen(baseScreen);
    }

    public void setLoadingScreen(){
        setScreen(loadingScreen);
    }

    public void setBaseSnapshotFile(File baseSnapshotFile) {
        sBaseSnapshotFile = baseSnapshotFile;
    }

    public void addStructure(BaseStructureInterface s) {
        baseScreen.addStructure(s);
    }

    public void removeStructure(int b, int d) {
        baseScreen.removeStructure(b, d);
    }

    /**
     * Checks baseScreen first, so a call before create() does nothing instead of failing.
     */
    public void reloadBase() {
        if (baseScreen != null) {
            baseScreen.loadBase();
        }
    }

    public void upgradeStructure(int b, int d) {
        baseScreen.upgradeStructure(b, d);
    }

    public int[] getBaseSize() {
        return nativeFunctions.getBaseSize();
    }

    public NativeFunctionsForLibgdx getNativeFunctions() {
        return nativeFunctions;
    }

    public void focusStructure(int b, int d, int verticalPosition) {
        // The looked-up building is used without a null check, so a building is expected at (b,
        // d); its footprint lets the camera frame the whole structure.
        Building building = baseScreen.getBuilding(b, d);
        baseScreen.getCameraController().focusStructure(b, d, building.getSize_b(), building.getSize_d(), verticalPosition);
    }

    public void addPointer(float x, float y) {
        baseScreen.addPointer(x, y);
    }
    
    public void startPlacingNewStructure(String code){
        baseScreen.startPlacing(code);
    }

    public void cancelPlacingNewStructure() {
        baseScreen.cancelPlacing();
    }

    public void expandBase(int orientation) {
        // Logs only when the debug flag was on at class load.
        if (DLOG)Gdx.app.log(TAG, "expandBase()");
        baseScreen.loadBase();
    }

    public void addAddon(int b, int d, String code) {
        baseScreen.addAddon(b, d, code);

    }

    public void saveBaseSnapshot() {
        // Does nothing until setBaseSnapshotFile has supplied a file.
        if (sBaseSnapshotFile != null) {
            Gdx.app.log(TAG, "saveBaseSnapshot() -> " + sBaseSnapshotFile.getAbsolutePath());
            saveSnapshot(sBaseSnapshotFile);
        }
    }

    public void saveSnapshot(File file) {
        // A null file is ignored; otherwise the base screen renders into the file, and the two
        // callbacks below pass progress to the host.
        if (file != null) {
            Gdx.app.log(TAG, "saveSnapshot() -> " + file.getAbsolutePath());
            baseScreen.saveSnapshotOfRender(file);
        }
    }

    public void onSnapshotStarted() {
        Gdx.app.log(TAG, "onSnapshotStarted()");
        nativeFunctions.onGdxSnapshotStarted();
    }

    public void onSnapshotComplete(boolean success) {
        Gdx.app.log(TAG, "onSnapshotComplete() " + success);
        nativeFunctions.onGdxSnapshotComplete(success);
    }
}
