package com.ca.sso.smcrypto;

import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmSecureRandomAlgo;
import com.ca.sso.smcrypto.provider.ISmCryptoProvider;
import com.ca.sso.smcrypto.provider.SmCryptoProviderFactory;
import com.ca.sso.smcrypto.util.Base64;
import com.ca.sso.smcrypto.util.DataItem;
import com.ca.sso.smcrypto.util.Utils;

/**
 * A static-only facade. Every call goes through the shared provider held in cryptoProviderObj.
 */
public class SmCryptoFacade
{
	/**
	 * This is package-private and non-final, so classes in this package can replace the provider.
	 * Every facade method reads it at call time.
	 */
	static ISmCryptoProvider cryptoProviderObj = SmCryptoProviderFactory.getInstance();

	private SmCryptoFacade()
	{
	}

    /**
     * API to perform Encryption Operation. To be used only when key is available.
     * @param algoCrypt - Enum, Provide a valid Encryption Algorithm, like SmCryptoAlgo.RC2
     * @param plainTextData - Plain Text Data
     * @param keyData - Encryption key
     * @param ivData - (Optional) Initialization vector
     * @param base64Method - Get output in Base64 Encoded format ,use Value like (SmBase64EnocdeMethod.BASE64), SmBase64EnocdeMethod.NO_ENCODE for No Encoding
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmCryptoAlgo
     * @see SmCryptoConstants.SmBase64EnocdeMethod

     */
    public static byte[] encryptWithKey(SmCryptoAlgo algoCrypt, byte[] plainTextData, byte[] keyData,
            byte[] ivData, SmBase64EnocdeMethod base64Method) throws SmCryptoLibException
    {

        byte cipherData[] = null;

        // NO_ALGO requests a cipher instance with no digest applied to the key.
        ISmCrypto encObj = cryptoProviderObj.getCryptoInstance(algoCrypt, SmDigestAlgo.NO_ALGO);

        // Init must come before encryptBytes. If the algorithm's class does not override this
        // three-argument form, the ISmCrypto default throws.
        encObj.cryptoInit(SmCryptoConstants.EncryptMode, keyData, ivData);

        // Unlike encryptWithPassword, there is no null or empty check on the plaintext here.
        cipherData = encObj.encryptBytes(plainTextData);

        // Encoding is applied after encryption. NO_ENCODE returns the raw ciphertext bytes.
        if (base64Method != SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE) {
            return base64Encode(base64Method, cipherData);
        }

        return cipherData;
    }

    /**
     * API to perform DeCryption Operation. To be used only when key is available.
     * @param algoCrypt - Enum, Provide a valid DeCryption Algorithm, like SmCryptoAlgo.RC2
     * @param cipherTextData - Encrypted Data
     * @param keyData - Decryption key
     * @param ivData - (Optional) Provide same IV used during encryption
     * @param base64method- Input is in Base64 Encoded format : SmBase64EnocdeMethod.BASE64
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmCryptoAlgo
     * @see SmCryptoConstants.SmBase64EnocdeMethod
     * 
     */
    public static byte[] decryptWithKey(SmCryptoAlgo algoCrypt, byte[] cipherTextData, byte[] keyData,
            byte[] ivData, SmBase64EnocdeMethod base64method) throws SmCryptoLibException
    {
        byte decodedCipherData[] = null;
        
        // Decoding must happen before decryption. Pass the same encoding method that was used when
        // the ciphertext was produced.
        if(base64method!=SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE){
                decodedCipherData = base64Decode(base64method, cipherTextData);
        }
        else {
                decodedCipherData = cipherTextData;
        }

        ISmCrypto decObj = cryptoProviderObj.getCryptoInstance(algoCrypt, SmDigestAlgo.NO_ALGO);

        // The IV must be the one used during encryption, or decryption yields wrong data or fails.
        decObj.cryptoInit(SmCryptoConstants.DecryptMode, keyData, ivData);

        return decObj.decryptBytes(decodedCipherData);
    }

    /**
     * API to perform Encryption Operation. To be used only when Password and salt is available.
     * @param algoCrypt - Enum, Provide a valid Encryption Algorithm, like SmCryptoAlgo.RC2
     * @param plainTextData - Plain text data
     * @param passwordData - Encryption password
     * @param ivData - (Optional) Initialization vector
     * @param saltData - Salt byte array.
     * @param iterations - Iteration count.
     * @param base64Method - Get output in Base64 Encoded format ,use Value like SmBase64EnocdeMethod.BASE64
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmCryptoAlgo
     * @see SmCryptoConstants.SmBase64EnocdeMethod
     */
    public static byte[] encryptWithPassword(SmCryptoAlgo algoCrypt, byte[] plainTextData, char[] passwordData, byte[] ivData, byte[] saltData, int iterations, SmBase64EnocdeMethod base64Method) throws SmCryptoLibException
    {

        byte cipherData[] = null;

        // Null or empty plaintext returns null, not an empty array, and no cipher instance is
        // created.
        if (null == plainTextData || plainTextData.length == 0)
        {
            return cipherData;
        }

        ISmCrypto encObj = cryptoProviderObj.getCryptoInstance(algoCrypt, SmDigestAlgo.NO_ALGO);

        // The init argument order is password, salt, IV, iterations, which differs from this
        // method's order where IV comes before salt.
        encObj.cryptoInit(SmCryptoConstants.EncryptMode, passwordData, saltData, ivData, iterations);

        cipherData = encObj.encryptBytes(plainTextData);
        
        if(base64Method!=SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE){
                return base64Encode(base64Method, cipherData);
        }
        
        return cipherData;
    }

    /**
     * API to perform DeCryption Operation. To be used only when Password and salt is available.
     * @param algoCrypt - Enum, Provide a valid DeCryption Algorithm, like SmCryptoAlgo.RC2
     * @param cipherTextData - Encrypted Data
     * @param passwordData - Encryption password
     * @param ivData -(Optional) Provide same IV used during encryption
     * @param saltData - Salt byte array.
     * @param iterations - Iteration count.
     * @param base64Method - Input is in Base64 Encoded format : SmBase64EnocdeMethod.BASE64
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmCryptoAlgo
     * @see SmCryptoConstants.SmBase64EnocdeMethod
     */
    public static byte[] decryptWithPassword(SmCryptoAlgo algoCrypt, byte[] cipherTextData, char[] passwordData, byte[] ivData, byte[] saltData, int iterations, SmBase64EnocdeMethod base64Method) throws SmCryptoLibException
    {
        byte decodedCipherData[] = null;
        ISmCrypto decObj;

        // Null or empty ciphertext returns null before any decoding or cipher setup.
        if (null == cipherTextData || cipherTextData.length == 0)
        {
            return null;
        }
        
        // Decode first, so the cipher receives raw ciphertext bytes.
        if(base64Method!=SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE){
                decodedCipherData = base64Decode(base64Method, cipherTextData);
        }
        else {
                decodedCipherData = cipherTextData;
        }

        decObj = cryptoProviderObj.getCryptoInstance(algoCrypt, SmDigestAlgo.NO_ALGO);

        // The password, salt, IV and iteration count must match the ones used by
        // encryptWithPassword.
        decObj.cryptoInit(SmCryptoConstants.DecryptMode, passwordData, saltData, ivData, iterations);

        return decObj.decryptBytes(decodedCipherData);
    }

    /**
     * API to perform Digest Operation.
     * @param algoDigest - Enum, Provide a valid Digest Algorithm, like SmDigestAlgo.SHA1
     * @param dataToDigest - Data on which Digest will be calculated
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmDigestAlgo
     */
    public static byte[] getMessageDigest(SmDigestAlgo algoDigest, byte[] dataToDigest) throws SmCryptoLibException
    {
        ISmDigest digInstObj;

        // Only null is rejected. An empty array is still digested.
        if (dataToDigest == null)
        {
            return null;
        }
        
        digInstObj = cryptoProviderObj.getDigestInstance(algoDigest);
        
        return digInstObj.digest(dataToDigest);
    }
    
    /**
     * API to perform multiple Digest operations in one call.
     * @param algoDigest - Enum of Digest algorithm, like SmDigestAlgo.SHA256
     * @param input - DataItem[] array of entries to digest
     * @param output - output buffer for the calculated digests
     * @param offset - offset passed on to the digest instance
     * @return - Result of the digest instance, or -1 if input or output is empty
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmDigestAlgo
     */
    public static int getMultiDigest(SmDigestAlgo algoDigest, DataItem[] input, byte[] output, int offset) throws SmCryptoLibException
    {

        // Null or empty input or output returns -1 without creating a digest instance. The offset
        // is passed on unchecked.
        if( null == input || input.length == 0 || null == output || output.length == 0 ) {

            return -1;
        }

        ISmDigest digInstObj = cryptoProviderObj.getDigestInstance(algoDigest);
        
        return digInstObj.getMultiDigest(input, output, offset);
    }

    /**
     * API to perform Hashed-based Message Authentication Code (HMAC) Operation.
     * @param algoHMac - Enum, Provide a valid HMAC Algorithm, like SmDigestAlgo.HMAC_SHA1, SmDigestAlgo.HMAC_SHA256
     * @param macKey - HMAC secret key
     * @param input - Data on which HMAC will be calculated
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmDigestAlgo
     */
    public static byte[] getHMAC(SmDigestAlgo algoHMac, byte[] macKey, byte[] input) throws SmCryptoLibException
    {
        ISmHmacDigest hMacObj;

        // Null input, or a null or empty key just below, returns null instead of throwing.
        if (input == null)
        {
            return null;
        }

        if( macKey == null || macKey.length == 0 ) {

            return null;
        }

        hMacObj = cryptoProviderObj.getHmacDigestInstance(algoHMac);

        return hMacObj.getHmacDigest(input, macKey);
    }
    
    /**
     * API to perform Password-based Message Authentication Code (PBEHMAC) Operation.
     * @param algoHMac - Enum, Provide a valid HMAC Algorithm, like SmDigestAlgo.PBE_HMAC_SHA256_P12
     * @param macPassword - HMAC password
     * @param macSalt - Salt data
     * @param iterations - iteration count
     * @param dataToDigest - Data on which PBEHMAC will be calculated
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmDigestAlgo
     */
    public static byte[] getPBEHMAC(SmDigestAlgo algoHMac, char[] macPassword, byte[] macSalt, int iterations, byte[] dataToDigest) throws SmCryptoLibException
    {
        // Only null data is checked. The password, salt and iteration count reach the instance
        // unchecked.
        if (dataToDigest == null)
        {
            return null;
        }

        ISmHmacDigest hMacObj = cryptoProviderObj.getHmacDigestInstance(algoHMac);

        return hMacObj.getHmacDigest(dataToDigest, macPassword, macSalt, iterations);
    }

    /**
     * Base64 Encodes the given Byte Array
     * @param encodeMethod - Base64 Enum Method, use Value like - SmBase64EnocdeMethod.BASE64
     * @param data - Byte Array to Encode
     * @return
     * @see SmCryptoConstants.SmBase64EnocdeMethod
     *
     */
    public static byte[] base64Encode(SmBase64EnocdeMethod encodeMethod, byte[] data)
    {
        // Null, empty, or NO_ENCODE returns the same array reference that was passed in.
        if (null == data || data.length == 0|| encodeMethod==SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE ) {
            return data;
        }

        return Base64.base64Encode(encodeMethod, data);
    }

    /**
     * Base64 Decodes the given Byte Array
     * @param decodeMethod - Base64 Enum Method, use Value like - SmBase64EnocdeMethod.BASE64
     * @param data - Byte Array to Decode
     * @return
     * @see SmCryptoConstants.SmBase64EnocdeMethod
     */
    public static byte[] base64Decode(SmBase64EnocdeMethod decodeMethod, byte[] data)
    {
        // Null, empty, or NO_ENCODE returns the same array reference that was passed in.
        if (null == data || data.length == 0 || decodeMethod==SmCryptoConstants.SmBase64EnocdeMethod.NO_ENCODE ) {
            return data;
        }

        return Base64.base64Decode(decodeMethod, data);
    }

    /**
     * Random Bytes Generator, based on Seed Bytes
     * @param algoRandom - SmSecureRandomAlgo Enum
     * @param seed - 
     * @param randomBytes - Generate Random Bytes. Random Bytes length must be set equal to random bytes required
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmSecureRandomAlgo
     */
    public static void getRandomBytes(SmSecureRandomAlgo algoRandom, byte[] seed, byte[] randomBytes) throws SmCryptoLibException
    {
        // The seed is passed to setSeed without a null check, unlike getRandomBytesLong and
        // getRandomBytesInt. The number of bytes generated equals randomBytes.length.
        ISmRandom randomObj = cryptoProviderObj.getSecureRandomInstance(algoRandom);

        randomObj.setSeed(seed);
        randomObj.nextBytes(randomBytes);
    }

   /**
    * Random Bytes Generator, based on Seed Long Value
    * @param algoRandom - SmSecureRandomAlgo Enum
    * @param seed - 
    * @param randomBytes - Generate Random Bytes( array length must be set equal to random bytes required)
    * @throws SmCryptoLibException
    * @see SmCryptoConstants.SmSecureRandomAlgo
    */
    public static void getRandomBytes(SmSecureRandomAlgo algoRandom, long seed, byte[] randomBytes) throws SmCryptoLibException
    {
        ISmRandom randomObj = cryptoProviderObj.getSecureRandomInstance(algoRandom);

        // Seeding comes before drawing, so the long seed affects this call's output.
        randomObj.setSeed(seed);
        randomObj.nextBytes(randomBytes);
    }

    /**
     * Random Number Generator of Long datatype. 
     * @param algoRandom
     * @param seed
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmSecureRandomAlgo
     */
    public static long getRandomBytesLong(SmSecureRandomAlgo algoRandom, byte[] seed) throws SmCryptoLibException
    {
        ISmRandom randomObj = cryptoProviderObj.getSecureRandomInstance(algoRandom);

        // A null seed skips setSeed, and the generator draws from whatever state it already has.
        if( null != seed) {
            randomObj.setSeed(seed);
        }
        return randomObj.nextLong();
    }

    /**
     * Random Number Generator of Int datatype. 
     * @param algoRandom
     * @param seed
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmSecureRandomAlgo
     */
    public static int getRandomBytesInt(SmSecureRandomAlgo algoRandom, byte[] seed) throws SmCryptoLibException
    {
        ISmRandom randomObj = cryptoProviderObj.getSecureRandomInstance(algoRandom);

        // A null seed skips setSeed, and the generator draws from whatever state it already has.
        if( null != seed) {
            randomObj.setSeed(seed);
        }
        return randomObj.nextInt();
    }

    /**
     * Get Instance of Crypto Object, on which KeyGen and Encrypt Operation can be performed.
     * @param cryptAlgo - Encryption Algorithm Enum
     * @param keyDigestAlgo - (optional) Digest Algo Enum, Use if Digest Algo required to digest key
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmCryptoAlgo
     * @see SmCryptoConstants.SmDigestAlgo
     */
    public static ISmCrypto getCryptAlgoInstance(SmCryptoAlgo cryptAlgo, SmDigestAlgo keyDigestAlgo) throws SmCryptoLibException
    {
        // Only this method forwards a caller-chosen key digest. The encrypt and decrypt methods
        // always pass NO_ALGO.
        return cryptoProviderObj.getCryptoInstance(cryptAlgo, keyDigestAlgo);
    }

    /**
     * Get Instance of Crypto Object, on which Random Operation can be performed.
     * @param algoRandom
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmSecureRandomAlgo
     */
    public static ISmRandom getSmRandomInstance(SmSecureRandomAlgo algoRandom) throws SmCryptoLibException
    {
        return cryptoProviderObj.getSecureRandomInstance(algoRandom);
    }

    /**
     * Get Instance of Crypto Object, on which Digest Operation can be performed.
     * @param algoDigest - Digest algorithm enum
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmDigestAlgo
     */
    public static ISmDigest getSmDigestInstance(SmDigestAlgo algoDigest) throws SmCryptoLibException
    {
        return cryptoProviderObj.getDigestInstance(algoDigest);
    }

    /**
     * Get Instance of Crypto Object, on which Hash-based Message Authentication Code  Operation can be performed.
     * @param algoHMacDigest - Hash-based Message Authentication Code algorithm enum
     * @return
     * @throws SmCryptoLibException
     * @see SmCryptoConstants.SmDigestAlgo
     */
    public static ISmHmacDigest getSmHMacDigestInstance(SmDigestAlgo algoHMacDigest) throws SmCryptoLibException
    {
        return cryptoProviderObj.getHmacDigestInstance(algoHMacDigest);
    }

    /**
     * API to determine size of AES wrapped blob
     * @param inputDataLen : Length of input data to be wrapped
     * @return: Length of Wrapped blob in integer
     */
    public static int getAESWrapResultSize(int inputDataLen) {

        // Gives the wrapped-blob length for a given input length, so callers can size output
        // buffers before wrapping.
        return Utils.getAESWrapResultSize(inputDataLen);
    }
}
