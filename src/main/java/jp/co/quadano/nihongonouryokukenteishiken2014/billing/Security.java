package jp.co.quadano.nihongonouryokukenteishiken2014.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature that the billing service gives with each purchase.
 */
public class Security {
	/**
	 * True only when base64Signature is a valid SHA1withRSA signature of signedData under the
	 * X.509 RSA public key given in Base64; false for empty input, a key or signature that
	 * can't be read, or a wrong signature.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String base64Signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64Signature)) {
			return false;
		}
		try {
			// The key must be a Base64 X.509 RSA public key. A malformed one throws
			// GeneralSecurityException, which gives false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			// The signature covers these exact UTF-8 bytes, so signedData must be the purchase
			// data string as received, not re-serialized JSON.
			signature.update(signedData.getBytes(Charset.forName("UTF-8")));
			return signature.verify(Base64.decode(base64Signature, Base64.DEFAULT));
		} catch (IllegalArgumentException e) { // not Base64
			return false;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
