package com.ibm.usmi.client.cas.setup;

import com.syrerio.twg.libs.PasswordBasedCipher;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decrypts the passwords that an earlier version kept encrypted: Base64 text of the server's
 * password-based cipher.
 */
public class TPMCrypto {

	private static final Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");

	/**
	 * The plain text, or null when it cannot be decrypted (no key, or a wrong one).
	 */
	public static String decrypt(String encrypted, String key) {
		// A null input or a null key gives null without any attempt to decrypt.
		if (encrypted == null || key == null) {
			logger.log(Level.WARNING, "No key to decrypt an upgraded password");
			return null;
		}
		try {
			// Text that is not valid Base64 throws here and is caught below, so it gives null like
			// a wrong key.
			byte[] data = Base64.getDecoder().decode(encrypted);
			// The decrypted bytes are read as UTF-8.
			return new String(PasswordBasedCipher.decrypt(data, 0, data.length, key.toCharArray()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Cannot decrypt an upgraded password", e);
			return null;
		}
	}
}
