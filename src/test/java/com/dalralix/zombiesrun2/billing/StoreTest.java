/*
 * Tests the store against a billing service that is registered with AppHost before each launch.
 * The service is either InAppBillingStandIn itself, or Recording, which logs each buy request and
 * then answers as its base does, or Paid, which reports the season 1 pass as owned and answers a
 * buy with a checkout PendingIntent. The launch helper registers the service, starts the activity
 * and waits until the billing manager has fetched the products, so every test starts with the
 * prices known. Other helpers find the content screen's list, locate rows by their texts, press
 * rows and Buy buttons, and read the "purchases" shared preferences. Those preferences hold each
 * owned pass and its receipt.
 */
package com.dalralix.zombiesrun2.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingStandIn;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.AppHost;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.MissionRowAdapter;
import com.dalralix.zombiesrun2.data.MissionRowData;
import com.dalralix.zombiesrun2.zombielink.IdentityManager;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The store: passes and prices from Google Play, buying, restoring, paid passes, and the licence check. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The tests compare stored receipts with these exact strings, so the purchase data that Paid
     * and the checkout result hand over must match them character for character.
     */
    private static final String Z1PASS = "com.dalralix.zombiesrun.pass.z1pass";
    /**
     * A purchaseState of 0 in the purchase data marks the pass as bought.
     */
    private static final String Z1PASS_PURCHASE = "{\"productId\":\"" + Z1PASS + "\",\"purchaseState\":0}";
    private static final String Z2PASS_PURCHASE = "{\"productId\":\"com.dalralix.zombiesrun.pass.z2pass\",\"purchaseState\":0}";

    /** The billing stand-in, unpaid, noting each product it is asked to sell. */
    static class Recording extends InAppBillingStandIn {
        /**
         * Each entry is the sku and the payload joined by a space, in call order, for example
         * Z1PASS followed by the player's IdentityManager id.
         */
        final List<String> buys = new ArrayList<>();

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // The request is noted before delegating, so it is recorded even though the base
            // answer sells nothing.
            buys.add(sku + " " + payload);
            return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
        }
    }

    /** Test only: a paid billing service, where the season 1 pass is owned and a buy opens a checkout. */
    static class Paid extends InAppBillingStandIn {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Starts from the base answer and appends to its three parallel lists, so that index i
            // in the item, data and signature lists describes the same purchase; appending to only
            // some of them would misalign the entries.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
            answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(Z1PASS);
            answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(Z1PASS_PURCHASE);
            answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("c2lnbmF0dXJl");
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            // A RESPONSE_CODE of RESULT_OK, together with a BUY_INTENT, is what lets the activity
            // start a checkout; the unpaid base answer leaves none, as the refused-buy test shows.
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            // The PendingIntent wraps a "checkout" Intent carrying the sku; a later test expects
            // the activity to start it with BUY_INTENT_REQUEST_CODE.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("checkout").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    @Rule
    public final AppHost.Process process = new AppHost.Process();

    private static ZombiesRunMainActivity launch(InAppBillingStandIn billing, String uri) throws Exception {
        // The service must be registered before launch so the activity's billing manager binds to
        // this instance and not to one from an earlier test.
        AppHost.registerServices(billing);
        ZombiesRunMainActivity activity = AppHost.launch(uri);
        // The wait blocks until the first product fetch ends, so the store rows already carry
        // prices and owned passes are already recorded.
        AppHost.waitFor(() -> ZombiesRunMainActivity.getBillingManager().getProductFetchState()
                == BillingManager.ProductFetchState.FETCHED);
        return activity;
    }

    /** The content screen's list (the store's products or a category's missions). */
    private static ListView list(ZombiesRunMainActivity activity) {
        // Idling first lets a fragment change from the previous click commit before the main
        // container is looked up.
        AppHost.idle();
        View screen = activity.getFragmentManager().findFragmentById(R.id.activity_zombies_run_main).getView();
        ListView list = screen.findViewById(android.R.id.list);
        // The store screen uses android.R.id.list and a mission category uses missions_list; the
        // fallback returns whichever one the current screen has.
        return list != null ? list : screen.findViewById(R.id.missions_list);
    }

    /** The position of the row of the list that shows the text. */
    private static int position(AdapterView<?> list, String text) {
        // Rows are built fresh with no convert view, so rows scrolled off screen are found too,
        // and the first row with a match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // A missing text fails the test with its name rather than returning a bad position.
        throw new AssertionError(text + " not in the list");
    }

    private static void click(AdapterView<?> list, String text) {
        int position = position(list, text);
        // A null view is enough here, because performItemClick passes the position and the
        // adapter's id to the list's item-click listener.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        AppHost.idle();
    }

    /** Presses Buy on the store's row of the pass. */
    private static void buy(ZombiesRunMainActivity activity, String title) {
        ListView list = list(activity);
        // A fresh row view is built for the pass, and its purchase_button is clicked.
        list.getAdapter().getView(position(list, title), null, list).findViewById(R.id.purchase_button).performClick();
        AppHost.idle();
    }

    private static void openDrawerRow(ZombiesRunMainActivity activity, String text) {
        click(((ListFragment) activity.getFragmentManager().findFragmentById(R.id.nav_drawer)).getListView(), text);
    }

    /** The store's pass rows as they show: title|description|price on the button. */
    private static List<String> storeRows(ZombiesRunMainActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        // Each row's texts are joined with "|", giving for example "z1pass|In-app product z1pass|"
        // followed by the formatted price.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) { // the last row is the merch shop
            rows.add(String.join("|", AppHost.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static MissionRowData.MissionState missionState(ZombiesRunMainActivity activity, String code) {
        MissionRowAdapter missions = (MissionRowAdapter) list(activity).getAdapter();
        // getPositionOfMission turns the mission code into an adapter position, and the row data
        // at that position carries the mission's state.
        return missions.getRowDataFromItem(missions.getPositionOfMission(code)).getMissionState();
    }

    private static SharedPreferences purchases(Activity activity) {
        // Owned passes are read from this file as boolean keys such as "Z1PASS", and receipts as
        // strings under keys such as "Z1PASS-receipt".
        return activity.getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    @Test
    public void storeFromTheDrawerListsThePassesWithTheirPricesNoneBought() throws Exception {
        ZombiesRunMainActivity activity = launch(new InAppBillingStandIn(), null);
        openDrawerRow(activity, "Store");

        assertEquals(ZombiesRunMainActivity.screenID.STORE, activity.getCurrentScreenID());
        // The price is formatted in the default locale's currency, so the expected rows follow the
        // machine's locale just as the app's rows do.
        String price = java.text.NumberFormat.getCurrencyInstance().format(1.99);
        List<String> expected = new ArrayList<>();
        // Five passes in this order, each expected as "pass|In-app product pass|price", all
        // unbought.
        for (String pass : List.of("z1pass", "z2pass", "z3pass", "race001", "allaccess")) {
            expected.add(pass + "|In-app product " + pass + "|" + price);
        }
        assertEquals(expected, storeRows(activity));
    }

    @Test
    public void unpurchasedMissionLeadsToTheStoreWhereBuyAsksGooglePlayAndBuysNothing() throws Exception {
        Recording billing = new Recording();
        ZombiesRunMainActivity activity = launch(billing, null);
        openDrawerRow(activity, "Story Missions");
        // With the unpaid service, mission M-E02 starts locked.
        assertEquals(MissionRowData.MissionState.NOT_PURCHASED, missionState(activity, "M-E02"));
        // Clicking the locked mission's row must lead to the store, where the pass can be bought.
        click(list(activity), "THE OLD ROAD");
        assertEquals(ZombiesRunMainActivity.screenID.STORE, activity.getCurrentScreenID());

        buy(activity, "z1pass");

        // Exactly one buy request is expected, carrying the season 1 sku with the player's
        // IdentityManager id as its payload.
        assertEquals(List.of(Z1PASS + " " + IdentityManager.id(activity)), billing.buys);
        assertNull(shadowOf(activity).getLastIntentSenderRequest()); // Google Play answered "cancelled": no checkout
        assertTrue(purchases(activity).getAll().isEmpty());
        assertTrue(storeRows(activity).get(0).startsWith("z1pass|In-app product z1pass|")); // still on sale
    }

    @Test
    public void restorePurchasesFromTheOverflowMenuFindsNone() throws Exception {
        ZombiesRunMainActivity activity = launch(new InAppBillingStandIn(), "zombiesrun://store");
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // onPreparePanel with a null view runs the activity's menu preparation, so the restore
        // item's visibility reflects the store screen.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem restore = menu.findItem(R.id.menu_restore_purchases);
        assertTrue(restore.isVisible());

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, restore);
        // Right after the item is selected, the billing manager is fetching again and the item is
        // disabled, so a second restore cannot start while the first is running.
        assertEquals(BillingManager.ProductFetchState.FETCHING, ZombiesRunMainActivity.getBillingManager().getProductFetchState());
        assertFalse(restore.isEnabled());
        AppHost.waitFor(restore::isEnabled); // the restore ends when Google Play has answered

        // No dialog is left showing, so finding no purchases is not reported as an error.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        // Five rows means all five passes; storeRows already leaves out the merch row.
        assertEquals(5, storeRows(activity).size()); // every pass still on sale
        assertTrue(purchases(activity).getAll().isEmpty());
    }

    @Test
    public void paidPassIsRecordedAndItsMissionsArePlayable() throws Exception {
        // The owned pass is recorded during the startup fetch, before any buy is pressed.
        ZombiesRunMainActivity activity = launch(new Paid(), "zombiesrun://store");

        assertTrue(purchases(activity).getBoolean("Z1PASS", false));
        assertEquals(Z1PASS_PURCHASE, purchases(activity).getString("Z1PASS-receipt", null));
        // The whole list is turned into a string, so any row that mentions z1pass fails the check.
        assertFalse(storeRows(activity).toString().contains("z1pass")); // nothing left to buy for season 1
        openDrawerRow(activity, "Story Missions");
        // The same mission that is locked with the unpaid service is open here, because the owned
        // Z1PASS covers it.
        assertNotEquals(MissionRowData.MissionState.NOT_PURCHASED, missionState(activity, "M-E02"));
    }

    @Test
    public void paidCheckoutRecordsThePurchase() throws Exception {
        ZombiesRunMainActivity activity = launch(new Paid(), "zombiesrun://store");
        buy(activity, "z2pass");
        // Pressing Buy on z2pass starts Paid's PendingIntent with the activity's buy request code.
        assertEquals(ZombiesRunMainActivity.BUY_INTENT_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // the checkout's answer
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", Z2PASS_PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // The test delivers the checkout's result as if it came back from the started intent, with
        // RESPONSE_CODE 0 and the z2pass purchase data and signature.
        shadowOf(activity).callOnActivityResult(ZombiesRunMainActivity.BUY_INTENT_REQUEST_CODE, Activity.RESULT_OK, result);
        AppHost.idle();

        assertTrue(purchases(activity).getBoolean("Z2PASS", false));
        assertEquals(Z2PASS_PURCHASE, purchases(activity).getString("Z2PASS-receipt", null));
        // Once the pass is recorded, its row leaves the store.
        assertFalse(storeRows(activity).toString().contains("z2pass")); // no longer offered
    }

    @Test
    public void licenceRefusalShowsItsDialogAndTheRetryChecksAgain() throws Exception {
        ZombiesRunMainActivity activity = launch(new InAppBillingStandIn(), null);
        // The refusal dialog is already showing right after launch, with no user action needed.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertEquals("Licensing Check", shadowOf(refused).getTitle().toString());
        assertTrue(shadowOf(refused).getMessage().toString().endsWith("LVP-3-561"));

        // Google Play asks to retry (Policy.RETRY, 0x0123): the dialog offers "Try again"
        refused.dismiss();
        // The private callback is read by reflection so that the test can call dontAllow directly,
        // as the licence checker would.
        LicenseCheckerCallback callback = ReflectionHelpers.getField(activity, "mLicenseCheckerCallback");
        callback.dontAllow(0x0123);
        AppHost.idle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(retry).getMessage().toString().endsWith("LVP-1"));

        // a licence granted before the retry is withdrawn when the check is refused again
        ZombiesRunMainActivity.getBillingManager().setGamePurchased(true);
        // Pressing Try again runs the check again; it is refused again, which clears the purchased
        // flag set just before and shows the LVP-3-561 message once more.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(ZombiesRunMainActivity.getBillingManager().isGamePurchased());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("LVP-3-561"));
    }
}
