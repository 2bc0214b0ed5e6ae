/*
 * A Download for one mission script, built from a ScriptFile's URL, download path and title. When
 * the manager starts it, it fetches the mission's receipt from BillingManager and sets it on
 * itself before the base start. DownloadFileTask then sends that receipt as the content pass
 * header.
 */
package com.dalralix.zombiesrun2.download;

import com.dalralix.zombiesrun2.billing.BillingManager;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;

public class ScriptFileDownload extends Download {
    private static final String TAG = "ScriptFileDownload";
    private static final boolean debugLog = false;
    private static final boolean debugReceipt = false;

    private ScriptFile mScriptFile;
    private String mReceipt;

    public ScriptFileDownload(ScriptFile scriptFile) {
        super(scriptFile.getScriptUrl(), scriptFile.getDownloadPath(), scriptFile.getFormattedTitle());
        super.setBytesTotal(DownloadFileTask.VALUE_NOT_PRESENT); // Without the correct header this isn't read. so force the value to avoid error.
        mScriptFile = scriptFile;
    }

    @Override
    public String getMissionCode() {
        return mScriptFile.getMission().getCode();
    }

    public ScriptFile getScriptFile() {
        return mScriptFile;
    }

    @Override
    protected void start(BillingManager billingManager) {
        Mission mission = mScriptFile.getMission();

        // The receipt is fetched at start rather than at construction, so it uses the
        // BillingManager the manager holds at that time.
        mReceipt = billingManager.getReceipt(mission);

        super.setReceipt(mReceipt);
        super.start(billingManager);
    }
}
