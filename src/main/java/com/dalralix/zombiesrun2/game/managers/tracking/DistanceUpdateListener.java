package com.dalralix.zombiesrun2.game.managers.tracking;

/**
 * A Listener that is notified each time a DistanceUpdateManager has estimated distance travelled 
 */
public interface DistanceUpdateListener {
	/**
	 * Called when the listener has received a distance update from its manager
	 * The exact period since the last update varies with the DistanceUpdateManager
	 * @param metersTravelled 	the distance can be updated from its previous estimate by this much
	 */
	public void onDistanceDeltaUpdate(float metersTravelled);
}
