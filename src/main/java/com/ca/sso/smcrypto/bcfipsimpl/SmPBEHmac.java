/*
 * Computes an HMAC whose key is derived from a password. The constructor fetches the Mac by name
 * and provider. Each getHmacDigest call derives a MAC key with the PKCS#12 scheme from the
 * password, salt and iteration count, re-initializes the shared Mac with that key and returns the
 * tag over the whole input.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmHmacDigest;
import com.ca.sso.smcrypto.SmCryptoLibException;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.PasswordBasedDeriver;
import org.bouncycastle.crypto.PasswordConverter;
import org.bouncycastle.crypto.fips.FipsDigestAlgorithm;
import org.bouncycastle.crypto.general.PBKD;

class SmPBEHmac implements ISmHmacDigest {

	private String mProviderName;
	private String mAlgoHMac;
	private FipsDigestAlgorithm mDigestAlgo;
	private int mKeySize;
	private Mac mHMacObj;
	
	SmPBEHmac(String algoHMac, FipsDigestAlgorithm digestAlgo, int keySize, String providerName) throws SmCryptoLibException
	{
		mHMacObj = null;
		mAlgoHMac = algoHMac;
		mProviderName = providerName;
		
		try {
			mHMacObj = Mac.getInstance(mAlgoHMac, mProviderName);
			mDigestAlgo = digestAlgo;
			mKeySize = keySize;
		}
		catch (GeneralSecurityException gse) {
			throw new SmCryptoLibException(gse);
		}				
	}
	
	public byte[] getHmacDigest(byte[] input, char[] password, byte[] salt, int iterations) throws SmCryptoLibException {
		
		try {
			PBKD.Parameters pbe = PBKD.PKCS12.using(
				mDigestAlgo, PasswordConverter.PKCS12, password)
				.withIterationCount(iterations)
				.withSalt(salt);
			PasswordBasedDeriver<PBKD.Parameters> deriver = new PBKD.DeriverFactory().createDeriver(pbe);
			// A fresh key is derived on every call, so the same input, password, salt and count
			// always give the same tag, while a changed salt gives a different one.
			byte[] key = deriver.deriveKey(PasswordBasedDeriver.KeyType.MAC, mKeySize);
			SecretKeySpec macKey = new SecretKeySpec(key, mAlgoHMac);
			mHMacObj.init(macKey);
			return mHMacObj.doFinal(input);
		} catch (GeneralSecurityException gse) {
			throw new SmCryptoLibException(gse);
		}

	}

	public int getDigestLength() {
		// The tag length depends only on the algorithm, so it can be read before any key is set.
		return mHMacObj.getMacLength();	
	}
}
