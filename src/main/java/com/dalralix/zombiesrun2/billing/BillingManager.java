/*
 * Handles in-app purchases of content passes through the activity's billing service and a private
 * SharedPreferences store named "purchases". A background task asks Google Play for details of the
 * static list of pass codes and builds an ordered Product list. After a successful fetch it
 * reloads owned purchases, and each one is written to the store and flagged on its in-memory
 * Product; a completed buy flow takes the same recording path. Mission eligibility, multipass
 * prerequisites and receipt lookup all go through getProductPurchaseInformation, so they need both
 * a fetched Product and a stored purchase flag. Changes are reported to a single listener, and
 * progress is exposed as a ProductFetchState plus the last billing response code.
 */
package com.dalralix.zombiesrun2.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionCategoryItem;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionListItem;
import com.dalralix.zombiesrun2.data.missiongrouping.MultipassItem;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.zombielink.IdentityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {

	private static final String TAG = "BillingManager";

	/**
	 * Fetch lifecycle: the constructor sets WAITING_FOR_GOOGLE_PLAY,
	 * loadProductsFromBillingService moves to FETCHING or straight to
	 * FAILED_BILLING_SERVICE_NOT_AVAILABLE, and the task's onPostExecute settles on FETCHED or one
	 * of the failure values.
	 */
	public enum ProductFetchState {
		UNKNOWN,
		WAITING_FOR_GOOGLE_PLAY,
		FETCHING,
		FETCHED,
		FAILED_GOOGLE_PLAY_ERROR,
		FAILED_BILLING_SERVICE_NOT_AVAILABLE,
		DEVELOPER_ERROR,
		FAILED_OTHER
	}

	/**
	 * Compared against the RESPONSE_CODE values in Bundles and Intents returned by the billing
	 * service; getBillingResponseString maps the same numbers to these names.
	 */
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ERROR = 6;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	// state
	private ProductFetchState mProductFetchState = ProductFetchState.UNKNOWN;
	/**
	 * Holds -100 until a fetch starts, -1 while a fetch is running (and after one whose call
	 * threw), then the RESPONSE_CODE from the details Bundle.
	 */
	int mLastBillingResponseCode = -100;
	/**
	 * For each purchased pass code C it holds the boolean key C, plus C-receipt and C-signature
	 * strings; the values persist across runs, while mProducts does not.
	 */
	SharedPreferences mPurchaseStore;

	/**
	 * Stays null until the first fetch that returns RESULT_OK, so the lookups below find nothing
	 * before then.
	 */
	List<Product> mProducts;

	IBillingManagerListener mListener;

	ZombiesRunMainActivity mZombiesRun;

	// flag whether the game itself has been purchased
	private volatile boolean mGamePurchased = false;

	/**
	 * The content pass codes we are interested in retrieving information for.
	 * These should be set before the ProductDetailsFetchTask runs.
	 */
	private static String[] sProductCodes = new String[0];
	/**
	 * Static, like sProductCodes, so every instance shares the values set through the static
	 * setters.
	 */
	private static MultipassItem[] sMultipasses = new MultipassItem[0];

	/**
	 * Only opens the store; products are not requested until loadProductsFromBillingService is
	 * called.
	 */
	public BillingManager(ZombiesRunMainActivity zombiesRun) {
		mZombiesRun = zombiesRun;
		mPurchaseStore = mZombiesRun.getSharedPreferences("purchases", Context.MODE_PRIVATE);
		mProductFetchState = ProductFetchState.WAITING_FOR_GOOGLE_PLAY;
	}

	/**
	 * Returns at once: on success the state is FETCHING, and the result arrives later in
	 * ProductDetailsFetchTask.onPostExecute on the main thread.
	 */
	public void loadProductsFromBillingService() {

		if (mZombiesRun.getBillingService() == null) {
			mProductFetchState = ProductFetchState.FAILED_BILLING_SERVICE_NOT_AVAILABLE;
		} else {
			mProductFetchState = ProductFetchState.FETCHING;
			ProductDetailsFetchTask productDetailsFetchTask = new ProductDetailsFetchTask();
			productDetailsFetchTask.execute();
		}
	}

	public void loadPurchasesFromBillingService() {
		if (mZombiesRun.getBillingService() != null) {
			Bundle ownedItems;
			try {
				// Asks the service for all owned "inapp" items in one call; continuation tokens
				// are not followed.
				ownedItems = mZombiesRun.getBillingService().getPurchases(3, mZombiesRun.getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");

				if (response == RESULT_OK) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

					// The three lists are parallel, so index i gives the SKU, the purchase JSON
					// and the signature of one purchase.
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						String signature = signatureList.get(i);
						String sku = ownedSkus.get(i);

						recordPurchase(getPassCodeFromSku(sku), purchaseData, signature);
					}
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Runs even when the service is null or the call threw, so the listener still gets a
		// callback.
		notifyObservers();
	}


	/**
	 * Returns true only when the purchase screen was launched; the outcome of the purchase itself
	 * comes later through handleBuyIntentResult.
	 */
	public boolean buyProduct(Product product) {
		boolean result = true;
		Bundle buyIntentBundle;
		String sku = makeSkuForPass(product.getCode());

		try {
			// The string from IdentityManager.id goes with the request as the extra argument of
			// getBuyIntent.
			buyIntentBundle = mZombiesRun.getBillingService().getBuyIntent(3, mZombiesRun.getPackageName(), sku, "inapp", IdentityManager.id(mZombiesRun));
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
		// Already owned: purchases are reloaded so the receipt gets stored, but the method still
		// returns false, because only RESULT_OK launches the flow.
		if (responseCode == RESULT_ITEM_ALREADY_OWNED) {
			Log.e(TAG, "Player already owns " + sku + " - need to fetch receipt");
			loadPurchasesFromBillingService();
		}

		if (responseCode == RESULT_OK) {
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			try {
				// Request code 1001 identifies this flow in the activity result;
				// handleBuyIntentResult interprets the Intent that comes back.
				mZombiesRun.startIntentSenderForResult(pendingIntent.getIntentSender(),
						1001,
						new Intent(),
						Integer.valueOf(0),
						Integer.valueOf(0),
						Integer.valueOf(0));
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Records the purchase only when both the activity result and the RESPONSE_CODE extra are OK;
	 * every other combination is just logged. Observers are notified in all cases.
	 */
	public void handleBuyIntentResult(int activityResultCode, Intent data) {

		if (activityResultCode == Activity.RESULT_OK) {
			// A missing RESPONSE_CODE extra defaults to 0, which equals RESULT_OK, so it is
			// treated as success.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (responseCode == RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					recordPurchase(getPassCodeFromSku(sku), purchaseData, dataSignature);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (responseCode == RESULT_USER_CANCELED) {
				Log.w(TAG, "Purchase cancelled by user.");
			} else {
				Log.e(TAG, "Unhandled response code from Google Play: " + responseCode);
			}
		} else if (activityResultCode == Activity.RESULT_CANCELED) {
			Log.w(TAG, "Activity was cancelled (not necessarily by user).");
		} else {
			Log.e(TAG, "Unknown activityResultCode.");
		}

		//state changed
		notifyObservers();
	}

	/**
	 * Holds a single listener; setListener replaces any earlier one, and with no listener the
	 * update is dropped.
	 */
	private void notifyObservers() {
		if (mListener != null)
			mListener.productInfoUpdated();
	}

	/**
	 * Records purchase information into the store
	 */
	private void recordPurchase(String code, String receipt, String signature) {

		// record the receipt and signature against the pass code
		SharedPreferences.Editor editor = mPurchaseStore.edit();
		// For code RACE001 the keys written are RACE001, RACE001-receipt and RACE001-signature;
		// getProductPurchaseInformation reads the same keys back.
		editor.putBoolean(code, true);
		editor.putString(code + "-receipt", receipt);
		editor.putString(code + "-signature", signature);
		// commit() writes synchronously, so the flag is on disk before the in-memory products are
		// updated.
		editor.commit();

		// update the in-memory state
		for (Product product : getProducts()) {
			// Only Products whose code matches exactly get flagged, so a pass with no fetched
			// Product is recorded only in the store.
			if (product.getCode().equals(code)) {
				product.purchased = true;
			}
		}
	}

	/**
	 * Reads the persisted flag, not Product.purchased, so the answer survives restarts and does
	 * not depend on buy callbacks.
	 */
	public boolean isProductPurchased(Product product) {
		return mPurchaseStore.getBoolean(product.getCode(), false);
	}

	/**
	 * Gets a product by code or null
	 */
	public Product getProduct(String code) {
		// Returns null for every code while mProducts is still null, that is, before a successful
		// fetch.
		List<Product> products = getProducts();
		if (products != null) {
			for (Product product : products) {
				if (product.getCode().equals(code)) {
					return product;
				}
			}
		}
		return null;
	}

	/**
	 * Information about a purchased product
	 */
	public class ProductPurchaseInformation {
		public String receipt;
		public String signature;
		public String code;

		/**
		 * Builds one entry of the "passes" array described above prepareContentPassSubmission; on
		 * a JSON error it returns an empty string.
		 */
		public String makeReceiptJsonString() {
			String s = "";
			try {

				JSONObject j = new JSONObject();
				j.put("origin", "googleplay");
				j.put("sku", code);
				j.put("receipt", receipt);
				j.put("signature", signature);

				s = j.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return s;
		}
	}

	/**
	 * Returns null unless the code matches a fetched Product and the store marks it purchased; a
	 * missing receipt or signature comes back as an empty string.
	 */
	public ProductPurchaseInformation getProductPurchaseInformation(String contentPassCode) {
		ProductPurchaseInformation ppi = null;
		Product product = getProduct(contentPassCode);
		if (product != null) {
			if (isProductPurchased(product)) {
				ppi = new ProductPurchaseInformation();
				ppi.code = contentPassCode;
				ppi.receipt = mPurchaseStore.getString(contentPassCode + "-receipt", "");
				ppi.signature = mPurchaseStore.getString(contentPassCode + "-signature", "");
			}
		}
		return ppi;
	}

	public int getLastBillingResponseCode() {
		return mLastBillingResponseCode;
	}

	public List<Product> getProducts() {
		return mProducts;
	}

	public ProductFetchState getProductFetchState() {
		return mProductFetchState;
	}

	public void setListener(IBillingManagerListener listener) {
		mListener = listener;
	}

	public boolean isGamePurchased() {
		return mGamePurchased;
	}

	public void setGamePurchased(boolean gamePurchased) {
		this.mGamePurchased = gamePurchased;
	}

	@SuppressLint("DefaultLocale")
	private String makeSkuForPass(String passCode) {
		// Inverse of getPassCodeFromSku: pass code RACE001 becomes
		// com.dalralix.zombiesrun.pass.race001.
		return String.format("%s.%s", "com.dalralix.zombiesrun.pass", passCode.toLowerCase());
	}

	@SuppressLint("DefaultLocale")
	private String getPassCodeFromSku(String sku) {
		// Strips the prefix and upper-cases the rest, so com.dalralix.zombiesrun.pass.race001
		// gives RACE001; a SKU without the prefix is returned unchanged, case included.
		final String prefix = "com.dalralix.zombiesrun.pass.";
		String passCode;
		if (sku.startsWith(prefix)) {
			passCode = sku.substring(prefix.length()).toUpperCase();
		} else {
			passCode = sku;
		}
		return passCode;
	}

	/**
	 * To be eligible to play a mission you must own at least one of the
	 * acceptable passes. If there are no acceptable passes specified (for
	 * example, in the case of a free mission) then it can be played
	 */
	public boolean canPlayMissionList(MissionListItem missionList) {

		// can play if there are no accepted passes
		boolean mayPlay = true;
		ArrayList<String> acceptedPasses = missionList.getAcceptedPasses();
		// A list with no accepted passes is playable; otherwise one owned pass from the list is
		// enough, and the search stops at the first.
		if (!acceptedPasses.isEmpty()) {

			// check for at least one acceptable pass we own
			mayPlay = false;
			for (String acceptablePass : acceptedPasses) {
				ProductPurchaseInformation ppi = getProductPurchaseInformation(acceptablePass);
				if (ppi != null) {
					mayPlay = true;
					break;
				} else {
					if (DebugConstants.DBG_MENU) {
						Log.e(TAG, "No PPI for " + acceptablePass);
					}
				}
			}
		}

		return mayPlay;
	}

	/**
	 * All three checks always run before they are combined, so hasNoneOf logs for every evaluated
	 * multipass.
	 */
	public boolean canPurchaseMultipass(MultipassItem multipassItem) {

		// check allOf, anyOf and noneOf conditions
		String[] allOfPasses = multipassItem.getAllOf();
		boolean success1 = hasAllOf(allOfPasses);

		String[] anyOfPasses = multipassItem.getAnyOf();
		boolean success2 = hasAnyOf(anyOfPasses);

		String[] noneOfPasses = multipassItem.getNoneOf();
		boolean success3 = hasNoneOf(noneOfPasses);

		return success1 && success2 && success3;
	}

	/**
	 * Returns true if you own all of the passes (or if allOf is null or empty (trivially true)
	 */
	private boolean hasAllOf(String[] allOf) {

		// trivially true if undefined
		if (allOf == null || allOf.length == 0)
			return true;

		// default false (of course)
		boolean success = false;

		// fetch purchases
		// if failure to get any, return false
		for (String code : allOf) {
			// Stops at the first pass that is not owned; a non-empty array returns true only when
			// every entry is owned.
			ProductPurchaseInformation ppi1 = getProductPurchaseInformation(code);
			if (ppi1 != null) {
				success = true;
			} else {
				success = false;
				break;
			}
		}

		return success;
	}

	/**
	 * Returns true if anyOf is null or multipass is empty (trivially true)
	 * or anyOf is defined and you own any of the passes listed
	 */
	private boolean hasAnyOf(String[] anyOf) {

		// trivially true if undefined
		if (anyOf == null || anyOf.length == 0)
			return true;

		// default false
		boolean success = false;

		// fetch purchases
		// if success to get any, return true
		for (String code : anyOf) {
			// Stops at the first owned pass; returns false only when no entry is owned.
			ProductPurchaseInformation ppi1 = getProductPurchaseInformation(code);
			if (ppi1 != null) {
				success = true;
				break;
			}
		}

		return success;
	}


	/**
	 * Returns true if noneOf is not defined or empty (trivially true)
	 * or all of the passes listed on the multipass are not owned
	 */
	private boolean hasNoneOf(String[] noneOf) {

		// trivially true if undefined
		if (noneOf == null || noneOf.length == 0)
			return true;

		// default false
		boolean success = false;

		// fetch purchases
		// if success to get any, return false
		for (String code : noneOf) {
			// Stops at the first owned pass and returns false; a non-empty array returns true only
			// when no entry is owned. For {Z2PASS, ALLACCESS} with neither owned, the result is
			// true.
			ProductPurchaseInformation ppi1 = getProductPurchaseInformation(code);
			if (ppi1 != null) {
				Log.e(TAG, "GOT " + code + ", prereq hasNoneOf failed");
				success = false;
				break;
			} else {
				Log.e(TAG, "NOT GOT " + code + ", prereq hasNoneOf success so far");
				success = true;
			}
		}

		return success;
	}


	/**
	 * Codes with no fetched Product, for example before the first fetch, are left out, so the list
	 * can be shorter than getPurchasableProductCodes.
	 */
	public List<Product> getPurchasableProducts() {

		ArrayList<Product> purchasableProducts = new ArrayList<>();

		ArrayList<String> purchasableProductCodes = getPurchasableProductCodes();


		for (String passCode : purchasableProductCodes) {

			Product product = getProduct(passCode);
			if (product != null) {
				purchasableProducts.add(product);
			}
		}

		return purchasableProducts;
	}

	public ArrayList<String> getPurchasableProductCodes() {

		// assume nothing available for now
		ArrayList<String> purchasableProductCodes = new ArrayList<>();

		// check mission list gateways for passes they may provide
		MissionCategoryItem[] categories = MissionProvider.INSTANCE.getAllCategories();
		// Only visible mission lists are considered, and a list contributes its primary pass only
		// when none of its accepted passes is owned.
		for (MissionCategoryItem category : categories) {
			for (MissionListItem missionList : category.getVisibleMissionListItems()) {

				boolean canPlay = canPlayMissionList(missionList);

				String primaryPass = missionList.getPrimaryPass();
				// contains() keeps each code once and keeps first-seen order, so mission passes
				// come before multipasses.
				if (!canPlay && !purchasableProductCodes.contains(primaryPass)) {
					purchasableProductCodes.add(primaryPass);
				}
			}
		}

		// check multipasses for passes they may provide (and can provide for)
		for (MultipassItem multipassItem : sMultipasses) {

			// add if it can be purchased (all conditions satisfied)
			// and we don't already have it in our list somehow
			if (canPurchaseMultipass(multipassItem)) {
				// A multipass code is added when its allOf, anyOf and noneOf conditions all hold.
				if (!purchasableProductCodes.contains(multipassItem.getCode())) {
					purchasableProductCodes.add(multipassItem.getCode());
				}
			}
		}

		return purchasableProductCodes;
	}

	/**
	 * doInBackground makes the remote call off the main thread; onPreExecute and onPostExecute run
	 * on the main thread and update the shared fields.
	 */
	private class ProductDetailsFetchTask extends AsyncTask<Void, Void, Bundle> {

		private static final String TAG = "ProductDetailsFetchTask";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a fetch in progress; the value stays -1 if the remote call throws, because
			// onPostExecute then skips reading RESPONSE_CODE.
			mLastBillingResponseCode = -1;
		}

		@Override
		protected Bundle doInBackground(Void... params) {

			ArrayList<String> skuList = new ArrayList<>();

			/*
			 * Warn if no product codes have been set, and make sure the
			 * mission categories are loaded
			 */
			if (sProductCodes.length == 0) {
				// With no codes set, the request still goes out with an empty list.
				Log.e(TAG, "We are sending empty list of product codes to Google Play!!!");
				// Mission categories are loaded only when they are missing and no product codes
				// have been set.
				if (MissionProvider.INSTANCE.getAllCategories() == null) {
					Log.e(TAG, "load categories...");
					MissionProvider.INSTANCE.loadMissionCategories(mZombiesRun);
				}
			}

			// build the skus to query, skipping ignored passes
			for (String code : sProductCodes) {
				String sku = makeSkuForPass(code);
				// The ignore list is checked against the pass code, not the SKU built from it.
				if (!Constants.PASS_IGNORE_LIST.contains(code)){
					skuList.add(sku);
				}
			}

			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			Bundle skuDetails;
			try {
				// A RemoteException returns null, which onPostExecute maps to
				// FAILED_GOOGLE_PLAY_ERROR.
				skuDetails = mZombiesRun.getBillingService().getSkuDetails(3, mZombiesRun.getPackageName(), "inapp", querySkus);
			} catch (RemoteException e) {
				e.printStackTrace();
				skuDetails = null;
			}

			return skuDetails;
		}

		@Override
		protected void onPostExecute(Bundle result) {

			// Cleared first so that every branch below can set exactly one final state.
			mProductFetchState = ProductFetchState.UNKNOWN;

			if (result == null) {
				mProductFetchState = ProductFetchState.FAILED_GOOGLE_PLAY_ERROR;
			} else {

				mLastBillingResponseCode = result.getInt("RESPONSE_CODE");

				if (mLastBillingResponseCode == RESULT_OK) {
					// Each entry is a JSON object; an entry that lacks any of the four fields
					// fails to parse and is skipped, while the rest still load.
					ArrayList<String> responseList = result.getStringArrayList("DETAILS_LIST");
					ArrayList<Product> products = new ArrayList<>();
					for (String thisResponse : responseList) {

						try {
							JSONObject object = new JSONObject(thisResponse);
							String sku = object.getString("productId");
							String price = object.getString("price");
							String title = object.getString("title");
							String description = object.getString("description");

							String passCode = getPassCodeFromSku(sku);

							Product product = new Product();
							product.setCode(getPassCodeFromSku(sku));

							product.name = title;


							// The override map is keyed by pass code and replaces the store's
							// description text.
							if (Constants.PASS_DESCRIPTION_OVERRIDE.containsKey(passCode)) {
								product.description = Constants.PASS_DESCRIPTION_OVERRIDE.get(passCode);
							} else {
								product.description = description;
							}

							product.price = price;

							// is product purchased?
							product.purchased = isProductPurchased(product);

							products.add(product);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					/*
					 * Re-order so that those requested (and in the same order as they were) come first
					 * followed by the remainder unrequested
					 */
					ArrayList<Product> orderedProducts = new ArrayList<>();
					// Puts the requested codes first, in request order, and keeps unrequested
					// products after them: with codes [A, B] and a reply [B, C, A], the result is
					// [A, B, C].
					for (String pc : sProductCodes) {
						for (int c = 0; c < products.size(); c++) {
							Product p = products.get(c);
							if (p.getCode().equals(pc)) {
								orderedProducts.add(p);
								// Removing the match and breaking means each product is taken
								// once; a repeated code in sProductCodes finds nothing the second
								// time.
								products.remove(c);
								break;
							}
						}
					}

					// attach all remaining products
					orderedProducts.addAll(products);

					// set up the store
					mProducts = orderedProducts;
					// FETCHED is set only after mProducts has been replaced.
					mProductFetchState = ProductFetchState.FETCHED;

				} else {

					Log.d(TAG, "Non-zero response: " + mLastBillingResponseCode);

					// RESULT_BILLING_UNAVAILABLE and RESULT_DEVELOPER_ERROR get their own states;
					// every other non-zero code becomes FAILED_OTHER.
					if (mLastBillingResponseCode == RESULT_BILLING_UNAVAILABLE) {
						mProductFetchState = ProductFetchState.FAILED_BILLING_SERVICE_NOT_AVAILABLE;
					} else if (mLastBillingResponseCode == RESULT_DEVELOPER_ERROR) {
						mProductFetchState = ProductFetchState.DEVELOPER_ERROR;
					} else {
						mProductFetchState = ProductFetchState.FAILED_OTHER;
					}
				}

				if (mProductFetchState == ProductFetchState.FETCHED) {
					// Runs after mProducts is set so that recordPurchase can flag the new Product
					// objects. It also notifies observers, so a successful fetch produces two
					// callbacks.
					loadPurchasesFromBillingService();
				}

				// Reached only for a non-null result; when the remote call threw, the state
				// changes but no callback is made.
				notifyObservers();
			}
		}
	}

	public static void setProductsCodes(ArrayList<String> productCodesOfInterest) {
		// Copies the list into a new array, so later changes to the list do not affect the codes;
		// the task reads the array when it runs.
		sProductCodes = productCodesOfInterest.toArray(new String[productCodesOfInterest.size()]);
	}

	/**
	 * Stores the array reference as given; it is read each time getPurchasableProductCodes runs.
	 */
	public static void setMulitpasses(MultipassItem[] mulitpasses) {
		sMultipasses = mulitpasses;
	}


	/*
	 * we need to submit the passes as a json string as follows:
	 * { "passes": [ {"origin": "googleplay", "sku": "com.dalralix.zombiesrun.pass.raceup", "receipt": "{...}", "signature":"BASE64"}
	 * 				,{"origin": "googleplay", "sku": "com.dalralix.zombiesrun.pass.missionup", "receipt": "{...}", "signature":"BASE64"}
	 * 				,...
	 * 			   ]
	 * }
	 */

	public static String prepareContentPassSubmission(String sub) {
		// The caller supplies the entries already joined by commas; "a,b" becomes {"passes":
		// [a,b]}.
		String cpsString = "";
		cpsString += "{\"passes\": [" + sub + "]}";
		return cpsString;
	}

	public static String getBillingResponseString(int responseCode) {

		Log.d(TAG, "getBillingResponseString() " + responseCode);

		String responseString;
		// Mirrors the RESULT_ constants above; 2 and any other unlisted value map to "*UNKNOWN*".
		switch (responseCode) {
			case 0:
				responseString = "RESULT_OK";
				break;
			case 1:
				responseString = "RESULT_USER_CANCELED";
				break;
			case 3:
				responseString = "RESULT_BILLING_UNAVAILABLE";
				break;
			case 4:
				responseString = "RESULT_ITEM_UNAVAILABLE";
				break;
			case 5:
				responseString = "RESULT_DEVELOPER_ERROR";
				break;
			case 6:
				responseString = "RESULT_ERROR";
				break;
			case 7:
				responseString = "RESULT_ITEM_ALREADY_OWNED";
				break;
			case 8:
				responseString = "RESULT_ITEM_NOT_OWNED";
				break;
			default:
				responseString = "*UNKNOWN*";
				break;
		}
		return responseString;
	}

	/**
	 * Runs the prerequisite checks and then the purchasable-code checks, failing through junit
	 * Assert when an expectation does not hold.
	 */
	@Deprecated
	public void runDebugTests() {
		Log.d(TAG, "runDebugTests()");
		debugPrereqEvaluation();
		debugGetPurchasables();
	}

	//region Prereqs

	@Deprecated
	private void debugPrereqEvaluation() {
		Log.d(TAG, "debugPrereqEvaluation()");

		// Sets the debug owned set to RACE001 and Z2SIDE; the three checks that follow are written
		// against this set.
		String[] fakeowned = {"Z2SIDE", "RACE001"};
		DebugConstants.DBG_OWNED_PASSES = new HashSet<>(Arrays.asList(fakeowned));

		debugHasAllOf();
		debugHasAnyOf();
		debugHasNoneOf();
	}

	@Deprecated
	private void debugHasAllOf() {
		Log.d(TAG, "debugHasAllOf()");

		boolean success;
		String[] debugAllOf;

		// RACE001 and Z2SIDE are both in the set, so true is expected; adding Z2PASS should make
		// it false.
		debugAllOf = new String[]{"RACE001", "Z2SIDE"};
		success = hasAllOf(debugAllOf);
		Assert.assertTrue(success);

		debugAllOf = new String[]{"RACE001", "Z2SIDE", "Z2PASS"};
		success = hasAllOf(debugAllOf);
		Assert.assertFalse(success);
	}

	@Deprecated
	private void debugHasAnyOf() {
		Log.d(TAG, "debugHasAnyOf()");

		boolean success;
		String[] debugAnyOf;

		// Owning one listed pass is enough, so true is expected; a list holding only Z2PASS should
		// give false.
		debugAnyOf = new String[]{"RACE001", "Z2PASS"};
		success = hasAnyOf(debugAnyOf);
		Assert.assertTrue(success);

		debugAnyOf = new String[]{"RACE001", "Z2SIDE", "Z2PASS"};
		success = hasAnyOf(debugAnyOf);
		Assert.assertTrue(success);

		debugAnyOf = new String[]{"Z2PASS"};
		success = hasAnyOf(debugAnyOf);
		Assert.assertFalse(success);
	}

	@Deprecated
	private void debugHasNoneOf() {
		Log.d(TAG, "debugHasNoneOf()");

		boolean success;
		String[] debugNoneOf;

		// Neither Z2PASS nor ALLACCESS is in the set, so true is expected; either later list
		// contains an owned pass, so false is expected.
		debugNoneOf = new String[]{"Z2PASS", "ALLACCESS"};
		success = hasNoneOf(debugNoneOf);
		Assert.assertTrue(success);

		debugNoneOf = new String[]{"Z2SIDE", "ALLACCESS"};
		success = hasNoneOf(debugNoneOf);
		Assert.assertFalse(success);

		debugNoneOf = new String[]{"RACE001", "Z2SIDE"};
		success = hasNoneOf(debugNoneOf);
		Assert.assertFalse(success);
	}

	//endregion

	public String getReceipt(Mission mission) {
		// Returns the receipt JSON for whichever owned acceptable pass the set's iteration reaches
		// first, or an empty string when the mission needs no pass or none is owned.
		String receipt = "";
		Set<String> acceptablePasses = mission.getAcceptablePasses();

		if (acceptablePasses.isEmpty()) {
			return receipt;
		} else {
			// find pass with matching product code
			for (String acceptablePass : acceptablePasses) {
				ProductPurchaseInformation ppi = getProductPurchaseInformation(acceptablePass);
				if (ppi != null) {
					receipt = ppi.makeReceiptJsonString();
					break;
				}
			}
		}
		return receipt;
	}

	@Deprecated
	private void debugGetPurchasables() {
		Log.d(TAG, "debugGetPurchasables()");

		Log.w(TAG, "** Test the normal passes **");

		String[] fakeowned;
		ArrayList<String> purchasables;

		Log.w(TAG, "** test can purchase Z2PASS **");
		// Each case replaces the debug owned set and recomputes the purchasable codes, expecting
		// Z2PASS only when RACE001 is owned and Z2SIDE is not.
		fakeowned = new String[]{"RACE001"};
		DebugConstants.DBG_OWNED_PASSES = new HashSet<>(Arrays.asList(fakeowned));
		purchasables = getPurchasableProductCodes();
		Assert.assertTrue(purchasables.contains("Z2PASS"));

		Log.w(TAG, "** test cannot purchase Z2PASS **");
		fakeowned = new String[]{"Z2SIDE"};
		DebugConstants.DBG_OWNED_PASSES = new HashSet<>(Arrays.asList(fakeowned));
		purchasables = getPurchasableProductCodes();
		Assert.assertFalse(purchasables.contains("Z2PASS"));

		Log.w(TAG, "** Test the multipasses **");


		// The multipass cases expect Z3PLUS with Z2PASS and RACE001 owned, but not once Z3PASS is
		// added or when nothing is owned.
		fakeowned = new String[]{"Z2PASS", "RACE001"};
		DebugConstants.DBG_OWNED_PASSES = new HashSet<>(Arrays.asList(fakeowned));
		purchasables = getPurchasableProductCodes();
		Assert.assertTrue(purchasables.contains("Z3PLUS"));

		fakeowned = new String[]{"Z2PASS", "RACE001", "Z3PASS"};
		DebugConstants.DBG_OWNED_PASSES = new HashSet<>(Arrays.asList(fakeowned));
		purchasables = getPurchasableProductCodes();
		Assert.assertFalse(purchasables.contains("Z3PLUS"));

		DebugConstants.DBG_OWNED_PASSES = new HashSet<>();
		purchasables = getPurchasableProductCodes();
		Assert.assertFalse(purchasables.contains("Z3PLUS"));
	}

}
