/*
 * Callbacks that ZR2DownloadManager calls on its one registered listener, each passing the
 * Download the event concerns.
 */
package com.dalralix.zombiesrun2.download;

public interface ZR2DownloadListener {
  void onDownloadCompleted(Download download);
  void onDownloadCancelled(Download download);
  void onDownloadError(Download download);
  void onDownloadProgress(Download download);
  void onDownloadRemoved(Download download);
}
