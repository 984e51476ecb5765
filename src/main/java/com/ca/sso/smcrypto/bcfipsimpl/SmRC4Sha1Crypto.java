/*
 * Configures the inherited fields for the RC4 stream cipher with a SHA-1 digest, and builds ARC4
 * encrypt and decrypt operators lazily from the stored keys. makeDigest hashes mInitVector and
 * then the data. The digest therefore depends on that 8-byte value even though the stream cipher
 * takes no IV, so both sides must share the same mInitVector for the check that mVerifyDigest
 * enables to pass.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.SmCryptoLibException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

import org.bouncycastle.crypto.general.ARC4;

class SmRC4Sha1Crypto extends SmBaseCrypto{
    protected MessageDigest mMessageDigest = null;

    SmRC4Sha1Crypto(String keyDigestAlg, String provider) throws SmCryptoLibException {
        mTransformation = "RC4";
        mKeyAlgorithm = ARC4.ALGORITHM;
        mDigestAlg = "SHA";
        mKeyDigestAlg = keyDigestAlg;
        mVerifyDigest = true;
        mProvider = provider;

        try {
            mMessageDigest = MessageDigest.getInstance(mDigestAlg, mProvider);
            // The digest length is read from the SHA-1 engine, which gives 20 bytes.
            mDigestLength = mMessageDigest.getDigestLength();
        } catch (GeneralSecurityException gse) {
            throw new SmCryptoLibException(gse);
        }
        mKeySize = 16;
        mIVSize = 8;
        mBoolCipherCanDoFinal = false;
    }

    @Override
    protected void initEncrypter() throws SmCryptoLibException{
        if (mSymmetricFactory == null){
            mSymmetricFactory = new ARC4.OperatorFactory();
        }
        // ARC4.STREAM takes no IV, unlike the RC2 classes.
        mEncrypter = mSymmetricFactory.createOutputEncryptor(mEncryptKey, ARC4.STREAM);
    }

    @Override
    protected  void initDecrypter() throws SmCryptoLibException{
        if (mSymmetricFactory == null){
            mSymmetricFactory = new ARC4.OperatorFactory();
        }
        mDecrypter = mSymmetricFactory.createOutputDecryptor(mDecryptKey, ARC4.STREAM);
    }

    @Override
    protected byte[] makeDigest(byte[] input, boolean mode) throws SmCryptoLibException{
        return makeDigest(input,input.length,mode);
    }

    @Override
    protected byte[] makeDigest(byte[] input, int inLength, boolean mode) throws SmCryptoLibException{
        MessageDigest md = null;
        try {
            // Cloning the prototype keeps digest state apart between calls; only a failed clone
            // falls back to a new instance.
            md = (MessageDigest) mMessageDigest.clone();
            md.reset();
        } catch (CloneNotSupportedException e) {
            try {
                md = MessageDigest.getInstance(mDigestAlg, mProvider);
            } catch (GeneralSecurityException gse) {
                throw new SmCryptoLibException(gse);
            }
        }
        // The mode flag is ignored, so the same IV and data hash to the same value on both sides,
        // which lets a stored digest be recomputed and compared.
        md.update(mInitVector);
        md.update(input, 0, inLength);
        return md.digest();
    }

    @Override
    public Key generateKey() throws SmCryptoLibException{
        try {
            // The key generator is looked up by the transformation name, and the key length in
            // bits comes from mKeyStrength.
            KeyGenerator keygen = KeyGenerator.getInstance(mTransformation, mProvider);
            keygen.init(mKeyStrength, new SecureRandom());
            return keygen.generateKey();
        } catch (GeneralSecurityException gse) {
            throw new SmCryptoLibException(gse);
        }
    }
}
