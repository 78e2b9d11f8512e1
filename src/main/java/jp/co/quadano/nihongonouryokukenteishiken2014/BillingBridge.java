/*
 * Each method runs on a WebView thread, not the UI thread, so it only captures its arguments and
 * posts the MainActivity call to the activity's handler. querySkuDetails alone does work first,
 * turning a JSON array string into a list of product IDs. The activity field must be set before
 * the page calls in, or the calls throw on null.
 */
package jp.co.quadano.nihongonouryokukenteishiken2014;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The page's window._billing: each call is handed to MainActivity's method of the same name
 * on the UI thread, which answers through window.onMessageReceive.
 */
public class BillingBridge {
	MainActivity activity;

	@JavascriptInterface
	public void checkBillingSupported(final String callbackId) {
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				activity.checkBillingSupported(callbackId);
			}
		});
	}

	@JavascriptInterface
	public void querySkuDetails(String productIdsJson, final String callbackId) { //productIdsJson: JSON配列の商品ID
		// Built in full before posting, then only read by the Runnable.
		final ArrayList<String> skuList = new ArrayList<String>();
		try {
			JSONArray productIds = new JSONArray(productIdsJson);
			for (int i = 0; i < productIds.length(); i++) {
				skuList.add(productIds.getString(i));
			}
		} catch (JSONException e) {
			// Text that isn't a JSON array ends the call here with nothing posted, so the page
			// gets no answer for this callbackId.
			e.printStackTrace();
			return;
		}
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				activity.querySkuDetails(skuList, callbackId);
			}
		});
	}

	@JavascriptInterface
	public void purchaseItem(final String sku, final int requestCode, final String callbackId) {
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				activity.purchaseItem(sku, requestCode, callbackId);
			}
		});
	}

	@JavascriptInterface
	public void restorePurchases(final String callbackId) {
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				activity.restorePurchases(callbackId);
			}
		});
	}

	@JavascriptInterface
	public void openStorePage() {
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				activity.openStorePage();
			}
		});
	}
}
