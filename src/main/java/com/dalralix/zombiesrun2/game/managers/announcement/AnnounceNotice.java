/*
 * Notice carrying the text to speak and whether other audio should be ducked while it plays.
 */
package com.dalralix.zombiesrun2.game.managers.announcement;

import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;

public class AnnounceNotice extends Notice {
	
	private String mToSay = "";
	/**
	 * Stays true unless the four-argument constructor sets it.
	 */
	private boolean mDuckAudio = true;
	
	public AnnounceNotice(NoticeType type, Manager sourceManager, String toSay) {
		super(type, sourceManager);
		mToSay = toSay;
		
		// A null text becomes "... ", so getStringToSay never returns null.
		if(mToSay == null) {
			mToSay = "... ";
		}
	}

	
	public AnnounceNotice(NoticeType type, Manager sourceManager, String toSay, boolean duckAudio) {
		super(type, sourceManager);
		mDuckAudio = duckAudio;
		mToSay = toSay;
		
		if(mToSay == null) {
			mToSay = "... ";
		}
	}

	
	public String getStringToSay() {
		return mToSay;
	}
	
	public boolean getDuckAudio() {
		return mDuckAudio;
	}
	
}
