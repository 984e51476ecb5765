/*
 * RC2 variant whose makeDigest returns 8 bytes cut from a SHA-1 hash over three things: the input,
 * the current time in whole seconds, and 20 fresh random bytes. Because the time and the random
 * bytes change from call to call, the same input gives different results each time, and the class
 * keeps mVerifyDigest false.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoFacade;
import com.ca.sso.smcrypto.SmCryptoLibException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

class SmRC2SHA1Crypto extends SmRC2Crypto{

    protected MessageDigest mMessageDig = null;

    SmRC2SHA1Crypto(String keyDigestAlg, String provider) throws SmCryptoLibException{
        super(keyDigestAlg,provider);
        mDigestAlg = "SHA";
        mVerifyDigest = false;

        try {
            mMessageDig = MessageDigest.getInstance(mDigestAlg, mProvider);
            // Keeps only the first 8 of the 20 bytes that SHA-1 produces.
            mDigestLength = 8;
        } catch (GeneralSecurityException gse) {
            throw new SmCryptoLibException(gse);
        }
    }

    @Override
    protected byte[] makeDigest(byte[] input, boolean mode) throws SmCryptoLibException, GeneralSecurityException {
        return makeDigest(input,input.length,mode);
    }

    @Override
    protected byte[] makeDigest(byte[] input, int inLength, boolean mode) throws SmCryptoLibException{
        byte[] seed = new byte[20];

        // Seconds since the epoch are hashed as decimal text in SM_ENCODING; for example,
        // 1000000000 becomes the ten characters "1000000000".
        long seconds = System.currentTimeMillis() / 1000;
        SmCryptoFacade.getRandomBytes(SmCryptoConstants.SmSecureRandomAlgo.SHA512_RANDOM, null, seed);
        MessageDigest md = null;

        try {
            md = (MessageDigest) mMessageDig.clone();
            md.reset();
        } catch (CloneNotSupportedException e) {
            md = null;
        }

        // If cloning failed, a new digest is fetched; a lookup failure is wrapped in
        // SmCryptoLibException.
        try {
            if (md == null) {
                md = MessageDigest.getInstance(mDigestAlg, mProvider);
            }
        } catch (GeneralSecurityException gse) {
            throw new SmCryptoLibException(gse);
        }
        md.update(input, 0, inLength);
        try {
            md.update(String.valueOf(seconds).getBytes(SmCryptoConstants.SM_ENCODING));
        } catch (UnsupportedEncodingException e) {
            throw new SmCryptoLibException(e);
        }
        md.update(seed);
        byte[] digest = md.digest();
        byte[] output = new byte[mDigestLength];
        System.arraycopy(digest, 0, output, 0, mDigestLength);
        return output;

    }
}
