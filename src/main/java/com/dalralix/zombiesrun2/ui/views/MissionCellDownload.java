/*
 * Keeps a row view that shows the download action for one mission: a label, an action icon and a
 * progress bar, all redrawn from a MissionRowData by setData. While attached to a window it
 * listens to ZombieDownloadManager, and every callback is filtered by mission code so only events
 * for this row's mission change it. Progress, completion and cancellation callbacks first copy the
 * download's percentage into the row data and then redraw. Removal and error callbacks redraw from
 * the row data as it stands. setData must have been called before any callback arrives, because
 * the filter reads the stored row data.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.MissionRowData;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ZombieDownloadListener;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;

public class MissionCellDownload extends FrameLayout implements ZombieDownloadListener {

    public static String TAG = MissionCellDownload.class.getSimpleName();
    /**
     * When false, the Log.d calls guarded by this flag are skipped.
     */
    public static boolean DLOG = false;

    private MissionRowData mMissionRowData;

    private TextView mActionTextView;
    private ImageView mActionButtonView;
    private ProgressBar mDownloadProgressBar;

    public MissionCellDownload(Context context) {
        super(context);

        //inflate the layout from xml
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then added with addView, so the root's
        // layout_ attributes from the XML are not applied and FrameLayout's default params are
        // used.
        View workingView = inflater.inflate(R.layout.mission_row_download, null);

        mActionTextView = (TextView) workingView.findViewById(R.id.action_text);
        mActionButtonView = (ImageView) workingView.findViewById(R.id.action_button);
        mDownloadProgressBar = (ProgressBar) workingView.findViewById(R.id.download_progress);

        addView(workingView);
    }

    /**
     * Every download callback also uses this method to refresh the row. NOT_DOWNLOADED shows the
     * download icon and hides the bar. DOWNLOADING shows the cancel icon and the bar at the stored
     * progress. Any other state only sets the label to the state's name, so the icon and the bar
     * keep whatever the previous call set.
     */
    public void setData(MissionRowData missionRowData)
    {
        if (DLOG) Log.d(TAG, "setData() "+missionRowData.getMission().getShortcode()+" -> "+missionRowData.getMissionState().toString());
        mMissionRowData = missionRowData;

        MissionRowData.MissionState missionState = mMissionRowData.getMissionState();

        // The red tint is applied on every call, whatever the state.
        mActionButtonView.setColorFilter(getResources().getColor(R.color.main_red));

        switch (missionState)
        {
            case NOT_DOWNLOADED:
                mActionTextView.setText("Download Interval Training");
                mActionButtonView.setImageResource(R.drawable.mission_download);
                mDownloadProgressBar.setVisibility(GONE);
                break;
            case DOWNLOADING:
                mActionTextView.setText("Cancel Download");
                mActionButtonView.setImageResource(R.drawable.mission_cancel);
                mDownloadProgressBar.setVisibility(VISIBLE);
                mDownloadProgressBar.setProgress(missionRowData.getDownloadProgress());
                break;
            default:
                mActionTextView.setText(missionState.toString());
        }
    }

    /**
     * The match ignores case: a download for mission code "abc" matches a row whose mission short
     * code is "ABC".
     */
    private boolean isCurrentDownload(Download downloadData)
    {
        return downloadData.getMissionCode().equalsIgnoreCase(mMissionRowData.getMission().getShortcode());
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Listening is tied to window attachment. A row that is detached stops getting events, and
        // it gets them again once reattached. Each add here is paired with the removal in
        // onDetachedFromWindow.
        ZombieDownloadManager.addListener(this);
    }
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        ZombieDownloadManager.removeListener(this);
    }

    @Override
    public void onDownloadRemoved(Download downloadData) {
        if (isCurrentDownload(downloadData)) {
            // The row data is not changed here, so the state it now reports decides the label and
            // the icon.
            setData(mMissionRowData);
        }
    }


    @Override
    public void onDownloadProgress(Download downloadData) {
        if (isCurrentDownload(downloadData)) {
            if (DLOG) Log.d(TAG, "onDownloadProgress() " + downloadData.getMissionCode() +" "+downloadData.getProgressAsPercentageFormatted());
            // The percentage is stored in the row data as well, so later redraws, including those
            // from removal or error events, show the same progress.
            mMissionRowData.setDownloadProgress(downloadData.getProgressAsPercentage());
            setData(mMissionRowData);
        }
    }

    @Override
    public void onDownloadCompleted(Download downloadData) {
        if (isCurrentDownload(downloadData)) {
            if (DLOG) Log.d(TAG, "onDownloadCompleted() " + downloadData.getMissionCode());
            mMissionRowData.setDownloadProgress(downloadData.getProgressAsPercentage());
            setData(mMissionRowData);
        }
    }

    @Override
    public void onDownloadCancelling(Download downloadData) {
        if (isCurrentDownload(downloadData)) {
            if (DLOG) Log.d(TAG, "onDownloadCancelling() " + downloadData.getMissionCode());
            mMissionRowData.setDownloadProgress(downloadData.getProgressAsPercentage());
            setData(mMissionRowData);
        }

    }

    @Override
    public void onDownloadError(Download downloadData) {
        if (isCurrentDownload(downloadData)) {
            // Like removal, an error only re-renders from the current row data without touching
            // the stored progress.
            setData(mMissionRowData);
        }
    }

    @Override
    public void onDownloadCancellationCompleted(Download downloadData) {
        if (isCurrentDownload(downloadData)) {
            if (DLOG) Log.d(TAG, "onDownloadCancellationCompleted() " + downloadData.getMissionCode());
            mMissionRowData.setDownloadProgress(downloadData.getProgressAsPercentage());
            setData(mMissionRowData);
        }
    }
}
