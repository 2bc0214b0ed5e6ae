/*
 * Draws the player's base on a scrolling world stage with a fixed HUD stage on top, and routes
 * input through gestures to the camera controller before both stages. show() rebuilds both stages
 * and calls loadBase(), which fills the world stage with concrete, wall, building and arrow groups
 * and then returns to base mode. Building placement runs in order: startPlacing(code) opens the
 * tray, startPlacing(code, x, y) begins dragging, movePlacingBuilding follows the finger, and
 * tryToPlaceBuilding asks the native layer to commit it. A snapshot is requested through
 * saveSnapshotOfRender and taken during the next render, which writes the world stage to a PNG
 * without the arrows.
 */
package com.dalralix.gdx.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.dalralix.gdx.Debug;
import com.dalralix.gdx.GestureDetectorWithTouchUp;
import com.dalralix.gdx.ZombiesRun2Gdx;
import com.dalralix.gdx.actors.Building;
import com.dalralix.gdx.actors.Pointer;
import com.dalralix.gdx.actors.Tile;
import com.dalralix.gdx.controllers.CameraController;
import com.dalralix.gdx.groups.BaseArrowsGroup;
import com.dalralix.gdx.groups.BaseBuildingsGroup;
import com.dalralix.gdx.groups.BaseConcreteGroup;
import com.dalralix.gdx.groups.BasePlacingBuildingGroup;
import com.dalralix.gdx.groups.BasePlacingBuildingShadowGroup;
import com.dalralix.gdx.groups.BaseTrayGroup;
import com.dalralix.gdx.groups.BaseWallGroup;
import com.dalralix.gdx.helpers.IsometricConversor;
import com.dalralix.gdx.managers.SkinManager;
import com.dalralix.gdx.models.BaseStructureInterface;

import java.io.File;
import java.nio.ByteBuffer;

public class BaseScreen implements Screen, PlacingBuildingController {

	public static final String TAG = "BaseScreen";
	public static final boolean DLOG = Debug.DLOG_BASE_SCREEN;

	private ZombiesRun2Gdx game;

	private Stage stage;
	private Stage staticStage;
	private CameraController cameraController;
	private BaseTrayGroup trayGroup;
	private BasePlacingBuildingGroup placingGroup;
	private BasePlacingBuildingShadowGroup placingShadowGroup;
	private BaseBuildingsGroup baseBuildingGroup;
	private BaseConcreteGroup baseConcreteGroup;
	private BaseArrowsGroup baseArrowsGroup;
	private BaseWallGroup baseWallGroup;
	
	/**
	 * Static so it is shared by every instance; while true, render clears the screen but skips
	 * acting and drawing both stages.
	 */
	private static boolean sLoadingBase;
	/**
	 * Set by saveSnapshotOfRender and cleared by render after exactly one capture attempt, whether
	 * it succeeded or failed.
	 */
	public static boolean sCapture;
	private File captureFile;

	/**
	 * Multiplies the stage size to get the capture size; at 1 the PNG matches the stage in pixels.
	 */
	private static final double captureScale = 1;

	public BaseScreen(ZombiesRun2Gdx game) {
		this.game = game;
		// Both flags are static, so a new screen resets whatever a previous instance left behind.
		sLoadingBase = false;
		sCapture = false;
	}

	@Override
	public void render(float delta) {
		// RENDERING
		Gdx.gl.glClearColor(0.51f, 0.58f, 0.353f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); // Clear as color buffer in
													// all cases

		if (!sLoadingBase) {
			// The controller updates before the camera so this frame's camera matrices include its
			// changes; the static stage is drawn second so the HUD lies over the world.
			cameraController.update();
			stage.getCamera().update();
			stage.act(delta);
			staticStage.act(delta);
			stage.draw();
			staticStage.draw();

			if (sCapture) {
				final int tsw = (int) (stage.getWidth() * captureScale);
				final int tsH = (int) (stage.getHeight() * captureScale);
				// The capture is drawn off-screen into this framebuffer, so the visible frame just
				// drawn is not changed.
				FrameBuffer tfb = new FrameBuffer(Format.RGBA8888, tsw, tsH, false);
				final Pixmap tpm = new Pixmap(tsw, tsH, Format.RGBA8888);
				try {
					Gdx.graphics.getGL20().glViewport(0, 0, tsw, tsH);
					tfb.begin();
					Gdx.gl.glClearColor(0.51f, 0.58f, 0.353f, 1f);
					Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
					if(DLOG) Gdx.app.log("BaseScreen","Doing a capture!");

					// Arrows are hidden only for the capture pass and shown again on both the
					// success and the error path.
					baseArrowsGroup.setVisible(false);  //Hide arrows
					cameraController.update();
					stage.getCamera().update();
					stage.draw();

					// Pixels must be read while the framebuffer is still bound, before end(), or
					// glReadPixels would read the default framebuffer instead.
					byte[] lines = readData(tsw, tsH);

					tfb.end();

					// Copies the top-down rows from readData into the pixmap so writePNG stores
					// the image the right way up.
					tpm.getPixels().put(lines, 0, lines.length);

					FileHandle tfh = new FileHandle(captureFile);
					PixmapIO.writePNG(tfh, tpm);

					baseArrowsGroup.setVisible(true); //Set arrows back to HUD

					// Cleared here so the capture is taken once and not again on every later
					// frame.
					sCapture = false;
					game.onSnapshotComplete(true);

				} catch (Exception e) {
					// On failure the arrows are restored, the flag is cleared and the game is told
					// the snapshot failed, so the caller is never left waiting.
					Gdx.app.debug("BaseScreen", "Capture Error");
					e.printStackTrace();
					baseArrowsGroup.setVisible(true);
					tfb.end();
					sCapture = false;
					game.onSnapshotComplete(false);
				} finally {
					// Runs on both paths; the framebuffer and pixmap are created fresh for each
					// capture and freed here.
					tpm.dispose();
					tfb.dispose();
					Gdx.app.debug("BaseScreen", "Capture cleanup complete (not necessarily successful)! ");
				}
			}
		} else {
			if (DLOG)
				Gdx.app.debug(TAG, "We're doing some Base loading here... please wait...");
		}
	}

	/**
	 * A null file leaves sCapture false, so nothing is captured and onSnapshotStarted is not
	 * called. Otherwise the camera is set up first and the capture happens during the next render
	 * in which no base load is running.
	 */
	public void saveSnapshotOfRender(File outputFile) {
		Gdx.app.log("BaseScreen", "saveSnapshotOfRender()");
		this.captureFile = outputFile;

		if (captureFile != null){
			cameraController.setupForSnapshot();
			sCapture = true;
			game.onSnapshotStarted();
		}
	}

	/**
	 * Reads w*h RGBA pixels, 4 bytes each, with pack alignment 1 so rows carry no padding, then
	 * reverses row order. Example with w=2, h=3: 8 bytes per line; output row 0 comes from offset
	 * (3-0-1)*8 = 16, row 1 from 8, row 2 from 0.
	 */
	public byte[] readData(int w, int h) {
		int numBytes = w * h * 4;
		ByteBuffer pixels = BufferUtils.newByteBuffer(numBytes);
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		Gdx.gl.glReadPixels(0, 0, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
		byte[] lines = new byte[numBytes];

		// Flip rows vertically: GL reads bottom-up, the pixmap expects top-down
		int numBytesPerLine = w * 4;
		for (int i = 0; i < h; i++) {
			pixels.position((h - i - 1) * numBytesPerLine);
			pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
		}

		return lines;
	}

	@Override
	public void resize(int width, int height) {
		// Passing true re-centers each camera on its viewport, so the world camera position resets
		// on every resize.
		stage.getViewport().update(width, height, true);
		staticStage.getViewport().update(width, height, true);
		if (DLOG){
			Gdx.app.log(TAG, "resize()");
		}
		// Rebuilds the general, pos-1 and UI skins from disk on every resize.
		SkinManager.INSTANCE.reload();
	}

	@Override
	public void show() {
		if (DLOG){
			Gdx.app.log(TAG, "show()");
		}

		long startTime = System.currentTimeMillis();

		// Stages from an earlier show() are disposed before new ones replace them.
		if (stage != null) {
			stage.dispose();
		}
		if (staticStage != null) {
			staticStage.dispose();
		}
		stage = new Stage(new ScreenViewport());
		staticStage = new Stage(new ScreenViewport());
		// The camera controller drives the world stage's camera only; the static stage keeps its
		// own fixed camera.
		cameraController = new CameraController(stage.getCamera());
		GestureDetectorWithTouchUp gestureDetector = new GestureDetectorWithTouchUp(20, 0.5f, 2, 0.15f, cameraController);

		// Must come after the stages are created, since loadBase adds groups to stage and
		// cancelPlacing clears staticStage.
		loadBase();

		// InputMultiplexer offers each event in this order and stops at the first handler that
		// accepts it, so gestures take precedence over both stages.
		InputMultiplexer im = new InputMultiplexer(gestureDetector, staticStage, stage);
		Gdx.input.setInputProcessor(im);
		long elapsedTime = System.currentTimeMillis() - startTime;

		if (DLOG) {
			Gdx.app.log("Base Screen", "Loading time: " + elapsedTime + "miliseconds");
			Gdx.app.log("Stage", "CAMERA " + stage.getCamera().position.x + " " + stage.getCamera().position.y);
			Gdx.app.log("Stage", "Screen height:" + Gdx.graphics.getHeight() + "width: " + Gdx.graphics.getWidth());
		}
	}

	@Override
	public void hide() {
		if (DLOG) {
			Gdx.app.log("BaseScreen lifecycle", "hide()");
		}
	}

	@Override
	public void pause() {

		if (DLOG) {
			Gdx.app.log("BaseScreen lifecycle", "pause()");
		}
	}

	@Override
	public void resume() {
		// Resuming hands control to the loading screen, which reloads the atlases before switching
		// back to the base screen.
		game.setLoadingScreen();
		if (DLOG) {
			Gdx.app.log("BaseScreen lifecycle", "resume()");
		}
	}

	@Override
	public void dispose() {
		if (DLOG) {
			Gdx.app.log("BaseScreen lifecycle", "dispose");
		}
		if (stage != null) {
			stage.dispose();
		}
		if (staticStage != null) {
			staticStage.dispose();
		}
	}

	
	/**
	 * Rebuilds the whole base from the native layer's current data; the stage field must be
	 * non-null, so show() has to run first.
	 */
	public void loadBase() {

		if (DLOG) {
			Gdx.app.log(TAG, "loadBase()");
		}
		sLoadingBase = true;

		// Old groups are detached first so a reload does not stack duplicate layers on the stage.
		if (baseConcreteGroup != null) {
			baseConcreteGroup.remove();
		}
		if (baseWallGroup != null) {
			baseWallGroup.remove();
		}
		if (baseBuildingGroup != null) {
			baseBuildingGroup.remove();
		}
		if (baseArrowsGroup != null){
			baseArrowsGroup.remove();
		}

		// Add order sets draw order: concrete first, then walls, buildings and arrows on top.
		baseConcreteGroup = new BaseConcreteGroup(game.getBaseSize());
		stage.addActor(baseConcreteGroup);
		baseWallGroup = new BaseWallGroup(game.getBaseSize(), game.getNativeFunctions().getTowerDamage());
		stage.addActor(baseWallGroup);
		baseBuildingGroup = new BaseBuildingsGroup();
		stage.addActor(baseBuildingGroup);
		for (BaseStructureInterface building : game.getNativeFunctions().getBuildings()) {
			addStructure(building);
		}
		baseArrowsGroup = new BaseArrowsGroup(game.getNativeFunctions());
		stage.addActor(baseArrowsGroup);
		
		
		// cancelPlacing runs at the end, so the world ends in base mode with the HUD stage emptied
		// and the arrows attached.
		sLoadingBase = false;
		cancelPlacing();
	}

	/**
	 * Hit-tests the concrete layer only; returns null when the point lands on no tile.
	 */
	public Vector2 getTilePositionFromCoordinates(float x, float y) {
		Vector2 position = null;

		Tile tile = (Tile) baseConcreteGroup.hit(x, y, true);
		if (tile != null) {
			position = tile.getPosition();
			if(DLOG) Gdx.app.log("Stage", "tile touchup " + position.x + " " + position.y);
		}

		return position;
	}

	public void addStructure(BaseStructureInterface building) {
		baseBuildingGroup.addStructure(game.getNativeFunctions(), building);
	}

	public void removeStructure(int location_b, int location_d) {
		baseBuildingGroup.removeStructure(location_b, location_d);
	}
	
	public void upgradeStructure(int location_b, int location_d){
		baseBuildingGroup.upgradeStructure(location_b, location_d);
	}

	public CameraController getCameraController(){
		return cameraController;
	}
	public void addPointer(float x, float y) {
		stage.addActor(new Pointer(x,y));
	}
	
	public Building getBuilding(int b,int d){
		return baseBuildingGroup.findBuilding(b, d);
	}

	public void addAddon(int b, int d, String addonCode){
		baseBuildingGroup.addAddon(b, d, addonCode);
	}
	
	/**
	 * The same tray point is converted two ways: to HUD coordinates for the dragged image on
	 * staticStage, and through world coordinates to a b/d tile for the shadow on the world stage.
	 */
	@Override
	public void startPlacing(String buildingCode, float originx, float originy) {
		Vector2 trayPosition = trayCoordsToCameraCoords(originx, originy);
		Vector2 trayPointPosition = trayCoordsToStageCoords(originx, originy);
		Vector2 position = IsometricConversor.getTilePosition(trayPointPosition.x, trayPointPosition.y);
		placingShadowGroup = new BasePlacingBuildingShadowGroup(this, (int) position.x, (int) position.y,
				game.getNativeFunctions().getBuildingSize_b(buildingCode),
				game.getNativeFunctions().getBuildingSize_d(buildingCode));

		placingGroup = new BasePlacingBuildingGroup(buildingCode, trayPosition.x, trayPosition.y);

		trayGroup.setModePlacing();
		cameraController.setModePlacing();

		staticStage.addActor(placingGroup);
		stage.addActor(placingShadowGroup);

	}
	
	/**
	 * Repeats the conversions of startPlacing on every move; startPlacing must have run first so
	 * both placing groups exist.
	 */
	@Override
	public void movePlacingBuilding(float originx, float originy) {
		Vector2 trayPosition = trayCoordsToCameraCoords(originx, originy);
		placingGroup.setPosition(trayPosition.x, trayPosition.y);
		Vector2 trayPointPosition = trayCoordsToStageCoords(originx, originy);
		Vector2 position = IsometricConversor.getTilePosition(trayPointPosition.x, trayPointPosition.y);
		Gdx.app.log(TAG, "coordinates: b:" + position.x + " d:" + position.y);
		placingShadowGroup.move((int) position.x, (int) position.y);
	}

	/**
	 * Removes both placing groups and returns the camera to tray mode; the tray itself stays open.
	 */
	@Override
	public void stopPlacing() {
		placingGroup.remove();
		placingShadowGroup.remove();
		cameraController.setModeTray();
	}
	
	/**
	 * Clearing staticStage removes the tray and any placing image together; the arrows are then
	 * re-added to the world stage.
	 */
	public void cancelPlacing(){
		staticStage.clear();
		cameraController.setModeBase();
		stage.addActor(baseArrowsGroup);
	}
	
	/**
	 * Opens the tray for a structure code; the arrows are detached while the tray is shown and
	 * come back through cancelPlacing.
	 */
	public void startPlacing(String structureCode){
		if(baseArrowsGroup != null){
			baseArrowsGroup.remove();
		}
		cameraController.setModeTray();
		trayGroup = new BaseTrayGroup(this,structureCode);
		staticStage.addActor(trayGroup);
	}

	/**
	 * The tile under the drop point is corrected by the shadow's translation before the native
	 * layer is asked.
	 */
	@Override
	public void tryToPlaceBuilding(String buildingCode, float originx, float originy) {
		Vector2 trayPointPosition = trayCoordsToStageCoords(originx, originy);
		Vector2 position = IsometricConversor.getTilePosition(trayPointPosition.x, trayPointPosition.y);
		
		//Correct using the shadow translation
		position.add(placingShadowGroup.getShadowTranslation());

		if(DLOG) Gdx.app.log(TAG, "touchup: x:" + trayPointPosition.x + " y:" + trayPointPosition.y);
		if(DLOG) Gdx.app.log(TAG, "touchup: b:" + position.x + " d:" + position.y);
		
		// On success placing ends and the screen goes back to base mode; on refusal the drag ends
		// but the tray stays open, switched to its stop-placing mode.
		if (game.getNativeFunctions().askToPlaceABuilding((int) position.x, (int) position.y, buildingCode)) {
			stopPlacing();
			cancelPlacing();
			
		} else{ //Couldn't place, stop using shadow
			stopPlacing();
			trayGroup.setModeStopPlacing();
		}
	
		if (DLOG) {
			Gdx.app.log(TAG, "originx: " + originx + " originy: " + originy);
		}
	}

	/**
	 * Converts to HUD coordinates, then offsets by the camera's lower-left corner. Example: camera
	 * at (700, 500) on a 1000x800 screen gives an origin of (200, 100), so a HUD point (30, 652)
	 * becomes (230, 752). Width and height are halved with integer division, so an odd width of
	 * 1001 gives 500.
	 */
	public Vector2 trayCoordsToStageCoords(float originx, float originy){
		Vector2 tray = trayCoordsToCameraCoords(originx, originy);
		
		float camX = stage.getCamera().position.x;
		float camY = stage.getCamera().position.y;
		float originCamX = camX - Gdx.graphics.getWidth() / 2;
		float originCamY = camY - Gdx.graphics.getHeight() / 2;
	
		float pointX = originCamX + tray.x;
		float pointY = originCamY + tray.y;
		
		return new Vector2(pointX,pointY);
	}
	
	/**
	 * Example: on an 800-pixel-high screen, tray point (10, 30) becomes (30, 652).
	 */
	public Vector2 trayCoordsToCameraCoords(float originx, float originy){
		float trayY = Gdx.graphics.getHeight() - 178 + originy;  //push it down
		float trayX = originx + 20; // push it right
		
		return new Vector2(trayX,trayY);
	}

	/**
	 * Delegates to the native layer, which owns the base's tile occupancy.
	 */
	@Override
	public boolean isEmptyTile(int b, int d) {
		return game.getNativeFunctions().isEmptyTile(b, d);
	}

}
