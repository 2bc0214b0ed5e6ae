/*
 * Callbacks a JSONRequest uses to report its start, its cancellation, a failure message or the
 * response body.
 */
package com.dalralix.zombiesrun2.utils.web;

public interface JSONRequestListener {
   public void onJSONRequestStart(JSONRequest request);
   public void onJSONRequestCancelled(JSONRequest.TYPE type);
   public void onJSONRequestError(String err, JSONRequest.TYPE type);
   public void onJSONRequestComplete(String result, JSONRequest.TYPE type);
}
