/*
 * Simulates an asset-pack download with no network traffic. After start, a Handler runs a tick
 * every 500 milliseconds, and each tick adds 100,000 bytes to the downloaded count until it
 * reaches the total and the download completes. The runnable keeps rescheduling itself until stop
 * sets the handler to null, which happens on completion or on cancel.
 */
package com.dalralix.zombiesrun2.debug;

import android.os.Handler;

import com.dalralix.zombiesrun2.billing.BillingManager;
import com.dalralix.zombiesrun2.download.AssetPack;
import com.dalralix.zombiesrun2.download.AssetPackDownload;
import com.dalralix.zombiesrun2.download.Download;

public class FakeMissionAssetPackDownload extends AssetPackDownload
{
    private static final int TICK_MILLISECONDS = 500;
    private static final int BYTES_PER_TICK = 100 * 1000;

    private static final String TAG = "FakeMissionAssetPackDownload";
    private static final boolean debugLog = false;

    private Handler mHandler = new Handler();

    public FakeMissionAssetPackDownload(int id, AssetPack assetPack) {
        super(id, null, assetPack);
    }

    @Override
    public void start(BillingManager billingManager) {
        super.start(billingManager);

        mHandler.postDelayed(runnable, TICK_MILLISECONDS);
    }

    @Override
    public void cancel() {
        stop();
        super.cancel();
    }

    private void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        mHandler = null;
    }

    private void tick() {
        // When the status is anything other than DOWNLOADING, the tick does nothing, but the
        // runnable still reposts, so it keeps polling at the same interval.
        if (super.getStatus() == Download.Status.DOWNLOADING) {
            int newBytes = super.getBytesDownloaded() + BYTES_PER_TICK;

            // The count is capped at the total. With a total of 250,000, ticks give 100,000, then
            // 200,000; the next would be 300,000, so it is set to 250,000 and completion fires.
            if (newBytes >= super.getBytesTotal()) {
                super.setBytesDownloaded(super.getBytesTotal());
                super.updateProgress();

                // stop runs before onCompletion. The runnable checks mHandler after tick returns,
                // so it does not post again.
                stop();
                super.onCompletion();
            } else {
                super.setBytesDownloaded(newBytes);
                super.updateProgress();
            }
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tick();
            if (mHandler != null) {
                mHandler.postDelayed(runnable, TICK_MILLISECONDS);
            }
        }
    };
}
