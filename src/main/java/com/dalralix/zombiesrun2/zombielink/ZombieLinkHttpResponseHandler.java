/*
 * Turns a request failure into a ZombieLinkError and a numeric code, and subclasses implement only
 * the two-argument onFailure. Connection refusals and timeouts get their own errors with code 0,
 * while an HTTP status is passed on as the code and classified by classifyHttpError, which the
 * JSON response handler also calls.
 */
package com.dalralix.zombiesrun2.zombielink;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService.ZombieLinkError;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.client.HttpResponseException;

public abstract class ZombieLinkHttpResponseHandler extends AsyncHttpResponseHandler {
	private static final String TAG = "ZombieLinkHttpResponseHandler";
	
	@Override
	public final void onFailure(Throwable e, String content) {
		Log.w(TAG, "General failure " + e + " content " + content);
		ZombieLinkError error = ZombieLinkError.UNKNOWN;
		// Stays 0 unless the failure carries an HTTP status.
		int errorNum = 0;

		if (e instanceof ConnectException) {
			Log.e(TAG, "Couldn't connect!");
			error = ZombieLinkError.CONNECTION_FAILURE;
		} else if (e instanceof SocketTimeoutException) {
			error = ZombieLinkError.TIMEOUT;
		} else if (e instanceof HttpResponseException) {
			HttpResponseException hre = (HttpResponseException) e;
			errorNum = hre.getStatusCode();
			error = classifyHttpError(errorNum);
		}

		onFailure(error, errorNum);
	}
	
	/**
	 * Only 401, 404 and 422 get their own errors; 400, 405, 500 and any other status are logged
	 * and returned as UNKNOWN, so a 503 also yields UNKNOWN.
	 */
	public static ZombieLinkError classifyHttpError(int errorNum) {
		ZombieLinkError error = ZombieLinkError.UNKNOWN;

		switch (errorNum) {
		case 400:
			Log.e(TAG, "Bad request");
			break;
		case 401:
			Log.e(TAG, "Wrong username or password");
			return ZombieLinkError.BAD_CREDENTIALS;
		case 404:
			Log.e(TAG, "Bad URL");
			return ZombieLinkError.NOT_FOUND;
		case 405:
			Log.e(TAG, "Method not allowed!");
			break;
		case 422:
			Log.e(TAG, "The request was well-formed but was unable to be followed due to semantic errors");
			return ZombieLinkError.ZL_REGISTRATION_INVALID;
		case 500:
			Log.e(TAG, "Internal server error.");
			break;
		default:
			Log.e(TAG, "Unknown bad status code " + errorNum);
			break;
		}

		return error;
	}
	
	public abstract void onFailure(ZombieLinkError error, int errorNum);
}
