/*
 * Callbacks ZombieDownloadManager invokes on every registered listener as downloads progress,
 * complete, get removed, cancel or fail.
 */
package com.dalralix.zombiesrun2.download;

public interface ZombieDownloadListener {

    void onDownloadProgress(Download download);
    void onDownloadCompleted(Download download);
    void onDownloadRemoved(Download download);
    void onDownloadCancelling(Download download);
    void onDownloadCancellationCompleted(Download download);
    void onDownloadError(Download download);
}
