/*
 * Provides the shared encrypt and decrypt flow for symmetric ciphers built on Bouncy Castle
 * operator factories, and leaves subclasses to build the encrypter and decrypter and, if they
 * choose, a digest. A cryptoInit call first fixes the IV from an explicit vector or from the key's
 * leading bytes. initCryptoParams then turns raw key bytes into mKeySize-byte keys through
 * generateKeyData, runs setEncryptKey and initEncrypter and/or setDecryptKey and initDecrypter,
 * and ends with the initParams hook. encryptBytes can prefix a subclass digest to the plaintext
 * before encrypting and Base64 encoding; decryptBytes undoes this, splits off getDigestLength
 * bytes and checks them when mVerifyDigest is set. The base hooks return a null digest and a zero
 * digest length, so by default data passes through with no digest.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoLibException;
import com.ca.sso.smcrypto.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.crypto.Algorithm;
import org.bouncycastle.crypto.CipherOutputStream;
import org.bouncycastle.crypto.OutputDecryptor;
import org.bouncycastle.crypto.OutputEncryptor;
import org.bouncycastle.crypto.Parameters;
import org.bouncycastle.crypto.SymmetricOperatorFactory;
import org.bouncycastle.crypto.SymmetricSecretKey;

/**
 * SmBaseCrypto class, Encrypt and decrypt data
 * 
 */
abstract class SmBaseCrypto implements ISmCrypto {
	// Default key sizes and strengths
	public static final int KEY_SIZE = 24;
	public static final int SESSION_KEY_SIZE = 48;
	/**
	 * cryptoInit rejects any strength below this; for example 40 throws while 56 passes.
	 */
	public static final int MINIMAL_KEY_STRENGTH = 56;
	/**
	 * Used by the three-argument cryptoInit, which takes no strength of its own.
	 */
	public static final int DEFAULT_KEY_STRENGTH = 128;
	public static final int DEFAULT_IV_LENGTH = 16;

	protected String mTransformation = null; // transformation
	protected Algorithm mKeyAlgorithm = null; // key algorithm
	protected String mDigestAlg = null;
	/**
	 * When set, generateKeyData hashes the raw key with it before sizing; a name starting with
	 * Hmac selects SmHmacDigest instead of MessageDigest.
	 */
	protected String mKeyDigestAlg = null; // For key digest algorithm
	protected int mKeyStrength = DEFAULT_KEY_STRENGTH; // encryption key strength in bits
	/**
	 * When true, decryptBytes recomputes the digest over the decrypted data and compares it with
	 * the stored prefix.
	 */
	protected boolean mVerifyDigest = false;

	/**
	 * generateKeyData always returns exactly this many bytes, truncating or zero-padding as
	 * needed.
	 */
	protected int mKeySize = KEY_SIZE; // encryption key size in bytes
	/**
	 * Zero means the cipher takes no IV, and setInitVector then leaves mInitVector as it was.
	 */
	protected int mIVSize = DEFAULT_IV_LENGTH; // selected key size IV length
	protected static final int DEFAULT_SALT_LENGTH = 8; // default salt length (if any)
	protected String mProvider = null;
	protected byte[] mInitVector = null; // Init vector
	protected SymmetricOperatorFactory mSymmetricFactory = null;
	protected SymmetricSecretKey mEncryptKey = null;
	protected SymmetricSecretKey mDecryptKey = null;
	protected OutputEncryptor<Parameters> mEncrypter = null;
	protected OutputDecryptor<Parameters> mDecrypter = null;
	protected int mDigestLength = 0;
	/**
	 * Set by the five-argument cryptoInit and never cleared in this class; while true,
	 * initCryptoParams builds both the encrypter and the decrypter whatever the mode.
	 */
	private boolean isCryptoInstanceBeingUsed = false;
	/**
	 * When false, encryptBytes and decryptBytes skip closing the cipher stream, so the cipher is
	 * not finished and any bytes it still buffers do not reach the output.
	 */
	protected boolean mBoolCipherCanDoFinal = true;

	/**
	 * @param cryptMode Encrypt/Decrypt mode
	 * @param encryptKey Encryption key in bytes
	 * @param decryptKey Decryption key in bytes
	 * @param keyStrength Key strength in bits
	 * @exception SmCryptoLibException
	 */
	protected void initCryptoParams(int cryptMode, byte[] encryptKey, byte[] decryptKey, int keyStrength)
			throws SmCryptoLibException {
		// change the key strength
		mKeyStrength = keyStrength;
		// Clearing both first leaves the direction cryptMode did not select as null, and that
		// direction's method then reports it is not available.
		mEncrypter = null;
		mDecrypter = null;
		// Create Encrypter and decryptor based on cryptMode
		if (isCryptoInstanceBeingUsed || cryptMode == SmCryptoConstants.EncryptMode) {
			// Each direction sets its key field before its init hook runs, so the hook can build
			// from mEncryptKey or mDecryptKey.
			setEncryptKey(encryptKey);
			initEncrypter();
		}
		if (isCryptoInstanceBeingUsed || cryptMode == SmCryptoConstants.DecryptMode) {

			setDecryptKey(decryptKey);
			initDecrypter();

		}
		// Runs after the operators are built; the base version does nothing.
		initParams();
	}

	/**
	 * @param encryptKey Encryption key in bytes
	 * @param decryptKey Decryption key in bytes
	 * @param initVector Initial vector
	 * @param keyStrength Key strength in bits
	 * @param bUseEnc True if we use encrytion key to create initial vector
	 * @exception SmCryptoLibException
	 */
	public void cryptoInit(byte[] encryptKey, byte[] decryptKey, byte[] initVector, int keyStrength, boolean bUseEnc)
			throws SmCryptoLibException {

		// if the keyStrength is not supported
		if (keyStrength < MINIMAL_KEY_STRENGTH) {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_KEY_STRENGTH") + keyStrength);
		}
		isCryptoInstanceBeingUsed = true;
		// bUseEnc only matters when initVector is null: it picks which key supplies the IV bytes.
		if (bUseEnc) {
			setInitVector(initVector, encryptKey);
		} else {
			setInitVector(initVector, decryptKey);
		}

		// -1 matches neither mode, but the flag set above makes initCryptoParams build both
		// directions.
		initCryptoParams(-1, encryptKey, decryptKey, keyStrength);
	}

	/**
	 * @param cryptMode Encrypt/Decrypt mode
	 * @param keyData byte[] representing the Key
	 * @param ivData byte[] of init Vector
	 * @exception SmCryptoLibException
	 */
	public void cryptoInit(int cryptMode, byte[] keyData, byte[] ivData) throws SmCryptoLibException {
		// One key serves both directions at the default 128-bit strength; a null ivData takes the
		// IV from the key.
		setInitVector(ivData, keyData);
		initCryptoParams(cryptMode, keyData, keyData, DEFAULT_KEY_STRENGTH);
	}

	public byte[] encryptBytes(byte[] input, int inLength, SmCryptoConstants.SmBase64EnocdeMethod base64Encode)
			throws SmCryptoLibException {
		// A zero inLength is allowed and encrypts only the digest, if there is one.
		if (null == input || inLength < 0 || inLength > input.length) {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		}
		if (mEncrypter == null) {
			throw new SmCryptoLibException("Encryptor not available");
		}
		try {
			byte[] output = null;

			// Add digest if needed
			byte[] digest = makeDigest(input, inLength, true);
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			CipherOutputStream encOut = mEncrypter.getEncryptingStream(bOut);
			if (digest != null) {
				encOut.update(digest);
				encOut.update(input, 0, inLength);
			} else {
				encOut.update(input, 0, inLength);
			}
			if (mBoolCipherCanDoFinal) {
				encOut.close();
			}
			output = bOut.toByteArray();
			bOut.close();

			// Base64 encode if needed
			if (base64Encode != SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE) {
				// Encoding is applied after encryption, so decryptBytes decodes before decrypting.
				output = Base64.base64Encode(base64Encode, output);
			}
			return output;

		} catch (GeneralSecurityException | IOException e) {
			throw new SmCryptoLibException(e);
		}
	}

	/**
	 * Decrypt an input byte array, Base64 decoding it first if requested.
	 * 
	 * @param input Encrypted byte array
	 * @param inLength Length of byte array
	 * @param base64Encode Base64 encoding of the input
	 * @return plain text data
	 * @exception SmCryptoLibException
	 */
	public byte[] decryptBytes(byte[] input, int inLength, SmCryptoConstants.SmBase64EnocdeMethod base64Encode)
			throws SmCryptoLibException {
		if (input == null || input.length == 0) {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		}
		if (mDecrypter == null) {
			throw new SmCryptoLibException("Decryptor not available");
		}
		try {
			byte[] output = null;
			byte[] digest = null;
			if (base64Encode != SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE) {
				// Only the first inLength bytes are decoded; inLength then becomes the decoded
				// size.
				input = Base64.base64Decode(base64Encode, Arrays.copyOfRange(input, 0, inLength));
				inLength = input.length;
			}

			// Check whether the saved data is digest+Output
			int digestLength = getDigestLength();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			CipherOutputStream decOut = mDecrypter.getDecryptingStream(bOut);
			decOut.update(input, 0, inLength);
			if (mBoolCipherCanDoFinal) {
				decOut.close();
			}
			if (digestLength > 0) {
				byte[] combined = bOut.toByteArray();
				digest = new byte[digestLength];
				// Decrypted data shorter than the digest can't contain one and is rejected.
				if (digest.length > combined.length) {
					throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
				}
				output = new byte[combined.length - digest.length];
				System.arraycopy(combined, 0, digest, 0, digest.length);
				System.arraycopy(combined, digest.length, output, 0, output.length);
			} else { // no digest is used
				output = bOut.toByteArray();
			}
			bOut.close();

			// Make digest if needed
			if (mVerifyDigest) {
				// false marks verification rather than generation for subclasses; isEqual does not
				// stop at the first differing byte.
				byte[] compare = makeDigest(output, false);
				if (!MessageDigest.isEqual(digest, compare)) {
					throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_DIGEST_MISMATCH"));
				}
			}
			return output;
		} catch (GeneralSecurityException | IOException e) {
			throw new SmCryptoLibException(e);
		}
	}

	/**
	 * Digest using the configured provider
	 * 
	 * @param input Input bytes to be digested
	 * @param algorithm
	 * @return digest
	 * @exception SmCryptoLibException
	 */
	public byte[] digest(byte[] input, String algorithm) throws SmCryptoLibException {
		try {
			// Each call takes a new MessageDigest from mProvider, so no state carries over between
			// calls.
			MessageDigest md = MessageDigest.getInstance(algorithm, mProvider);
			return md.digest(input);
		} catch (GeneralSecurityException e) {
			throw new SmCryptoLibException(e);
		}
	}

	/**
	 * Set the encryption key
	 * 
	 * @param encryptKey to set encryption key
	 * @exception SmCryptoLibException
	 */
	protected void setEncryptKey(byte[] encryptKey) throws SmCryptoLibException {
		if (encryptKey == null) {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_ENCRYPTION_KEY"));
		}
		// The raw bytes are normalized to mKeySize bytes and bound to mKeyAlgorithm, which is null
		// unless a subclass sets it.
		mEncryptKey = new SymmetricSecretKey(mKeyAlgorithm, generateKeyData(encryptKey));
	}

	/**
	 * Set the decryption key
	 * 
	 * @param decryptKey to set decryption key
	 * @exception SmCryptoLibException
	 */
	protected void setDecryptKey(byte[] decryptKey) throws SmCryptoLibException {
		if (decryptKey == null) {
			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_DECRYPTION_KEY"));
		}
		mDecryptKey = new SymmetricSecretKey(mKeyAlgorithm, generateKeyData(decryptKey));
	}

	/**
	 * Set the initial vector
	 * 
	 * @param initVector
	 * @param keyData
	 * @exception SmCryptoLibException
	 */
	protected void setInitVector(byte[] initVector, byte[] keyData) throws SmCryptoLibException {
		if (0 == mIVSize) {
			return;
		}
		// If NULL, then take IV from the key
		mInitVector = new byte[mIVSize];
		if (null == initVector) {
			// If key size < IV Size something is wrong
			if (null == keyData) {
				throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INIT_VECTOR"));
			}

			if (keyData.length < mIVSize) {
				throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INIT_VECTOR"));
			}

			// use the leading bytes of the key as mInitVector
			System.arraycopy(keyData, 0, mInitVector, 0, mIVSize);
		} else {
			if (initVector.length < mIVSize) {
				throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INIT_VECTOR"));
			} else {
				// A longer vector is cut to mIVSize, for example the first 16 of 32 bytes.
				mInitVector = Arrays.copyOfRange(initVector, 0, mIVSize);
			}
		}

	}

	/**
	 * Init the class specific parameters
	 * 
	 * @exception SmCryptoLibException
	 */
	protected void initParams() throws SmCryptoLibException {

	}

	/**
	 * Init encrytor
	 * 
	 * @exception SmCryptoLibException
	 */
	protected abstract void initEncrypter() throws SmCryptoLibException;
	
	/**
	 * Init decrytor
	 * 
	 * @exception SmCryptoLibException
	 */
	protected abstract void initDecrypter() throws SmCryptoLibException;

	/**
	 * Generate or verify digest - may be subclassed.
	 * 
	 * @param input Input data to make the digest
	 * @param bEncryptionMode Indicates encryption or decryption mode
	 * @return digest of the input
	 * @exception GeneralSecurityException
	 * @exception SmCryptoLibException
	 */
	protected byte[] makeDigest(byte[] input, boolean bEncryptionMode) throws GeneralSecurityException,
			SmCryptoLibException {
		// Base hook: a null return tells encryptBytes to write no digest prefix.
		return null;
	}

	protected byte[] makeDigest(byte[] input, int length, boolean bEncryptionMode) throws GeneralSecurityException,
			SmCryptoLibException {
		// Same null default for the length-limited form that encryptBytes calls.
		return null;
	}

	/**
	 * implementation specific digest length - may be overridden
	 * 
	 * @return mDigestLength
	 */
	protected int getDigestLength() {
		// Zero unless a subclass sets mDigestLength or overrides this; zero makes decryptBytes
		// return all decrypted bytes.
		return mDigestLength;
	}

	/**
	 * Generate normalized key data from the input bytes
	 * 
	 * @param input Input byte[]
	 * @return byte[]
	 * @exception SmCryptoLibException
	 */
	protected byte[] generateKeyData(byte[] input) throws SmCryptoLibException {
		if (input == null) {
			// Null passes through; setEncryptKey and setDecryptKey reject null before they get
			// here.
			return null;
		}
		byte[] keyData = new byte[mKeySize];
		byte[] rawData = input;
		// An Hmac-prefixed name uses SmHmacDigest, any other non-null name uses MessageDigest, and
		// null keeps the raw bytes.
		if (null != mKeyDigestAlg && mKeyDigestAlg.startsWith("Hmac")) {
			// an HMAC digests the key keyed with the key itself
			rawData = new SmHmacDigest(mKeyDigestAlg, mProvider).getHmacDigest(input, input);
		} else if (null != mKeyDigestAlg) {
			try {
				MessageDigest md = MessageDigest.getInstance(mKeyDigestAlg, mProvider);
				rawData = md.digest(input);
			} catch (GeneralSecurityException e) {
				throw new SmCryptoLibException(e);
			}
		}

		// Worked case: a 32-byte SHA-256 output with mKeySize 24 keeps bytes 0 to 23; a raw
		// 10-byte key with no digest becomes those 10 bytes followed by 14 zeros.
		if (rawData.length >= mKeySize) {
			System.arraycopy(rawData, 0, keyData, 0, mKeySize);
		} else {
			System.arraycopy(rawData, 0, keyData, 0, rawData.length);
			Arrays.fill(keyData, rawData.length, mKeySize, (byte) 0);
		}
		return keyData;
	}

}
