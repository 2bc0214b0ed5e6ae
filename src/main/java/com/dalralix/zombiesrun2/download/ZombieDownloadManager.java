/*
 * Keeps a process-wide static queue of Download objects and starts them one at a time, since
 * MAX_SIMULTANEOUS_DOWNLOADS is 1. startDownload refuses work while no BillingManager is set. It
 * replaces a queued entry with the same URL only when that entry was cancelled or failed, then
 * calls startNextDownload, which starts the first waiting entry if the in-progress counter allows.
 * The on... callbacks lower the counter, update the queues, notify listeners and start the next
 * waiting entry. A cancelled download sits in cancellingQueue until
 * onDownloadCancellationCompleted. Listeners are iterated over a copy, so a listener may add or
 * remove listeners during a callback.
 */
package com.dalralix.zombiesrun2.download;

import android.util.Log;

import com.dalralix.zombiesrun2.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ZombieDownloadManager {
    private static final String TAG = "ZombieDownloadManager";
    /**
     * Because startNextDownload is the only place the counter rises, with this value at 1 it stays
     * at 0 or 1.
     */
    private static final int MAX_SIMULTANEOUS_DOWNLOADS = 1;
    private static final boolean debugLog = false;
    private static final boolean debugLogDownloadComplete = false;

    private static BillingManager billingManager;
    /**
     * When set, startNextDownload still counts the entry and makes it current but never starts it,
     * so the counter stays at the limit and nothing further runs.
     */
    private static boolean debugHaltDownloads = false;

	private static Vector<Download> downloadQueue = new Vector<>();
	private static Vector<Download> cancellingQueue = new Vector<>();
    private static List<ZombieDownloadListener> mListeners = new ArrayList<>();
    /**
     * Counts downloads started and not yet reported finished; decrementDownloadCounter keeps it
     * from going below 0.
     */
    private static int DOWNLOADS_IN_PROGRESS_COUNTER = 0;
    private static Download currentDownload;

    public static void addListener(ZombieDownloadListener listener) {
        // Duplicate listeners, judged by equals, are ignored, so each is notified once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public static void removeListener(ZombieDownloadListener listener) {
        mListeners.remove(listener);
    }

    public static int getQueueSize() {
		return downloadQueue.size();
	}

    public static void startDownload(Download download) {
        // Without a BillingManager the download is failed silently and never queued.
        if (billingManager == null) {
            download.onSilentError(Download.Error.BILLING_SERVICE_UNAVAILABLE);
            return;
        }

		// A cancelled or errored download with the same URL is replaced by the new download
		Download downloadAlreadyInQueue = findDownloadWithUrl(download.getUrl());
	    // If the URL is already queued and not cancelled or failed, the new Download is dropped,
	    // but startNextDownload still runs below.
	    if (downloadAlreadyInQueue != null) { // We're already in the queue
			if (downloadAlreadyInQueue.getStatus() == Download.Status.CANCELLED
                    || downloadAlreadyInQueue.getStatus() == Download.Status.ERROR) {
			    removeDownload(downloadAlreadyInQueue);
				addDownload(download);
			} else {
                Log.d(TAG, "We are already downloading this. Just wait till it finishes");
            }
		} else { // This download is not known to us at all, add the download
            addDownload(download);
        }

        startNextDownload();
    }

    private static void addDownload(Download download) {
        download.queue();

        downloadQueue.add(download);
    }

    // Ensure there are no more than the maximumn downloads occuring simultaneously
    private static void startNextDownload() {
        // Scans in insertion order, so the oldest entry with status NONE or QUEUED is started
        // first.
        if (DOWNLOADS_IN_PROGRESS_COUNTER < MAX_SIMULTANEOUS_DOWNLOADS) {
            for (Download queuedDownload : downloadQueue) {
                if (queuedDownload.getStatus() == Download.Status.NONE
                        || queuedDownload.getStatus() == Download.Status.QUEUED) {
                    DOWNLOADS_IN_PROGRESS_COUNTER++;

                    if (!debugHaltDownloads) {
                        queuedDownload.start(billingManager);
                    }

                    currentDownload = queuedDownload;
                    break;
                }
            }
        }
    }

    // Find out how many downloads remain in the download queue
    public static int getNumberOfQueuedDownloads() {
        // Counts only waiting entries; a running download is no longer NONE or QUEUED once it has
        // started.
        int count = 0;
        for (Download queuedDownload : downloadQueue) {
            if (queuedDownload.getStatus() == Download.Status.NONE
                || queuedDownload.getStatus() == Download.Status.QUEUED) {
                count++;
            }
        }

        return count;
    }

    public static void cancelDownload(Download download) {
        // Only asks the download to cancel; the queues change when onDownloadCancelled is later
        // called.
        download.cancel();
    }

    public static void removeDownload(Download download) {
        // Listeners are told of the removal even when the download was not in the queue.
        downloadQueue.remove(download);

        for (ZombieDownloadListener listener : new ArrayList<>(mListeners)) {
            listener.onDownloadRemoved(download);
        }
    }

    public static void removeAllCompleteAndCancelledDownloads() {
        List<Download> downloadsToRemove = new ArrayList<>();

        // Matches are collected first and removed afterwards, because removing from the Vector
        // inside this for-each loop would throw ConcurrentModificationException.
        for (Download download : downloadQueue) {
            if (download.getStatus() == Download.Status.COMPLETE
                    || download.getStatus() == Download.Status.CANCELLED) {
                downloadsToRemove.add(download);
            }
        }

        for (Download download : downloadsToRemove) {
            removeDownload(download);
        }
    }

    // Find a download with the same URL
    public static Download findDownloadWithUrl(String url) {
        Download downloadFound = null;
        for (Download download : downloadQueue) {
            // The == test covers two null URLs and identical strings; equals covers equal strings.
            // The first match wins.
            if (download.getUrl() == url || (url != null && url.equals(download.getUrl()))) {
                downloadFound = download;
                break;
            }
        }

        return downloadFound;
    }

    /**
     * Clamping keeps the counter at 0 when an error callback arrives for a download that was never
     * counted.
     */
    private static void decrementDownloadCounter() {
        DOWNLOADS_IN_PROGRESS_COUNTER--;
        if (DOWNLOADS_IN_PROGRESS_COUNTER < 0) {
            DOWNLOADS_IN_PROGRESS_COUNTER = 0;
        }

        currentDownload = null;
    }

    public static void onDownloadComplete(Download download) {
		// Removed from both queues, because a download can finish after it has been moved into
		// cancellingQueue.
		downloadQueue.remove(download);
		cancellingQueue.remove(download);

        decrementDownloadCounter();

        if (download instanceof AssetPackDownload) {
            AssetPack assetPack = (((AssetPackDownload) download).getMissionAssetPack());
            assetPack.downloadCompleted();
        }

        for (ZombieDownloadListener listener : new ArrayList<>(mListeners)) {
            listener.onDownloadCompleted(download);
        }

        // Check if there is another download to start
        startNextDownload();
    }

    public static void onDownloadCancelled(Download download) {
        downloadQueue.remove(download);
        // Leaves the main queue at once so startNextDownload below cannot pick it up; it waits in
        // cancellingQueue until the task's onCancelled reports back.
        cancellingQueue.add(download);

        if (download instanceof AssetPackDownload) {
            AssetPack assetPack = (((AssetPackDownload) download).getMissionAssetPack());
            assetPack.downloadFailed();
        }

        decrementDownloadCounter();

        for (ZombieDownloadListener listener : new ArrayList<>(mListeners)) {
            listener.onDownloadCancelling(download);
        }

        // Check if there is another download to start
        startNextDownload();
    }

    public static void onDownloadCancellationCompleted(Download download) {
        cancellingQueue.remove(download);

        for (ZombieDownloadListener listener : new ArrayList<>(mListeners)) {
            listener.onDownloadCancellationCompleted(download);
        }
    }

    /**
     * Unlike onDownloadError, no listener is notified, and the download is left in downloadQueue.
     */
    public static void onSilentDownloadError(Download download) {
        if (download instanceof AssetPackDownload) {
            AssetPack assetPack = (((AssetPackDownload) download).getMissionAssetPack());
            assetPack.downloadFailed();
        }

        Log.e(TAG, "Error for " + download.getMissionCode() + " >> " + download.explainError());

        // Check if there is another download to start
        decrementDownloadCounter();
        startNextDownload();
    }

	/**
	 * The download stays in downloadQueue with its error status, which lets startDownload replace
	 * it when the same URL is requested again.
	 */
	public static void onDownloadError(Download download) {
        if (download instanceof AssetPackDownload) {
            AssetPack assetPack = (((AssetPackDownload) download).getMissionAssetPack());
            assetPack.downloadFailed();
        }

        decrementDownloadCounter();
        for (ZombieDownloadListener listener : new ArrayList<>(mListeners)) {
            listener.onDownloadError(download);
        }

        startNextDownload();
    }

    public static void onProgressUpdate(Download download) {
        for (ZombieDownloadListener listener : new ArrayList<>(mListeners)) {
            listener.onDownloadProgress(download);
        }
    }

    /**
     * Returns a snapshot, so callers can iterate it while the manager adds or removes entries.
     */
    public static List<Download> getDownloadQueue() {
		// Let's create a copy so we don't accidentally update the ONLY copy while we're iterating
        List<Download> downloadList = new ArrayList<>();

        for (Download download : downloadQueue) {
            downloadList.add(download);
        }

        return downloadList;
    }

	public static int getCancellingQueueSize() {
		return cancellingQueue.size();
	}

    public static void debugPrintDownloadQueue() {
        Log.i(TAG, "debugPrintDownloadQueue()");
        for (Download download : downloadQueue) {
            Log.i(TAG, download.toString());
        }
    }

	//
	// GETTERS AND SETTERS
	//

    public static BillingManager getBillingManager() {
        return billingManager;
    }

    /**
     * Must be set before startDownload, or every download fails with BILLING_SERVICE_UNAVAILABLE.
     */
    public static void setBillingManager(BillingManager billingManager) {
        ZombieDownloadManager.billingManager = billingManager;
    }

	@Deprecated
	public static Download debugGetCurrentDownload() {
		return currentDownload;
	}

	@Deprecated
	public static void debugHaltDownloads() {
		debugHaltDownloads = true;
	}
}
