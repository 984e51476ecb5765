/*
 * Defines the contract for symmetric cipher objects: a caller gets an instance, calls one
 * cryptoInit overload (raw key and IV, separate encrypt/decrypt keys, password with salt and
 * iterations, or keying material), then encryptBytes or decryptBytes, as SmCryptoFacade does.
 * Every operation defaults to throwing SmCryptoLibException with the M_SMCRYPTO_INVALID_INPUT
 * message. An implementation therefore overrides only the overloads its algorithm supports, and
 * any other call fails loudly.
 */
package com.ca.sso.smcrypto;

import com.ca.sso.smcrypto.resources.SmCryptoMessages;

import java.security.Key;
import java.util.ResourceBundle;

public interface ISmCrypto
{
	public static final String MESSAGES_CLASSNAME = SmCryptoMessages.getName();
	/**
	 * Loaded once when the interface initializes; if the bundle is missing, getBundle's
	 * MissingResourceException makes that initialization fail.
	 */
	public static final ResourceBundle CBUNDLE = ResourceBundle.getBundle(MESSAGES_CLASSNAME);

	/**
	 * cryptMode is SmCryptoConstants.EncryptMode or DecryptMode, as passed by the facade.
	 */
	public default void cryptoInit(int cryptMode, byte[] keyData, byte[] ivData) throws SmCryptoLibException {
		throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	};

	public default void cryptoInit(byte[] encKeyData, byte[] decKeyData, byte[] ivData, int keyStrength, boolean bUseEncKeyForIV) throws SmCryptoLibException {
		throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	};

	public default void cryptoInit(int cryptMode, char[] password, byte[] salt, byte[] ivData, int iterations) throws SmCryptoLibException {
		throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	};
	
	public default void cryptoInit(byte[] keyingMaterial, boolean isSmClient) throws SmCryptoLibException {
	     throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	};

	public default byte[] encryptBytes(byte[] plainData) throws SmCryptoLibException
	{
		// Reads plainData.length before any override runs, so null input throws
		// NullPointerException.
		return encryptBytes(plainData, plainData.length, SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE);
	}

	public default byte[] encryptBytes(byte[] plainData, int inLength, SmCryptoConstants.SmBase64EnocdeMethod base64Encode) throws SmCryptoLibException {
		throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	};

	public default byte[] decryptBytes(byte[] cipherData) throws SmCryptoLibException
	{
		// Same forwarding as encryptBytes: full length, no Base64 decoding; null cipherData throws
		// NullPointerException.
		return decryptBytes(cipherData, cipherData.length, SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE);
	};

	public default byte[] decryptBytes(byte[] cipherData, int inLength, SmCryptoConstants.SmBase64EnocdeMethod base64Encode) throws SmCryptoLibException {
		throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	};

	public default Key generateKey() throws SmCryptoLibException{
		throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	};
}
