/*
 * Stand-in for Google Play's billing service. It holds the products that the host adds with
 * addProduct and answers from them. It takes no payment, so it answers unpaid: getBuyIntent
 * never completes a purchase, and only a test's own call to addOwnedPurchase marks a product
 * owned.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private final Map<String, String> productDetails = new LinkedHashMap<String, String>();
	private final ArrayList<String> ownedItems = new ArrayList<String>();
	private final ArrayList<String> ownedData = new ArrayList<String>();
	private final ArrayList<String> ownedSignatures = new ArrayList<String>();

	public void addProduct(String productId, String title, String price, String description) throws JSONException {
		JSONObject details = new JSONObject();
		details.put("productId", productId);
		details.put("type", "inapp");
		details.put("price", price);
		details.put("title", title);
		details.put("description", description);
		productDetails.put(productId, details.toString());
	}

	public void addOwnedPurchase(String productId, String purchaseData, String signature) {
		ownedItems.add(productId);
		ownedData.add(purchaseData);
		ownedSignatures.add(signature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> detailsList = new ArrayList<String>();
		for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (productDetails.containsKey(productId)) {
				detailsList.add(productDetails.get(productId));
			}
		}
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putStringArrayList("DETAILS_LIST", detailsList);
		return response;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// Google Play answers a sellable product with code 0 and a BUY_INTENT PendingIntent; this
		// stub never adds BUY_INTENT and answers 1, user canceled.
		Bundle response = new Bundle();
		if (ownedItems.contains(sku)) {
			response.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
		} else if (!productDetails.containsKey(sku)) {
			response.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
		} else {
			// No payment is taken here, so the purchase does not go through.
			response.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		}
		return response;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		// Google Play answers only for the asked type and may page results; this stub ignores type
		// and continuationToken and returns all owned items at once.
		response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedItems));
		response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
		response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures));
		return response;
	}
}
