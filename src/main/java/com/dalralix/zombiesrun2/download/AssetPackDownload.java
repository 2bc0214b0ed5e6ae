/*
 * Connects a generic Download to an AssetPack by setting the pack's state at each lifecycle step:
 * queued, downloading, awaiting install once complete, and not installed on cancel or error. The
 * pack state is set before the base method runs, so where the base notifies the download manager,
 * the pack already shows its new state.
 */
package com.dalralix.zombiesrun2.download;

import com.dalralix.zombiesrun2.billing.BillingManager;

//Wrapper for AssetPack for the ZombieDownloadManager
public class AssetPackDownload extends Download {

    private static final String TAG = "AssetPackDownload";
    private static final boolean debugLog = false;

    private AssetPack mAssetPack;
    private String mReceipt;

    public AssetPackDownload(int Position, String MajorIdentifier, AssetPack MissionAssetPack) {
        super(MissionAssetPack.getAssetUrl(), MissionAssetPack.getDownloadPath(), MissionAssetPack.getFormattedTitle());
        super.setBytesTotal(MissionAssetPack.getFileSizeFromTOC());

        this.mAssetPack = MissionAssetPack;
        this.mPosition = Position;
        this.mMissionCategoryIdentifier = MajorIdentifier;
    }

    public String getMissionCode() {
        return mAssetPack.getMission().getCode();
    }

    public AssetPack getMissionAssetPack() {
        return mAssetPack;
    }

    protected void queue() {
        super.queue();

        mAssetPack.setState(AssetPack.STATE.QUEUED_FOR_DOWNLOAD);
    }

    /**
     * Fetches the receipt for the pack's mission and stores it on the base before starting. If the
     * base start fails on a bad URL, it calls onError, which this class overrides to reset the
     * pack to NOT_INSTALLED.
     */
    public void start(BillingManager billingManager) {
        mReceipt = billingManager.getReceipt(getMissionAssetPack().getMission());
        super.setReceipt(mReceipt);

        mAssetPack.setState(AssetPack.STATE.DOWNLOADING);
        super.start(billingManager);
    }

    public void onCompletion() {
        mAssetPack.setState(AssetPack.STATE.AWAITING_INSTALL);

        super.onCompletion();
    }

    public void cancel() {
        mAssetPack.setState(AssetPack.STATE.NOT_INSTALLED);
        super.cancel();
    }

    public void onError(Error error) {

        mAssetPack.setState(AssetPack.STATE.NOT_INSTALLED);
        super.onError(error);
    }
}
