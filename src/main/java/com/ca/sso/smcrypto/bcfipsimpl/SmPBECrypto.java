/*
 * Wraps one JCE Cipher for password-based encryption. The constructor fetches the cipher by
 * transformation and provider, cryptoInit derives a key and IV from a password with the PKCS#12
 * scheme and initializes that cipher, and encryptBytes or decryptBytes then run one full
 * update-plus-doFinal pass over a buffer. cryptoInit must run before either data method, in the
 * mode that matches it. Because doFinal returns the cipher to its initialized state, later calls
 * reuse the same key and IV until cryptoInit runs again.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoLibException;
import com.ca.sso.smcrypto.util.Base64;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.PasswordBasedDeriver;
import org.bouncycastle.crypto.PasswordConverter;
import org.bouncycastle.crypto.fips.FipsDigestAlgorithm;
import org.bouncycastle.crypto.general.PBKD;

class SmPBECrypto implements ISmCrypto {

	private String mProviderName;
	private String mAlgoCrypt;
	/**
	 * Digest and sizes are kept only for cryptoInit; the key and IV lengths are handed to the
	 * deriver as given.
	 */
	private FipsDigestAlgorithm mDigestAlgo;
	private int mIvSize;
	private int mKeySize;
	private Cipher mCipherObj;
	
	SmPBECrypto(String algoCrypt, FipsDigestAlgorithm digestAlgo, 
			int keySize, int ivSize, String providerName) throws SmCryptoLibException
	{
		mCipherObj = null;
		mAlgoCrypt = algoCrypt;
		mProviderName = providerName;
				
		try {
			// Any provider or transformation failure surfaces as SmCryptoLibException, so a
			// constructed object always holds a cipher.
			mCipherObj = Cipher.getInstance(mAlgoCrypt, mProviderName);
			mDigestAlgo = digestAlgo;
			mIvSize     = ivSize;
			mKeySize    = keySize;
		} catch (GeneralSecurityException gse) {
			throw new SmCryptoLibException(gse);
		}
	}
	
	public void cryptoInit(int cryptMode, char[] password, byte[] salt, 
			byte[] ivData, int iterations) throws SmCryptoLibException {

		try {
			// Digest, salt and iteration count must match on the encrypting and decrypting sides,
			// or a different key and IV come out and decryption fails or returns garbage.
			PBKD.Parameters pbe = PBKD.PKCS12.using(
					mDigestAlgo, PasswordConverter.PKCS12, password)
					.withSalt(salt)
					.withIterationCount(iterations);
			PasswordBasedDeriver<PBKD.Parameters> deriver = new PBKD.DeriverFactory().createDeriver(pbe);
			// One derivation yields both values: index 0 is the key of mKeySize and index 1 is the
			// IV of mIvSize.
			byte[][] keyAndIV = deriver.deriveKeyAndIV(PasswordBasedDeriver.KeyType.CIPHER, mKeySize, mIvSize);
			// The key is labelled with the same name the cipher was requested under.
			SecretKey key = new SecretKeySpec(keyAndIV[0], mCipherObj.getAlgorithm());
			IvParameterSpec iv = new IvParameterSpec(keyAndIV[1]);

			mCipherObj.init(cryptMode, key, iv);
		} catch (GeneralSecurityException gse) {
			throw new SmCryptoLibException(gse);
		}
	}
	
	public byte[] encryptBytes(byte[] plainData, int plainDataLen, SmCryptoConstants.SmBase64EnocdeMethod encodeMethod) throws SmCryptoLibException
	{
		byte[] cipherText = null; 
		// Rejects null data or a length outside 0..plainData.length; a zero length is accepted and
		// still runs doFinal.
		if(null == plainData || plainDataLen < 0 || plainData.length < plainDataLen) {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		}
		try {
			// getOutputSize gives an upper bound, so the buffer can be longer than what is
			// written. For example, with a padded cipher of 8-byte blocks and 13 input bytes,
			// update may write 8 bytes and doFinal the other 8, for a total of 16, and only
			// totalOut bytes are copied out.
			byte[] workBuf = new byte[mCipherObj.getOutputSize(plainDataLen)];
			int partOut = mCipherObj.update(plainData, 0, plainDataLen, workBuf, 0);
			int finalOut = mCipherObj.doFinal(workBuf, partOut);
			int totalOut = partOut + finalOut;
			cipherText = Arrays.copyOfRange(workBuf, 0, totalOut);
			// Clears the scratch buffer; the returned array is a separate copy.
			Arrays.fill(workBuf, (byte)0);
			// Base64 is applied to the ciphertext after encryption, which is why decryptBytes
			// decodes before it decrypts.
			if(encodeMethod != SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE) {
				cipherText = Base64.base64Encode(encodeMethod,cipherText);
			}
		} catch(GeneralSecurityException gse) {
			throw new SmCryptoLibException(gse);
		}
		return cipherText;
	}

	public byte[] decryptBytes(byte[] cipherData, int cipherDataLength, SmCryptoConstants.SmBase64EnocdeMethod decodeMethod) throws SmCryptoLibException
	{
		byte[] decryptPwd = null;	
		// Null or empty arrays are rejected, as is a length beyond the array; when decoding is
		// requested, the length counts encoded characters.
		if(null == cipherData  || cipherData.length == 0 || cipherData.length < cipherDataLength) {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		}
		try {
			if(decodeMethod != SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE) {
				// Only the first cipherDataLength bytes are decoded, and the length is then
				// replaced by the decoded size.
				cipherData = Base64.base64Decode(decodeMethod, Arrays.copyOfRange(cipherData, 0, cipherDataLength));
				cipherDataLength = cipherData.length;
			}
			byte[] workBuff = new byte[mCipherObj.getOutputSize(cipherDataLength)];
			int partOut = mCipherObj.update(cipherData,  0,  cipherDataLength, workBuff, 0);
			int finalOut = mCipherObj.doFinal(workBuff,  partOut);
			int totalOut = partOut + finalOut;
			decryptPwd = Arrays.copyOfRange(workBuff,  0,  totalOut);
			Arrays.fill(workBuff, (byte)0);
		} catch(GeneralSecurityException gse) {
			throw new SmCryptoLibException(gse);
		}
		return decryptPwd;
	}
}
