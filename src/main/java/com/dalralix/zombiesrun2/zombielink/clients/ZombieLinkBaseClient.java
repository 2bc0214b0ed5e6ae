/*
 * Builds the two identity headers shared by every request: the client header puts the build number
 * after a fixed prefix, and the device header carries the value IdentityManager returns for the
 * context.
 */
package com.dalralix.zombiesrun2.zombielink.clients;

import android.content.Context;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.zombielink.IdentityManager;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class ZombieLinkBaseClient {
  public static Header zrClientHeader(Context context) {
    return new BasicHeader("X-ZR-Client", "AZR " + Constants.BUILD_NUMBER);
  }

  public static Header zuidHeader(Context context) {
    return new BasicHeader("X-ZUID", IdentityManager.id(context));
  }
}
