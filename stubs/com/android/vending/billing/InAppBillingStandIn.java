// Stand-in for the Google Play In-app Billing service: a store where nothing is paid. It owns no purchases,
// describes every product asked about, and sells nothing: a buy answers RESPONSE_CODE 1 (cancelled), as a
// checkout the buyer backed out of. Only test code may make it paid, by subclassing.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    protected static final int RESULT_OK = 0;
    protected static final int RESULT_USER_CANCELED = 1;

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String name = sku.substring(sku.lastIndexOf('.') + 1);
            try {
                details.add(new JSONObject()
                        .put("productId", sku)
                        .put("type", type)
                        .put("price", NumberFormat.getCurrencyInstance().format(1.99))
                        .put("title", name)
                        .put("description", "In-app product " + name)
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }
}
