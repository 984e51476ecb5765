package com.ca.sso.smcrypto.provider;

import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.ISmDigest;
import com.ca.sso.smcrypto.ISmHmacDigest;
import com.ca.sso.smcrypto.ISmRandom;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmSecureRandomAlgo;
import com.ca.sso.smcrypto.SmCryptoLibException;

/**
 * Single entry point to one crypto backend. Callers get it from
 * SmCryptoProviderFactory.getInstance, which always returns an SmCryptoBCFIPSProvider. Callers
 * then ask it for cipher, digest, secure random and HMAC objects chosen by enum. Each getter may
 * throw SmCryptoLibException, so callers must handle failure rather than expect a null result.
 */
public interface ISmCryptoProvider {

	/**
	 * Get a String for the provider's name.
	 * 
	 * @return The provider's name.
	 * 
	 */
	public String getProviderName();

	/**
	 * Get an instance of ISmCrypto.
	 * 
	 * @param algo         a SmCryptoAlgo enum for the encryption algorithm.
	 * @param digAlgo      a SmDigestAlgo enum for the digest algorithm.
	 * @return an ISmCrypto object.
	 * @exception SmCryptoLibException
	 * 
	 */
	public ISmCrypto getCryptoInstance(SmCryptoAlgo algo, SmDigestAlgo digAlgo) throws SmCryptoLibException;

	/**
	 * Get an instance of ISmDigest.
	 * 
	 * @param algo         a SmDigestAlgo enum for the digest algorithm.
	 * @return an ISmDigest object.
	 * @exception SmCryptoLibException
	 * 
	 */
	public ISmDigest getDigestInstance(SmDigestAlgo algo) throws SmCryptoLibException;

	/**
	 * Get an instance of ISmRandom.
	 * 
	 * @param algo         a SmSecureRandomAlgo enum for the secure random algorithm.
	 * @return an ISmRandom object.
	 * @exception SmCryptoLibException
	 * 
	 */
	public ISmRandom getSecureRandomInstance(SmSecureRandomAlgo algo) throws SmCryptoLibException;

	/**
	 * Get an instance of ISmHmacDigest.
	 * 
	 * @param algo         a SmDigestAlgo enum for the digest algorithm.
	 * @return an ISmHmacDigest object.
	 * @exception SmCryptoLibException
	 * 
	 */
	public ISmHmacDigest getHmacDigestInstance(SmDigestAlgo algo) throws SmCryptoLibException;
}
