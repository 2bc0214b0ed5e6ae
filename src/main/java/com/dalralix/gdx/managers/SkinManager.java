/*
 * Holds one TextureAtlas and one Skin per texture set as a single enum instance, so every caller
 * shares the same loaded textures. Each getSkin method loads its atlas from an internal file the
 * first time it is called, wraps the atlas regions in a new Skin, and hands back that same Skin on
 * later calls. The set methods let an atlas loaded elsewhere, by the loading screen's
 * AssetManager, be installed instead, so the getter finds it non-null and skips its own disk read.
 * reload() re-reads only the general, pos-1 and UI sets and replaces their Skins; callers that
 * kept the previous Skin object still hold the old one.
 */
package com.dalralix.gdx.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public enum SkinManager {
	INSTANCE;
	
	/**
	 * Each atlas field doubles as the "already loaded" flag for its getter, so a Skin field is
	 * only meaningful once its atlas field is non-null.
	 */
	private TextureAtlas envAtlas;
	private TextureAtlas generalAtlas;
	private TextureAtlas posAtlas1, posAtlas2, posAtlas3, posAtlas4;
	private TextureAtlas uiAtlas;
	
	private Skin skinEnv;
	private Skin skinGeneral;
	private Skin skinUI;
	
	private Skin skinPos1, skinPos2, skinPos3, skinPos4;
	
	/**
	 * Lazy getter: the null check is on the atlas, not the Skin, so after a matching set call this
	 * returns the installed Skin without touching the file. The other getters follow the same
	 * pattern, each with its own path.
	 */
	public Skin getSkinEnv(){
		if(envAtlas == null){
			envAtlas = new TextureAtlas(Gdx.files.internal("textures/tiles-env-packed/tiles-env.atlas"));
			skinEnv = new Skin();
			skinEnv.addRegions(envAtlas);
		}
		return skinEnv;
	}
	
	public Skin getSkinGeneral(){
		if(generalAtlas == null){
			generalAtlas = new TextureAtlas(Gdx.files.internal("textures/tiles-general-packed/tiles-general.atlas"));
			skinGeneral = new Skin();
			skinGeneral.addRegions(generalAtlas);
		}
		return skinGeneral;
	}

	public Skin getSkinPos1(){
		if(posAtlas1 == null){
			posAtlas1 = new TextureAtlas(Gdx.files.internal("textures/tiles-pos-packed-1/tiles-pos.atlas"));
			skinPos1 = new Skin();
			skinPos1.addRegions(posAtlas1);
		}
		return skinPos1;
	}
	
	
	public Skin getSkinPos2(){
		if(posAtlas2 == null){
			posAtlas2 = new TextureAtlas(Gdx.files.internal("textures/tiles-pos-packed-2/tiles-pos.atlas"));
			skinPos2 = new Skin();
			skinPos2.addRegions(posAtlas2);
		}
		return skinPos2;
	}
	
	public Skin getSkinPos3(){
		if(posAtlas3 == null){
			posAtlas3 = new TextureAtlas(Gdx.files.internal("textures/tiles-pos-packed-3/tiles-pos.atlas"));
			skinPos3 = new Skin();
			skinPos3.addRegions(posAtlas3);
		}
		return skinPos3;
	}
	
	public Skin getSkinPos4(){
		if(posAtlas4 == null){
			posAtlas4 = new TextureAtlas(Gdx.files.internal("textures/tiles-pos-packed-4/tiles-pos.atlas"));
			skinPos4 = new Skin();
			skinPos4.addRegions(posAtlas4);
		}
		return skinPos4;
	}
	
	public Skin getSkinUI(){
		if(uiAtlas == null){
			uiAtlas = new TextureAtlas(Gdx.files.internal("textures/tiles-ui-packed/tiles-ui.atlas"));
			skinUI = new Skin();
			skinUI.addRegions(uiAtlas);
		}
		return skinUI;
	}
	
	
	/**
	 * Replaces both the atlas and its Skin; any Skin returned earlier by getSkinEnv is not
	 * updated, so callers must fetch again after this runs. The other setters behave the same for
	 * their own set.
	 */
	public void setEnvAtlas(TextureAtlas at){
		this.envAtlas = at;
		skinEnv = new Skin();
		skinEnv.addRegions(at);
	}
	
	public void setGeneralAtlas(TextureAtlas at){
		this.generalAtlas = at;
		skinGeneral = new Skin();
		skinGeneral.addRegions(at);
	}
	
	public void setPosAtlas1(TextureAtlas at){
		this.posAtlas1 = at;
		skinPos1 = new Skin();
		skinPos1.addRegions(at);
	}
	
	public void setPosAtlas2(TextureAtlas at){
		this.posAtlas2 = at;
		skinPos2 = new Skin();
		skinPos2.addRegions(at);
	}
	
	public void setPosAtlas3(TextureAtlas at){
		this.posAtlas3 = at;
		skinPos3 = new Skin();
		skinPos3.addRegions(at);
	}
	
	public void setPosAtlas4(TextureAtlas at){
		this.posAtlas4 = at;
		skinPos4 = new Skin();
		skinPos4.addRegions(at);
	}
	
	public void setUiAtlas(TextureAtlas at){
		this.uiAtlas = at;
		skinUI = new Skin();
		skinUI.addRegions(at);
	}

	/**
	 * Loads unconditionally, even if the atlas is already present. The env and pos 2 to 4 sets are
	 * left as they are, so their getters still load them lazily.
	 */
	public void reload() {
		generalAtlas = new TextureAtlas(Gdx.files.internal("textures/tiles-general-packed/tiles-general.atlas"));
		skinGeneral = new Skin();
		skinGeneral.addRegions(generalAtlas);
		
		posAtlas1 = new TextureAtlas(Gdx.files.internal("textures/tiles-pos-packed-1/tiles-pos.atlas"));
		skinPos1 = new Skin();
		skinPos1.addRegions(posAtlas1);
		
		uiAtlas = new TextureAtlas(Gdx.files.internal("textures/tiles-ui-packed/tiles-ui.atlas"));
		skinUI = new Skin();
		skinUI.addRegions(uiAtlas);
	}
}
