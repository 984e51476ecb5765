/*
 * Adds an HMAC-SHA1 integrity tag to the RC2 cipher. After the base parameters are set up, the
 * encrypt and decrypt key bytes are rewrapped as HMAC keys, and makeDigest tags data with the key
 * for the current direction. mVerifyDigest is switched on, unlike in the plain RC2 class.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoLibException;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class SmRC2HMacSHA1Crypto extends SmRC2Crypto {
    /**
     * Prototype Mac that is never initialized itself; makeDigest works only on clones or new
     * instances.
     */
    protected Mac mHmac = null;
    protected Key mHmacEncryptKey = null;
    protected Key mHmacDecryptKey = null;

    SmRC2HMacSHA1Crypto(String keyDigestAlg, String provider) throws SmCryptoLibException{
        super(keyDigestAlg,provider);
        mDigestAlg = "HmacSHA1";
        mVerifyDigest = true;

        try {
            mHmac = Mac.getInstance(mDigestAlg, mProvider);
        } catch (GeneralSecurityException gse) {
            throw new SmCryptoLibException(gse);
        }
    }

    @Override
    protected void initParams() throws SmCryptoLibException {
        super.initParams();
        // Each direction gets an HMAC key made of the same bytes as its cipher key. A direction
        // whose cipher key is null keeps whatever HMAC key it had before.
        if(null != mEncryptKey)
            mHmacEncryptKey = new SecretKeySpec(mEncryptKey.getKeyBytes(), mDigestAlg);
        if(null != mDecryptKey)
            mHmacDecryptKey = new SecretKeySpec(mDecryptKey.getKeyBytes(), mDigestAlg);
        // The length comes from the HMAC_SHA1 constant, not from the Mac object.
        mDigestLength = SmCryptoConstants.SmDigestAlgo.HMAC_SHA1.getDigestLength();
    }

    @Override
    protected byte[] makeDigest(byte[] input, boolean bEncryptionMode) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException {
        return makeDigest(input,input.length, bEncryptionMode);
    }

    @Override
    protected byte[] makeDigest(byte[] input, int inLength, boolean bEncryptionMode) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException {
        Mac hmac = null;
        try {
            // Cloning keeps each call's Mac state apart from the prototype and from other calls.
            // If the provider cannot clone, a new instance is fetched instead.
            hmac = (Mac)mHmac.clone();
            hmac.reset();
        } catch (CloneNotSupportedException e) {
            hmac = null;
        }
        if (hmac == null) {
            hmac = Mac.getInstance(mDigestAlg, mProvider);
        }
        // The mode flag chooses which key signs, so a tag made during encryption verifies during
        // decryption only when both directions hold the same key bytes.
        if(bEncryptionMode) {
            hmac.init(mHmacEncryptKey);
        } else {
            hmac.init(mHmacDecryptKey);
        }
        hmac.update(input, 0, inLength);
        return hmac.doFinal();
    }
}
