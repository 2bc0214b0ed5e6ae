package com.dalralix.zombiesrun2.download;

import android.util.Log;

import com.dalralix.zombiesrun2.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * ZR2DownloadManager provides a single class for managing multiple downloads.
 */
public class ZR2DownloadManager {

    /**
     * All state is static: one billing manager, one listener and one queue shared by the whole
     * process.
     */
    private static BillingManager billingManager = null;

    private static final boolean debugLog = true;
    private static final String TAG = "ZR2DownloadManager";

    // Download listener, call to ZR2DownloadManager.<download action> and this listener will be updated
    // with generic status messages (e.g. onDownloadProgress()...)
    private static ZR2DownloadListener listener;

    // Queue for all downloads.
    private static Vector<Download> downloadQueue = new Vector<>();

    /**
     * Register a listener. This will be called whenever any downloads eminates a Download Listener
     * Message that this class supports.
     * @param downloadlistener
     */
    public static void registerListener(ZR2DownloadListener downloadlistener) {
        // Replaces any previous listener; only one is ever notified.
        listener = downloadlistener;
    }

    /**
     * Set the BillingManager whose purchase information is used to build download receipts.
     * @param bm The BillingManager ref
     */
    public static void setBillingManager(BillingManager bm) {
        billingManager = bm;
    }
    public static BillingManager getBillingManager() { return billingManager; }

    public static void startDownload(Download download) {
        Log.i(TAG, "startDownload() " + download.toString());

        //try to find the same download in the queue, if there already is one
        Download downloadAlreadyInQueue = findDownloadWithUrl(download.getUrl());
        // An existing entry with the same URL is removed only when CANCELLED. Otherwise both stay
        // queued under that URL, and findDownloadWithUrl returns the older one.
        if (downloadAlreadyInQueue != null) {
            if (downloadAlreadyInQueue.getStatus() == Download.Status.CANCELLED) {
                // Ah, its already in the queue and is currently cancelled.
                // Remove it quickly before trying to add this new download as a new entry.
                Log.d(TAG, "This download is in the queue and was cancelled. Let's remove it first, before adding again");
                // removeDownload() also fires onDownloadRemoved before the new download is added.
                removeDownload(downloadAlreadyInQueue);
            }
            // Add the new download to the queue
            downloadQueue.add(download);
            // Start or queue the new download
            startOrQueueDownload(download);
        } else {
            // This is a brand new download to the queue
            downloadQueue.add(download);
            startOrQueueDownload(download);
        }

        Log.i(TAG, "downloadQueue size= " + downloadQueue.size());
    }

    private static void startOrQueueDownload(Download download) {
        // Are we connected to WIFI, ok to go with getting this download!
        boolean isWifiConnected = true;
        if (isWifiConnected) {
            // billingManager may still be null here, in which case no receipt is sent.
            download.start(billingManager);
        }
        // Otherwise set the download in the queue, waiting on WiFi connection...
        else {
            download.queue();
        }
    }

    protected static void refreshDownloadQueue() {
    }

    public static void cancelDownload(Download download) {
        Log.i(TAG, "cancelDownload() " + download.toString());
        download.cancel();
    }

    public static void removeDownload(Download download) {
        Log.i(TAG, "removeCompletedDownload() " + download.toString());

        // Remove it from the downloadQueue
        downloadQueue.remove(download);

        // And if that works, be sure to notify the listener it was removed
        if (listener != null) {
            // The listener is notified even when the download was not in the queue.
            listener.onDownloadRemoved(download);
        }
    }

    public static void removeAllCompletedDownloads() {
        Log.i(TAG, "removeAllCompletedDownloads()");

        // Collect first so removeDownload() does not modify the queue while iterating it.
        List<Download> toRemove = new ArrayList<>();
        for (Download dl : downloadQueue) {
            if (dl.getStatus() == Download.Status.COMPLETE) {
                toRemove.add(dl);
            }
        }
        for (Download dl : toRemove) {
            removeDownload(dl);
        }
    }

    public static void removeAllCancelledDownloads() {

        // Make an array that contains all the cancelled download objects.
        // This is so that I can then run removeDownload() without concurrentModificationExceptions
        // being thrown.
        List<Download> toRemove = new ArrayList<>();
        for (Download dl : downloadQueue) {
            if (dl.getStatus() == Download.Status.CANCELLED) {
                toRemove.add(dl);
            }
        }
        // Now remove each download from the download queue
        for (Download dl : toRemove) {
            removeDownload(dl);
        }
    }


    public static void removeAllCompleteAndCancelledDownloads() {

        // Make an array that contains all the complete and cancelled download objects.
        // This is so that I can then run removeDownload() without concurrentModificationExceptions
        // being thrown.
        List<Download> toRemove = new ArrayList<>();
        for (Download dl : downloadQueue) {
            if (dl.getStatus() == Download.Status.COMPLETE || dl.getStatus() == Download.Status.CANCELLED) {
                toRemove.add(dl);
            }
        }
        // Now remove each download from the download queue
        for (Download dl : toRemove) {
            removeDownload(dl);
        }
    }


    public static Download findDownloadWithUrl(String sUrl) {
        Download resultDownload = null;
        for (Download dl : downloadQueue) {
            // The == check also matches two null URLs, and equals() covers equal but distinct
            // strings. The first match in insertion order wins.
            if (dl.getUrl() == sUrl || (sUrl != null && sUrl.equals(dl.getUrl()))) {
                resultDownload = dl;
                break;
            }
        }
        return resultDownload;
    }

    public static void onDownloadComplete(Download download) {
        Log.i(TAG, "onDownloadComplete()");
        Log.i(TAG, "downloadQueue size= " + downloadQueue.size());

        // Only a MissionAssetPackDownload has an AssetPack to update, as in the cancel and error
        // handlers.
        if (download instanceof MissionAssetPackDownload) {
            AssetPack assetPack = ((MissionAssetPackDownload)download).getMissionAssetPack();
            if (assetPack.isUpdating()) {
                assetPack.setUpdating(false);
            }
            // The zip is loaded and validated only when it exists on disk.
            if (assetPack.checkDownloadedZipFileExists()) {
                assetPack.loadDownloadedZipFile();
                assetPack.validate();
            }
        }

        // Notify the listener that a download was successfully completed.
        if (listener != null) {
            listener.onDownloadCompleted(download);
        }
    }

    public static void onDownloadCancelled(Download download) {
        Log.i(TAG, "onDownloadCancelled()");

        // If a AssetPack was updating, update this AssetPack back to 'downloaded' state again.
        if (download instanceof MissionAssetPackDownload) {
            AssetPack assetPack = ((MissionAssetPackDownload) download).getMissionAssetPack();
            // downloadFailed() is called whether or not the pack was updating.
            assetPack.downloadFailed();
            if (assetPack.isUpdating()) {
                Log.i(TAG, "this cancelled download was an update. switch off updating flag");
                assetPack.setUpdating(false);
                // Now let's ensure the zip file exists on disk. If it does, then load it back
                // into the AssetPack object.
                if (assetPack.checkDownloadedZipFileExists()) {
                    Log.i(TAG, "zip file still exists so let's load it back again.");
                    assetPack.loadDownloadedZipFile();
                }
            }
        }

        if (listener != null) {
            listener.onDownloadCancelled(download);
        }
    }

    public static void onDownloadError(Download download) {
        // If a AssetPack was updating, update this AssetPack back to 'downloaded' state again.
        if (download instanceof MissionAssetPackDownload) {
            AssetPack assetPack = ((MissionAssetPackDownload) download).getMissionAssetPack();
            assetPack.downloadFailed();
            if (assetPack.isUpdating()) {
                assetPack.setUpdating(false);
                // Now let's ensure the zip file exists on disk. If it does, then load it back
                // into the AssetPack object.
                if (assetPack.checkDownloadedZipFileExists()) {
                    Log.i(TAG, "zip file still exists so let's load it back again.");
                    assetPack.loadDownloadedZipFile();
                }
            }
        }

        if (listener != null) {
            listener.onDownloadError(download);
        }
    }

    public static void onProgressUpdate(Download download) {
        if (listener != null) {
            listener.onDownloadProgress(download);
        }
    }

    // Return an ArrayList<Download> of Download instances in the Download Queue
    public static List<Download> getDownloadQueue() {
        // Returns a copy, so callers can iterate without affecting the queue or being affected by
        // later changes to it.
        List<Download> list = new ArrayList<>();
        for (Download dl : downloadQueue) {
            list.add(dl);
        }
        return list;
    }

    public static void debugPrintDownloadQueue() {
        Log.i(TAG, "debugPrintDownloadQueue()");
        for (Download dl : downloadQueue) {
            Log.i(TAG, dl.toString());
        }
    }
}
