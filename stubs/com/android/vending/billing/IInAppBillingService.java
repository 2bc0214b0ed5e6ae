// Stand-in for Google Play's In-app Billing v3 service interface (the AIDL IInAppBillingService), local calls only.
// Answers are Bundles: RESPONSE_CODE (0 = OK, 1 = user cancelled, 3 = billing unavailable, 4 = item unavailable,
// 5 = developer error, 6 = error, 7 = already owned, 8 = not owned) and the keys each method names.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /** skusBundle holds ITEM_ID_LIST; the answer holds DETAILS_LIST, one JSON object per product
     *  (productId, type, price, title, description). */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** The answer holds BUY_INTENT, a PendingIntent for the checkout, when RESPONSE_CODE is 0. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** The answer holds INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST, index by index. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder from this process; null for null or any other binder (no remote
         *  billing service can be reached here). */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
