/*
 * Pairs a client and a server AES_TLI object built from the same 85-byte key material and checks
 * that messages cross in both directions. It also checks that tampered data, a client reading its
 * own message, and short material all fail, then wraps and unwraps data with an AES_FIPS140
 * object. The channel objects return null on bad data rather than throwing, while bad setup throws
 * SmCryptoLibException with a fixed message.
 */
package com.ca.sso.smcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;

import java.util.Arrays;

import org.junit.Test;

/**
 * The AES_TLI channel (job 10) and the AES_FIPS140 key wrap (job 11).
 */
public class SmChannelCryptoTest {

	static byte[] tliKeyMaterial() {
		// Bytes are filled with i * 13 + 1, cut to a byte (i = 20 gives 261, stored as 5), and
		// then a few of them are overwritten.
		byte[] keyMaterial = new byte[85];
		for (int i = 0; i < keyMaterial.length; i++) {
			keyMaterial[i] = (byte) (i * 13 + 1);
		}
		// Bytes 1, 18, 35 and 52 hold 16, 16, 16 and 32, and each sits one plus its value before
		// the next (1 + 17 = 18, 18 + 17 = 35, 35 + 17 = 52, 52 + 33 = 85), so the last run ends
		// exactly at the array's end.
		keyMaterial[0] = 0;
		keyMaterial[1] = 16;
		keyMaterial[18] = 16;
		keyMaterial[35] = 16;
		keyMaterial[52] = 32;
		return keyMaterial;
	}

	static ISmCrypto tli(byte[] keyMaterial, boolean isSmClient) throws SmCryptoLibException {
		ISmCrypto crypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoAlgo.AES_TLI, SmDigestAlgo.NO_ALGO);
		// isSmClient picks which side this object plays, and both sides must get the same material
		// to read each other's messages.
		crypto.cryptoInit(keyMaterial, isSmClient);
		return crypto;
	}

	@Test
	public void tliClientAndServerTalkBothWays() throws Exception {
		ISmCrypto client = tli(tliKeyMaterial(), true);
		ISmCrypto server = tli(tliKeyMaterial(), false);
		byte[] request = "request from the client".getBytes();
		byte[] sent = client.encryptBytes(request);
		// Output always comes in whole 16-byte AES blocks.
		assertEquals(0, sent.length % 16);
		assertArrayEquals(request, server.decryptBytes(sent));
		byte[] reply = "reply".getBytes();
		assertArrayEquals(reply, client.decryptBytes(server.encryptBytes(reply)));
		// the keystream runs on from message to message: the same request twice gives new bytes
		byte[] again = client.encryptBytes(request);
		assertFalse(Arrays.equals(sent, again));
		assertArrayEquals(request, server.decryptBytes(again));
		// a client cannot read its own message: each direction has its own key and IV
		assertNull(client.decryptBytes(sent));
	}

	@Test
	public void tliTamperedDataGivesNull() throws Exception {
		byte[] sent = tli(tliKeyMaterial(), true).encryptBytes("request".getBytes());
		// Flipping the low bit of the last byte is enough for the server to reject the message.
		sent[sent.length - 1] ^= 1;
		// A rejected message comes back as null, not as an exception.
		assertNull(tli(tliKeyMaterial(), false).decryptBytes(sent));
	}

	@Test
	public void tliShortKeyMaterialIsRefused() {
		SmCryptoLibException e = assertThrows(SmCryptoLibException.class,
				() -> tli(Arrays.copyOf(tliKeyMaterial(), 84), true));
		assertEquals("Invalid input.", e.getMessage());
	}

	static ISmCrypto fips140(byte[] keyingMaterial) throws SmCryptoLibException {
		ISmCrypto crypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoAlgo.AES_FIPS140, SmDigestAlgo.NO_ALGO);
		crypto.cryptoInit(keyingMaterial, true);
		return crypto;
	}

	@Test
	public void fips140WrapsAndUnwrapsRawAndBase64() throws Exception {
		ISmCrypto crypto = fips140(SmKeyCryptoTest.KEY);
		// At 21 bytes the data is not a multiple of 8, yet it still wraps and unwraps exactly.
		byte[] data = Arrays.copyOf(SmKeyCryptoTest.TEXT, 21);
		byte[] wrapped = crypto.encryptBytes(data);
		// The wrapped length follows from the data length alone, through getAESWrapResultSize.
		assertEquals(SmCryptoFacade.getAESWrapResultSize(data.length), wrapped.length);
		assertArrayEquals(data, crypto.decryptBytes(wrapped));
		byte[] ascii = crypto.encryptBytes(data, data.length, SmBase64EnocdeMethod.BASE64);
		// The Base64 form decodes to the raw wrap, so two wraps of the same data under the same
		// key give identical bytes.
		assertArrayEquals(wrapped, SmCryptoFacade.base64Decode(SmBase64EnocdeMethod.BASE64, ascii));
		assertArrayEquals(data, crypto.decryptBytes(ascii, ascii.length, SmBase64EnocdeMethod.BASE64));
	}

	@Test
	public void fips140WrongKeyGivesNull() throws Exception {
		byte[] wrapped = fips140(SmKeyCryptoTest.KEY).encryptBytes(SmKeyCryptoTest.TEXT);
		// Unwrapping under another key gives null rather than an exception.
		assertNull(fips140(SmKeyCryptoTest.OTHER_KEY).decryptBytes(wrapped));
	}

	@Test
	public void fips140ShortKeyingMaterialIsRefused() {
		// Keying material of 15 bytes is refused at cryptoInit.
		SmCryptoLibException e = assertThrows(SmCryptoLibException.class, () -> fips140(new byte[15]));
		assertEquals("Key length must not be less than 16 bytes", e.getMessage());
	}
}
