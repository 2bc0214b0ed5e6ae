/*
 * Holds one progress snapshot, bytes written and expected total, passed from the download loop to
 * onProgressUpdate.
 */
package com.dalralix.zombiesrun2.download;

public class DownloadProgress {
    int downloadedBytes;
    int totalBytes;

    public DownloadProgress(int downloadedBytes, int totalBytes) {
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }
}
