/*
 * Shows the in-app store: a list of purchasable products taken from the shared BillingManager, or
 * a status message while the product fetch is pending or has failed. The fragment registers itself
 * as the manager's listener when its view is built and unregisters when the view goes away, so
 * productInfoUpdated() is the single place where the screen is redrawn. Choosing "restore
 * purchases" from the menu starts a reload of the product list and shows a blocking progress
 * dialog. The next productInfoUpdated() call dismisses that dialog and re-enables the menu item.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.billing.BillingManager;
import com.dalralix.zombiesrun2.billing.IBillingManagerListener;
import com.dalralix.zombiesrun2.billing.MerchProduct;
import com.dalralix.zombiesrun2.billing.Product;
import com.dalralix.zombiesrun2.billing.ProductRowAdapter;

import java.util.Iterator;
import java.util.List;

/**
 * Store screen that redraws itself whenever the billing manager reports a change in its product
 * information.
 */
public class StoreFragment extends ZombiesRunMenuFragment implements IBillingManagerListener {

    private static final String TAG = "StoreFragment";
    private static final boolean DLOG = false;

    /**
     * The message view is set as the list's empty view, so its text is only visible while the
     * adapter holds no rows.
     */
    private ListView mListView;
    private TextView mMessageView;
    private ProductRowAdapter mAdapter;

    /**
     * Set in onPrepareOptionsMenu and stays null until the menu has been prepared, which is why
     * each use checks it first.
     */
    private MenuItem mRestoreMenuItem;
    /**
     * Non-null only between startPurchaseRestore() and the next productInfoUpdated() or
     * onDestroy().
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_store, null);

        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.menu_store);

        mListView  = (ListView) v.findViewById(android.R.id.list);
        mMessageView     = (TextView) v.findViewById(android.R.id.empty);
        // ListView shows the empty view instead of the list whenever the adapter count is zero, so
        // the status texts below never hide real product rows.
        mListView.setEmptyView(mMessageView);

        mAdapter = new ProductRowAdapter(getZombiesRun());
        mListView.setAdapter(mAdapter);

        BillingManager billingManager = ZombiesRunMainActivity.getBillingManager();

        // Registers before the first draw so that any later change in fetch state reaches this
        // fragment.
        billingManager.setListener(this);
        // Draws the current state straight away, because the manager may already be in FETCHED or
        // a failed state and might not call back again.
        productInfoUpdated();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the views are released so a late billing callback cannot write to a
        // destroyed list or message view.
        ZombiesRunMainActivity.getBillingManager().setListener(null);
        super.onDestroyView();
    }

    @Override
    public void productInfoUpdated() {
        // Ends a restore started by startPurchaseRestore(), because any product update counts as
        // the reply to that reload.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if(mRestoreMenuItem != null) {
            mRestoreMenuItem.setEnabled(true);
        }

        BillingManager billingManager = ZombiesRunMainActivity.getBillingManager();
        BillingManager.ProductFetchState productFetchState = billingManager.getProductFetchState();

        List<Product> products = billingManager.getPurchasableProducts();

        // Every state except FETCHED only changes the message text and leaves any rows already in
        // the adapter as they are.
        switch(productFetchState) {
            case UNKNOWN:
                mMessageView.setText("The store has not initialised properly. Please contact support@fitness-app.example to let us know about this issue with the following code: BILL-ERR " + billingManager.getLastBillingResponseCode());
                break;
            case DEVELOPER_ERROR:
                mMessageView.setText("The store cannot display due to a programming error. Please contact support@fitness-app.example to let us know about this issue.");
                break;
            case FAILED_OTHER:
                mMessageView.setText("The store cannot display due to an error received from Google Play. Please contact support@fitness-app.example to let us know about this issue with the following code: BILL-ERR " + billingManager.getLastBillingResponseCode());
                break;
            case WAITING_FOR_GOOGLE_PLAY:
                mMessageView.setText("Please wait, connecting to Google Play...");
                break;
            case FETCHING:
                mMessageView.setText("Please wait, communicating with Google Play...");
                break;
            case FAILED_BILLING_SERVICE_NOT_AVAILABLE:
                mMessageView.setText("The store cannot display because the application cannot access the Google Play store. Please make sure you are connected to the internet and can access Google Play Store.");
                break;
            case FAILED_GOOGLE_PLAY_ERROR:
                mMessageView.setText("The store cannot display because there was an error communicating with Google Play. Please make sure you are connected to the internet and try again.");
                break;
            case FETCHED:
                // Fills the list only once the fetch has succeeded; the products list read above
                // is ignored in the other states.
                populateProductList(mListView, products);
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds the adapter from scratch, so repeated updates do not duplicate rows. A merch row is
     * always appended last, so after a successful fetch the list has at least one row even when
     * there are no products, and the empty message is hidden.
     */
    private void populateProductList(ListView listView, List<Product> products) {

        mAdapter.clear();

        Iterator<Product> it = products.iterator();

        while(it.hasNext()) {
            mAdapter.add(it.next());
        }

        MerchProduct merchProduct = new MerchProduct(getActivity().getApplicationContext());
        mAdapter.add(merchProduct);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // A dialog still showing when the fragment is destroyed would leak its window, so it is
        // dismissed here as well as in productInfoUpdated().
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }



    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // The restore item sits in the activity's shared menu, so it is hidden when this
        // fragment's menu goes away and shown again in onPrepareOptionsMenu.
        if(mRestoreMenuItem != null) {
            mRestoreMenuItem.setVisible(false);
            mRestoreMenuItem.setEnabled(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // findItem returns null if the current menu has no restore entry; in that case the item
        // stays untouched.
        mRestoreMenuItem = menu.findItem(R.id.menu_restore_purchases);

        if(mRestoreMenuItem != null) {
            mRestoreMenuItem.setVisible(true);
            mRestoreMenuItem.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bRet = true;

        switch (item.getItemId()) {
            case R.id.menu_restore_purchases:
                // Without a network connection the restore is not started, and the user gets a
                // toast instead.
                if(getZombiesRun().isNetworkAvailable() == true) {
                    Log.w(TAG, "Got network connection");
                    startPurchaseRestore();
                } else {
                    getZombiesRun().showLongToast(getString(R.string.message_no_network) + " " + getString(R.string.message_restore_fail));
                }
                break;
            default:
                // Other menu ids are passed to the base fragment, which decides whether they are
                // consumed.
                bRet = super.onOptionsItemSelected(item);
            break;
        }
        return bRet;
    }


    /**
     * Only reached from the restore menu item, so mRestoreMenuItem is set by then. The item stays
     * disabled and the dialog stays up until the manager reports back through
     * productInfoUpdated().
     */
    private void startPurchaseRestore() {

        // Disabled until productInfoUpdated() reports back
        mRestoreMenuItem.setEnabled(false);

        BillingManager billingManager = ZombiesRunMainActivity.getBillingManager();

        // Kick off a reload of the product list from the billing service.
        billingManager.loadProductsFromBillingService();

        mProgressDialog = new ProgressDialog(getZombiesRun());
        mProgressDialog.setTitle(getText(R.string.restore_title));
        mProgressDialog.setMessage(getText(R.string.label_please_wait_dots));
        // Not cancelable, so the user cannot dismiss it with back; only productInfoUpdated() or
        // onDestroy() closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    }
}
