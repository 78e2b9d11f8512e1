package jp.co.quadano.nihongonouryokukenteishiken2014.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, as the billing service gives it in INAPP_PURCHASE_DATA_LIST.
 */
public class Purchase {
	private final String json;

	public Purchase(String itemType, String json, String signature) throws JSONException {
		new JSONObject(json); // throws when the purchase data is not a JSON object
		this.json = json;
	}

	/**
	 * The purchase's JSON, escaped to stand between double quotes inside a single-quoted
	 * JavaScript string literal, as restorePurchases places it: the page's JSON.parse of that
	 * literal then gives this JSON back as one string.
	 */
	public String toJson() {
		String quoted = JSONObject.quote(json);
		// Backslashes are doubled before ' is escaped. The other order would also double the
		// backslash just added, so it's becomes it\'s.
		return quoted.substring(1, quoted.length() - 1).replace("\\", "\\\\").replace("'", "\\'");
	}
}
