/*
 * Static debug actions that act on shared state, not on state of their own. They unlock every
 * structure level and addon by rewriting their can-build rule. They share test text or an image to
 * Twitter, delete the base snapshot file and toggle audio focus with a toast. They flip
 * DebugConstants flags, fake mission updates by raising the server content version, and add a
 * saved local news item.
 */
package com.dalralix.zombiesrun2.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Environment;
import android.util.Log;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.serialised.Addon;
import com.dalralix.zombiesrun2.data.models.serialised.ContentVersion;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.NewsItem;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.data.models.serialised.StructureLevel;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.data.providers.StructureProvider;
import com.dalralix.zombiesrun2.managers.LocalNewsManager;
import com.dalralix.zombiesrun2.utils.social.SocialShareHelper;
import com.dalralix.zombiesrun2.utils.social.TwitterShare;
import com.dalralix.zombiesrun2.utils.system.AudioFocusHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DebugActionManager {
	
	private static final String TAG = "DebugActionManager";
	private static final boolean DLOG = false;
	
	/**
	 * The same JSON literal is handed to setCanBuild for every level and addon.
	 */
	private static final String JFML_ALWAYS = "{\"a\":\"E\"}";

	
	/**
	 * Only the in-memory objects returned by StructureProvider are changed; nothing here saves
	 * them.
	 */
	public static void unlockAllStructures(Context context){
		Hashtable<String, Structure> structures = StructureProvider.INSTANCE.getStructures(context);
		for ( Map.Entry<String, Structure> structureEntry: structures.entrySet()){
			Structure structure = structureEntry.getValue();
			Hashtable<Integer,StructureLevel> structuresLevels = structure.getStructureLevels();
			for ( Map.Entry<Integer,StructureLevel> structureLevelEntry: structuresLevels.entrySet()){
				StructureLevel structureLevel = structureLevelEntry.getValue();
				structureLevel.setCanBuild(JFML_ALWAYS);
			}
		}
	}		

	/**
	 * Same as unlockAllStructures but for each structure's addons instead of its levels.
	 */
	public static void unlockAllAddons(Context context){
		Hashtable<String, Structure> structures = StructureProvider.INSTANCE.getStructures(context);
		for ( Map.Entry<String, Structure> structureEntry: structures.entrySet()){
			Structure structure = structureEntry.getValue();
			HashMap<String, Addon> structureAddons = structure.getAddons();
			for ( Map.Entry<String, Addon> structureAddonEntry: structureAddons.entrySet()){
				Addon structureAddon = structureAddonEntry.getValue();
				structureAddon.setCanBuild(JFML_ALWAYS);
			}
		}
	}	
	
	public static void debugTweet(){	
		 String msg = "Just completed a run in mission \"Times New Roaming\" of #zombiesrun";
  		ZombiesRunMainActivity.getSocialShareHelper().shareString(msg, SocialShareHelper.SOCIAL_NETWORK.TWITTER);
	}
	

	/**
	 * The image goes in the public Downloads folder and is written only when it is missing, so an
	 * existing file of that name is shared as it is.
	 */
	public static void debugTweetImage(Context context){	
		 String msg = "Debug Menu Tweet"; 
		 File testFile;
			File dl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS );
			testFile = new File(dl, "test_share.png");
			if ( !testFile.exists() ){                                                            
				dumpZombieIcon(context,testFile.getAbsolutePath());
			}
			ZombiesRunMainActivity.getSocialShareHelper().shareImage(msg, testFile.getAbsolutePath(), SocialShareHelper.SOCIAL_NETWORK.TWITTER);
	}
	
	/**
	 * Exceptions while writing are printed, and errors on close are ignored, so the caller gets no
	 * signal of failure.
	 */
	private static void dumpZombieIcon(Context context,String path){
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		FileOutputStream oStream = null;
		try {
			oStream = new FileOutputStream(path);
			bmp.setHasAlpha(true);
			// PNG is lossless, so the quality argument of 0 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 0, oStream);
		} catch (Exception e) {
			e.printStackTrace();		
		}
		finally {
			if ( oStream != null ){
				try{
					oStream.close();
				}
				catch (Throwable th){}
			}
		}
	}
	
	
	public static boolean loadDebugTwitterClients(){
		return TwitterShare.debugLoadRecognisedClientsFromFile();
	}
	
	/**
	 * The result only tells whether the file existed before delete was called; delete's own return
	 * value is not checked.
	 */
	public static boolean clearBaseSnapshot(){
		String tmpUrl = ZombiesRunMainActivity.getCurrentBaseSnapshotPath();
		boolean did = false;
		File file = new File(tmpUrl);
		if ( file.exists()){
			file.delete();
			did = true;
		}
		return did;
	}

	private static String getStringForResult(int res){
		// Every result other than AUDIOFOCUS_REQUEST_GRANTED is reported as failed.
		return ( res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? 
			 "AUDIOFOCUS_REQUEST_GRANTED" : "AUDIOFOCUS_REQUEST_FAILED");
	}
	
	/**
	 * Acts as a toggle. It first makes sure focus is allowed, then acquires focus if none is held,
	 * else releases it. Each branch reports the outcome with a toast.
	 */
	public static void toggleAudioFocus(ZombiesRunMainActivity mainActivity, boolean explicitPause){
		AudioFocusHelper audio = ZombiesRunMainActivity.getAudioFocusHelper();
		if ( !audio.allowAudioFocus() ){
			audio.setAllowAudioFocus(true);
		}
		
		int res;
		if ( !audio.hasAudioFocus() ){
			if ( explicitPause ){
				// Per the toast labels, 2 asks for a pause-style gain and 3 for a duck-style gain.
				res = audio.acquireAudioFocus(2);
				 String msg = "GAIN (pause): "+ getStringForResult(res);
				 mainActivity.showShortToast(msg);
				
			}else{
				res = audio.acquireAudioFocus(3);
				 String msg = "GAIN (duck): "+ getStringForResult(res);
				 mainActivity.showShortToast(msg);
				
			}
		}
		else{
			res = audio.releaseAudioFocus();
			 String msg = "RELEASE : "+ getStringForResult(res);
			 mainActivity.showShortToast(msg);
		}
		
	}


	
	public static boolean toggleFrequentChases(){
		DebugConstants.DBG_FREQUENT_CHASES = !DebugConstants.DBG_FREQUENT_CHASES;
		return DebugConstants.DBG_FREQUENT_CHASES;
	}
	
	/**
	 * The win flag is only set when simulation is switched on; switching it off leaves the last
	 * win value.
	 */
	public static boolean toggleSimulatedChases(boolean chasesfinished){
		DebugConstants.DBG_SIM_CHASE = !DebugConstants.DBG_SIM_CHASE;
		if ( DebugConstants.DBG_SIM_CHASE ){
			DebugConstants.DBG_SIM_CHASE_WIN = chasesfinished;
		}
		return DebugConstants.DBG_SIM_CHASE;
	}
	
	
	/**
	 * Only the audio version is raised, by 1, and a critical update also raises critical content
	 * by 1. From a local version of audio 4, critical 2, script 7, a critical update gives 5, 3, 7
	 * and a non-critical one gives 5, 2, 7. The forced update counts as working only if the
	 * mission then reports AUDIO_VER_MISMATCH.
	 */
	public static String forceMissionUpdateAudio(String missionCode,boolean critical){
		String msg;
		Mission mission = MissionProvider.INSTANCE.findMission(missionCode);
		if ( mission != null ){  
			if ( mission.isInstalled() ){
				// make the server version both NEWER than the local version
				// and AWARE of the local version.  audio changes only
				ContentVersion origVersion = mission.getLocalContentVersion();
				ContentVersion newVersion;
				if ( critical ){
					// ContentVersion arguments go in the order audio, critical content, script.
					newVersion = new ContentVersion(
							origVersion.getAudioVersion() + 1,	
							origVersion.getCriticalContent() + 1,
							origVersion.getScriptVersion());
				}
				else{
					newVersion = new ContentVersion(
							origVersion.getAudioVersion() + 1,	
							origVersion.getCriticalContent(),
							origVersion.getScriptVersion());
				}
				mission.setServerContentVersion(newVersion);
				Mission.UPDATE_REASON update = mission.getUpdateReason();
				if ( update == Mission.UPDATE_REASON.AUDIO_VER_MISMATCH ){
					msg = (critical) ? "Forced critical " : "Forced non-critical ";
					msg += "audio update. Visible in Home and Download Manager, but not Mission Select (as it's not critical)";
				}
				else{
					msg = (critical) ? "Failed to force critical" : "Failed to force non-critical ";
					msg += "audio update";
				}
			} else {
				msg = "Err: mission " + missionCode + ", not installed";
			}
		} else {
			msg = "Err: Could not find mission " + missionCode;
		}
		
		// Flags and versions are logged for any mission that was found, even one that is not
		// installed.
		if ( mission != null ){
			Log.d(TAG, mission.toStringUpdateFlags());
			Log.d(TAG, mission.toStringContentVersions());
		}
		return msg;
	}
	
	/**
	 * Like forceMissionUpdateAudio, but the script version is raised by 1 and audio is kept. From
	 * 4, 2, 7, a critical update gives 4, 3, 8 and a non-critical one gives 4, 2, 8. Success
	 * requires SCRIPT_VER_MISMATCH.
	 */
	public static String forceMissionUpdateScript(String missionCode,boolean critical){
		String msg;
		Mission mission = MissionProvider.INSTANCE.findMission(missionCode);
		if ( mission != null ){  
			if ( mission.isInstalled() ){
				// make the server version both NEWER than the local version
				// and AWARE of the local version.  script changes only
				ContentVersion origVersion = mission.getLocalContentVersion();
				ContentVersion newVersion;
				if ( critical ){
					newVersion = new ContentVersion(
							origVersion.getAudioVersion(),	
							origVersion.getCriticalContent()+1,
							origVersion.getScriptVersion()+1);
				}
				else{
					newVersion = new ContentVersion(
							origVersion.getAudioVersion(),	
							origVersion.getCriticalContent(),
							origVersion.getScriptVersion()+1);
				}
				mission.setServerContentVersion(newVersion);
				Mission.UPDATE_REASON update = mission.getUpdateReason();
				if ( update == Mission.UPDATE_REASON.SCRIPT_VER_MISMATCH ){
					msg = (critical) ? "Forced critical " : "Forced non-critical ";
					msg += "script update.";
				}
				else{
					msg = (critical) ? "Failed to force non-critical" : "Failed to force non-critical";
					msg += "audio update";
				}
			} else {
				msg = "Err: mission " + missionCode + ", not installed";
			}
		} else {
			msg = "Err: Could not find mission " + missionCode;
		}
		
		if ( mission != null ){
			Log.d(TAG, mission.toStringUpdateFlags());
			Log.d(TAG, mission.toStringContentVersions());
		}
		return msg;
	}
	
	public static void addLocalNews(Context ctx){
		// The current time in the body makes each added item differ from the last.
		NewsItem localNewsItem = new NewsItem("Local news Body " + System.currentTimeMillis(), "Local news Title", "", 0, -1);
		LocalNewsManager.INSTANCE.add(localNewsItem);
		// The item is added in memory first and then saved with the given context.
		LocalNewsManager.INSTANCE.save(ctx);
	}
	
	
}
