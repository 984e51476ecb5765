/*
 * Encrypts TEXT through the facade's key-based calls and compares the bytes with SunJCE ciphers
 * built with the key length each algorithm uses. It then checks round trips, integrity failures
 * and refused input. The facade is given the whole 40-byte KEY and uses only the leading bytes
 * each cipher needs: 32 for AES-256, and 24 for AES-192 and triple DES. Later tests build
 * ISmCrypto objects through getCryptAlgoInstance and cryptoInit. They show that a digest algorithm
 * given there is applied to the key before use, that generated keys work, and that a low key
 * strength is refused.
 */
package com.ca.sso.smcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Encryption with a key, through the facade (job 1) and through long-lived cipher objects (job 9).
 */
public class SmKeyCryptoTest {

	static final byte[] TEXT = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.UTF_8);
	/**
	 * KEY and OTHER_KEY are 40 ASCII bytes each, longer than any cipher here takes, so the
	 * truncation to each cipher's key size can be checked.
	 */
	static final byte[] KEY = "0123456789abcdefghijklmnopqrstuvwxyzABCD".getBytes(StandardCharsets.UTF_8);
	static final byte[] OTHER_KEY = "ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210zyxw".getBytes(StandardCharsets.UTF_8);
	/**
	 * The IV is 16 bytes, and DES-family ciphers use only its first 8.
	 */
	static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);

	static byte[] sunJce(String transformation, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation, "SunJCE");
		// The key algorithm is the part before the first slash; for example,
		// "DESede/CBC/PKCS5Padding" gives "DESede".
		SecretKeySpec keySpec = new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/')));
		// A null IV is for ECB, which takes no IV parameter.
		if (null == iv) {
			cipher.init(mode, keySpec);
		} else {
			cipher.init(mode, keySpec, new IvParameterSpec(iv));
		}
		return cipher.doFinal(data);
	}

	static byte[] roundTrip(SmCryptoAlgo algo, byte[] data, byte[] iv, SmBase64EnocdeMethod method) throws Exception {
		byte[] cipherText = SmCryptoFacade.encryptWithKey(algo, data, KEY, iv, method);
		// A ciphertext equal to its input would mean nothing was encrypted, and the algorithm name
		// labels the failure.
		assertFalse(algo.name(), Arrays.equals(data, cipherText));
		return SmCryptoFacade.decryptWithKey(algo, cipherText, KEY, iv, method);
	}

	@Test
	public void aesCbcMatchesSunJceAndDecryptsFromBase64() throws Exception {
		byte[] cipherText = SmCryptoFacade.encryptWithKey(SmCryptoAlgo.AES256_CBC_PKCS5PADDING, TEXT, KEY, IV,
				SmBase64EnocdeMethod.NO_ENCODE);
		// With NO_ENCODE the facade returns raw bytes, equal to SunJCE AES-256 under the first 32
		// bytes of KEY.
		assertArrayEquals(sunJce("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, Arrays.copyOf(KEY, 32), IV, TEXT), cipherText);
		assertArrayEquals(TEXT, roundTrip(SmCryptoAlgo.AES256_CBC_PKCS5PADDING, TEXT, IV, SmBase64EnocdeMethod.BASE64));
	}

	@Test
	public void aesEcbTakesNoIv() throws Exception {
		// NoPadding needs whole 16-byte blocks, so the 43-byte TEXT is cut to 32 bytes, which is
		// two blocks.
		byte[] block = Arrays.copyOf(TEXT, 32);
		byte[] cipherText = SmCryptoFacade.encryptWithKey(SmCryptoAlgo.AES192_ECB_NOPADDING, block, KEY, null,
				SmBase64EnocdeMethod.NO_ENCODE);
		// AES-192 takes the first 24 bytes of KEY.
		assertArrayEquals(sunJce("AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, Arrays.copyOf(KEY, 24), null, block), cipherText);
		assertArrayEquals(block, SmCryptoFacade.decryptWithKey(SmCryptoAlgo.AES192_ECB_NOPADDING, cipherText, KEY, null,
				SmBase64EnocdeMethod.NO_ENCODE));
	}

	@Test
	public void desFamilyWithNoIvTakesTheIvFromTheKey() throws Exception {
		// With no IV, DES3_WITH_NO_SALT takes the first 8 bytes of the key as its IV, as the
		// SunJCE comparison below shows.
		byte[] cipherText = SmCryptoFacade.encryptWithKey(SmCryptoAlgo.DES3_WITH_NO_SALT, TEXT, KEY, null,
				SmBase64EnocdeMethod.NO_ENCODE);
		assertArrayEquals(sunJce("DESede/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, Arrays.copyOf(KEY, 24),
				Arrays.copyOf(KEY, 8), TEXT), cipherText);
		// DES3 puts 8 random bytes before the text
		byte[] salted = SmCryptoFacade.encryptWithKey(SmCryptoAlgo.DES3, TEXT, KEY, IV, SmBase64EnocdeMethod.NO_ENCODE);
		// DES3 given an IV uses the IV's first 8 bytes, and the SunJCE plain text is compared only
		// from byte 8 on.
		byte[] plain = sunJce("DESede/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, Arrays.copyOf(KEY, 24), Arrays.copyOf(IV, 8), salted);
		assertArrayEquals(TEXT, Arrays.copyOfRange(plain, 8, plain.length));
		// The BASE64_76 output goes back through decryptWithKey with the same method.
		assertArrayEquals(TEXT, roundTrip(SmCryptoAlgo.DES, TEXT, null, SmBase64EnocdeMethod.BASE64_76));
	}

	@Test
	public void rc2FamilyAndRc4RoundTripWithAndWithoutIv() throws Exception {
		for (SmCryptoAlgo algo : new SmCryptoAlgo[] { SmCryptoAlgo.RC2, SmCryptoAlgo.RC2_SHA1, SmCryptoAlgo.RC2_HMAC_SHA1,
				SmCryptoAlgo.RC4_SHA1 }) {
			// Each algorithm runs once with no IV in raw bytes and once with the 16-byte IV in
			// Base64.
			assertArrayEquals(algo.name(), TEXT, roundTrip(algo, TEXT, null, SmBase64EnocdeMethod.NO_ENCODE));
			assertArrayEquals(algo.name(), TEXT, roundTrip(algo, TEXT, IV, SmBase64EnocdeMethod.BASE64));
		}
	}

	@Test
	public void aesWithHmacAndAesFips140RoundTrip() throws Exception {
		assertArrayEquals(TEXT, roundTrip(SmCryptoAlgo.AES128_CBC_PKCS5PADDING_HMAC_SHA256, TEXT, IV, SmBase64EnocdeMethod.BASE64_64));
		// AES_FIPS140 is given no IV.
		assertArrayEquals(TEXT, roundTrip(SmCryptoAlgo.AES_FIPS140, TEXT, null, SmBase64EnocdeMethod.NO_ENCODE));
	}

	@Test
	public void wrongKeyOrTamperedDataFails() throws Exception {
		byte[] rc4 = SmCryptoFacade.encryptWithKey(SmCryptoAlgo.RC4_SHA1, TEXT, KEY, IV, SmBase64EnocdeMethod.NO_ENCODE);
		// A wrong key on RC4_SHA1 is caught by the digest check and thrown as "Digest mismatch.",
		// unlike the channel objects, which return null.
		SmCryptoLibException e = assertThrows(SmCryptoLibException.class,
				() -> SmCryptoFacade.decryptWithKey(SmCryptoAlgo.RC4_SHA1, rc4, OTHER_KEY, IV, SmBase64EnocdeMethod.NO_ENCODE));
		assertEquals("Digest mismatch.", e.getMessage());

		byte[] rc2 = SmCryptoFacade.encryptWithKey(SmCryptoAlgo.RC2_HMAC_SHA1, TEXT, KEY, IV, SmBase64EnocdeMethod.NO_ENCODE);
		// Flipping one bit of the first ciphertext byte trips the same check for both HMAC
		// algorithms.
		rc2[0] ^= 1;
		e = assertThrows(SmCryptoLibException.class,
				() -> SmCryptoFacade.decryptWithKey(SmCryptoAlgo.RC2_HMAC_SHA1, rc2, KEY, IV, SmBase64EnocdeMethod.NO_ENCODE));
		assertEquals("Digest mismatch.", e.getMessage());

		byte[] aes = SmCryptoFacade.encryptWithKey(SmCryptoAlgo.AES128_CBC_PKCS5PADDING_HMAC_SHA256, TEXT, KEY, IV,
				SmBase64EnocdeMethod.NO_ENCODE);
		aes[0] ^= 1;
		e = assertThrows(SmCryptoLibException.class, () -> SmCryptoFacade
				.decryptWithKey(SmCryptoAlgo.AES128_CBC_PKCS5PADDING_HMAC_SHA256, aes, KEY, IV, SmBase64EnocdeMethod.NO_ENCODE));
		assertEquals("Digest mismatch.", e.getMessage());
	}

	@Test
	public void unsupportedAlgorithmIsRefused() {
		SmCryptoLibException e = assertThrows(SmCryptoLibException.class,
				() -> SmCryptoFacade.encryptWithKey(SmCryptoAlgo.NO_ALGO, TEXT, KEY, IV, SmBase64EnocdeMethod.NO_ENCODE));
		assertEquals("Unsupported SmCrypto provider: ", e.getMessage());
	}

	@Test
	public void twoKeyObjectsTalkBothWays() throws Exception {
		// Both objects use DES2 with SHA1 as the key digest.
		ISmCrypto alice = SmCryptoFacade.getCryptAlgoInstance(SmCryptoAlgo.DES2, SmDigestAlgo.SHA1);
		ISmCrypto bob = SmCryptoFacade.getCryptAlgoInstance(SmCryptoAlgo.DES2, SmDigestAlgo.SHA1);
		// The two keys are given in opposite order and with opposite flags, which lets each object
		// read what the other encrypts.
		alice.cryptoInit(KEY, OTHER_KEY, null, 128, true);
		bob.cryptoInit(OTHER_KEY, KEY, null, 128, false);
		assertArrayEquals(TEXT, bob.decryptBytes(alice.encryptBytes(TEXT)));
		// The reply travels as Base64, and the int argument is the number of input bytes to
		// process.
		byte[] reply = bob.encryptBytes(TEXT, TEXT.length, SmBase64EnocdeMethod.BASE64);
		assertArrayEquals(TEXT, alice.decryptBytes(reply, reply.length, SmBase64EnocdeMethod.BASE64));
	}

	@Test
	public void keyIsDigestedBeforeUse() throws Exception {
		// The expected keys are the SHA-256 of KEY, and the HMAC-SHA256 of KEY keyed with KEY
		// itself.
		byte[] sha256Key = MessageDigest.getInstance("SHA-256").digest(KEY);
		Mac hmac = Mac.getInstance("HmacSHA256", "SunJCE");
		hmac.init(new SecretKeySpec(KEY, "HmacSHA256"));
		byte[] hmacKey = hmac.doFinal(KEY);
		SmDigestAlgo[] digests = { SmDigestAlgo.SHA256, SmDigestAlgo.HMAC_SHA256 };
		byte[][] expectedKeys = { sha256Key, hmacKey };
		for (int i = 0; i < digests.length; i++) {
			ISmCrypto crypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoAlgo.DES3_WITH_NO_SALT, digests[i]);
			// At strength 192, DES3_WITH_NO_SALT encrypts under the first 24 bytes of the digested
			// key and the first 8 bytes of IV, which the SunJCE decryption confirms.
			crypto.cryptoInit(KEY, KEY, IV, 192, true);
			byte[] cipherText = crypto.encryptBytes(TEXT);
			assertArrayEquals(digests[i].name(), TEXT, sunJce("DESede/CBC/PKCS5Padding", Cipher.DECRYPT_MODE,
					Arrays.copyOf(expectedKeys[i], 24), Arrays.copyOf(IV, 8), cipherText));
		}
	}

	@Test
	public void generatedKeysWork() throws Exception {
		for (SmCryptoAlgo algo : new SmCryptoAlgo[] { SmCryptoAlgo.RC2, SmCryptoAlgo.RC4_SHA1, SmCryptoAlgo.DES3 }) {
			ISmCrypto crypto = SmCryptoFacade.getCryptAlgoInstance(algo, SmDigestAlgo.NO_ALGO);
			// A generated key is at least 16 bytes and is then used as both keys of cryptoInit.
			byte[] key = crypto.generateKey().getEncoded();
			assertTrue(algo.name(), key.length >= 16);
			crypto.cryptoInit(key, key, null, 128, true);
			assertArrayEquals(algo.name(), TEXT, crypto.decryptBytes(crypto.encryptBytes(TEXT)));
		}
	}

	@Test
	public void tooLowKeyStrengthIsRefused() throws Exception {
		ISmCrypto crypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoAlgo.RC2, SmDigestAlgo.NO_ALGO);
		// Strength 40 is refused here, while 128 and 192 are accepted above.
		SmCryptoLibException e = assertThrows(SmCryptoLibException.class, () -> crypto.cryptoInit(KEY, KEY, IV, 40, true));
		assertEquals("The key strength is too low: 40", e.getMessage());
	}
}
