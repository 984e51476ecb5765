/*
 * Protects byte arrays with a key-wrap scheme built by hand from single-block AES-128 ECB
 * operations, and can Base64-encode the wrapped form. Either cryptoInit builds the ECB encryptor
 * and/or decryptor from the first 16 key bytes. encryptBytes then routes to wrap or wrapAscii, and
 * decryptBytes to unwrap or unwrapAscii, depending on whether the encode method is NO_ENCODE. wrap
 * makes six passes over 8-byte blocks, carrying an 8-byte running value and a step counter through
 * each encryption; unwrap replays those steps backward, checks the recovered value and reads a
 * count byte to find the data. Failures in the wrap path come back as null, not as exceptions.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoLibException;
import com.ca.sso.smcrypto.util.Base64;
import com.ca.sso.smcrypto.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.crypto.CipherOutputStream;
import org.bouncycastle.crypto.SymmetricSecretKey;
import org.bouncycastle.crypto.fips.FipsAES;
import org.bouncycastle.crypto.fips.FipsOutputDecryptor;
import org.bouncycastle.crypto.fips.FipsOutputEncryptor;
import org.bouncycastle.crypto.fips.FipsSymmetricOperatorFactory;

class SmAesCryptoFIPS140 implements ISmCrypto {

	private static final int AES128_KEY_LENGTH = 16;
	private static final int AES_BLOCK_SIZE = 16;
	FipsSymmetricOperatorFactory<FipsAES.Parameters> mFipsSymmetricFactory = null;
	FipsOutputEncryptor<FipsAES.Parameters> mOutputEncryptor = null;
	FipsOutputDecryptor<FipsAES.Parameters> mOutputDecryptor = null;

	/**
	 * Builds both operators from the first 16 bytes of keyingMaterial. isSmClient is not read, so
	 * both ends get identical operators.
	 */
	@Override
	public void cryptoInit(byte[] keyingMaterial, boolean isSmClient)
			throws SmCryptoLibException {

		if ((null == keyingMaterial)
				|| (AES128_KEY_LENGTH > keyingMaterial.length)) {
			throw new SmCryptoLibException(
					"Key length must not be less than 16 bytes");
		} else {

			this.mFipsSymmetricFactory = new FipsAES.OperatorFactory();
			this.mOutputEncryptor = this.mFipsSymmetricFactory
					.createOutputEncryptor(
							new SymmetricSecretKey(FipsAES.ALGORITHM, Arrays
									.copyOfRange(keyingMaterial, 0,
											AES128_KEY_LENGTH)), FipsAES.ECB);

			this.mOutputDecryptor = this.mFipsSymmetricFactory
					.createOutputDecryptor(
							new SymmetricSecretKey(FipsAES.ALGORITHM, Arrays
									.copyOfRange(keyingMaterial, 0,
											AES128_KEY_LENGTH)), FipsAES.ECB);

		}

	}

	/**
	 * Builds only the operator for cryptMode and leaves the other as it was, so after an
	 * encrypt-only init the decryptor may still be null and unwrap then returns null. ivData is
	 * never read.
	 */
	@Override
	public void cryptoInit(int cryptMode, byte[] keyingMaterial, byte[] ivData)
			throws SmCryptoLibException {

		if ((null == keyingMaterial)
				|| (AES128_KEY_LENGTH > keyingMaterial.length)) {
			throw new SmCryptoLibException(
					"Key length must not be less than 16 bytes");
		} else {
			this.mFipsSymmetricFactory = new FipsAES.OperatorFactory();
			if (SmCryptoConstants.EncryptMode == cryptMode) {
				this.mOutputEncryptor = this.mFipsSymmetricFactory
						.createOutputEncryptor(
								new SymmetricSecretKey(FipsAES.ALGORITHM, Arrays
										.copyOfRange(keyingMaterial, 0,
												AES128_KEY_LENGTH)), FipsAES.ECB);
			} else if (SmCryptoConstants.DecryptMode == cryptMode) {
				this.mOutputDecryptor = this.mFipsSymmetricFactory
						.createOutputDecryptor(
								new SymmetricSecretKey(FipsAES.ALGORITHM, Arrays
										.copyOfRange(keyingMaterial, 0,
												AES128_KEY_LENGTH)), FipsAES.ECB);
			} else
				throw new SmCryptoLibException(
						CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));

		}

	}

	/**
	 * Manual rendition of RFC 3394 style key wrapping on top of AES/ECB.
	 * 
	 * @param data
	 * @param dataLength
	 * @return the wrapped data, or null on invalid input or error
	 * @throws SmCryptoLibException
	 */

	private byte[] wrap(byte[] data, int dataLength)
			throws SmCryptoLibException {

		if ((null == this.mOutputEncryptor) || (null == data) || (0 > dataLength) || 
				(dataLength > data.length)) {
			return (null);
		}

		// The size from Utils drives everything below: the filler count, the number of 8-byte
		// blocks and the buffer length. outBuff[0..7] is kept for the final running value, and the
		// blocks follow it.
		int resultSize = Utils.getAESWrapResultSize(dataLength);
		byte[] outBuff = new byte[resultSize];
		// The first 8 bytes are the starting running value that unwrap expects to recover. The
		// whole array is replaced by each 16-byte encryption result.
		byte[] workBuff = { 
				(byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6,
			    (byte) 0xA6,(byte) 0xA6, (byte) 0xA6, (byte) 0xA6,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
		boolean hadError = false;

		/* Number of filler bytes placed in front of the data */
		int randomSize = resultSize - (AES_BLOCK_SIZE - 7 + dataLength);

		/*
		 * Build the data block. Note that we can only map a data size which
		 * falls within the range of a byte.
		 */
		outBuff[8] &= (byte) (~0x0f);
		// Byte 8 is the first byte of the data block and records the filler count, which unwrap
		// reads back from its low four bits. The data itself starts at 9 + randomSize.
		outBuff[8] |= (byte) (randomSize & 0xFF);
		System.arraycopy(data, 0, outBuff, 9 + randomSize, dataLength);

		/* Wraps is how many times we have to encrypt to get the result */
		int blocksToWrap = ((resultSize / 8) - 1);
		// Counts every single-block encryption across all passes, so it ends at 6 * blocksToWrap.
		// For example, a 24-byte result gives 2 blocks and a final counter of 12, where unwrap
		// starts counting down.
		int counter = 0;

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		CipherOutputStream encOut = this.mOutputEncryptor
				.getEncryptingStream(bOut);

		/* Do the wrapping */
		for (int iter = 0; ((false == hadError) && (iter < 6)); iter++) {
			int outIndex = 0;

			for (int iblock = 0; iblock < blocksToWrap; iblock++) {

				encOut.update(workBuff, 0, 8);
				outIndex += 8;
				encOut.update(outBuff, outIndex, 8);

				workBuff = bOut.toByteArray();
				bOut.reset();
				// Each update pair must yield exactly one 16-byte block at once; anything else
				// stops every pass, and the method returns null.
				if (AES_BLOCK_SIZE != workBuff.length) {
					hadError = true;
					break;
				}
				System.arraycopy(workBuff, 8, outBuff, outIndex, 8);

				counter++;
				// The new running value is the first ciphertext half, with the counter XORed
				// big-endian into bytes 4-7.
				workBuff[7] ^= (byte) (counter & 0xff);
				workBuff[6] ^= (byte) ((counter >> 8) & 0xff);
				workBuff[5] ^= (byte) ((counter >> 16) & 0xff);
				workBuff[4] ^= (byte) ((counter >> 24) & 0xff);

			}
		}
		System.arraycopy(workBuff, 0, outBuff, 0, 8);

		try {
			bOut.close();
			encOut.close();
		} catch (IOException e) {
			throw new SmCryptoLibException(e);
		}
		if (true == hadError) {
			outBuff = null;
		}

		return outBuff;
	}

	private byte[] unwrap(byte[] buff, int offset, int dataLength)
			throws SmCryptoLibException {
		byte[] retBuff = null;

		/* We must have at least 16 bytes */
		dataLength = (dataLength & (~7));

		// dataLength has already been rounded down to a multiple of 8 (27 becomes 24), and at
		// least 16 bytes are needed: the running value plus one block.
		if ((null == this.mOutputDecryptor) || (null == buff)
				|| (0 > offset)
				|| (AES_BLOCK_SIZE > dataLength)
				|| ((offset + dataLength) > buff.length)) {
			return (null);
		}

		byte[] workBuff = null;

		
		 // The running value goes at 0 and the blocks at 16 onward, leaving 8-15 free. The last
		 // 16-byte decryption can then be copied over 0-15 while the first block stays at 16.
		 workBuff = new byte[dataLength + 8];
		 int decryptResultSize = dataLength - 8;
		 int blockCount = (decryptResultSize / 8);
		 int outputResultSize = 0;
		/* This needs to be 'blocks' times '6' */
		int counter = (6 * blockCount);
		 boolean hadError = false;

		
		System.arraycopy(buff, offset, workBuff, 0, 8);
		System.arraycopy(buff, offset + 8, workBuff, AES_BLOCK_SIZE,
				decryptResultSize);
		 ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		 CipherOutputStream decOut = mOutputDecryptor.getDecryptingStream(bOut);
		 byte[] intBuff = Arrays.copyOfRange(workBuff, 0, 8);

		 
		for (int iter = 0; ((false == hadError) && (iter < 6)); iter++) {
			// Blocks are undone from last to first; offset dataLength is the last block because
			// the blocks start at 16.
			int workingOffset = dataLength;

			for (int iblock = 0; iblock < blockCount; iblock++) {
				// The counter is XORed in first and decremented afterwards, so a wrap that ended
				// at 12 is undone with 12 down to 1.
				intBuff[7] ^= (byte) (counter & 0xff);
				intBuff[6] ^= (byte) ((counter >> 8) & 0xff);
				intBuff[5] ^= (byte) ((counter >> 16) & 0xff);
				intBuff[4] ^= (byte) ((counter >> 24) & 0xff);

				counter--;

				decOut.update(intBuff, 0, 8);
				decOut.update(workBuff, workingOffset, 8);
				intBuff = bOut.toByteArray();
				if (AES_BLOCK_SIZE != intBuff.length) {
					hadError = true;
					break;
				}
				bOut.reset();
				System.arraycopy(intBuff, 8, workBuff, workingOffset, 8);

				workingOffset -= 8;
			}
		}
		try {
			bOut.close();
			decOut.close();

		} catch (IOException e) {
			throw new SmCryptoLibException(e);
		}

		// Bytes 0-7 now hold the recovered running value; if it does not equal wrap's starting
		// bytes, or a step failed, retBuff stays null.
		System.arraycopy(intBuff, 0, workBuff, 0, AES_BLOCK_SIZE);

		if ((false == hadError)
				&& ((byte) 0xa6 == workBuff[0]) 
				&& ((byte) 0xa6 == workBuff[1])
				&& ((byte) 0xa6 == workBuff[2]) 
				&& ((byte) 0xa6 == workBuff[3])
				&& ((byte) 0xa6 == workBuff[4]) 
				&& ((byte) 0xa6 == workBuff[5])
				&& ((byte) 0xa6 == workBuff[6]) 
				&& ((byte) 0xa6 == workBuff[7])) {
			/* Use the data block to locate the data */
			int padding = (workBuff[16] & 0x0f);
			// The data length is the block bytes minus the count byte and the filler. For example,
			// 16 block bytes with padding 3 leave 12 bytes, copied from offset 20.
			outputResultSize = decryptResultSize - (1 + padding);
			if (0 < outputResultSize) {
				retBuff = new byte[outputResultSize];
				System.arraycopy(workBuff, AES_BLOCK_SIZE + 1 + padding,
						retBuff, 0, outputResultSize);
			} else {
				retBuff = new byte[0];
			}
		}


		return (retBuff);
	}

	/**
	 * Any exception from wrap or the encoding becomes a null result. The raw wrapped bytes are
	 * zeroed once encoded.
	 */
	private byte[] wrapAscii(byte[] data, int dataLength) {
		byte[] encrypted = null;
		byte[] retBuff = null;

		try {
			encrypted = wrap(data, dataLength);
			if (null != encrypted) {
				retBuff = Base64.base64Encode(
						SmCryptoConstants.SmBase64EnocdeMethod.BASE64_0, encrypted);
			}
		} catch (Exception e) {
			if (null != retBuff) {
				Arrays.fill(retBuff, (byte) 0 /* val */);
			}
			retBuff = null;
		}
		if (null != encrypted) {
			Arrays.fill(encrypted, (byte) 0 /* val */);
		}

		return (retBuff);
	}

	private byte[] unwrapAscii(byte[] buff, int offset, int dataLength)
			throws SmCryptoLibException {

		if ((null == this.mOutputDecryptor) || (null == buff)
				|| (0 > offset) || (0 > dataLength)
				|| ((offset + dataLength) > buff.length)) {
			return (null);
		}

		byte[] retBuff = null;
		byte[] decoded = null;

		// The whole slice is decoded, then unwrapped from offset 0; the decoded bytes are zeroed
		// afterwards.
		decoded = Base64.base64Decode(
				SmCryptoConstants.SmBase64EnocdeMethod.BASE64_0, Arrays.copyOfRange(buff, offset, offset + dataLength));
		retBuff = unwrap(decoded, 0, decoded.length);
		Arrays.fill(decoded, (byte) 0 /* val */);

		return (retBuff);
	}

	@Override
	public byte[] encryptBytes(byte[] plainData, int inLength,
			SmCryptoConstants.SmBase64EnocdeMethod base64Encode) throws SmCryptoLibException {
		// Only NO_ENCODE returns raw wrapped bytes; any other value, null included, goes through
		// Base64.
		if (SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE == base64Encode) {
			return (this.wrap(plainData, inLength));
		} else
			return (this.wrapAscii(plainData, inLength));
	}

	@Override
	public byte[] decryptBytes(byte[] cipherData, int inLength,
			SmCryptoConstants.SmBase64EnocdeMethod base64Encode) throws SmCryptoLibException {
		if (SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE == base64Encode) {
			return (this.unwrap(cipherData, 0, inLength));
		} else
			return (this.unwrapAscii(cipherData, 0, inLength));
	}

}
