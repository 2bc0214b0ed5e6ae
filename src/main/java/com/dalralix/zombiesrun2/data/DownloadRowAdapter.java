package com.dalralix.zombiesrun2.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ScriptFileDownload;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.dalralix.zombiesrun2.ui.views.ScrollingTextView;

/**
 * Builds one row per Download: title, a status line, a progress bar and a single button that
 * cancels while a download is active or removes it once it has finished. Rows are recycled, so
 * every call must set each child's state again.
 */
public class DownloadRowAdapter extends ArrayAdapter<Download> {
	// component tags
	static final private String TAG = "DownloadRowAdapter";
	
	// debug log switches
	static final private boolean debugLog = false;
	static final private boolean debugAlwaysScriptDownloads = false;
	
	
	// context
	private Context mContext;
	
	// layout resource id for a download row
	private int mDownloadRowLayoutId;

	
	/**
	 * Constructor
	 * @param context Context is needed to create the download row views
	 * @param downloadRowLayoutResId Layout resource used for each download row
	 */
	public DownloadRowAdapter(Context context, int downloadRowLayoutResId) {
		// Passes 0 as the base layout because getView inflates rows itself from
		// mDownloadRowLayoutId.
		super(context, 0);
		
		// store context
		mContext = context;
				
		mDownloadRowLayoutId = downloadRowLayoutResId;
	}
	
	
	/**
	 * Purge
	 */
	public void purge() {
		// After purge mContext is null, so any later getView call throws while building the status
		// text.
		mContext = null;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (debugLog) Log.i(TAG, "**** getView() - position "+position);
		
		// get the working view
		final View workingView = getWorkingView(convertView);
		
		// get the view holder
		final ViewHolder viewHolder = getViewHolder(workingView);
		
		// if views (views only for fields) are currently scrolling then tell them to stop
		if (viewHolder.titleView.isScrolling()) viewHolder.titleView.stopScrolling();
		if (viewHolder.subtitleView.isScrolling()) viewHolder.subtitleView.stopScrolling();
		
		// get download
	    final Download download = getItem(position);
	    
	    // if this is debug 'script file update' row then force script update view
	    final boolean isScriptFileDownload = debugAlwaysScriptDownloads ? true : download instanceof ScriptFileDownload;
	    
	    
	    // assign title
	    viewHolder.titleView.setText(download.getTitle());
	    
	    // set up status line text
	    String downloadStatusText = "*download_status*";
	    
	    if (download.getStatus() == Download.Status.DOWNLOADING) {
	    	if (isScriptFileDownload) downloadStatusText = mContext.getString(R.string.label_updating_mission);
	    	else downloadStatusText = download.getProgressAsText();
	    }
	    else if (download.getStatus() == Download.Status.QUEUED) {
	    	downloadStatusText = mContext.getString(R.string.label_please_wait);
	    }
	    else if (download.getStatus() == Download.Status.COMPLETE) {
	    	if (isScriptFileDownload) downloadStatusText = mContext.getString(R.string.label_completed);
	    	else downloadStatusText = mContext.getString(R.string.label_completed)+" ("+download.getProgressAsText()+")";
	    }
	    else if (download.getStatus() == Download.Status.CANCELLED) {
	    	downloadStatusText = mContext.getString(R.string.label_cancelled);
	    }
	    else if (download.getStatus() == Download.Status.ERROR) {
	    	downloadStatusText = mContext.getString(R.string.label_failed);
	    }
	    
	    // assign status subtitle
	    viewHolder.subtitleView.setText(downloadStatusText);
	    
	    // set progress based on download progress
	    if (isScriptFileDownload) {
	    	if (download.getStatus() == Download.Status.DOWNLOADING) {
	    		if (!viewHolder.progressBar.isIndeterminate()) viewHolder.progressBar.setIndeterminate(true);
	    	}
	    	else if (download.getStatus() == Download.Status.COMPLETE) {
	    		if (viewHolder.progressBar.isIndeterminate()) viewHolder.progressBar.setIndeterminate(false);
	    	}
	    	else {
	    		viewHolder.progressBar.setProgress(mContext.getResources().getInteger(R.integer.min_progress));
	    	}
	    }
	    else if (download.getStatus() == Download.Status.QUEUED) {
	    	if (!viewHolder.progressBar.isIndeterminate()) viewHolder.progressBar.setIndeterminate(true);
	    }
	    else {
	    	if (viewHolder.progressBar.isIndeterminate()) viewHolder.progressBar.setIndeterminate(false);
	    	viewHolder.progressBar.setProgress(download.getProgressAsPercentage());
	    }
	    
	    // This runs after the branches above, so a complete download of either kind always shows a
	    // full bar at max_progress.
	    if (download.getStatus() == Download.Status.COMPLETE) {
	    	if (viewHolder.progressBar.isIndeterminate()) viewHolder.progressBar.setIndeterminate(false);
	    	viewHolder.progressBar.setProgress(mContext.getResources().getInteger(R.integer.max_progress));
	    }
	    
	    // Set on every call because a recycled row may have been hidden.
	    viewHolder.progressBar.setVisibility(View.VISIBLE);
	    
	    // deal with cancel/remove button on right (cancel is only option in downloading/queued, remove button covers cancelled/complete/error
	    final Button cancelRemoveButton = (Button) workingView.findViewById(R.id.download_remove_cancel_button);
	    // The holder's button is looked up again and overwritten here, so the holder always refers
	    // to this row's button.
	    viewHolder.cancelRemoveButton = cancelRemoveButton;
	    
	    if (download.getStatus() == Download.Status.DOWNLOADING || download.getStatus() == Download.Status.QUEUED) {
	    	// check if this is a script download - if it is then do not add cancel button
	    	View.OnClickListener cancelClickListener = null;
	    	String cancelRemoveButtonText = null;
	    	
	    	// Script downloads get no cancel option. The text and listener stay null, which also
	    	// clears any listener left on a recycled row, and the button is hidden.
	    	if (!isScriptFileDownload) {
	    		cancelRemoveButtonText = mContext.getString(R.string.label_cancel);
	    		
	    		// tell the download manager to cancel the download when cancel is clicked
	    	    cancelClickListener = new View.OnClickListener() {
	    	        @Override
	    	        public void onClick(View v) {
	    	        	// The listener acts on the captured download object, so it stays correct
	    	        	// even if the list shifts; position is only logged.
	    	        	Log.i(TAG, "Cancel, position "+position);
	    	        	ZombieDownloadManager.cancelDownload(download);
	    	        }
	    	    };
	    	}
	    	
	    	cancelRemoveButton.setText(cancelRemoveButtonText);
	    	cancelRemoveButton.setOnClickListener(cancelClickListener);
	    	cancelRemoveButton.setVisibility((cancelClickListener != null) ? View.VISIBLE : View.GONE);
	    }
		else if (download.getStatus() == Download.Status.CANCELLED || download.getStatus() == Download.Status.COMPLETE || download.getStatus() == Download.Status.ERROR) {
		    // tell the download manager to remove the download when remove is clicked
		    View.OnClickListener removeClickListener = new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	Log.i(TAG, "Remove, position "+position);
		        	ZombieDownloadManager.removeDownload(download);
		        }
		    };
		    
		    cancelRemoveButton.setText(R.string.label_remove);
		    cancelRemoveButton.setOnClickListener(removeClickListener);
	    	cancelRemoveButton.setVisibility(View.VISIBLE);
		}
		
	    return workingView;
	}
	
	
	/**
	 * Get working view
	 * @param convertView If previous view then use it
	 * @return Returns view for work
	 */
	private View getWorkingView(View convertView) {
		final View workingView;
	    
		if(null == convertView){
			if (debugLog) Log.i(TAG, "getWorkingView() create new view");
			// if the convertView is null then inflate the view
			LayoutInflater inflater = (LayoutInflater)getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// With a null parent, the layout's root layout parameters are not applied.
			workingView = inflater.inflate(mDownloadRowLayoutId, null);
	    }
	    else {
	    	if (debugLog) Log.i(TAG, "getWorkingView() re-use old view");
	    	workingView = convertView;
	    }
		
		return workingView;
	}
	
	
	/**
	 * Get view holder
	 * @param workingView Working view
	 * @return Returns the view holder
	 */
	private ViewHolder getViewHolder(View workingView) {
		final ViewHolder viewHolder;
		
		// get view holder from tag (or create if required) which speeds up processing
		final Object tag = workingView.getTag();
		
		// A view whose tag holds anything other than a ViewHolder gets a new holder, and that
		// holder overwrites the tag.
		if(tag == null || !(tag instanceof ViewHolder)) {
		    viewHolder = new ViewHolder();
		    viewHolder.titleView = (ScrollingTextView) workingView.findViewById(R.id.download_item_title);
		    viewHolder.subtitleView = (ScrollingTextView) workingView.findViewById(R.id.download_item_status);
		    viewHolder.progressBar = (ProgressBar) workingView.findViewById(R.id.download_item_progressbar);
		    viewHolder.cancelRemoveButton = (Button) workingView.findViewById(R.id.download_remove_cancel_button);
		    workingView.setTag(viewHolder);
		}
		else {
		    viewHolder = (ViewHolder) tag;
		}
		
		return viewHolder;
	}


	/**
	 * Caches child view lookups for one row view; it is stored in the row's tag.
	 */
	private static class ViewHolder {
	    public ScrollingTextView titleView;
	    public ScrollingTextView subtitleView;
	    public ProgressBar progressBar;
	    public Button cancelRemoveButton;
	}
}
