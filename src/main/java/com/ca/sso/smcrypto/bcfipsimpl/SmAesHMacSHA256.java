/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding through Bouncy Castle
 * FIPS operators, and protects the plaintext with a truncated HMAC-SHA256 tag placed in front of
 * it before encryption. cryptoInit must run first: it builds the encrypting or the decrypting
 * operator from the key and IV, and sets the HMAC key that makeDigest uses. encryptBytes computes
 * the tag, encrypts tag plus plaintext and can Base64-encode the result. decryptBytes reverses
 * this, splits the first 28 decrypted bytes off as the tag, and rejects the data when a freshly
 * computed tag differs. mHmac is a prototype Mac that makeDigest clones for each computation.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoFacade;
import com.ca.sso.smcrypto.SmCryptoLibException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.CipherOutputStream;
import org.bouncycastle.crypto.SymmetricSecretKey;
import org.bouncycastle.crypto.fips.FipsAES;
import org.bouncycastle.crypto.fips.FipsOutputDecryptor;
import org.bouncycastle.crypto.fips.FipsOutputEncryptor;
import org.bouncycastle.crypto.fips.FipsSymmetricOperatorFactory;
import org.bouncycastle.util.Arrays;

public class SmAesHMacSHA256 implements ISmCrypto {
	/**
	 * Created once in the constructor for the configured provider; makeDigest clones it rather
	 * than initializing it, and decryptBytes reads its MAC length.
	 */
	protected Mac mHmac = null;
	private String mDigestAlg = null;
	private String mProviderName;
	/**
	 * Number of leading keyData bytes used as the AES key, taken from keySize; for example 16
	 * gives AES-128.
	 */
	private int mKeyLength;
	private static final int IV_SIZE = 16;
	/**
	 * Only the first 28 of the 32 bytes HMAC-SHA256 produces are stored with the data and compared
	 * on decryption.
	 */
	private static final int HMAC_USED_LENGTH = 28;
	private static final int HMAC_KEY_LENGTH = 16;
	private static final int HMAC_EFFECTIVE_LENGTH = 2;
	SecretKeySpec mHmacKey = null;
	FipsSymmetricOperatorFactory<FipsAES.Parameters> mFipsSymmetricFactory = null;
	/**
	 * Each cryptoInit call sets only one of these two, chosen by the mode; on a fresh instance the
	 * other stays null.
	 */
	FipsOutputEncryptor<FipsAES.Parameters> mOutputEncryptor = null;
	FipsOutputDecryptor<FipsAES.Parameters> mOutputDecryptor = null;

	SmAesHMacSHA256(String algoCrypt, int keySize, String provider) throws SmCryptoLibException {
		mDigestAlg = "HmacSHA256";
		mProviderName = provider;
		mKeyLength = keySize;
		mFipsSymmetricFactory = new FipsAES.OperatorFactory();
		try {
			// If the named provider has no HmacSHA256, construction fails, so every instance holds
			// a usable mHmac.
			mHmac = Mac.getInstance(mDigestAlg, mProviderName);
		} catch (GeneralSecurityException e) {
			throw new SmCryptoLibException(e);
		}
	}
	

	/**
	 * Init the crypto parameters with the byte array of key and Initial Vector.
	 * The HMAC key is derived from the leading bytes of the key.
	 * 
	 * @param cryptMode
	 *            EncryptMode/DecryptMode
	 * @param keyData
	 *            The key in Bytes
	 * @param ivData
	 *            The initial vector data
	 * @exception SmCryptoLibException
	 */
	public void cryptoInit(int cryptMode, byte[] keyData, byte[] ivData) throws SmCryptoLibException {
		if (null == ivData) {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INIT_VECTOR"));
		}

		// The AES key is the first mKeyLength bytes of keyData and the IV is the first 16 bytes of
		// ivData; a mode other than EncryptMode or DecryptMode throws before the HMAC key is set.
		if (SmCryptoConstants.EncryptMode == cryptMode) {
			mOutputEncryptor = mFipsSymmetricFactory.createOutputEncryptor(
					new SymmetricSecretKey(FipsAES.ALGORITHM, Arrays.copyOfRange(keyData, 0, mKeyLength)),
					FipsAES.CBCwithPKCS7.withIV(Arrays.copyOfRange(ivData, 0, IV_SIZE)));
		} else if (SmCryptoConstants.DecryptMode == cryptMode) {
			mOutputDecryptor = mFipsSymmetricFactory.createOutputDecryptor(
					new SymmetricSecretKey(FipsAES.ALGORITHM, Arrays.copyOfRange(keyData, 0, mKeyLength)),
					FipsAES.CBCwithPKCS7.withIV(Arrays.copyOfRange(ivData, 0, IV_SIZE)));
		} else {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		}
		byte[] hmacKeyData = new byte[HMAC_KEY_LENGTH];
		Arrays.fill(hmacKeyData, (byte) 0);
		System.arraycopy(keyData, 0, hmacKeyData, 0, HMAC_EFFECTIVE_LENGTH);
		// makeDigest keys every HMAC with this, so encryption and decryption must be initialized
		// from the same keyData for the tags to match.
		mHmacKey = new SecretKeySpec(hmacKeyData, mDigestAlg);
	}

	/**
	 * Encrypt given plain text data, prefixed with a truncated HMAC.
	 * 
	 * @param plainData
	 *            input plain Data of type BYTE[]
	 * @param inLength
	 *            Input plain Data length
	 * @param encodeMethod
	 *            Base64 encoding to apply to the result
	 * @return byte[] encrypted Data
	 * @exception SmCryptoLibException
	 */
	public byte[] encryptBytes(byte[] plainData, int inLength, SmCryptoConstants.SmBase64EnocdeMethod encodeMethod)
			throws SmCryptoLibException {
		byte[] cipherText = null;

		// A zero inLength is accepted: the ciphertext then holds only the 28-byte tag, padded to
		// two AES blocks, 32 bytes.
		if (null == plainData || inLength < 0 || inLength > plainData.length) {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		}
		try {
			// Add digest if needed
			byte[] digest = makeDigest(plainData, inLength);
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// Needs a prior cryptoInit in EncryptMode; a new encrypting stream is requested on
			// every call.
			CipherOutputStream encOut = mOutputEncryptor.getEncryptingStream(bOut);
			if (digest != null) {
				// Tag first, then plaintext, in one CBC stream; for example 5 plaintext bytes make
				// 33 bytes, which PKCS7 pads to 48 bytes of ciphertext.
				encOut.update(digest, 0, HMAC_USED_LENGTH);
				encOut.update(plainData, 0, inLength);
			} else {
				encOut.update(plainData, 0, inLength);
			}
			// Closing writes the final padded block; reading bOut before this would miss it.
			encOut.close();
			cipherText = bOut.toByteArray();
			bOut.close();

			if (encodeMethod != SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE) {
				cipherText = SmCryptoFacade.base64Encode(encodeMethod, cipherText);
			}
		} catch (IOException e) {
			throw new SmCryptoLibException(e);
		}
		return cipherText;
	}

	/**
	 * Decrypt an input byte array, Base64 decoding it first if requested.
	 * 
	 * @param cipherData
	 *            encrypted byte array
	 * @param inLength
	 *            Length of byte array
	 * @param base64Method
	 *            Base64 encoding of the input
	 * @return plain text data
	 * @exception SmCryptoLibException
	 */
	public byte[] decryptBytes(byte[] cipherData, int inLength, SmCryptoConstants.SmBase64EnocdeMethod base64Method)
			throws SmCryptoLibException {
		byte[] plainText = null;
		// Unlike encryptBytes, an empty array or a zero inLength is rejected here.
		if (null == cipherData || 0 == cipherData.length || 0 == inLength || cipherData.length < inLength) {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		}

		try {
			byte[] digest = null;
			if (base64Method != SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE) {
				// Only the first inLength bytes are decoded, and inLength becomes the decoded
				// length so decryption covers exactly the raw ciphertext.
				cipherData = SmCryptoFacade.base64Decode(base64Method, Arrays.copyOfRange(cipherData, 0, inLength));
				inLength = cipherData.length;
			}

			// Check whether the saved data is digest+plainText
			int macLength = mHmac.getMacLength();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			CipherOutputStream decOut = mOutputDecryptor.getDecryptingStream(bOut);
			decOut.update(cipherData, 0, inLength);
			decOut.close();
			// HmacSHA256 reports 32, so the split path runs; decrypted data shorter than the
			// 28-byte tag is rejected as invalid input.
			if (macLength > 0) {
				byte[] combined = bOut.toByteArray();
				digest = new byte[HMAC_USED_LENGTH];
				if (digest.length > combined.length) {
					throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
				}
				plainText = new byte[combined.length - digest.length];
				// The layout mirrors encryptBytes: bytes 0 to 27 are the stored tag and the rest
				// is returned as plaintext.
				System.arraycopy(combined, 0, digest, 0, digest.length);
				System.arraycopy(combined, digest.length, plainText, 0, plainText.length);
			} else {
				plainText = bOut.toByteArray();
			}
			// Make digest
			byte[] digestResult = makeDigest(plainText);
			byte[] verifyMac = new byte[HMAC_USED_LENGTH];
			// The recomputed 32-byte HMAC is cut to the same 28 bytes before comparing.
			System.arraycopy(digestResult, 0, verifyMac, 0, HMAC_USED_LENGTH);
			// MessageDigest.isEqual does not stop at the first differing byte; on a mismatch no
			// plaintext is returned.
			if (!MessageDigest.isEqual(digest, verifyMac)) {
				throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_DIGEST_MISMATCH"));
			}
		} catch (IOException e) {
			throw new SmCryptoLibException(e);
		}
		return plainText;
	}

	/**
	 * Authenticates the whole array; decryptBytes uses it because its plaintext array has the
	 * exact length.
	 */
	protected byte[] makeDigest(byte[] input) throws SmCryptoLibException {
		return makeDigest(input, input.length);
	}

	protected byte[] makeDigest(byte[] input, int inLength) throws SmCryptoLibException {
		Mac hmac = null;

		// Clone the Mac if possible
		try {
			// A clone gives each call its own Mac and leaves the shared mHmac untouched; reset
			// clears any state copied from it.
			hmac = (Mac) mHmac.clone();
			hmac.reset();
		} catch (CloneNotSupportedException e) {
			hmac = null;
		}

		// Initialize the Mac
		try {
			if (hmac == null) {
				// Used when the provider's Mac can't be cloned: a new instance of the same
				// algorithm from the same provider.
				hmac = Mac.getInstance(mDigestAlg, mProviderName);
			}
			// mHmacKey is set by cryptoInit, so a digest can't be made before that call.
			hmac.init(mHmacKey);
		} catch (GeneralSecurityException e) {
			throw new SmCryptoLibException(e);
		} catch (Exception e) {
			throw new SmCryptoLibException(e);
		}

		// Only the first inLength bytes are authenticated, the same bytes encryptBytes encrypts.
		hmac.update(input, 0, inLength);
		return hmac.doFinal();
	}
}
