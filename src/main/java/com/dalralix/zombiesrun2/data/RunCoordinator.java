/*
 * Contract for whatever can launch a run from a RunConfiguration.
 */
package com.dalralix.zombiesrun2.data;

public interface RunCoordinator{
    public void startRun(RunConfiguration runConfig);
}
