/*
 * Exercises the DESede helper through key generation, an encrypt-then-decrypt round trip, and
 * rejection of bad keys and bad data. Each negative test expects its first call to throw
 * InstallCryptoException. fail() throws an assertion error that the catch does not trap, so a call
 * that wrongly succeeds fails the test.
 */
package com.quasavio.installation;

import java.security.Security;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class InstallCryptoUtilsTest extends TestCase {
	private static final String clearText = "Think smart. Think automated. Think Dynamics.";
	
	public InstallCryptoUtilsTest(String name) {
		super(name);
	}

	public static Test suite() {
		return new TestSuite(InstallCryptoUtilsTest.class);
	}
	
	public void testJCEProvidersAvailable() {
		if(Security.getProviders().length == 0) {
			fail("No JCE provider installed, the other tests will fail as well");
		}
	}
	
	public void testGenerate3DESKeyAsBase64() {
		try {
			String key = InstallCryptoUtils.generate3DESKey();
			// A 168-bit DESede key encodes to 24 bytes, and Base64 turns each 3 bytes into 4
			// characters: 24 / 3 * 4 = 32, the same length getKeyFromString demands.
			if( key.length() != 32 ) {
				fail("3DES key is not of the proper length (32 chars after Base64 encoding. Key was " + key);			
			}
		} catch(InstallCryptoException ice) {
			fail(ice.getMessage());
		}
	}
	
	public void testRoundTripCrypto() {
		try {
			String key = InstallCryptoUtils.generate3DESKey();
			String decrypted = InstallCryptoUtils.decrypt(InstallCryptoUtils.encrypt(clearText, key), key);
			assertEquals("Decrypted text " + decrypted + " is different from original " + clearText, 
					clearText, decrypted);
		} catch(InstallCryptoException ice) {
			fail(ice.getMessage());
		}
	}
	
	public void testWithInvalidKey_NotBase64() {
		// The key is 32 characters, so it passes the length check; the leading '*' then fails
		// validateBase64, giving code 5.
		String key = "*2345678901234567890123456789012";
		try {
			String encrypted = InstallCryptoUtils.encrypt(clearText, key);
			fail("Failed to catch an invalid key: " + key);
			InstallCryptoUtils.decrypt(encrypted, key);
			fail("Failed to catch an invalid key: " + key);
		} catch(InstallCryptoException ice) {
			// nothing to do
		}		
	}

	public void testWithInvalidKey_BadLength() {
		// The key is 19 characters long, so the 32-character length check rejects it with code 3
		// before any decoding.
		String key = "notthecorrectlength";
		try {
			String encrypted = InstallCryptoUtils.encrypt(clearText, key);
			fail("Failed to catch an invalid key: " + key);
			InstallCryptoUtils.decrypt(encrypted, key);
			fail("Failed to catch an invalid key: " + key);
		} catch(InstallCryptoException ice) {
			// nothing to do
		}		
	}

	public void testWithEmptyKey() {
		// An empty key also fails the length check with code 3, before validateBase64's own empty
		// test is reached.
		String key = "";
		try {
			String encrypted = InstallCryptoUtils.encrypt(clearText, key);
			fail("Failed to catch an empty key: ");
			InstallCryptoUtils.decrypt(encrypted, key);
			fail("Failed to catch an empty key: ");
		} catch(InstallCryptoException ice) {
			// nothing to do
		}		
	}

	public void testWithNullKey() {
		// getKeyFromString rejects a null key first, with code 2.
		String key = null;
		try {
			String encrypted = InstallCryptoUtils.encrypt(clearText, key);
			fail("Failed to catch a null key: ");
			InstallCryptoUtils.decrypt(encrypted, key);
			fail("Failed to catch a null key: ");
		} catch(InstallCryptoException ice) {
			// nothing to do
		}		
	}

	public void testWithNullData() {
		String data = null;
		try {
			String key = InstallCryptoUtils.generate3DESKey();
			// The generated key is accepted, so the rejection comes from the data check in
			// doEncryption, with code 8.
			InstallCryptoUtils.encrypt(data, key);
			fail("Failed to catch null data: ");
			InstallCryptoUtils.decrypt(data, key);
			fail("Failed to catch null data: ");
		} catch(InstallCryptoException ice) {
			// nothing to do
		}		
	}

	public void testWithEmptyData() {
		String data = "";
		try {
			String key = InstallCryptoUtils.generate3DESKey();
			// Empty text is refused just like null text, also with code 8.
			InstallCryptoUtils.encrypt(data, key);
			fail("Failed to catch empty data: ");
			InstallCryptoUtils.decrypt(data, key);
			fail("Failed to catch empty data: ");
		} catch(InstallCryptoException ice) {
			// nothing to do
		}		
	}
}
