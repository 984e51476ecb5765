/*
 * Covers Base64 row breaking and decoding, and random bytes under byte-array, long and null seeds.
 * It also covers the name-to-enum lookups, PBE iteration counts, hex output, zeroizing and the
 * provider name. Random results are only checked to differ from each other or from zeros, never
 * against fixed values.
 */
package com.ca.sso.smcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmSecureRandomAlgo;
import com.ca.sso.smcrypto.provider.SmCryptoProviderFactory;
import com.ca.sso.smcrypto.util.Utils;

import java.util.Arrays;

import org.junit.Test;

/**
 * Base64 (job 7), secure random (job 8) and the names and helpers (job 12).
 */
public class SmUtilsTest {

	@Test
	public void base64KeepsItsRowLimits() {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// BASE64 gives one unbroken line, so "abc" becomes "YWJj".
		assertEquals("YWJj", new String(SmCryptoFacade.base64Encode(SmBase64EnocdeMethod.BASE64, "abc".getBytes())));
		// 100 bytes encode to 136 characters, so a 64-character row limit gives rows of 64, 64 and
		// 8.
		byte[] encoded = SmCryptoFacade.base64Encode(SmBase64EnocdeMethod.BASE64_64, data);
		String[] rows = new String(encoded).split("\r\n");
		assertEquals(3, rows.length);
		assertEquals(64, rows[0].length());
		// Decoding with BASE64 takes back the row-broken BASE64_64 text.
		assertArrayEquals(data, SmCryptoFacade.base64Decode(SmBase64EnocdeMethod.BASE64, encoded));
	}

	@Test
	public void randomBytesAndNumbers() throws Exception {
		byte[] first = new byte[32];
		byte[] second = new byte[32];
		SmCryptoFacade.getRandomBytes(SmSecureRandomAlgo.SHA256_RANDOM, "seed".getBytes(), first);
		SmCryptoFacade.getRandomBytes(SmSecureRandomAlgo.SHA256_RANDOM, 42L, second);
		assertFalse(Arrays.equals(first, second));
		// The output must not be left all zero.
		assertFalse(Arrays.equals(new byte[32], first));
		// A null seed is accepted, and two draws differ.
		long oneLong = SmCryptoFacade.getRandomBytesLong(SmSecureRandomAlgo.SHA512_RANDOM, null);
		assertFalse(oneLong == SmCryptoFacade.getRandomBytesLong(SmSecureRandomAlgo.SHA512_RANDOM, null));
		int oneInt = SmCryptoFacade.getRandomBytesInt(SmSecureRandomAlgo.SHA1_RANDOM, "seed".getBytes());
		// The same seed given twice yields different numbers, so seeding does not repeat the
		// stream.
		assertFalse(oneInt == SmCryptoFacade.getRandomBytesInt(SmSecureRandomAlgo.SHA1_RANDOM, "seed".getBytes()));
		ISmRandom random = SmCryptoFacade.getSmRandomInstance(SmSecureRandomAlgo.SHA1_RANDOM);
		// The cast picks the byte-array overload of setSeed for null.
		random.setSeed((byte[]) null);
		random.nextBytes(first);
		random.nextBytes(second);
		assertFalse(Arrays.equals(first, second));
	}

	@Test
	public void namesAndHelpers() throws Exception {
		assertEquals(SmCryptoAlgo.AES192_CBC_PKCS5PADDING, Utils.getCryptAlgoFromString("AES192/CBC/PKCS5Padding"));
		// An unknown cipher name maps to NO_ALGO, while an unknown digest name throws.
		assertEquals(SmCryptoAlgo.NO_ALGO, Utils.getCryptAlgoFromString("Blowfish"));
		// Digest names are matched exactly: "HMacSHA1" is found, while "HmacSHA1" is refused in
		// the next test.
		assertEquals(SmDigestAlgo.HMAC_SHA1, Utils.getDigestAlgoFromString("HMacSHA1"));
		assertEquals(1000, Utils.getPBEIterFromCryptAlgo(SmCryptoAlgo.PBE_SHA1_AES192_P12));
		// Algorithms outside the PBE set have no iteration count and throw.
		assertThrows(SmCryptoLibException.class, () -> Utils.getPBEIterFromCryptAlgo(SmCryptoAlgo.AES_TLI));
		assertEquals(1000, Utils.getPBEIterFromHmacAlgo(SmDigestAlgo.PBE_HMAC_SHA256_P12));
		assertThrows(SmCryptoLibException.class, () -> Utils.getPBEIterFromHmacAlgo(SmDigestAlgo.HMAC_SHA256));
		// Each byte becomes two lowercase hex digits, with -1 as "ff".
		assertEquals("00ff0a7f", Utils.toHexString(new byte[] { 0, -1, 10, 127 }));
		byte[] secret = { 1, 2, 3 };
		// Zeroizing overwrites the array in place, for both byte and char arrays.
		Utils.zeroizeSensitiveData(secret);
		assertArrayEquals(new byte[3], secret);
		char[] password = { 'p', 'w' };
		Utils.zeroizeSensitiveData(password);
		assertArrayEquals(new char[2], password);
		assertEquals("BCFIPS", SmCryptoProviderFactory.getInstance().getProviderName());
	}

	@Test
	public void digestNameInTheWrongCaseIsRefused() {
		SmCryptoLibException e = assertThrows(SmCryptoLibException.class, () -> Utils.getDigestAlgoFromString("HmacSHA1"));
		assertEquals("Unsupported SmCrypto provider: HmacSHA1", e.getMessage());
	}
}
