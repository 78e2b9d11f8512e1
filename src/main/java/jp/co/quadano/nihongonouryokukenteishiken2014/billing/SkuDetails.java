/*
 * Parses a product's JSON once in the constructor, so malformed input throws there; each getter
 * then reads one key with optString, which gives an empty string when the key is absent.
 */
package jp.co.quadano.nihongonouryokukenteishiken2014.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details, as the billing service's getSkuDetails gives them in DETAILS_LIST.
 */
public class SkuDetails {
	private final JSONObject details;

	public SkuDetails(String itemType, String json) throws JSONException {
		details = new JSONObject(json);
	}

	public String getProductId() {
		return details.optString("productId");
	}

	public String getTitle() {
		return details.optString("title");
	}

	public String getPrice() {
		return details.optString("price");
	}

	public String getDescription() {
		return details.optString("description");
	}
}
