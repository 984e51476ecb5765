/*
 * Checks plain digests against known hex values, and checks where the multi-slice digest writes
 * its output and what it returns. It also checks HMACs against the SunJCE Mac. Digests are
 * compared as lowercase hex from Utils.toHexString and HMACs as raw bytes.
 */
package com.ca.sso.smcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;
import com.ca.sso.smcrypto.util.DataItem;
import com.ca.sso.smcrypto.util.Utils;

import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Digests, multi-slice digests and HMACs (jobs 3, 4 and 5).
 */
public class SmDigestTest {

	static final byte[] ABC = "abc".getBytes();
	/**
	 * SHA-256 of "abc" in hex, reused by the multi-slice test because the slices there join to
	 * "abc".
	 */
	static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

	@Test
	public void digestsOfAbcHaveTheirPublishedValues() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				Utils.toHexString(SmCryptoFacade.getMessageDigest(SmDigestAlgo.MD5, ABC)));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
				Utils.toHexString(SmCryptoFacade.getMessageDigest(SmDigestAlgo.SHA1, ABC)));
		assertEquals(SHA256_ABC, Utils.toHexString(SmCryptoFacade.getMessageDigest(SmDigestAlgo.SHA256, ABC)));
		ISmDigest sha512 = SmCryptoFacade.getSmDigestInstance(SmDigestAlgo.SHA512);
		// SHA-512 output is 64 bytes.
		assertEquals(64, sha512.getDigestLength());
		assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
				+ "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", Utils.toHexString(sha512.digest(ABC)));
	}

	@Test
	public void unsupportedDigestIsRefused() {
		// Passing an HMAC algorithm to the plain digest call is refused, with nothing after the
		// colon in the message.
		SmCryptoLibException e = assertThrows(SmCryptoLibException.class,
				() -> SmCryptoFacade.getMessageDigest(SmDigestAlgo.HMAC_SHA1, ABC));
		assertEquals("Unsupported SmCrypto provider: ", e.getMessage());
	}

	@Test
	public void multiDigestCoversAllSlicesAtTheOffset() throws Exception {
		// The slices give "ab" (offset 1 of "xab"), nothing, and "c", so the digest covers "abc"
		// and the empty slice adds nothing.
		DataItem[] slices = { new DataItem("xab".getBytes(), 1, 2), new DataItem(new byte[0], 0, 0),
				new DataItem("c".getBytes(), 0, 1) };
		byte[] output = new byte[40];
		// The return value is the digest length, and the 32 bytes land at output[4] through
		// output[35] of a 40-byte buffer.
		assertEquals(32, SmCryptoFacade.getMultiDigest(SmDigestAlgo.SHA256, slices, output, 4));
		assertEquals(SHA256_ABC, Utils.toHexString(Arrays.copyOfRange(output, 4, 36)));
	}

	@Test
	public void multiDigestRejectsBadSlicesAndNoInput() throws Exception {
		byte[] output = new byte[32];
		// A slice that reaches past its array (offset 2, length 2 in 3 bytes) makes the call
		// return 0, while an empty slice array returns -1.
		assertEquals(0, SmCryptoFacade.getMultiDigest(SmDigestAlgo.SHA256,
				new DataItem[] { new DataItem(ABC, 2, 2) }, output, 0));
		assertEquals(-1, SmCryptoFacade.getMultiDigest(SmDigestAlgo.SHA256, new DataItem[0], output, 0));
	}

	@Test
	public void hmacMatchesSunJce() throws Exception {
		byte[] key = "key".getBytes();
		Mac sunJce = Mac.getInstance("HmacSHA256", "SunJCE");
		sunJce.init(new SecretKeySpec(key, "HmacSHA256"));
		assertArrayEquals(sunJce.doFinal(ABC), SmCryptoFacade.getHMAC(SmDigestAlgo.HMAC_SHA256, key, ABC));
		sunJce = Mac.getInstance("HmacSHA1", "SunJCE");
		sunJce.init(new SecretKeySpec(key, "HmacSHA1"));
		ISmHmacDigest hmacSha1 = SmCryptoFacade.getSmHMacDigestInstance(SmDigestAlgo.HMAC_SHA1);
		// The interface method takes the data before the key, the reverse order of getHMAC.
		assertArrayEquals(sunJce.doFinal(ABC), hmacSha1.getHmacDigest(ABC, key));
	}

	@Test
	public void hmacWithEmptyKeyGivesNull() throws Exception {
		// An empty key gives null rather than an exception.
		assertNull(SmCryptoFacade.getHMAC(SmDigestAlgo.HMAC_SHA256, new byte[0], ABC));
	}
}
