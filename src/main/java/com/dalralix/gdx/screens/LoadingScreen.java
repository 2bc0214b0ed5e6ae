/*
 * Shows a plain cleared screen while an AssetManager loads the general, pos-1 and UI atlases in
 * the background. Once everything queued has finished, each loaded atlas is handed to SkinManager
 * and the game switches to the base screen. The other lifecycle methods do nothing.
 */
package com.dalralix.gdx.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.dalralix.gdx.ZombiesRun2Gdx;
import com.dalralix.gdx.managers.SkinManager;

public class LoadingScreen implements Screen {

	private ZombiesRun2Gdx game;
	private AssetManager manager;


	public LoadingScreen(ZombiesRun2Gdx game){
		this.game = game;
		// Queuing does not load anything yet; the actual loading happens step by step through
		// update() in render.
		manager = new AssetManager();
		manager.load("textures/tiles-general-packed/tiles-general.atlas", TextureAtlas.class);
		manager.load("textures/tiles-pos-packed-1/tiles-pos.atlas", TextureAtlas.class);
		manager.load("textures/tiles-ui-packed/tiles-ui.atlas", TextureAtlas.class);
	}
	
	@Override
	public void render(float delta) {
		//RENDERING
    	Gdx.gl.glClearColor(0.51f, 0.58f, 0.353f, 1f);
    	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);	//Clear as color buffer in all cases
		
    	// update() returns true only once every queued asset is done; the isLoaded checks make
    	// sure only atlases that really loaded are installed.
    	if(manager.update()){
    		if(manager.isLoaded("textures/tiles-general-packed/tiles-general.atlas")){
    			SkinManager.INSTANCE.setGeneralAtlas(manager.get("textures/tiles-general-packed/tiles-general.atlas", TextureAtlas.class));	
    		}
    		if(manager.isLoaded("textures/tiles-pos-packed-1/tiles-pos.atlas")){
    			SkinManager.INSTANCE.setPosAtlas1(manager.get("textures/tiles-pos-packed-1/tiles-pos.atlas", TextureAtlas.class));	
    		}
    		if(manager.isLoaded("textures/tiles-ui-packed/tiles-ui.atlas")){
    			SkinManager.INSTANCE.setUiAtlas(manager.get("textures/tiles-ui-packed/tiles-ui.atlas", TextureAtlas.class));	
    		}
    		// Called on every frame in which update() returns true, until the game swaps this
    		// screen out.
    		game.setBaseScreen();
    	}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
