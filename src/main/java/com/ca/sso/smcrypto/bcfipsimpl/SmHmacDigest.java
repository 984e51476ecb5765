/*
 * Computes a keyed HMAC over a byte array using one JCA Mac created for the given algorithm and
 * provider. Each getHmacDigest call re-initializes that Mac with the key it receives and then
 * finishes it in one step. The shared Mac instance makes the object stateful, so calls must not
 * overlap.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmHmacDigest;
import com.ca.sso.smcrypto.SmCryptoLibException;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class SmHmacDigest implements ISmHmacDigest {

    Mac mHMacDigestObj = null;

    SmHmacDigest(String algo, String provider) throws SmCryptoLibException {

        try {
            mHMacDigestObj = Mac.getInstance(algo, provider);
        } catch (GeneralSecurityException e) {
            throw new SmCryptoLibException(e);
        }
    }

    /**
     * A new SecretKeySpec is built on every call, so the Mac carries no key from one call to the
     * next. SecretKeySpec throws IllegalArgumentException for a null or empty key. The MAC is
     * computed over a copy of the whole input.
     */
    public byte[] getHmacDigest(byte[] input, byte[] key) throws SmCryptoLibException {

        SecretKeySpec macKey = new SecretKeySpec(key, mHMacDigestObj.getAlgorithm());
        try {
            mHMacDigestObj.init(macKey);
        } catch (GeneralSecurityException e) {
            throw new SmCryptoLibException(e);
        }

        return mHMacDigestObj.doFinal(Arrays.copyOfRange(input, 0, input.length));
    }

	@Override
	public int getDigestLength() {
		
		return mHMacDigestObj.getMacLength();
	}
}
