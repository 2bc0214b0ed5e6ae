/*
 * Callback contract with one no-argument notification that missions were updated.
 */
package com.dalralix.zombiesrun2.data;

public interface MissionDataListener {
	public void onMissionsUpdated();
}
