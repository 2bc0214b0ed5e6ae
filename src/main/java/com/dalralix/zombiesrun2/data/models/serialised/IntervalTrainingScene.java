/*
 * Builds interval training scenes on top of Scene, either fresh from a code, from JSON, or as a
 * copy of a template scene, and adds a kill count and text setters. The fresh and JSON forms force
 * slice A, kernel A, the IFT code and an always-true play condition.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

import org.json.JSONObject;

/*************************************************************************/
//
// CLASS IntervalTrainingScene
//
// Derived class to Scene (local instance)
//
public class IntervalTrainingScene extends Scene {

	public static final String TAG = "IntervalTrainingScene";

	private int mKillCount = 0;

	/**
	 * Passes null as the scene JSON, then sets the code and the fixed scene values by hand.
	 */
	public IntervalTrainingScene(String missionCode, String code) {
		super( null, missionCode );

		this.code = code;

        this.slice = Scene.getSliceIdFromString( "A" );
		this.kernel = "A";
		this.iftCode = "IFT-0";
        this.canPlay = "ALWAYS()";       //a Interval Training Scene can always play
	}

	//a copy of a Scene
    public IntervalTrainingScene( Scene templateScene )
    {
        // Copies identity and text fields from the template, resets played-post-mission to false
        // and leaves the kill count at 0.
        super(null, templateScene.getMissionCode() );

        //derive from a scene to keep the identity, and change some parameters
        this.canPlay = templateScene.getCanPlayFML();
		this.code = templateScene.getCode();
		this.cue = templateScene.getCue();
		this.happenedText = templateScene.getHappenedText();
		this.happeningText = templateScene.getHappeningText();
		this.iftCode = templateScene.getIFTCode();
		this.kernel = templateScene.getKernel();
		this.seq = templateScene.getSeq();
		this.slice = templateScene.getSlice();

		this.setPlayedPostMission( false );
    }

	/**
	 * These assignments run after super, so they overwrite any slice, kernel, IFT code or play
	 * condition the Scene constructor set.
	 */
	public IntervalTrainingScene(JSONObject trainingSceneJSON, String missionCode) {
        super( trainingSceneJSON, missionCode );

        this.slice = Scene.getSliceIdFromString( "A" );
		this.kernel = "A";
		this.iftCode = "IFT-0";
        this.canPlay = "ALWAYS()";
    }

	public void setKillCount( int count ){
		mKillCount = count;
	}
	
	public int getKillCount(){
		return mKillCount;
	}

	public void setHappeningText(String happening)
	{
		this.happeningText = happening;
	}

	public void setHappenedText(String happened)
	{
		this.happenedText = happened;
	}

}
