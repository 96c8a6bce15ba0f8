package com.quasavio.installation;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * <p>Creates and uses triple DES (DESede) ciphers for encryption and decryption.</p>
 * <p>All ciphered data and keys are being encoded using the Base64 scheme.</p>
 * <p>Inputs are CLI arguments, and output is always written to standard output.</p>
 */
public class InstallCryptoUtils {
	/**
	 * Always used with Cipher.getInstance without a mode or padding, so the provider's default
	 * transformation for DESede applies to both encryption and decryption.
	 */
	private static final String ALGORITHM = "DESede";
	/**
	 * 168 bits are three 56-bit DES keys, which with their parity bits make the 24-byte encoded
	 * key.
	 */
	private static final int CRYPTO_KEY_LENGTH = 168;
 	/**
 	 * A 24-byte key encodes to 24 / 3 * 4 = 32 Base64 characters with no padding, so any other
 	 * length cannot be a key from generate3DESKey.
 	 */
 	private static final int ENCODED_KEY_LENGTH = 32;
	
	public static final String ENCRYPTION_KEY_PROPERTY = "encryptionKey";

	/**
	 * These codes double as the process exit status in main, so their values must stay stable for
	 * the shell scripts that call it.
	 */
	public static final int RETURN_CODE_SUCCESS = 0;
	public static final int RETURN_CODE_NO_SUCH_ALGORITHM_EXCEPTION = 1;
	public static final int RETURN_CODE_NULL_KEY = 2;
	public static final int RETURN_CODE_INVALID_KEY_LENGTH = 3;
	public static final int RETURN_CODE_INVALID_KEY = 4;
	public static final int RETURN_CODE_INVALID_BASE64_VALUE = 5;
	public static final int RETURN_CODE_BAD_PADDING = 6;
	public static final int RETURN_CODE_FAILED_BASE64_OPERATION = 7;
	public static final int RETURN_CODE_NO_DATA_TO_ENCRYPT = 8;
	public static final int RETURN_CODE_NO_DATA_TO_DECRYPT = 9;
	public static final int RETURN_CODE_ILLEGAL_BLOCKSIZE_EXCEPTION = 10;
	public static final int RETURN_CODE_INVALID_KEY_SPECIFICATION = 11;
	public static final int RETURN_CODE_NO_SUCH_PADDING = 12;
	public static final int RETURN_CODE_INCORRECT_INVOCATION_ARGUMENTS = 13;

	private static SecretKey key = null;
	private static Object lock = new Object();
	
	/**
	 * Generate a triple DES key and return it as a Base64 encoded String
	 * @throws InstallCryptoException
	 */
	public static String generate3DESKey() throws InstallCryptoException  {
		try
		{
			KeyGenerator kg = KeyGenerator.getInstance( ALGORITHM );
			kg.init( CRYPTO_KEY_LENGTH, new SecureRandom() );
			SecretKey key = kg.generateKey();
			// The 24 encoded bytes give the 32-character string that getKeyFromString requires.
			return encodeBase64( key.getEncoded() );
		} catch(NoSuchAlgorithmException nsae) {
			throw new InstallCryptoException(RETURN_CODE_NO_SUCH_ALGORITHM_EXCEPTION, nsae);
		}
	}
	
	/**
	 * Encrypt the text using the Base64 encoded key.
	 * @param text The clear text to encrypt. Does not need to be Base64 encoded.
	 * @param key Base64 encoded key
	 * @return Base64 encoded ciphered text
	 */
	public static String encrypt( String text, String key ) throws InstallCryptoException {
		try {
			return doEncryption( text, getKeyFromString( key ) );
		} catch(IOException ioe) { 
			throw new InstallCryptoException(RETURN_CODE_FAILED_BASE64_OPERATION, ioe);
		} catch(InvalidKeyException ike) { 
			throw new InstallCryptoException(RETURN_CODE_INVALID_KEY_SPECIFICATION, ike);
		} catch(NoSuchAlgorithmException nsae) { 
			throw new InstallCryptoException(RETURN_CODE_NO_SUCH_ALGORITHM_EXCEPTION, nsae);
		} catch(InvalidKeySpecException ikse) {
			throw new InstallCryptoException(RETURN_CODE_INVALID_KEY_SPECIFICATION, ikse);
		} catch(NoSuchPaddingException nspe) {
			throw new InstallCryptoException(RETURN_CODE_NO_SUCH_PADDING, nspe);
		} catch(BadPaddingException bpe) {
			throw new InstallCryptoException(RETURN_CODE_BAD_PADDING, bpe);
		} catch(IllegalBlockSizeException ibse) {
			throw new InstallCryptoException(RETURN_CODE_ILLEGAL_BLOCKSIZE_EXCEPTION, ibse);
		}
	}
	
	/**
	 * Decrypt the text using the Base64 encoded key.
	 * @param textBase64 The Base64 encoded ciphered text.
	 * @param keyBase64 The Base64 encoded key
	 * @return clear text
	 */
	public static String decrypt( String textBase64, String keyBase64 ) throws InstallCryptoException {
		try {
			return doDecryption( textBase64, getKeyFromString( keyBase64 ) );
		} catch(IOException ioe) { 
			throw new InstallCryptoException(RETURN_CODE_FAILED_BASE64_OPERATION, ioe);
		} catch(NoSuchPaddingException nspe) {
			throw new InstallCryptoException(RETURN_CODE_NO_SUCH_PADDING, nspe);
		} catch(NoSuchAlgorithmException nsae) { 
			throw new InstallCryptoException(RETURN_CODE_NO_SUCH_ALGORITHM_EXCEPTION);
		} catch(InvalidKeyException ike) { 
			throw new InstallCryptoException(RETURN_CODE_INVALID_KEY);
		} catch(BadPaddingException bpe) {
			throw new InstallCryptoException(RETURN_CODE_BAD_PADDING);
		} catch(IllegalBlockSizeException ibse) {
			throw new InstallCryptoException(RETURN_CODE_ILLEGAL_BLOCKSIZE_EXCEPTION);
		} catch(InvalidKeySpecException ikse) {
			throw new InstallCryptoException(RETURN_CODE_INVALID_KEY_SPECIFICATION, ikse);
		}
	}
	
	/**
	 * Decrypt a Base64 encoded text, return it as clear text.
	 * 
	 * @param textBase64 Base64 encoded string to decipher
	 * @param key 3DES Secret Key
	 * @return clear text
	 */
	private static String doDecryption( String textBase64, SecretKey key ) throws InstallCryptoException,
		IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
		BadPaddingException, IllegalBlockSizeException {
		// Checked before decoding so empty input reports RETURN_CODE_NO_DATA_TO_DECRYPT instead of
		// the invalid-Base64 code that validateBase64 would give for an empty string.
		if( textBase64 == null || textBase64.length() == 0 ) {
			throw new InstallCryptoException(RETURN_CODE_NO_DATA_TO_DECRYPT);
		}
		Cipher cipher = Cipher.getInstance( ALGORITHM );
		cipher.init( Cipher.DECRYPT_MODE, key );
		byte[] cipheredText = decodeBase64( textBase64 );
		// Ciphertext whose length is not a whole number of cipher blocks fails with
		// IllegalBlockSizeException, and a wrong key usually shows up as BadPaddingException.
		byte[] decipheredText = cipher.doFinal( cipheredText );
		return new String( decipheredText );
	}
	
	/**
	 * Cipher the text using the given key, and return a Base64 encoded ciphered text.
	 * 
	 * @param text clear text to cipher
	 * @param key 3DES Secret Key
	 * @return Base64 encoded ciphered text
	 */
	private static String doEncryption( String text, SecretKey key ) throws InstallCryptoException,
		NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException,
		IllegalBlockSizeException {
		if( text == null || text.length() == 0 ) {
			throw new InstallCryptoException(RETURN_CODE_NO_DATA_TO_ENCRYPT);
		}
		Cipher cipher = Cipher.getInstance( ALGORITHM );
		cipher.init( Cipher.ENCRYPT_MODE, key );
		// getBytes uses the platform default charset, and doDecryption rebuilds the text with the
		// same default.
		byte[] cipheredText = cipher.doFinal(text.getBytes());
		return encodeBase64( cipheredText );
	}
	
	/**
	 * Create a SecretKey spec with a Base64 String.
	 * @return a SecretKey object
	 */
	private static SecretKey getKeyFromString( String keyBase64 ) throws IOException, InstallCryptoException,
		InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		if( keyBase64 == null ) {
			throw new InstallCryptoException(RETURN_CODE_NULL_KEY); 
		}
		// The length is checked before decoding, so a key of the wrong length reports
		// RETURN_CODE_INVALID_KEY_LENGTH with the actual length as the detail.
		if( keyBase64.length() != ENCODED_KEY_LENGTH ) {
			throw new InstallCryptoException(RETURN_CODE_INVALID_KEY_LENGTH, "" + keyBase64.length());
		}
		byte[] keyBytes = decodeBase64( keyBase64 );
		// A 32-character value that ends in '=' padding decodes to fewer than 24 bytes and is
		// refused here with InvalidKeyException.
		DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DESede" );
		return keyFactory.generateSecret(keySpec);
	}

	/**
	 * For use by shell scripts, the first argument is the mode (encrypt, decrypt or generate),
	 * the second argument is the key and the third is the clear or ciphered text.
	 * 
	 * @param args Takes 1 or 3 arguments. Usage is: CryptoUtils encrypt|decrypt encryptionKey "data to be processed". 
	 * The key and data are left out when generating a new key
	 */
	public static void main( String args[] ) {
		try {
			// Exactly one or three arguments are accepted, with the key second and the data third.
			switch( args.length ) {
			case 1:
				if( args[0].equalsIgnoreCase( "generate" ) ) {
					System.out.println( generate3DESKey() );
				} else {
					System.err.println( "Usage:\tCryptoUtils encrypt|decrypt key \"data to be processed>\"\n\t\tCryptoUtils generate" );
					System.exit( RETURN_CODE_INCORRECT_INVOCATION_ARGUMENTS );
				}
				break;

			case 3:
				if( args[0].equalsIgnoreCase("encrypt") ) {
					// encrypt and decrypt take the data first, so the command-line order is
					// swapped here.
					System.out.println( encrypt( args[2], args[1]) );
				} else if( args[0].equalsIgnoreCase( "decrypt" ) ) {
					System.out.println( decrypt(args[2], args[1]) ); 
				} else {
					System.err.println( "Usage:\tCryptoUtils encrypt|decrypt key \"data to be processed>\"\n\t\tCryptoUtils generate" );
					System.exit( RETURN_CODE_INCORRECT_INVOCATION_ARGUMENTS );
				}
				break;
				
			default:
				System.err.println( "Usage:\tCryptoUtils encrypt|decrypt key \"data to be processed>\"\n\t\tCryptoUtils generate" );
				System.exit( RETURN_CODE_INCORRECT_INVOCATION_ARGUMENTS );
			}
		} catch(InstallCryptoException ice) {
			System.err.println(ice);
			// The exit status is the exception's error code, so a calling script can tell the
			// failures apart.
			System.exit(ice.getErrorCode());
		}
		// Reached only after a successful operation, because every usage error has already exited.
		System.exit(RETURN_CODE_SUCCESS);
	}
	
	/**
	 * Prints the global configuration of the Security service.<br>
	 * For troubleshooting odd problems
	 */
	public static void dumpConfiguration() {
		System.out.println( "Crypto subsystem configured to use " + ALGORITHM + " with keys of length=" + CRYPTO_KEY_LENGTH );
		Provider providers[] = Security.getProviders();
		for( int i = 0; i < providers.length; i++ ) {
			System.out.println( providers[i] );
			// A Provider's keys are its property names, so each registered entry is printed on its
			// own line.
			Enumeration attributes = providers[i].keys();
			while( attributes.hasMoreElements() ) {
				System.out.println( "\t" + attributes.nextElement() );
			}
		}
	}
	
	private static String encodeBase64( byte[] data ) {
		// one token: a MIME encoder breaks lines at 76 characters, which validateBase64 refuses
		return Base64.getEncoder().encodeToString(data);
	}
	
	private static byte[] decodeBase64( String source ) throws IOException, InstallCryptoException {
		if(!validateBase64(source)) {
			throw new InstallCryptoException(RETURN_CODE_INVALID_BASE64_VALUE, source);
		}
		return Base64.getMimeDecoder().decode(source);
	}

	public static boolean validateBase64(String string) {
		// An empty string is refused, so decodeBase64 never yields an empty array. A null string
		// fails here with NullPointerException.
		if(string.length() == 0) {
			return false;
		}
		// Base64 text comes in groups of 4 characters, so a 31- or 33-character string is refused
		// before decoding.
		if(string.length() % 4 != 0) {
			return false;
		}
		// if any of the characters is not in the pattern below, return false
		byte[] bytes = string.getBytes();
		for(int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			boolean good = false;
			// A-Z
			if(b >= 65 && b <= 90) {
				good = true;
			}
			// a-z
			if(b >= 97 && b <= 122) {
				good = true;
			}
			// + /
			if(b == 43 || b == 47) {
				good = true;
			}
			// 0-9
			if(b >= 48 && b <= 57) {
				good = true;
			}
			// =
			if(b == 61) {
				good = true;
			}
			if(!good) {
				return false;
			}
		}
		return true;
	}
}
