/*
 * Runs one short text through the library's main operations and prints each result. It encrypts
 * and decrypts with AES-128 CBC using a raw key and IV, then encrypts and decrypts with a
 * password, a salt and an iteration count. Last it prints a SHA-256 digest and an HMAC-SHA256 as
 * hex. Each decrypt call repeats the algorithm, key or password, IV, salt and Base64 method of its
 * encrypt call. The ciphertexts come back as Base64 text, so they can be printed as strings.
 */
import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;
import com.ca.sso.smcrypto.SmCryptoFacade;
import com.ca.sso.smcrypto.util.Utils;

import java.nio.charset.StandardCharsets;

/**
 * A caller of the library: encrypts and decrypts a text with a key and with a password, and
 * prints a digest and an HMAC of it.
 */
public class SmCryptoExample {

	public static void main(String[] args) throws Exception {
		byte[] text = "Attack at dawn".getBytes(StandardCharsets.UTF_8);
		// The key and IV are 16 ASCII bytes each, which is the AES-128 key size and the AES block
		// size.
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
		byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
		char[] password = "correct horse".toCharArray();
		byte[] salt = "saltsalt".getBytes(StandardCharsets.UTF_8);

		System.out.println("text:                 " + new String(text, StandardCharsets.UTF_8));

		byte[] cipher = SmCryptoFacade.encryptWithKey(SmCryptoAlgo.AES128_CBC_PKCS5PADDING, text, key, iv,
				SmBase64EnocdeMethod.BASE64);
		byte[] plain = SmCryptoFacade.decryptWithKey(SmCryptoAlgo.AES128_CBC_PKCS5PADDING, cipher, key, iv,
				SmBase64EnocdeMethod.BASE64);
		System.out.println("AES128 with a key:    " + new String(cipher, StandardCharsets.UTF_8));
		System.out.println("  decrypted:          " + new String(plain, StandardCharsets.UTF_8));

		// The iteration count is looked up from the algorithm for both calls, so encryption and
		// decryption use the same count.
		cipher = SmCryptoFacade.encryptWithPassword(SmCryptoAlgo.PBE_SHA256_AES256_P12, text, password, null, salt,
				Utils.getPBEIterFromCryptAlgo(SmCryptoAlgo.PBE_SHA256_AES256_P12), SmBase64EnocdeMethod.BASE64);
		plain = SmCryptoFacade.decryptWithPassword(SmCryptoAlgo.PBE_SHA256_AES256_P12, cipher, password, null, salt,
				Utils.getPBEIterFromCryptAlgo(SmCryptoAlgo.PBE_SHA256_AES256_P12), SmBase64EnocdeMethod.BASE64);
		System.out.println("AES256 with password: " + new String(cipher, StandardCharsets.UTF_8));
		System.out.println("  decrypted:          " + new String(plain, StandardCharsets.UTF_8));

		System.out.println("SHA256:               " + Utils.toHexString(SmCryptoFacade.getMessageDigest(SmDigestAlgo.SHA256, text)));
		// The AES key from above is reused as the HMAC key.
		System.out.println("HMAC-SHA256:          " + Utils.toHexString(SmCryptoFacade.getHMAC(SmDigestAlgo.HMAC_SHA256, key, text)));
	}
}
