/*
 * Holds a mission code and the code of the scene last played from it, both fixed at construction;
 * toString renders them as "MissionPlaylistItem - ( missionCode: X, lastPlayedSceneCode: Y)".
 */
package com.dalralix.zombiesrun2.game;

/**
 * Playlist construction class - Specifies a mission to pick a scene from.
 *
 */
public class MissionPlaylistItem {
	private static String TAG = "MissionPlaylistItem";

	private String mMissionCode;
	private String mLastPlayedSceneCode;

	public MissionPlaylistItem(String missionCode, String lastPlayedSceneCode) {
		mMissionCode = missionCode;
		mLastPlayedSceneCode = lastPlayedSceneCode;
	}

	public String getMissionCode() {
		return mMissionCode;
	}

	public String getLastPlayedSceneCode() {
		return mLastPlayedSceneCode;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(TAG +
		        " - ( " );
        sb.append("missionCode: " + mMissionCode);
        sb.append(", lastPlayedSceneCode: " + mLastPlayedSceneCode);
        sb.append(")");
		return sb.toString();
	}
}
