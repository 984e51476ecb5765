/*
 * Encrypts with a password, salt and iteration count, both through the facade and through an
 * ISmCrypto object set up for decryption. It also derives HMACs from a password. The iteration
 * counts come from Utils, so each pair of calls agrees.
 */
package com.ca.sso.smcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;
import com.ca.sso.smcrypto.util.Utils;

import java.util.Arrays;

import org.junit.Test;

/**
 * Encryption and HMAC with a password and salt (jobs 2 and 6).
 */
public class SmPasswordCryptoTest {

	static final char[] PASSWORD = "correct horse".toCharArray();
	static final byte[] SALT = "saltsalt".getBytes();

	@Test
	public void encryptsAndDecryptsWithPassword() throws Exception {
		SmCryptoAlgo algo = SmCryptoAlgo.PBE_SHA256_AES256_P12;
		// The count is derived from the algorithm, so the same value serves encryption and
		// decryption.
		int iterations = Utils.getPBEIterFromCryptAlgo(algo);
		byte[] cipherText = SmCryptoFacade.encryptWithPassword(algo, SmKeyCryptoTest.TEXT, PASSWORD, null, SALT,
				iterations, SmBase64EnocdeMethod.BASE64);
		assertArrayEquals(SmKeyCryptoTest.TEXT, SmCryptoFacade.decryptWithPassword(algo, cipherText,
				PASSWORD, null, SALT, iterations, SmBase64EnocdeMethod.BASE64));
		// a raw buffer longer than the given length: only that length is decrypted
		ISmCrypto crypto = SmCryptoFacade.getCryptAlgoInstance(algo, SmDigestAlgo.NO_ALGO);
		// This cryptoInit form takes a mode, the password, the salt, a null argument and the
		// count, unlike the key-based form.
		crypto.cryptoInit(SmCryptoConstants.DecryptMode, PASSWORD, SALT, null, iterations);
		// The object is given raw bytes, so the facade's Base64 output is decoded first.
		byte[] raw = SmCryptoFacade.base64Decode(SmBase64EnocdeMethod.BASE64, cipherText);
		assertArrayEquals(SmKeyCryptoTest.TEXT, crypto.decryptBytes(Arrays.copyOf(raw, raw.length + 5), raw.length,
				SmBase64EnocdeMethod.NO_ENCODE));
		// Changing only the salt changes the ciphertext.
		byte[] otherSalt = SmCryptoFacade.encryptWithPassword(algo, SmKeyCryptoTest.TEXT, PASSWORD, null,
				"pepper!!".getBytes(), iterations, SmBase64EnocdeMethod.BASE64);
		assertFalse(Arrays.equals(cipherText, otherSalt));
	}

	@Test
	public void emptyDataGivesNull() throws Exception {
		// Empty data gives null rather than ciphertext or an exception.
		assertNull(SmCryptoFacade.encryptWithPassword(SmCryptoAlgo.PBE_SHA1_AES128_P12, new byte[0], PASSWORD, null, SALT,
				1000, SmBase64EnocdeMethod.NO_ENCODE));
	}

	@Test
	public void hmacWithPassword() throws Exception {
		int iterations = Utils.getPBEIterFromHmacAlgo(SmDigestAlgo.PBE_HMAC_SHA256_P12);
		byte[] mac = SmCryptoFacade.getPBEHMAC(SmDigestAlgo.PBE_HMAC_SHA256_P12, PASSWORD, SALT, iterations,
				SmKeyCryptoTest.TEXT);
		// HMAC-SHA256 output is 32 bytes; the same inputs give the same MAC, and another password
		// gives a different one.
		assertEquals(32, mac.length);
		assertArrayEquals(mac, SmCryptoFacade.getPBEHMAC(SmDigestAlgo.PBE_HMAC_SHA256_P12, PASSWORD, SALT, iterations,
				SmKeyCryptoTest.TEXT));
		assertFalse(Arrays.equals(mac, SmCryptoFacade.getPBEHMAC(SmDigestAlgo.PBE_HMAC_SHA256_P12,
				"wrong horse".toCharArray(), SALT, iterations, SmKeyCryptoTest.TEXT)));
	}
}
