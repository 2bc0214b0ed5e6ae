/*
 * Fetches a URL with an HTTP GET on an AsyncTask worker thread and passes the response body,
 * tagged with the TYPE given at construction, to a JSONRequestListener. doInBackground notifies
 * onJSONRequestStart and sends the client header. If setContentPassReceipt was called before
 * execute, it also sends a content-pass header, then reads the body. A successful result reaches
 * the listener through onPostExecute. Any exception cancels the task, so AsyncTask routes to
 * onCancelled, which reports the error message, while a cancel from a caller reports a plain
 * cancellation.
 */
package com.dalralix.zombiesrun2.utils.web;

import android.os.AsyncTask;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.billing.BillingManager;
import com.dalralix.zombiesrun2.utils.text.RawStringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// AsyncTask<Params, Progress, Result>
public class JSONRequest extends AsyncTask<URL, Void, String> {
	private static final String TAG = "JSONRequest";
	
	public static enum TYPE {
		TOC,		// Table of contents
		ITEM,		// JSON Item (Mission / Tutorial)
		ARTEFACT,	// JSON Artefact
		NEWS		// News item
	}
	
	private final HttpClient httpclient = new DefaultHttpClient();
    private JSONRequestListener requestListener;
    private TYPE type;
    private String content;
    
    /**
     * Marks that the cancellation came from a failure inside doInBackground rather than from a
     * caller; onCancelled uses it to pick the listener callback.
     */
    private boolean error = false;
    
	/**
	 * Guards onJSONRequestStart so that it fires once per task; that call runs on the worker
	 * thread, not the UI thread.
	 */
	private boolean started = false;

    public static boolean debugLog = false;
    public static boolean debugLogHeader = false;
    private String contentPassReceipt;

    public JSONRequest(JSONRequestListener listener, TYPE type) {
       this.requestListener = listener;
       this.type = type;
       this.contentPassReceipt = null;
    }

    public void setContentPassReceipt(String receipt){
        this.contentPassReceipt = receipt;
    }

    public TYPE getType() {
       return type;
    }

	private void printAllHeaders(HttpGet httpget){
		if (debugLogHeader)
			Log.d(TAG, "printAllHeaders()");
		
		Header[] goodStuff = httpget.getAllHeaders();
		for (int headerNum = 0; headerNum < goodStuff.length; headerNum++) {
			Log.w(TAG, "\t name: " + goodStuff[headerNum].getName() + ", value: " + goodStuff[headerNum].getValue() );
		}
	}
	
    @Override
    protected String doInBackground(URL... params) {
       if (debugLog) Log.i(TAG, "doInBackground() "+params[0]);
       
       if (!this.started) {
    	   this.started = true;
    	   requestListener.onJSONRequestStart(this);
       }
       
       try {
            // Only the first URL is fetched; any others passed to execute are ignored.
            HttpGet httpget = new HttpGet(params[0].toURI());
            
            if (debugLogHeader) Log.w(TAG, "\t Setting httpget header key value: " + "X-ZR-Client" + " = " + Constants.getZrClientValue() );
            httpget.addHeader("X-ZR-Client",Constants.getZrClientValue());

            if(contentPassReceipt != null){
                httpget.addHeader("X_CONTENT_PASS", BillingManager.prepareContentPassSubmission(contentPassReceipt));
            }

            if (debugLogHeader)
				printAllHeaders(httpget);

	        HttpResponse getResponse = httpclient.execute(httpget);
	        // The status code is not inspected, so any body the server returns, including an error
	        // page, is delivered as a successful result.
	        InputStream content = getResponse.getEntity().getContent();
	        
	        // returned as a string
	        this.content = RawStringHelper.streamToString(content);

       } catch (ClientProtocolException e) {
    	   Log.w("doInBackground() HTTP2:", e);
    	   this.content = e.getMessage();
    	   error = true;
    	   // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute once this
    	   // method returns.
    	   this.cancel(true);
       } catch (IOException e) {
    	   Log.w("doInBackground() HTTP3:", e);
    	   this.content = e.getMessage();
    	   error = true;
    	   this.cancel(true);
       } catch (Exception e) {
    	   Log.w("doInBackground() HTTP4:", e);
    	   this.content = e.getMessage();
    	   error = true;
    	   this.cancel(true);
       }
       // This is the field, because the stream named content exists only inside the try; after a
       // failure it holds the exception message.
       return content;
    }

    // Called once doInBackground() finishes
    @Override
    protected void onPostExecute(String res) {
       if (debugLog) Log.i(TAG, "onPostExecute()");
       // JSONRequest complete
       requestListener.onJSONRequestComplete(res, this.type);
    }

    @Override
    protected void onCancelled() {
       if (debugLog) Log.i(TAG, "onCancelled()");
       if(error) {
    	   requestListener.onJSONRequestError(this.content, this.type);
       } else {
           requestListener.onJSONRequestCancelled(this.type);
       }
    }
}
