/*
 * Sends JSON POST requests to the authentication API through one static asynchronous HTTP client
 * shared by every call. Each request carries the client-build and device-identity headers from the
 * base class, and the relative path is appended to the fixed base URL.
 */
package com.dalralix.zombiesrun2.zombielink.clients;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ZombieLinkAuthenticationClient extends ZombieLinkBaseClient {
  private static AsyncHttpClient client = new AsyncHttpClient();
  private static final String BASE_URL = "https://www.game-service.example/api/auth/v1/";

  public static void post(Context context, String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
    try {
      StringEntity jsonStringEntity = new StringEntity(params.toString(), "UTF-8");
      client.post(context, getAbsoluteUrl(url), new Header[] {zrClientHeader(context), zuidHeader(context)}, jsonStringEntity, "application/json; charset=utf-8", responseHandler);
    } catch (UnsupportedEncodingException e) {
      // An unsupported encoding goes to the handler's failure callback with a null message instead
      // of escaping the call.
      responseHandler.onFailure(e, null);
    }
  }

  private static String getAbsoluteUrl(String relativeUrl) {
    return BASE_URL + relativeUrl;
  }

}
