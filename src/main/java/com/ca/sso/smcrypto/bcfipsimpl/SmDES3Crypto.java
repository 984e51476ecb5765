/*
 * Triple-DES CBC cipher with PKCS7 padding. The constructor fills fields inherited from
 * SmBaseCrypto, and initEncrypter and initDecrypter build FIPS operators from keys and an IV that
 * the base class holds. Both init methods lazily create one shared operator factory. makeDigest
 * returns random filler of getDigestLength bytes rather than a hash of its input.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.SmCryptoLibException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

import org.bouncycastle.crypto.fips.FipsTripleDES;

class SmDES3Crypto extends SmBaseCrypto {

    SmDES3Crypto(String algoCrypt, String keyDigestAlg, int keySize, int ivSize, String provider, boolean isDigestNeeded)
            throws SmCryptoLibException {
        mKeyDigestAlg = keyDigestAlg;
        mProvider = provider;
        mKeySize = keySize;
        mIVSize = ivSize;
        mKeyAlgorithm = FipsTripleDES.ALGORITHM;
        // Eight bytes when a digest is requested, otherwise 0, in which case makeDigest returns an
        // empty array.
        mDigestLength = isDigestNeeded ? 8 : 0;
    }

    protected void initEncrypter() throws SmCryptoLibException {
        if (null == mSymmetricFactory) {
            mSymmetricFactory = new FipsTripleDES.OperatorFactory();
        }
        
        // Only the first mIVSize bytes of mInitVector are used as the IV, so with mIVSize 8 a
        // longer vector is cut to its first 8 bytes.
        mEncrypter = mSymmetricFactory.createOutputEncryptor(mEncryptKey,
                FipsTripleDES.CBCwithPKCS7
                    .withIV(Arrays.copyOfRange(mInitVector, 0, mIVSize)));
    }

    protected void initDecrypter() throws SmCryptoLibException {
        if (null == mSymmetricFactory) {
        	mSymmetricFactory = new FipsTripleDES.OperatorFactory();
        }
        
        mDecrypter = mSymmetricFactory.createOutputDecryptor(mDecryptKey, 
        		FipsTripleDES.CBCwithPKCS7
        		.withIV(Arrays.copyOfRange(mInitVector, 0, mIVSize)));
    }

    protected byte[] makeDigest(byte[] input, boolean mode) throws GeneralSecurityException {
        return makeDigest(input, input.length, mode);
    }

    /**
     * Fills an array of getDigestLength bytes from a new SecureRandom; neither inLength nor mode
     * is read.
     */
    protected byte[] makeDigest(byte[] input, int inLength, boolean mode) throws GeneralSecurityException {
        int digestSize = getDigestLength();
        byte[] digest = new byte[digestSize];
        new SecureRandom().nextBytes(digest);
        return digest;
    }

    /**
     * Uses the key-algorithm name and provider name set in the constructor, with mKeyStrength as
     * the strength. Any lookup or initialization failure is wrapped in SmCryptoLibException.
     */
    public Key generateKey() throws SmCryptoLibException {
        KeyGenerator keygen;
        try {
            keygen = KeyGenerator.getInstance(mKeyAlgorithm.getName(), mProvider);
            keygen.init(mKeyStrength, new SecureRandom());
            return keygen.generateKey();
        } catch (GeneralSecurityException exception) {
            throw new SmCryptoLibException(exception);
        }
    }

}
