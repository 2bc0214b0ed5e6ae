/*
 * AsyncTask that renders a view's drawing cache to a PNG file. onPreExecute and onPostExecute run
 * on the UI thread and report the start and the outcome to ScreenshotHelper. doInBackground writes
 * the file on a worker thread and returns whether the file exists afterwards.
 */
package com.dalralix.zombiesrun2.utils.system.screenshot;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotTask extends AsyncTask<Void, Void, Boolean> 
{
    public static final boolean DLOG = false;
    public static final String TAG   = "ScreenshotTask";
	/**
	 * When set, the background work first sleeps two seconds, which keeps ScreenshotHelper busy
	 * longer.
	 */
	public static boolean DBG_LONG_SNAPSHOT = false;

	private String mFilePath;
    private View mView;
    
    public ScreenshotTask(View view, String absoluteOutputFilePath) 
    {
        super();
        mView 		= view;
        mFilePath 	= absoluteOutputFilePath;
    }

    @Override
    protected void onPreExecute() {
        ScreenshotHelper.onScreenshotStarted(mFilePath);
    }

    @Override
    protected Boolean doInBackground(Void... params) 
    {
        // A null view skips capture and returns false, which still reaches onPostExecute and is
        // reported as an error.
        boolean success = false;

        if(mView != null) 
        {                  
        	if(DBG_LONG_SNAPSHOT)
        	{
        		Log.w(TAG, "DBG_LONG_SNAPSHOT!!");
        		try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
        	}
        		
        	/* START: TAKE SCREENSHOT */
            mView.setDrawingCacheEnabled(true);
            // If the cache yields no bitmap, compress throws inside the try below and the result
            // is false.
            Bitmap bitmap = mView.getDrawingCache();
 
            try 
            {          	
                FileOutputStream out 	= new FileOutputStream(mFilePath);            
                /* If you want bitmap-with-no-transparency, then substitute "Bitmap.CompressFormat.JPEG" in here. */
                try
                {
                    // PNG is lossless, so the quality argument of 95 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
                }
                finally
                {
                    // Closing in finally releases the stream even when compress throws.
                    out.close();
                }
                /* END: TAKE SCREENSHOT */
                
                // did it work?
    			File f 	= new File(mFilePath);
    			
    			success = (f != null && f.exists());
    			if(!success)
    				Log.e(TAG, "no file, no success");
            }
            catch (Exception e) {
             Log.e(TAG, "Wow, something went wrong here...");
             success = false;
             e.printStackTrace();
            }
 
            // Reached for any non-null view, since the catch above handles failures, so the cache
            // is always turned back off.
            mView.setDrawingCacheEnabled(false);
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        ScreenshotHelper.onScreenshotComplete(success, mFilePath);
    }

}
