/*
 * Callback pair that reports either a finished base snapshot file or a failed attempt.
 */
package com.dalralix.zombiesrun2.base;

import java.io.File;

public interface BaseSnapshotListener {

    void onBaseSnapshotCompleted(File file);

    void onBaseSnapshotError();
}
