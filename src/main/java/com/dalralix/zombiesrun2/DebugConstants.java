package com.dalralix.zombiesrun2;

import java.util.HashSet;
import java.util.Set;

/**
 * Debug switches. All are at their release values (BuildConfig.DEBUG is false); the debug list
 * screen and DebugActionManager flip some of them at run time.
 */
public class DebugConstants {

	// shows the debug menu entries (main menu, base manager, purchases)
	public static boolean DBG_MENU = false;

	// the local dev server instead of the live one, for all requests / for the table of contents
	public static boolean DBG_SERVER = false;
	public static boolean DBG_SERVER_FOR_TOC = false;

	// chases and wild zombies without their usual waits; frequent random pickups
	public static boolean DBG_FREQUENT_CHASES = false;
	public static boolean DBG_FREQUENT_PICKUPS = false;

	// chases run on simulated distance; DBG_SIM_CHASE_WIN picks whether the runner escapes
	public static boolean DBG_SIM_CHASE = false;
	public static boolean DBG_SIM_CHASE_WIN = false;

	// debug readouts on the mission run screen and its skip-scene button
	public static boolean DBG_MISS_RUN_FRAG_SHOW_DBG_STATS = false;
	public static boolean DEBUG_SKIP_SCENE_BUTTON = false;

	// chase statistics logged to a file
	public static boolean DLOG_CHASE_STATS_TO_FILE = false;

	// passes treated as owned in the billing debug tests
	public static Set<String> DBG_OWNED_PASSES = new HashSet<>();
}
