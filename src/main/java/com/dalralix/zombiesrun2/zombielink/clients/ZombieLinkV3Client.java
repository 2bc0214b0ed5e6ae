/*
 * Sends authenticated POST, PUT and GET requests to the version-three API through one static
 * asynchronous HTTP client. Each call builds a header set for the given player, resolves the
 * relative path against the base URL and passes the request to the client, whose callbacks go to
 * the caller's handler. POST and PUT send the parameters as a UTF-8 JSON body, and GET sends none.
 */
package com.dalralix.zombiesrun2.zombielink.clients;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.zombielink.IdentityManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class ZombieLinkV3Client extends ZombieLinkBaseClient {
  private static AsyncHttpClient client = new AsyncHttpClient();
  private static final String BASE_URL = "https://www.game-service.example/api/v3/";

  public static void post(Context context, Player player, String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
    try {
      Header[] headers = getHeadersForPlayer(player, context);
      StringEntity jsonStringEntity = new StringEntity(params.toString(), "UTF-8");
      client.post(context, getAbsoluteUrl(url), headers, jsonStringEntity, "application/json; charset=utf-8", responseHandler);
    } catch (UnsupportedEncodingException e) {
      // An unsupported encoding goes to the handler's failure callback with a null message, so the
      // handler sees every outcome.
      responseHandler.onFailure(e, null);
    }
  }

  public static void put(Context context, Player player, String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
    try {
      Header[] headers = getHeadersForPlayer(player, context);
      StringEntity jsonStringEntity = new StringEntity(params.toString(), "UTF-8");
      client.put(context, getAbsoluteUrl(url), headers, jsonStringEntity, "application/json; charset=utf-8", responseHandler);
    } catch (UnsupportedEncodingException e) {
      responseHandler.onFailure(e, null);
    }
  }

  public static void get(Context context, Player player, String url, AsyncHttpResponseHandler responseHandler) {
    Header[] headers = getHeadersForPlayer(player, context);
    client.get(context, getAbsoluteUrl(url), headers, null, responseHandler);
  }

  private static String getAbsoluteUrl(String relativeUrl) {
    return BASE_URL + relativeUrl;
  }

  /**
   * The Authorization value is the JSON text of the player's email, token and device id, followed
   * by the shared client and device headers; a null email or token drops that key from the object.
   */
  private static Header[] getHeadersForPlayer(Player player, Context context) {
    JSONObject authDictionary = new JSONObject();
    try {
      authDictionary.put("email", player.getEmail());
      authDictionary.put("token", player.getToken());
      authDictionary.put("deviceid", IdentityManager.id(context));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return new Header[] {new BasicHeader("Authorization", authDictionary.toString()), zrClientHeader(context), zuidHeader(context)};
  }
}
