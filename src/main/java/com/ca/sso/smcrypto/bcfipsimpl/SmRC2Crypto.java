/*
 * Configures the inherited fields for RC2 in CBC mode with padding, and supplies the RC2 operator
 * factory and key generator. The encrypt and decrypt operators are built lazily from the stored
 * key, the effective key size mKeyStrength and the IV mInitVector, so all three must be set before
 * initEncrypter or initDecrypter runs.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.SmCryptoLibException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

import org.bouncycastle.crypto.general.RC2;

class SmRC2Crypto extends SmBaseCrypto {

    protected static final int RC2_BLOCK_SIZE = 8;
    
    SmRC2Crypto(String keyDigestAlg, String provider){
        mTransformation = "RC2/CBC/PKCS5Padding";
        mKeyAlgorithm = RC2.ALGORITHM;
        mKeyDigestAlg = keyDigestAlg;
        mVerifyDigest = false;
        mProvider = provider;
        // The IV is one RC2 block of 8 bytes, as CBC requires.
        mIVSize = RC2_BLOCK_SIZE;
    }


    @Override
    protected  void initEncrypter() throws SmCryptoLibException{
        if (mSymmetricFactory == null){
            mSymmetricFactory = new RC2.OperatorFactory();
        }
        // PKCS7 padding here matches the PKCS5Padding named in mTransformation, because for an
        // 8-byte block the two schemes pad identically.
        mEncrypter = mSymmetricFactory.createOutputEncryptor(mEncryptKey,RC2.CBCwithPKCS7.withEffectiveKeySizeInBits(mKeyStrength).withIV(mInitVector));
    }

    @Override
    protected  void initDecrypter() throws SmCryptoLibException{
        if (mSymmetricFactory == null){
            mSymmetricFactory = new RC2.OperatorFactory();
        }
        mDecrypter = mSymmetricFactory.createOutputDecryptor(mDecryptKey,RC2.CBCwithPKCS7.withEffectiveKeySizeInBits(mKeyStrength).withIV(mInitVector));
    }

    @Override
    public Key generateKey() throws SmCryptoLibException {
        try {
            KeyGenerator keygen = KeyGenerator.getInstance(mKeyAlgorithm.getName(), mProvider);
            // The key length in bits comes from mKeyStrength, so that field must be set before a
            // key is generated.
            keygen.init(mKeyStrength, new SecureRandom());
            return keygen.generateKey();
        } catch (GeneralSecurityException gse) {
            throw new SmCryptoLibException(gse);
        }
    }
}
