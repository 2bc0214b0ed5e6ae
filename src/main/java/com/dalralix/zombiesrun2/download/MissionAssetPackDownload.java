package com.dalralix.zombiesrun2.download;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.billing.BillingManager;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one AssetPack's zip. Any purchase receipt is POSTed to the asset URL and the response
 * is streamed to a temporary file. That file is renamed to the destination only when the byte
 * count read equals the Content-Length.
 */
public class MissionAssetPackDownload extends Download {

    private static final String TAG = "MissionAssetPackDownload";

    private String mReceipt;
    private MissionAssetPackDownload.DownloadFileTask mTask;
    private AssetPack mAssetPack;
    /**
     * The URL, paths and expected size are read from the asset pack once, here.
     */
    public MissionAssetPackDownload(AssetPack assetPack, String title) {
        super(assetPack.getAssetUrl(),
                assetPack.getDownloadPath(),
                assetPack.getDownloadedZipPath(),
                title,
                assetPack.getFileSizeFromTOC());
        mAssetPack = assetPack;

    }

    public AssetPack getMissionAssetPack() {
        return mAssetPack;
    }

    /**
     * super.start() runs first. A malformed URL is reported as an error and no task is created.
     */
    public void start(BillingManager billingManager) {
        super.start(billingManager);
        try {
            URL url = new URL(getUrl());
            mTask = new MissionAssetPackDownload.DownloadFileTask();
            // The receipt must be built before execute(), because doInBackground reads mReceipt on
            // the background thread.
            mReceipt = makeReceipt(billingManager);
            mTask.execute(url);
        }catch (MalformedURLException e) {
            e.printStackTrace();
            onError(Error.UNKNOWN);
        }
    }

    @Override
    public void cancel() {
        // cancel(false) does not interrupt the thread; the task stops at its next isCancelled()
        // check.
        if (mTask != null) {
            mTask.cancel(false);
        }
        super.cancel();
    }

    // helper method - Return a JSON receipt friendly version of the passes that can be applied to this Mission
    private String makeReceipt(BillingManager bm) {

        // An empty string means no receipt, and the request body then becomes {"passes": []}.
        String ret = "";

        Mission mission = getMissionAssetPack().getMission();
        // Passes are examined in order. A valid Z2FREE pass discards any receipt already built and
        // ends the loop, so later passes are never looked at.
        for (Mission.ContentPassInformation passInfo : mission.getContentPassInfo()) {

            // check the date.
            DateTime now = DateTime.now();
            // playableFrom must be non-null; a null playableTo means the window has no end.
            if (passInfo.playableFrom.isAfter(now) || (passInfo.playableTo != null && passInfo.playableTo.isBefore(now))) {
                continue; // this content pass information is not valid in the current window.
            }

            // A valid Z2FREE pass means no receipt is sent.
            if (passInfo.pass.equals("Z2FREE")) {
                // reset string (remove any paid other maps)
                ret = "";
                break; // stop loop
            } else if (bm != null) { // Build receipt
                // Fetch purchase information (ppi) if we have it.
                BillingManager.ProductPurchaseInformation ppi = bm.getProductPurchaseInformation(passInfo.pass);

                // Passes without purchase information are skipped, and with a null BillingManager
                // no receipt is ever built.
                if (ppi != null) {
                    try {
                        JSONObject o = new JSONObject();
                        o.put("origin", "googleplay");
                        o.put("sku", ppi.code);
                        o.put("receipt", ppi.receipt);
                        o.put("signature", ppi.signature);

                        // Each valid paid pass overwrites the previous receipt, so at most one
                        // receipt object is sent: the last one found.
                        ret = o.toString();

                    } catch (JSONException j) {
                        // On a JSON failure ret keeps whatever receipt an earlier pass produced.
                        j.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * The result is either the number of bytes written or one of the negative DOWNLOAD_* codes
     * below; onPostExecute tells them apart by sign.
     */
    private class DownloadFileTask extends AsyncTask<URL, MissionAssetPackDownload.DownloadProgress, Integer> {
        private static final String TAG = "DownloadFileTask";
        private static final boolean debugLog = false;

        private static final int DOWNLOAD_CANCELLED             = -100;
        private static final int DOWNLOAD_OPEN_CONNECTION_ERROR = -102;
        private static final int DOWNLOAD_PROTOCOL_ERROR        = -103;
        private static final int DOWNLOAD_CONNECT_ERROR         = -104;
        private static final int DOWNLOAD_FILESYSTEM_TEMP_ERROR = -105;
        private static final int DOWNLOAD_STREAM_ERROR          = -106;
        private static final int DOWNLOAD_CLOSE_FILE_ERROR      = -107;
        private static final int DOWNLOAD_FILE_MOVE_ERROR       = -108;
        private static final int DOWNLOAD_UNAUTHORISED          = -109;
        private static final int DOWNLOAD_WRITE_ERROR           = -110;

        /**
         * Throttle state: progress is published only after more than 50 KiB and more than 1000 ms
         * since the last publish. lastUpdatedTime starts at 0, so the first publish happens as
         * soon as 50 KiB is passed.
         */
        private int lastDownloadedBytes = 0;
        private long lastUpdatedTime = 0;
        private boolean fileMoved = false;

        // doInBackground(Params... params)
        // Executed on a background thread.. This method is invoked on the background thread immediately after onPreExecute() finishes executing.
        // Calls publishProgress(Progress... values)  during the computation of the result in the background thread.
        // The error code will be used by onPostExecute(result)
        @Override
        protected Integer doInBackground(URL... params) {

            // Download should not have started if it has already been cancelled.
            if (isCancelled()) return (DOWNLOAD_CANCELLED);

            // Only the first URL is used.
            URL url = params[0];

            HttpURLConnection urlConnection;

            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("X-ZUID", X_ZUID_VALUE);
                urlConnection.setRequestProperty("X-ZR-Client", "AZR " + Constants.BUILD_NUMBER);
            } catch (IOException e) {
                return DOWNLOAD_OPEN_CONNECTION_ERROR;
            }

            // Prep connection for download
            try {
                urlConnection.setInstanceFollowRedirects(true);
                // POST, because the receipt is sent as the request body.
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                return DOWNLOAD_PROTOCOL_ERROR;
            }

            // Set option so that an http body can be submitted with this POST connection
            urlConnection.setDoOutput(true);

            // connect to server
            int totalBytesToDownload = 0;
            int totalBytesRead = 0;

            try {
                urlConnection.connect();

                // Let's add the receipts structure as the body of the post request.
                String body = "{\"passes\": [" + mReceipt + "]}";
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                byte [] bb = body.getBytes();
                // The body must be written before getResponseCode(), which completes the request.
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(bb);
                outputStream.close();

                // getContentLength() returns -1 when the server sends no length. In that case
                // totalBytesRead can never equal it and the rename below is skipped.
                totalBytesToDownload = urlConnection.getContentLength();

                // The 302 is followed with a fresh connection. That connection defaults to GET,
                // with no body and none of the headers set above.
                if(urlConnection.getResponseCode() == 302){ // redirect
                    Log.i(TAG, "Redirected");
                    String redirect = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection) new URL(redirect).openConnection();
                    urlConnection.connect();
                    totalBytesToDownload = urlConnection.getContentLength();
                }else if(urlConnection.getResponseCode() == 401){
                    urlConnection.disconnect();
                    return DOWNLOAD_UNAUTHORISED;
                }

            } catch (IOException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                return DOWNLOAD_CONNECT_ERROR;
            }

            // Checked before the temp file is opened, so a task cancelled during the request
            // creates no file.
            if (isCancelled()) {
                urlConnection.disconnect();
                return DOWNLOAD_CANCELLED;
            }

            // Create a new blank file for writing the data read from the url resource
            File downloadFile = new File(getTemporaryPath());
            FileOutputStream fileOutputStream = null;

            try {
                Log.w(TAG, "Open FileOutputStream to downloadFile...");
                // FileOutputStream truncates an existing temp file, so a retry starts from zero
                // rather than resuming.
                fileOutputStream = new FileOutputStream(downloadFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                return DOWNLOAD_FILESYSTEM_TEMP_ERROR;
            }


            // Read from the stream in chunks, and keep track of bytes read
            try {
                byte[] buffer = new byte[1024];
                int bytesJustRead;

                InputStream inputStream = urlConnection.getInputStream();

                // read() returns -1 at end of stream; with a non-empty buffer it does not return
                // 0, so the loop ends only at EOF.
                while ((bytesJustRead = inputStream.read(buffer)) > 0) {

                    // -100 is DOWNLOAD_CANCELLED. The finally block still closes the file, and the
                    // partial data stays at the temporary path.
                    if (isCancelled()) return -100;

                    try {
                        // Write the bytes to file
                        fileOutputStream.write(buffer, 0, bytesJustRead);
                    } catch (IOException e) {
                        return DOWNLOAD_WRITE_ERROR;
                    }
                    totalBytesRead += bytesJustRead;

                    // Example: after a publish at 60 KiB, the next one needs more than 110 KiB in
                    // total and more than a second elapsed.
                    int bytesSinceLastUpdate = totalBytesRead - lastDownloadedBytes;
                    if (bytesSinceLastUpdate > 50 * 1024) {
                        long timeNow = SystemClock.elapsedRealtime();
                        long timeSinceLastUpdate = timeNow - lastUpdatedTime;
                        if (timeSinceLastUpdate > 1000) {
                            // update the 'progress bar'
                            lastUpdatedTime = timeNow;
                            lastDownloadedBytes = totalBytesRead;
                            publishProgress(new DownloadProgress(totalBytesRead, totalBytesToDownload));
                        }
                    }
                }
            } catch (IOException e) {
                return DOWNLOAD_STREAM_ERROR;
            } finally {
                urlConnection.disconnect();
                try {
                    // A return inside finally replaces any code returned from the try block,
                    // including cancellation and write errors, whenever close() throws.
                    fileOutputStream.close();
                } catch (IOException e) {
                    return DOWNLOAD_CLOSE_FILE_ERROR;
                }
            }

            // If the user cancelled the download while finishing the download...
            if (isCancelled()) return -100;

            // If total bytes matched total bytes to download, then the download was successfull!
            // Let's move the downloaded file from the temporary path to its destination path.
            if(totalBytesRead == totalBytesToDownload) {
                // Delete the zip file
                mAssetPack.deleteZipFile();
                // deleteZipFile() is called before the rename, whatever the rename's outcome.
                boolean success = downloadFile.renameTo(new File(getDestinationPath()));
                if (!success) {
                    return DOWNLOAD_FILE_MOVE_ERROR;
                }
                fileMoved = true;
            }

            // On a length mismatch the count is returned without renaming, and onPostExecute
            // reports it as PARTIAL.
            return totalBytesRead;
        }

        // onProgressUpdate(Progress... values)
        // Runs on the UI thread after publishProgress(Progress... values) is invoked.
        // The specified values are the values passed to publishProgress(Progress... values).
        @Override
        protected void onProgressUpdate(MissionAssetPackDownload.DownloadProgress... values) {
            // Drops updates that arrive after cancel() was called.
            if (!isCancelled()) {
                MissionAssetPackDownload.this.setBytesDownloaded(values[0].downloadedBytes);
                MissionAssetPackDownload.this.setBytesTotal(values[0].totalBytes);
                MissionAssetPackDownload.this.updateProgress();
            }
        }

        // The result of the doInBackground(Params... params) computation.
        // This method won't be invoked if the task was cancelled.
        @Override
        protected void onPostExecute(Integer result) {
            // Success means the temporary file was moved to its destination path.
            if (fileMoved) {
                Log.i(TAG, "Download finished successfully.");
                MissionAssetPackDownload.this.onCompletion();
            } else {
                // A non-negative result means the file was not moved, so it is reported as
                // PARTIAL.
                if (result < 0) {
                    Error error = convertErrorNumberToDownloadError(result);
                    Log.e(TAG, "Download finished with error. " + error.toString());
                    MissionAssetPackDownload.this.onError(error);
                } else {
                    Log.e(TAG, "PARTIAL error");
                    MissionAssetPackDownload.this.onError(Error.PARTIAL);
                }
            }
        }

        // Helper method used by onPostExecute(result) to display/log error information.
        // The error cases are listed above as static constants.
        private Error convertErrorNumberToDownloadError(int err_num) {
            // DOWNLOAD_CANCELLED has no case and would map to UNKNOWN.
            Error e;

            switch (err_num) {
                case DOWNLOAD_OPEN_CONNECTION_ERROR: {
                    e = Error.OPEN_CONNECTION;
                    break;
                }
                case DOWNLOAD_PROTOCOL_ERROR: {
                    e = Error.PROTOCOL;
                    break;
                }
                case DOWNLOAD_CONNECT_ERROR: {
                    e = Error.CONNECT;
                    break;
                }
                case DOWNLOAD_FILESYSTEM_TEMP_ERROR: {
                    e = Error.FS_TEMP;
                    break;
                }
                case DOWNLOAD_STREAM_ERROR: {
                    e = Error.STREAM;
                    break;
                }
                case DOWNLOAD_CLOSE_FILE_ERROR: {
                    e = Error.FS_CLOSE;
                    break;
                }
                case DOWNLOAD_FILE_MOVE_ERROR: {
                    e = Error.FS_MOVE;
                    break;
                }
                case DOWNLOAD_UNAUTHORISED: {
                    e = Error.UNAUTHORISED;
                    break;
                }
                case DOWNLOAD_WRITE_ERROR: {
                    e = Error.WRITE;
                    break;
                }
                default: {
                    e = Download.Error.UNKNOWN;
                    break;
                }
            }

            return e;
        }
    }

    /**
     * Helper object to keep track of progress updates.
     */
    private class DownloadProgress {
        /**
         * Both counts are int, so sizes above 2 GiB cannot be represented.
         */
        int downloadedBytes;
        int totalBytes;

        public DownloadProgress(int downloadedBytes, int totalBytes) {
            this.downloadedBytes = downloadedBytes;
            this.totalBytes = totalBytes;
        }
    }
}
