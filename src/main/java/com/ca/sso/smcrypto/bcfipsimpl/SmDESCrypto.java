/*
 * Single-DES CBC cipher with PKCS7 padding, configured the same way as the Triple-DES class but
 * built on the general (non-FIPS) DES operator factory. The constructor stores the transformation
 * string and turns off digest verification. initEncrypter and initDecrypter share one lazily
 * created factory, and makeDigest returns random filler bytes.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.SmCryptoLibException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.general.DES;

class SmDESCrypto extends SmBaseCrypto{

    SmDESCrypto(String algoCrypt, String keyDigestAlg, int keySize, int ivSize, String provider, boolean isDigestNeeded) throws SmCryptoLibException {
        mKeyAlgorithm = DES.ALGORITHM;
        mKeyDigestAlg = keyDigestAlg;
        // Digest verification is switched off for this cipher, which matters because makeDigest
        // returns random bytes rather than a value that could be recomputed.
        mVerifyDigest = false;
        mProvider = provider;
        mTransformation = algoCrypt;
        mKeySize = keySize;
        mIVSize = ivSize;
        // Eight filler bytes when a digest is requested, otherwise 0.
        mDigestLength = isDigestNeeded ? 8 : 0;
    }

    
    protected void initEncrypter() throws SmCryptoLibException {

        if (null == mSymmetricFactory) {
            mSymmetricFactory = new DES.OperatorFactory();
        }
        // The IV is a copy of the first mIVSize bytes of mInitVector, so the two stay independent
        // after this call.
        mEncrypter = mSymmetricFactory.createOutputEncryptor(mEncryptKey,
                DES.CBCwithPKCS7.withIV(Arrays.copyOfRange(mInitVector, 0, mIVSize)));
    }

    protected void initDecrypter() throws SmCryptoLibException {
        
        if (null == mSymmetricFactory) {
        	mSymmetricFactory = new DES.OperatorFactory();
        }
        
        mDecrypter = mSymmetricFactory.createOutputDecryptor(mDecryptKey, 
        		DES.CBCwithPKCS7
        		.withIV(Arrays.copyOfRange(mInitVector, 0, mIVSize)));
    }

    protected byte[] makeDigest(byte[] input, boolean mode) throws GeneralSecurityException {
        return makeDigest(input, input.length, mode);
    }

    /**
     * Returns getDigestLength random bytes; input, inLength and mode are not read.
     */
    protected byte[] makeDigest(byte[] input , int inLength, boolean mode) throws GeneralSecurityException {
    	int digestSize = getDigestLength();
        byte[] digest = new byte[digestSize];
        new SecureRandom().nextBytes(digest);
        return digest;
    }
}
