/*
 * Encrypts or decrypts whole byte arrays in one shot with a FIPS AES operator, using a key length
 * and cipher parameters fixed by the constructor. cryptoInit must be called with the encrypt or
 * decrypt mode before the matching encryptBytes or decryptBytes, because the operator each one
 * uses is null until then. Each call streams its input into a fresh in-memory buffer and returns
 * that buffer's contents once the cipher stream is closed.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoLibException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.crypto.CipherOutputStream;
import org.bouncycastle.crypto.SymmetricSecretKey;
import org.bouncycastle.crypto.fips.FipsAES;
import org.bouncycastle.crypto.fips.FipsOutputDecryptor;
import org.bouncycastle.crypto.fips.FipsOutputEncryptor;
import org.bouncycastle.crypto.fips.FipsSymmetricOperatorFactory;

class SmAesCrypto implements ISmCrypto {

	private int mKeyLength;
	/**
	 * cryptoInit replaces this with a copy that carries the IV whenever it is given one, so a
	 * later cryptoInit without an IV keeps the last IV.
	 */
	private FipsAES.Parameters mFipsCryptOpMode = null; /* Mode */
	private final static int IV_SIZE = 16;

	FipsSymmetricOperatorFactory<FipsAES.Parameters> mFipsSymmetricFactory = null;
	FipsOutputEncryptor<FipsAES.Parameters> mOutputEncryptor = null;
	FipsOutputDecryptor<FipsAES.Parameters> mOutputDecryptor = null;

	SmAesCrypto(int keyLength, FipsAES.Parameters fipsCryptOpMode)
			throws SmCryptoLibException {
		mKeyLength = keyLength;
		mFipsCryptOpMode = fipsCryptOpMode;
		mFipsSymmetricFactory = new FipsAES.OperatorFactory();
	}

	@Override
	public void cryptoInit(int cryptMode, byte[] keyData, byte[] ivData)
			throws SmCryptoLibException {

		if (null != ivData) {
			// Only the first 16 bytes are used, and copyOfRange pads a shorter array with zero
			// bytes.
			mFipsCryptOpMode = mFipsCryptOpMode.withIV(Arrays.copyOfRange(
					ivData, 0, IV_SIZE));
		}

		if (SmCryptoConstants.EncryptMode == cryptMode) {
			mOutputEncryptor = mFipsSymmetricFactory.createOutputEncryptor(
					new SymmetricSecretKey(FipsAES.ALGORITHM, Arrays
							.copyOfRange(keyData, 0, mKeyLength)),
					mFipsCryptOpMode);
		} else if (SmCryptoConstants.DecryptMode == cryptMode) {
			mOutputDecryptor = mFipsSymmetricFactory.createOutputDecryptor(
					new SymmetricSecretKey(FipsAES.ALGORITHM, Arrays
							.copyOfRange(keyData, 0, mKeyLength)),
					mFipsCryptOpMode);
		} else
			throw new SmCryptoLibException(
					CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
	}

	@Override
	public byte[] encryptBytes(byte[] plainData) throws SmCryptoLibException {
		byte[] cipherText = null;

		if (null == plainData) {
			return (null);
		}

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		CipherOutputStream encOut = mOutputEncryptor.getEncryptingStream(bOut);

		encOut.update(plainData);
		try {
			// Closing the cipher stream finishes the last block, so the buffer is read only after
			// close.
			encOut.close();
			cipherText = bOut.toByteArray();
			bOut.close();
		} catch (IOException e) {
			throw new SmCryptoLibException(e);
		}

		return (cipherText);
	}

	@Override
	public byte[] decryptBytes(byte[] cipherData) throws SmCryptoLibException {
		byte[] plainText = null;

		// Unlike encryptBytes, an empty array also returns null here.
		if ((null == cipherData) || (0 == cipherData.length)) {
			return (null);
		}

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		CipherOutputStream decOut = mOutputDecryptor.getDecryptingStream(bOut);

		decOut.update(cipherData);
		try {
			decOut.close();
			plainText = bOut.toByteArray();
			bOut.close();
		} catch (IOException e) {
			throw new SmCryptoLibException(e);
		}

		return (plainText);
	}
}
