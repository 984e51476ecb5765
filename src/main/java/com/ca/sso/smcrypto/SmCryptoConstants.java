package com.ca.sso.smcrypto;

import javax.crypto.Cipher;

public class SmCryptoConstants {

    /**
     * These equal Cipher's own mode constants, so the two can be used interchangeably.
     */
    public static int EncryptMode = Cipher.ENCRYPT_MODE; // 1
    public static int DecryptMode = Cipher.DECRYPT_MODE; // 2

    public static String SM_ENCODING = "UTF-8";

    public static int DEFAULT_KEY_SIZE = 24;
    public static int DEFAULT_KEY_STRENGTH = 128;

    public static final int MINIMAL_KEY_STRENGTH = 56;
    public static final int DEFAULT_SESSION_KEY_SIZE = 48;

    public static final int AES128_KEY_LENGTH = 16;
    public static final int AES128_BLOCK_SIZE = 16;

    public static final int RC2_IV_SIZE = 8;
    public static final int DES_IV_SIZE = 8;

    private SmCryptoConstants() {
    }
    
    
    /**
     * Each constant carries its key length in bytes, built from the AES sizes. For example, AES192
     * gets 16 + 8 = 24 and AES256 gets 16 * 2 = 32. NO_ALGO uses -1 to mean no valid key size.
     */
    public static enum SmCryptoAlgo
    {

        RC2(24),                                                               /**< RC2 Algorithm */
        RC2_HMAC_SHA1(24),                                                     /**< RC2 with HMAC */
        RC2_SHA1(24),                                                          /**< RC2 with SHA1 Digest*/
        RC4_SHA1(16),                                                          /**< RC4 with SHA1 Digest */
        AES128_OFB_NOPADDING(AES128_KEY_LENGTH),                               /**< AES128 OFB Algorithm With No Padding */
        AES128_CBC_PKCS5PADDING(AES128_KEY_LENGTH),                            /**< AES128 CBC/PKCS5Padding */
        AES128_ECB_NOPADDING(AES128_KEY_LENGTH),                               /**< AES128 No mode and No Padding */
        AES128_CBC_PKCS5PADDING_HMAC_SHA256(AES128_KEY_LENGTH),                /**< AES128 CBC/PKCS5Padding with custom hmac sha256 */
        AES192_OFB_NOPADDING(AES128_BLOCK_SIZE + 8),                           /**< AES192 OFB Algorithm With No Padding */
        AES192_CBC_PKCS5PADDING(AES128_BLOCK_SIZE + 8),                        /**< AES192 CBC/PKCS5Padding */
        AES192_ECB_NOPADDING(AES128_BLOCK_SIZE + 8),                           /**< AES192 No mode and No Padding */
        AES256_OFB_NOPADDING(AES128_BLOCK_SIZE * 2),                           /**< AES256 OFB Algorithm With No Padding */
        AES256_CBC_PKCS5PADDING(AES128_BLOCK_SIZE * 2),                        /**< AES256 CBC/PKCS5Padding */
        AES256_ECB_NOPADDING(AES128_BLOCK_SIZE * 2),                           /**< AES256 No mode and No Padding */
        AES_TLI(AES128_KEY_LENGTH), 											/**< AES TLI Algorithm */
        DES2_WITH_NO_SALT(16),                                                 /**< 2 Key Triple DES Algo (CBC_NoSalt)*/
        DES2(16),                                                              /**< 2 Key Triple DES Algo (CBC) */
        DES3(24),                                                              /**< 3 Key Triple DES Algo (CBC) */
        DES3_WITH_NO_SALT(24),                                                 /**< 3 Key Triple DES Algo (CBC_NoSalt) */
        /**
         * The DES key size reuses DES_IV_SIZE (8), so changing that IV constant would also change
         * this key size.
         */
        DES(DES_IV_SIZE),                                         			   /**< DES Algo (CBC) */
        AES_FIPS140(16),                                                           /**< AES FIPS 140 Algorithm */
		PBE_SHA1_AES128_P12(16),                                                   /**< pbeWithSHA1And128BitAESCBC */ 
		PBE_SHA1_AES192_P12(24),                                                   /**< pbeWithSHA1And192BitAESCBC */ 
		PBE_SHA1_AES256_P12(32),                                                   /**< pbeWithSHA1And256BitAESCBC */ 
		PBE_SHA256_AES128_P12(16),                                                 /**< pbeWithSHA256And128BitAESCBC */ 
		PBE_SHA256_AES192_P12(24),                                                 /**< pbeWithSHA256And192BitAESCBC */ 
		PBE_SHA256_AES256_P12(32),                                                 /**< pbeWithSHA256And256BitAESCBC */ 
		PBE_SHA1_3DES_P12(24),                                                     /**< pbeWithSHA1And3-KeyTripleDES-CBC */ 
		PBE_SHA256_3DES_P12(24),                                                   /**< pbeWithSHA256And3-KeyTripleDES-CBC */ 
        NO_ALGO(-1);                                                               /**< Invalid Selection */

        private int keySize;

        SmCryptoAlgo(int keySize) {
            this.keySize = keySize;
        }

        public int getKeySize() {
            return keySize;
        }
    }

    /**
     * Each constant holds an algorithm name string and a digest length in bytes, for example 32
     * for SHA256. NO_ALGO uses "None" and -1.
     */
    public static enum SmDigestAlgo
    {
        MD5("MD5", 16),                                                             /**< MD5 Algorithm */
        SHA1("SHA1", 20),                                                           /**< SHA1 Algorithm */
        SHA256("SHA256", 32),                                                   	/**< SHA256 Algorithm */
        SHA512("SHA512", 64),                                                   	/**< SHA512 Algorithm */
        HMAC_SHA1("HMacSHA1", 20),                                          		/**< HMAC SHA1 Algorithm */
        HMAC_SHA256("HMacSHA256", 32),                                      		/**< HMAC SHA256 Algorithm */
        /**
         * This has the same name and length as HMAC_SHA256, so only the enum constant itself marks
         * the password-based form.
         */
        PBE_HMAC_SHA256_P12("HMacSHA256", 32),                              		/**< PBE with HMAC SHA256 */
        NO_ALGO("None", -1);                                                   		/**< Invalid Input */

        private String algoName;

        private int digestLength;

        SmDigestAlgo(String algoName, int digestLength)
        {
            this.algoName = algoName;
            this.digestLength = digestLength;
        }

        public int getDigestLength() {
            return digestLength;
        }

        public String getAlgoName() {
            return algoName;
        }
    }

    /**
     * getRowLimit returns the output line length. BASE64 and BASE64_0 both give 0, so they behave
     * the same. NO_ENCODE gives -1, and the facade checks for it to skip encoding entirely.
     */
    public static enum SmBase64EnocdeMethod
    {

        BASE64(0),                      /**< Default Encode the output */
        BASE64_0(0),                    /**< Default Encode the output */
        BASE64_64(64),                  /**< Encode the output, Row Limit is 64 */
        BASE64_76(76),                  /**< Encode the output, Row Limit is 76 */
        NO_ENCODE(-1);                  /**< Don't get the Encoder instance */

        private int rowLimit;

        SmBase64EnocdeMethod(int rowLimit)
        {
            this.rowLimit = rowLimit;
        }

        public int getRowLimit() {
            return rowLimit;
        }
    }

    /* SHA based DRBG random number generation algorithms */
    public static enum SmSecureRandomAlgo
    {

        /**
         * SHA512_RANDOM has the same 256-bit strength and entropy as SHA256_RANDOM, so it is not
         * stronger by these values.
         */
        SHA1_RANDOM(128, 128),              /**< SHA1 DRBG with
        								* security strength 128 and entropyBits 128*/
        SHA256_RANDOM(256, 256),            /**< SHA256 DRBG with
        								* security strength 256 and entropyBits 256*/
        SHA512_RANDOM(256, 256);           /**< SHA512 DRBG with
        								* security strength 256 and entropyBits 256*/

        private int secStrength;
        private int entropyBits;

        SmSecureRandomAlgo(int secStrength, int entropyBits)
        {
            this.secStrength = secStrength;
            this.entropyBits = entropyBits;
        }

        public int getSecurityStrength() {
            return secStrength;
        }

        public int getEntropyBits() {
            return entropyBits;
        }
    }
}
