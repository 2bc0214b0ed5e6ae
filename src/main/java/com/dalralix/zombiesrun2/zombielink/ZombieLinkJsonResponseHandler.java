package com.dalralix.zombiesrun2.zombielink;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService.ZombieLinkError;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts the JSON handler so subclasses get either parsed JSON or one classified failure callback.
 */
public abstract class ZombieLinkJsonResponseHandler extends JsonHttpResponseHandler {
	private static final String TAG = "ZombieLinkJsonResponseHandler";
	private static final boolean debugLog = false;

	/**
	 * The library's handler on the main thread holds this handler only weakly, and once the request
	 * thread ends nothing else does: collected before the main thread takes its reply, the reply
	 * would be dropped unseen and the call would never end. Each handler is held here from its
	 * creation until its finish message.
	 */
	private static final Set<ZombieLinkJsonResponseHandler> sAwaitingReply = new HashSet<ZombieLinkJsonResponseHandler>();

	public ZombieLinkJsonResponseHandler() {
		sAwaitingReply.add(this);
	}
	
	@Override
	public final void onSuccess(JSONObject response) {
		try {
			onJSON(response);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException");
			e.printStackTrace();
			// For JSON_FAILURE, errorNum holds the source line of the top stack frame, not an HTTP
			// status.
			onFailure(ZombieLinkError.JSON_FAILURE, e.getStackTrace()[0].getLineNumber(), response.toString());
		}
	}
	
	@Override
	public final void onFailure(Throwable e, JSONObject errorResponse) {
		Log.e(TAG, "JSON object onFailure() " + e);
		// A JSON error body is passed on as text so it goes through the same classification as
		// other failures; a failure with no body passes null.
		onFailure(e, errorResponse == null ? null : errorResponse.toString());
	}
	
	@Override
	public final void onFailure(Throwable e, JSONArray errorResponse) {
		Log.e(TAG, "JSON array onFailure() " + e);
		// An array error body is passed on as text so it goes through the same classification as
		// other failures.
		onFailure(e, errorResponse.toString());
	}
	
	@Override
	public final void onFailure(Throwable e, String content) {
		Log.w(TAG, "General failure " + e);
		ZombieLinkError error = ZombieLinkError.UNKNOWN;
		int errorNum = 0;

		if (e instanceof ConnectException) {
			Log.e(TAG, "Couldn't connect!");
			error = ZombieLinkError.CONNECTION_FAILURE;
		} else if (e instanceof SocketTimeoutException) {
			error = ZombieLinkError.TIMEOUT;
		} else if (e instanceof HttpResponseException) {
			HttpResponseException hre = (HttpResponseException) e;
			errorNum = hre.getStatusCode();
			error = ZombieLinkHttpResponseHandler.classifyHttpError(errorNum);
		}

		// The raw content is forwarded unchanged so subclasses can inspect the server's reply.
		onFailure(error, errorNum, content);
	}
	
	@Override
	public void onFinish() {
		// Comes after the success or failure message; a reply body still being parsed holds this
		// handler itself.
		sAwaitingReply.remove(this);
	}
	
	public abstract void onJSON(JSONObject response) throws JSONException;
	public abstract void onFailure(ZombieLinkError error, int errorNum, String responseContent);
}
