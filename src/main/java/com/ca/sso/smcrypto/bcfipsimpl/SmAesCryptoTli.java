/*
 * Encrypts traffic for one of two peers with AES in OFB mode from a FIPS operator factory,
 * carrying an HMAC-SHA256 tag of the plaintext inside the ciphertext. cryptoInit parses a single
 * key-material block into two AES keys, an IV, a derived second IV and the HMAC key. It gives
 * client and server crossed roles, so each side's encryptor pairs with the other side's decryptor.
 * encryptBytes streams the tag, a length-prefixed pad and the data through the encryptor;
 * decryptBytes reverses this, recomputes the tag and returns the data only on a match. Key
 * generation and raw Cipher access always throw.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoLibException;
import com.ca.sso.smcrypto.util.Utils;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.CipherOutputStream;
import org.bouncycastle.crypto.SymmetricSecretKey;
import org.bouncycastle.crypto.fips.FipsAES;
import org.bouncycastle.crypto.fips.FipsOutputDecryptor;
import org.bouncycastle.crypto.fips.FipsOutputEncryptor;
import org.bouncycastle.crypto.fips.FipsSymmetricOperatorFactory;

/**
 * Crypto Engine implementing AES/OFB with an HMAC-SHA256 check using the
 * BouncyCastle FIPS provider library
 *
 */
class SmAesCryptoTli implements ISmCrypto {

	/**
	 * Set by cryptoInit from bytes 53-84 and used by both encryptBytes and decryptBytes; it is
	 * null until cryptoInit runs.
	 */
	private byte[] hmacKey = null;
	private static int DigestSHA256Length = 32;
	private String mDigestAlg = "HmacSHA256";
	private String mProvider = null;

	FipsSymmetricOperatorFactory<FipsAES.Parameters> mFipsSymmetricFactory = null;
	FipsOutputEncryptor<FipsAES.Parameters> mOutputEncryptor = null;
	FipsOutputDecryptor<FipsAES.Parameters> mOutputDecryptor = null;

	SmAesCryptoTli(String providerName) throws SmCryptoLibException {

		mProvider = providerName;
	}

	@Override
	public void cryptoInit(byte[] keyMaterial, boolean isSmClient)
			throws SmCryptoLibException {

		/* Check input, main check is that the first byte is zero. */
		if ((null == keyMaterial) || (85 > keyMaterial.length)
				|| (0 != keyMaterial[0])) {
			throw new SmCryptoLibException(
					CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		}

		/* Check the key length entries, fail if not as expected */
		if ((16 == keyMaterial[1]) && (16 == keyMaterial[18])
				&& (16 == keyMaterial[35]) && (32 == keyMaterial[52])) {
			/* OK Do nothing */
		} else
			throw new SmCryptoLibException(
					CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));

		// The layout checked above has a zero at byte 0, then length-prefixed fields with their
		// lengths at bytes 1, 18, 35 and 52. The keys therefore sit at 2-17 and 19-34, the client
		// IV at 36-51 and the HMAC key at 53-84, which is why 85 bytes are required.
		byte[] clientSendIV = null;
		byte[] serverSendIV = null;

		try {

			/* Extract the IVs */
			clientSendIV = new byte[16];
			serverSendIV = new byte[16];
			System.arraycopy(keyMaterial, 36, clientSendIV, 0, 16);

			for (int iter = 0; iter < 16; iter++) {
				// The server IV is not stored in the key material; it is the client IV with every
				// byte XORed by 0xcc.
				serverSendIV[iter] = ((byte) (clientSendIV[iter] ^ 0xcc));
			}
			/* And the hmacKey */
			hmacKey = new byte[DigestSHA256Length];
			System.arraycopy(keyMaterial, 53, hmacKey, 0, DigestSHA256Length);

			int encryptOffset;
			int decryptOffset;
			byte[] encryptorIV = null;
			byte[] decryptorIV = null;

			// The client encrypts with the key at 2 and the client IV, and decrypts with the key
			// at 19 and the server IV. The server mirrors this, so the two ends must pass opposite
			// isSmClient values.
			if (isSmClient) {
				encryptOffset = 2;
				decryptOffset = 19;
				encryptorIV = clientSendIV;
				decryptorIV = serverSendIV;
			} else {
				encryptOffset = 19;
				decryptOffset = 2;
				encryptorIV = serverSendIV;
				decryptorIV = clientSendIV;
			}

			this.mFipsSymmetricFactory = new FipsAES.OperatorFactory();
			this.mOutputEncryptor = this.mFipsSymmetricFactory
					.createOutputEncryptor(
							new SymmetricSecretKey(FipsAES.ALGORITHM, Arrays
									.copyOfRange(keyMaterial, encryptOffset,
											encryptOffset + 16)),
							FipsAES.OFB.withIV(encryptorIV));

			this.mOutputDecryptor = this.mFipsSymmetricFactory
					.createOutputDecryptor(
							new SymmetricSecretKey(FipsAES.ALGORITHM, Arrays
									.copyOfRange(keyMaterial, decryptOffset,
											decryptOffset + 16)),
							FipsAES.OFB.withIV(decryptorIV));

		} catch (Throwable th) {
			// Any failure while extracting the fields or building the operators surfaces as
			// SmCryptoLibException.
			throw new SmCryptoLibException(th);
		}
		return;

	}

	/**
	 * This is the encryption function for the TLI crypto algorithm. The
	 * encrypted result will be the concatenation of the 32 byte hmac, a padding
	 * string, up to 16 bytes in length, followed by the actual data.
	 * 
	 * The hmac is calculated over the actual data only.
	 * 
	 * The first byte of the padding string contains the size of the padding
	 * string; the remaining bytes are zero.
	 */
	@Override
	public byte[] encryptBytes(byte[] data, int dataSize,
			SmCryptoConstants.SmBase64EnocdeMethod base64Encode) throws SmCryptoLibException {

		// A null data array is accepted only together with dataSize 0.
		if (((null == data) && (0 < dataSize)) || (0 > dataSize)) {
			throw new SmCryptoLibException(
					CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		} else if ((null != data) && (dataSize > data.length)) {
			throw new SmCryptoLibException(
					CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		}

		byte[] retBuff = null;

		/* Pad the result to a multiple of 16 bytes */
		int padLength = (16 - ((DigestSHA256Length + dataSize) % 16));

		/* The pad length must be within 1..16 */
		if ((0 >= padLength) || (padLength > 16)) {
			// This is reached only when 32 + dataSize overflows int, which makes the remainder
			// negative and padLength above 16. Otherwise padLength is 1..16: dataSize 10 gives 42
			// % 16 = 10 and a padLength of 6, for 48 bytes in all, while dataSize 0 gives a full
			// 16.
			return (null);
		}
		byte[] theHmac = null;
		try {
			byte[] thePadding = new byte[padLength];

			thePadding[0] = (byte) padLength;

			SmHmacDigest hmacDigest = new SmHmacDigest(mDigestAlg,
					mProvider);

			// The HMAC covers exactly the first dataSize bytes, not the tag or the padding.
			byte[] toHmac = Arrays.copyOfRange(data, 0, dataSize);
			theHmac = hmacDigest.getHmacDigest(toHmac, hmacKey);

			retBuff = new byte[DigestSHA256Length + padLength + dataSize];

			/* Pump this though the crypto engine */

			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			CipherOutputStream encOut = mOutputEncryptor
					.getEncryptingStream(bOut);

			encOut.update(theHmac);
			encOut.update(thePadding);
			encOut.update(data, 0, dataSize);
			retBuff = bOut.toByteArray();
			bOut.close();
		} catch (Throwable th) {
			// Any failure, including one inside the HMAC helper, yields null instead of an
			// exception; the tag is zeroed on every path.
			Utils.zeroizeSensitiveData(retBuff);
			retBuff = null;
		}
		Utils.zeroizeSensitiveData(theHmac);
		theHmac = null;

		return (retBuff);
	}

	/**
	 * This is the TLI decryption side. We decrypt the data and then calculate
	 * the hmac and compare.
	 */

	@Override
	public byte[] decryptBytes(byte[] encBuff, int encSize,
			SmCryptoConstants.SmBase64EnocdeMethod base64Encode) throws SmCryptoLibException {

		// 48 bytes is the smallest ciphertext encryptBytes can produce: the 32-byte tag plus the
		// 16-byte pad used for empty data.
		if ((null == encBuff) || (encSize > encBuff.length)
				|| (48 > encSize)) {
			throw new SmCryptoLibException(
					CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		}

		byte[] retBuff = null;
		byte[] rawBuff = null;
		byte[] theHmac = null;

		try {
			boolean isOK = true;

			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			CipherOutputStream decOut = mOutputDecryptor.getDecryptingStream(bOut);
			
			decOut.update(encBuff, 0, encSize);
			rawBuff = bOut.toByteArray();
			bOut.close();

			int totalDecrypted = rawBuff.length;
			int padLength = 0;
			int startOffset = 0;
			int dataSize = 0;

			// Rechecked against what the stream actually produced, not against encSize.
			if (48 > totalDecrypted) {
				isOK = false;
			}

			if (isOK) {
				/*
				 * Ensure that we can handle the pad length and that the pad
				 * length indicates there is data
				 */
				padLength = rawBuff[DigestSHA256Length];
				startOffset = DigestSHA256Length + padLength;
				dataSize = totalDecrypted - startOffset;

				if ((0 > padLength) || (0 > dataSize)) {
					isOK = false;
				}
			}

			if (isOK) {
				/*
				 * Now do the check. Calculate the HMAC over the decrypted data
				 */

				byte[] hmacToCompute = Arrays.copyOfRange(rawBuff, startOffset,
						(startOffset + dataSize));

				SmHmacDigest hmacDigest = new SmHmacDigest(
						"HmacSHA256", mProvider);

				theHmac = hmacDigest.getHmacDigest(hmacToCompute, hmacKey);

				if ((null != theHmac)
						&& (DigestSHA256Length == theHmac.length)) {
					/* Compare the received HMAC with the computed one */
					int diff = 0;
					// All 32 bytes are folded into diff before the decision, so the loop length
					// does not depend on where the first mismatch lies.
					for (int iter = 0; iter < DigestSHA256Length; iter++) {
						diff |= (rawBuff[iter] ^ theHmac[iter]);
					}
					if (0 != diff) {
						isOK = false;
					}
				} else
					isOK = false;
			}

			/* We made it this far so adjust results */
			if (isOK) {
				// Empty data yields an empty array, while every failed check leaves retBuff null,
				// so a bad tag gives null rather than an exception.
				retBuff = new byte[dataSize];
				if (dataSize > 0) {
					System.arraycopy(rawBuff, startOffset, retBuff, 0, dataSize);
				}
			}
		} catch (Throwable th) {
			Utils.zeroizeSensitiveData(retBuff);
			retBuff = null;
		}
		Utils.zeroizeSensitiveData(theHmac);
		theHmac = null;
		Utils.zeroizeSensitiveData(rawBuff);
		rawBuff = null;

		return (retBuff);
	}

	/**
	 * Mirrors the sizing in encryptBytes and treats negative input as 0. For example, 10 gives 48,
	 * and 16 gives 32 + 16 + 16 = 64.
	 */
	public static int encryptionResultSize(int inputSize) {
		if (0 > inputSize) {
			inputSize = 0;
		}
		int padLength = (16 - ((DigestSHA256Length + inputSize) % 16));
		if ((0 >= padLength) || (padLength > 16)) {
			padLength = 16;
		}
		return ((DigestSHA256Length + inputSize + padLength));
	}

	/**
	 * Key generation and the Cipher accessors below always throw, so this engine works only after
	 * cryptoInit.
	 */
	@Override
	public Key generateKey() throws SmCryptoLibException {
		throw new SmCryptoLibException(
				CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	}

	protected Cipher getEncrypter() throws GeneralSecurityException,
			SmCryptoLibException {

		throw new SmCryptoLibException(
				CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	}

	protected Cipher getDecrypter() throws GeneralSecurityException,
			SmCryptoLibException {

		throw new SmCryptoLibException(
				CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	}

	/**
	 * Returns null for null input and throws for any other input.
	 */
	protected byte[] generateKeyData(byte[] input) throws SmCryptoLibException {
		if (input == null) {
			return null;
		}
		throw new SmCryptoLibException(
				CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));

	}
}
