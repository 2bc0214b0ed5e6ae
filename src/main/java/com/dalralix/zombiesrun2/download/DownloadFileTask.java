/*
 * Runs one HTTP GET on a background thread, writes the response body to the file at the download's
 * path, and reports the outcome to the Download it was built with. doInBackground returns either
 * the number of bytes written or one of the negative codes below. onPostExecute runs on the main
 * thread and does one of three things: it turns a code below -1 into a Download.Error, treats a
 * byte count that differs from a known total as a partial failure, or otherwise calls
 * onCompletion. While the body is read, progress goes out as DownloadProgress values that
 * onProgressUpdate copies into the Download. The written file is deleted on error, on a partial
 * result and on cancellation.
 */
package com.dalralix.zombiesrun2.download;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.billing.BillingManager;
import com.dalralix.zombiesrun2.utils.system.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadFileTask extends AsyncTask<URL, DownloadProgress, Integer> {
    private static final String TAG = "DownloadFileTask";
    /**
     * These codes share the Integer result with the byte count, and onPostExecute treats any
     * result below -1 as an error code, so every new code must stay below -1.
     */
    private static final int DOWNLOAD_CANCELLED = -100;
    private static final int DOWNLOAD_OPEN_CONNECTION_ERROR = -102;
    private static final int DOWNLOAD_PROTOCOL_ERROR = -103;
    private static final int DOWNLOAD_CONNECT_ERROR = -104;
    private static final int DOWNLOAD_FILESYSTEM_TEMP_ERROR = -105;
    private static final int DOWNLOAD_STREAM_ERROR = -106;
    private static final int DOWNLOAD_CLOSE_FILE_ERROR = -107;
    private static final int DOWNLOAD_FILE_MOVE_ERROR = -108;
    private static final int DOWNLOAD_UNAUTHORISED = -109;
    private static final int DOWNLOAD_WRITE_ERROR = -110;
    /**
     * Marks an unknown total and matches what HttpURLConnection.getContentLength returns when the
     * server sends no usable length.
     */
    public static final int VALUE_NOT_PRESENT = -1;
    private static final boolean debugLog = false;
    private static final boolean debugLogReceipt = false;
    private static final boolean debugLogHeaders = false;

    // Track progress updates so that updates occur at a reasonable rate
    private int lastDownloadedBytes = 0;
    /**
     * Kept across loop iterations to throttle progress. It starts at 0, while elapsedRealtime
     * counts from boot, so the first time the byte threshold is crossed the time limit is already
     * met.
     */
    private long lastUpdatedTime = 0;

    /**
     * Captured once at construction, so a later change to the Download's path does not move where
     * this task writes.
     */
    private String downloadPath;
    /**
     * Stays null until doInBackground reaches file creation, so getFile and deleteDownload see
     * null when nothing was written.
     */
    private File file;
    private Download download;

    public DownloadFileTask(Download download) {
        this.download = download;
        this.file = null;
        this.downloadPath = download.getDownloadPath();
    }

    public File getFile() {
        return this.file;
    }


    /**
     * Logs each request property name, then each of its values on its own line.
     * getRequestProperties throws IllegalStateException once the connection is connected, so this
     * can only run before connect.
     */
    private void printAllRequestHeaders(HttpURLConnection urlConnection) {
        Log.d(TAG, "printAllRequestHeaders()");

        /* display the headers and their values */
        Map<String, List<String>> headerfields = urlConnection.getRequestProperties();
        Set<Map.Entry<String, List<String>>> headers = headerfields.entrySet();
        Iterator<Map.Entry<String, List<String>>> i = headers.iterator();
        while (i.hasNext()) {
            Map.Entry<String, List<String>> map = i.next();
            Log.w(TAG, "\t " + map.getKey() + " : ");
            List<String> values = map.getValue();
            for (String item : values) {
                Log.w(TAG, "\t\t * " + item);
            }
        }
        Log.w(TAG, "******");
    }

    /**
     * Logs each response header name followed by its values; getHeaderFields connects implicitly
     * if the connection is not yet connected.
     */
    private void printAllResponseHeaders(HttpURLConnection urlConnection) {
        Log.d(TAG, "printAllResponseHeaders()");

        /* display the headers and their values */
        Map<String, List<String>> headerfields = urlConnection.getHeaderFields();
        Set<Map.Entry<String, List<String>>> headers = headerfields.entrySet();
        Iterator<Map.Entry<String, List<String>>> i = headers.iterator();
        while (i.hasNext()) {
            Map.Entry<String, List<String>> map = i.next();
            Log.w(TAG, "\t " + map.getKey() + " : ");
            List<String> values = map.getValue();
            for (String item : values) {
                Log.w(TAG, "\t\t * " + item);
            }
        }
        Log.w(TAG, "******");
    }

    /**
     * Always adds the X-ZUID header, and adds X_CONTENT_PASS only when the download carries a
     * receipt, encoded by BillingManager. It is applied again to the redirect connection, because
     * headers do not carry over to a new connection.
     */
    private void prepareUrlConnection(HttpURLConnection urlConnection) {
        urlConnection.addRequestProperty("X-ZUID", Download.X_ZUID_VALUE);

        if (download.getReceipt() != null) {
            String receipt = download.getReceipt();

            String contentPassSubmissionString = BillingManager.prepareContentPassSubmission(receipt);
            urlConnection.addRequestProperty("X_CONTENT_PASS", contentPassSubmissionString);
        }
    }

    @Override
    protected Integer doInBackground(URL... params) {
        // Checks cancellation before any network work, so a task cancelled while it waited never
        // opens a connection.
        if (isCancelled()) {
            return DOWNLOAD_CANCELLED;
        }

        // Only the first URL is used; calling execute with no URL throws
        // ArrayIndexOutOfBoundsException here.
        URL url = params[0];

        HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            prepareUrlConnection(urlConnection);
        } catch (IOException e) {
            return DOWNLOAD_OPEN_CONNECTION_ERROR;
        }

        try {
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            return DOWNLOAD_PROTOCOL_ERROR;
        }

        // downloadedBytes counts only bytes actually written to the file; totalBytes stays unknown
        // until the server answers.
        int downloadedBytes = 0;
        int totalBytes = VALUE_NOT_PRESENT;

        try {
            urlConnection.connect();

            // The length is stored on the Download straight away, because onPostExecute compares
            // the final byte count against download.getBytesTotal().
            totalBytes = urlConnection.getContentLength();
            download.setBytesTotal(totalBytes);


            // A 302 is followed by hand to a new connection, and the total is replaced by the
            // second response's length. A 401 ends the task as unauthorised. Any other status goes
            // on to the read below, where getInputStream throws for error statuses and the task
            // ends with DOWNLOAD_STREAM_ERROR.
            if (urlConnection.getResponseCode() == 302) {
                Log.i(TAG, "REDIRECTED");

                String redirectUrl = urlConnection.getHeaderField("Location");

                urlConnection.disconnect();
                // A null or unparsable Location makes new URL throw MalformedURLException, an
                // IOException, which ends as DOWNLOAD_CONNECT_ERROR.
                urlConnection = (HttpURLConnection) new URL(redirectUrl).openConnection();
                Log.i(TAG, "connection opened...");
                prepareUrlConnection(urlConnection);
                Log.i(TAG, "connection url prepared...");

                urlConnection.connect();
                Log.i(TAG, "connected...");

                totalBytes = urlConnection.getContentLength();
                download.setBytesTotal(totalBytes);

                Log.d(TAG, "Second call totaBytes? " + totalBytes);
            } else if (urlConnection.getResponseCode() == 401) {
                urlConnection.disconnect();
                return DOWNLOAD_UNAUTHORISED;
            }
        } catch (IOException e) {
            e.printStackTrace();
            urlConnection.disconnect();
            return DOWNLOAD_CONNECT_ERROR;
        }

        // Checking again after connecting keeps a cancelled task from deleting or creating any
        // file.
        if (isCancelled()) {
            urlConnection.disconnect();
            return DOWNLOAD_CANCELLED;
        }

        // Delete any existing download, let's start fresh
		StorageManager.INSTANCE.deleteFile(download.getFilename(), Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS);

        // FileOutputStream truncates or creates the file, so the body always starts at offset 0.
        file = new File(downloadPath);

        FileOutputStream fileOutputStream;
        try {
            Log.w(TAG, "Open FileOutputStream to downloadFile...");
            // Fails with FileNotFoundException when the folder is missing or not writable, which
            // maps to FS_TEMP.
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            urlConnection.disconnect();
            return DOWNLOAD_FILESYSTEM_TEMP_ERROR;
        }

        InputStream inputStream = null;
        try {
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            inputStream = urlConnection.getInputStream();
            // read returns -1 at end of stream, which ends the loop; with a non-empty buffer it
            // never returns 0.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                // Returning here still runs the finally block, which closes both streams. The
                // partial file is then removed by onCancelled.
                if (isCancelled()) {
                    return DOWNLOAD_CANCELLED;
                }

                try {
                    fileOutputStream.write(buffer, 0, bufferLength);
                } catch (IOException e) {
                    e.printStackTrace();
                    return DOWNLOAD_WRITE_ERROR;
                }

                downloadedBytes += bufferLength;
                // Progress is published only when the total is known. Example with full 1024-byte
                // reads: after 51 reads downloadedBytes is 52224, more than 51200 past 0. If over
                // 1000 ms have also passed, it publishes and lastDownloadedBytes becomes 52224. If
                // not, the baseline stays put and the next read tries again.
                if (totalBytes != VALUE_NOT_PRESENT) {
                    if (downloadedBytes - lastDownloadedBytes > 50 * 1024) { // Only update internals in 50Kb increments
                        long timeNow = SystemClock.elapsedRealtime();

                        if (timeNow - lastUpdatedTime > 1000) { // Limit to a 1 second update
                            lastUpdatedTime = timeNow;
                            lastDownloadedBytes = downloadedBytes;
                            // publishProgress queues onProgressUpdate to run on the main thread.
                            super.publishProgress(new DownloadProgress(downloadedBytes, totalBytes));
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            return DOWNLOAD_STREAM_ERROR;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            urlConnection.disconnect();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return DOWNLOAD_CLOSE_FILE_ERROR;
                }
            }
        }

        // A cancelled task has its result delivered to onCancelled instead of onPostExecute,
        // whatever value is returned here.
        if (isCancelled()) {
            return DOWNLOAD_CANCELLED;
        }

        if (urlConnection != null) {
            urlConnection.disconnect();
        }

        // A non-negative count; onPostExecute checks it against the known total.
        return downloadedBytes;
    }

    @Override
    protected void onProgressUpdate(DownloadProgress... values) {
        if (isCancelled()) {
            return;
        }

        download.setBytesDownloaded(values[0].downloadedBytes);
        download.setBytesTotal(values[0].totalBytes);
        download.updateProgress();
    }

    @Override
    protected void onPostExecute(Integer downloadedBytes) {
        // Three outcomes. Given -106, the file is deleted and STREAM is reported. Given 150000
        // with a total of 200000, the file is deleted and PARTIAL is reported. Given 150000 with a
        // total of -1, the download counts as complete, because an unknown total cannot be
        // checked.
        if (downloadedBytes < -1
                || (download.getBytesTotal() != VALUE_NOT_PRESENT && downloadedBytes != download.getBytesTotal())) {
            if (downloadedBytes < -1) {
                deleteDownload();
                Download.Error error = convertErrorNumberToDownloadError(downloadedBytes);
                Log.e(TAG, "Download finished with error. " + error.toString());
                download.onError(error);
            } else {
                deleteDownload();
                Log.e(TAG, "PARTIAL error");
                download.onError(Download.Error.PARTIAL);
            }

        } else {
            Log.i(TAG, "Download finished successfully. totalBytes: " + download.getBytesTotal());
            download.onCompletion();
        }
    }

    @Override
    protected void onCancelled(Integer downloadedBytes) {
        deleteDownload();
        ZombieDownloadManager.onDownloadCancellationCompleted(download);

        super.onCancelled(downloadedBytes);
    }

    /**
     * Does nothing when no file was created or the file is already gone.
     */
    private void deleteDownload() {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Any code not listed, DOWNLOAD_CANCELLED among them, maps to UNKNOWN.
     */
    private Download.Error convertErrorNumberToDownloadError(int err_num) {
        Download.Error e;
        switch (err_num) {
            case DOWNLOAD_OPEN_CONNECTION_ERROR:
                e = Download.Error.OPEN_CONNECTION;
                break;
            case DOWNLOAD_PROTOCOL_ERROR:
                e = Download.Error.PROTOCOL;
                break;
            case DOWNLOAD_CONNECT_ERROR:
                e = Download.Error.CONNECT;
                break;
            case DOWNLOAD_FILESYSTEM_TEMP_ERROR:
                e = Download.Error.FS_TEMP;
                break;
            case DOWNLOAD_STREAM_ERROR:
                e = Download.Error.STREAM;
                break;
            case DOWNLOAD_CLOSE_FILE_ERROR:
                e = Download.Error.FS_CLOSE;
                break;
            case DOWNLOAD_FILE_MOVE_ERROR:
                e = Download.Error.FS_MOVE;
                break;
            case DOWNLOAD_UNAUTHORISED:
                e = Download.Error.UNAUTHORISED;
                break;
            case DOWNLOAD_WRITE_ERROR:
                e = Download.Error.WRITE;
                break;
            default:
                e = Download.Error.UNKNOWN;
                break;
        }

        return e;

    }
}
