/*
 * Holds the shared state of one file download (URL, target path, title, byte counts, progress,
 * status and error) and reports lifecycle events to ZombieDownloadManager. start builds a
 * DownloadFileTask for the URL and runs it. The progress, completion, cancel and error paths each
 * update the status and call the matching static manager callback. Subclasses supply the mission
 * code and may override the lifecycle methods; calls such as onError made from start dispatch to
 * the subclass. explainError turns the stored error into a message for the user.
 */
package com.dalralix.zombiesrun2.download;

import com.dalralix.zombiesrun2.billing.BillingManager;
import com.dalralix.zombiesrun2.utils.system.StorageManager;
import com.dalralix.zombiesrun2.utils.text.Formatter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;

public abstract class Download {

    private static final String TAG = "Download";

    // Errors for which the user is asked to contact support.
    private static final EnumSet<Download.Error> SUPPORT_ERRORS = EnumSet.of(
            Error.FS_CLOSE,
            Error.FS_MOVE,
            Error.FS_TEMP,
            Error.PARTIAL,
            Error.STREAM,
            Error.PROTOCOL,
            Error.UNKNOWN,
            Error.UNAUTHORISED
    );

    public enum Status {
        NONE,
        QUEUED,
        DOWNLOADING,
        PAUSED,
        CANCELLED,
        COMPLETE,
        ERROR
    }

    public enum Error {
        OPEN_CONNECTION,
        PROTOCOL,
        CONNECT,
        FS_TEMP,
        STREAM,
        WRITE,
        FS_CLOSE,
        FS_MOVE,
        PARTIAL,
        UNKNOWN,
        UNAUTHORISED,
        BILLING_SERVICE_UNAVAILABLE,
    }

    public static String X_ZUID_VALUE = "00000000-0000-0000-0000-000000000000";

    private static final boolean debugForceUnknownBytesTotal = false;
    private static final boolean debugLog = false;

    private float mProgress; // Float [0.0 ... 1.0]

    protected int mPosition;
    protected String mMissionCategoryIdentifier;

    /**
     * Starts at -1, meaning unknown; AssetPackDownload sets it from the pack's expected size right
     * after construction.
     */
    private int mBytesTotal;
    private int mBytesDownloaded;

    private String mTitle;
    private String mUrl;
    private String mDownloadPath;
    private String mFilename;

    private String mReceipt;

    private DownloadFileTask mTask;

    private Status mStatus;
    private Error mError;


    public Download(String url, String downloadPath, String title) {

        this.mUrl = url;
        this.mDownloadPath = downloadPath;
        this.mTitle = title;


        this.mBytesDownloaded = 0;
        this.mBytesTotal = -1;

        this.mReceipt = null;

        // Derived once from the download path through StorageManager.
        this.mFilename = StorageManager.INSTANCE.getFileName(mDownloadPath, true);

        this.setStatus(Status.NONE);
    }

    public String getFilename() {
        return mFilename;
    }
    
    protected void setReceipt(String receipt) {
        this.mReceipt = receipt;
    }
    
    protected String getReceipt() {
        return mReceipt;
    }

    public abstract String getMissionCode();

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getBytesDownloaded() {return mBytesDownloaded;}

    protected void setBytesDownloaded(int bytesDownloaded) {
        this.mBytesDownloaded = bytesDownloaded;
    }

    public int getBytesTotal() {
        return mBytesTotal;
    }

    protected void setBytesTotal(int bytesTotal) {
        this.mBytesTotal = bytesTotal;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public String getCategoryIdentifier() {
        return mMissionCategoryIdentifier;
    }

    public void setCategoryIdentifier(String identifier) {
        mMissionCategoryIdentifier = identifier;
    }

    public Status getStatus() {
        return mStatus;
    }

    protected void setStatus(Status status) {
        mStatus = status;
    }

    public Error getError() {
        return this.mError;
    }

    protected void setError(Error error) {
        this.mError = error;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public float getProgress() { return this.mProgress; }
    /**
     * Truncates toward zero, so a progress of 0.999 shows as 99%.
     */
    public int getProgressAsPercentage() { return (int)(this.mProgress * 100f); }
    public String getProgressAsPercentageFormatted() {
        int progressAsPercentage = getProgressAsPercentage();
        return progressAsPercentage + "%";
    }

    /**
     * While downloading, this shows the downloaded and total sizes separated by a slash; in any
     * other status it shows only the total size.
     */
    public String getProgressAsText() {
        String progressText;
        if (mStatus == Status.DOWNLOADING) {
            progressText = Formatter.readableFileSize(mBytesDownloaded) + " / " + Formatter.readableFileSize(mBytesTotal);
        } else {
            progressText = Formatter.readableFileSize(mBytesTotal);
        }

        return progressText;
    }

    /**
     * Progress is downloaded bytes over total in floating point: 50 of 200 bytes gives 0.25, shown
     * as 25%. With the initial total of -1, the result is negative. Each update is forwarded to
     * the manager.
     */
    protected void updateProgress() {

        this.mProgress = (float)this.mBytesDownloaded / this.mBytesTotal;

        ZombieDownloadManager.onProgressUpdate(this);
    }

    protected void queue() {
        this.setStatus(Status.QUEUED);
    }

    /**
     * execute runs the task asynchronously. A malformed URL is reported as an error and no task is
     * created.
     */
    protected void start(BillingManager billingManager) {
        // Create an instance of the AsyncTask then execute it
        try {
            URL downloadUrl = new URL(getUrl());
            mTask = new DownloadFileTask(this);
            mTask.execute(downloadUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            onError(Error.UNKNOWN);
            return;
        }

        // Reached only when the task was created, so a malformed URL leaves the status at ERROR
        // from onError rather than DOWNLOADING.
        this.setStatus(Status.DOWNLOADING);
    }

    /**
     * The status becomes CANCELLED and the manager is notified even when no task was ever started.
     */
    public void cancel() {
        if (mTask != null) {
            mTask.cancel(false);
        }

        this.setStatus(Status.CANCELLED);
        ZombieDownloadManager.onDownloadCancelled(this);
    }

    /**
     * Status is set before notifying, so the manager's callback reads COMPLETE.
     */
    public void onCompletion() {
        this.setStatus(Status.COMPLETE);
        ZombieDownloadManager.onDownloadComplete(this);
    }

    /**
     * Status and error are stored before notifying, so the manager can call explainError on this
     * download.
     */
    public void onError(Error error) {
        this.setStatus(Status.ERROR);
        this.setError(error);
        ZombieDownloadManager.onDownloadError(this);
    }

    /**
     * Stores status and error exactly as onError does, but reports through the manager's silent
     * callback instead.
     */
    public void onSilentError(Error error) {
        this.setStatus(Status.ERROR);
        this.setError(error);
        ZombieDownloadManager.onSilentDownloadError(this);
    }

    public String toString() {
        return "Download { " + mTitle + ", " + mBytesTotal + ", " + mUrl + "}";
    }

    /**
     * Errors in SUPPORT_ERRORS get a contact line after a blank line, including a code built from
     * the enum name with underscores turned into dashes; for example, FS_MOVE gives A-DM-FS-MOVE.
     * OPEN_CONNECTION, CONNECT, WRITE and BILLING_SERVICE_UNAVAILABLE get only their message.
     */
    public String explainError() {
        Error error = this.getError();
        boolean shouldContactSupport = SUPPORT_ERRORS.contains(error);
        String text;
        // Every current constant has its own case; the default branch shares the UNKNOWN message.
        switch (error) {
            case OPEN_CONNECTION: {
                text = "Zombies, Run! could not access the network. Please check that your internet connection is working.";
            } break;
            case CONNECT: {
                text = "Zombies, Run! could not connect to the download server. Please check that your internet connection is working and try again!";
            } break;
            // The three file-system errors share one storage-space message.
            case FS_CLOSE:
            case FS_MOVE:
            case FS_TEMP: {
                text = "Zombies, Run! is unable to store downloaded mission data. Please check that you have enough free space on your device.";
            } break;
            
            case STREAM: {
                text = "There was a connection failure while downloading the mission. Please check that your internet connection is working.";
            } break;
            case PARTIAL: {
                text = "Zombies, Run! was not able to download the entire mission. Please check that your internet connection is working.";
            } break;
            case PROTOCOL: {
                text = "There was a protocol error.";
            } break;
            case WRITE: {
                text = "The mission could not be downloaded to your phone because of a storage error. Please check that you have at least 200MB of free space available on your phone.";
            } break;
            case UNAUTHORISED: {
                text = "The server denied access to the mission audio.";
            } break;
            case BILLING_SERVICE_UNAVAILABLE: {
                text = "Google Play Billing unavailable right now.";
            } break;
            case UNKNOWN:
            default: {
                text = "An unknown error occurred.";
            } break;
        }


        if (shouldContactSupport) {
            String code = "A-DM-" + error.toString().replace("_", "-");
            String contact = "Please try again. If you continue to experience this problem, contact support@game-help.example. The error code is " + code + ".";
            String prefix = "\n\n";
            text += prefix + contact;
        }

        return text;
    }
}
