/*
 * Checks the two billing rules that need no activity: Security.verifyPurchase against a freshly
 * generated RSA key pair, and Purchase.toJson's escaping.
 */
package jp.co.quadano.nihongonouryokukenteishiken2014.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
	@Test
	public void verifyPurchaseAcceptsOnlyTheRightSignatureUnderAReadableKey() throws Exception {
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
		String data = "{\"productId\":\"unit1\",\"purchaseState\":0}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

		assertTrue(Security.verifyPurchase(key, data, signature));
		// The data's only '0' is its purchaseState, so the replace changes just that and the same
		// signature no longer verifies.
		assertFalse(Security.verifyPurchase(key, data.replace('0', '1'), signature));
		// Not a readable Base64 X.509 key, so decoding or key parsing fails and the call gives
		// false.
		assertFalse(Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", data, signature));
		assertFalse(Security.verifyPurchase(key, data, ""));
	}

	/**
	 * Trace: quote gives {\"orderId\":\"it's\"} inside quotes; toJson strips them, doubles each
	 * backslash to \\\" and writes ' as \', and the Java literal doubles every backslash again.
	 */
	@Test
	public void purchaseJsonSurvivesTheQuotedArrayOfRestorePurchases() throws Exception {
		// restorePurchases writes '["<toJson>"]'; the page reads the literal and JSON.parses it.
		assertEquals("{\\\\\"orderId\\\\\":\\\\\"it\\'s\\\\\"}", new Purchase("inapp", "{\"orderId\":\"it's\"}", "").toJson());
	}
}
