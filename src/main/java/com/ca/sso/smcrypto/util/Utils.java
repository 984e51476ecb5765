/*
 * Groups stateless static helpers: sizing AES key-wrap output, hex-encoding bytes, overwriting
 * sensitive arrays with zeros, mapping PBE algorithm enums to iteration counts, and parsing
 * algorithm names into enums. The methods do not call one another and share no fields. The two
 * name parsers treat unknown input differently: getCryptAlgoFromString falls back to NO_ALGO,
 * while getDigestAlgoFromString throws SmCryptoLibException for an unknown non-empty name and
 * returns null for null or empty input.
 */
package com.ca.sso.smcrypto.util;

import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;
import com.ca.sso.smcrypto.SmCryptoLibException;

public class Utils {

    /**
     * Private constructor keeps the class from being instantiated.
     */
    private Utils() {
    }

    /**
     * For Wrap operation, Input of abritrary length should be padded (or) used directly
     * in case its length is an multiple of 8. But output of wrap opereation
     * is of length Input-datalen + 16 + padding, such that its
     * mutiple of 8.
     */
    static public int getAESWrapResultSize(final int inputDataLen) {
        // Worked example: input 10 gives 26, residue 26 & 7 = 2, padding 6, result 32; input 24
        // gives 40, residue 0, result 40.
        final int toBePadded = inputDataLen + 16;
        // Only reached when inputDataLen is zero or negative, which yields the minimum 16.
        if (toBePadded <= 16) {
            return 16;
        }

        // Masking with 7 equals modulo 8 for non-negative values, giving the byte count past the
        // last 8-byte boundary.
        final int residue = toBePadded & (8 - 1);

        final int padding = 0 == residue ? 0 : 8 - residue;

        return toBePadded + padding;
    }

    /**
     * Null input returns null, and an empty array returns an empty string; digits come out in
     * lowercase.
     */
    static public String toHexString(final byte[] data) {
        String retString = null;
        if (data == null) {
            return retString;
        }
        int iter;
        // Two hex characters per byte, so the capacity is the array length doubled.
        StringBuilder buf = new StringBuilder(data.length << 1);

        for (iter = 0; iter < data.length; iter++) {
            // Masking with 0xFF stops a negative byte from sign-extending, so byte -1 becomes "ff"
            // rather than "ffffffff".
            String b = Integer.toHexString(0xFF & data[iter]);
            if (b.length() == 1) {
                // Integer.toHexString drops leading zeros, so 0x0a arrives as "a" and is padded to
                // "0a" to keep every byte two characters.
                b = "0" + b;
            }
            buf.append(b);
        }
        retString = buf.toString();
        return retString;
    }

    /**
     * Overwrites the caller's array in place; a null array is ignored.
     */
    public static void zeroizeSensitiveData(final byte[] sensitiveData) {
        if (null != sensitiveData) {
            for (int iter = 0; iter < sensitiveData.length; ++iter) {
                sensitiveData[iter] = 0;
            }
        }
    }

    /**
     * Char overload with the same in-place behaviour, for data such as passwords held in char
     * arrays.
     */
    public static void zeroizeSensitiveData(final char[] sensitiveData) {
        if (null != sensitiveData) {
            for (int iter = 0; iter < sensitiveData.length; ++iter) {
                sensitiveData[iter] = 0;
            }
        }

    }

    /**
     * Returns iterations supported for PBE-xxx-12
     */
    public static int getPBEIterFromHmacAlgo(SmDigestAlgo algo) throws SmCryptoLibException {
        int iterations = 0;
        // PBE_HMAC_SHA256_P12 is the only accepted value; any other algorithm, including null,
        // throws.
        if (SmDigestAlgo.PBE_HMAC_SHA256_P12 == algo) {
            iterations = 1000;
        } else {
            throw new SmCryptoLibException("Given Algo is not definied to return iterations");
        }
        return iterations;
    }

    /**
     * Returns iterations supported for PBE-PKCS12
     */
    public static int getPBEIterFromCryptAlgo(final SmCryptoAlgo algo) throws SmCryptoLibException {
        int iterations = 0;

        // A null algo makes the enum switch throw NullPointerException before the default branch
        // is reached.
        switch (algo) {
        case PBE_SHA1_AES128_P12:
        case PBE_SHA1_AES192_P12:
        case PBE_SHA1_AES256_P12:
        case PBE_SHA256_AES128_P12:
        case PBE_SHA256_AES192_P12:
        case PBE_SHA256_AES256_P12:
        case PBE_SHA1_3DES_P12:
        case PBE_SHA256_3DES_P12:
            // All eight PKCS12 PBE algorithms share 1000 iterations, matching the "-1000-" inside
            // the names accepted by getCryptAlgoFromString.
            iterations = 1000;
            break;
        default:
            throw new SmCryptoLibException("Given Algo is not definied to return iterations");
        }
        return iterations;
    }

    /**
     * @param algoName
     * @return SmCryptoAlgo
     */
    public static SmCryptoAlgo getCryptAlgoFromString(final String algoName) {
        SmCryptoAlgo retAlgo = SmCryptoAlgo.NO_ALGO;
        // Matching is exact and case-sensitive; a null name throws NullPointerException from the
        // string switch, and any unlisted name falls through to NO_ALGO.
        switch (algoName) {
        case "AES128/OFB/NoPadding":
            retAlgo = SmCryptoAlgo.AES128_OFB_NOPADDING;
            break;
        case "AES128/CBC/PKCS5Padding":
            retAlgo = SmCryptoAlgo.AES128_CBC_PKCS5PADDING;
            break;
        case "AES128/ECB/NoPadding":
            retAlgo = SmCryptoAlgo.AES128_ECB_NOPADDING;
            break;
        case "AES192/OFB/NoPadding":
            retAlgo = SmCryptoAlgo.AES192_OFB_NOPADDING;
            break;
        case "AES192/ECB/NoPadding":
            retAlgo = SmCryptoAlgo.AES192_ECB_NOPADDING;
            break;
        case "AES192/CBC/PKCS5Padding":
            retAlgo = SmCryptoAlgo.AES192_CBC_PKCS5PADDING;
            break;
        case "AES256/OFB/NoPadding":
            retAlgo = SmCryptoAlgo.AES256_OFB_NOPADDING;
            break;
        case "AES256/ECB/NoPadding":
            retAlgo = SmCryptoAlgo.AES256_ECB_NOPADDING;
            break;
        case "AES256/CBC/PKCS5Padding":
            retAlgo = SmCryptoAlgo.AES256_CBC_PKCS5PADDING;
            break;
        // The triple-DES CBC name maps to the DES3 constant, whose name carries no mode or
        // padding.
        case "3DES_EDE/CBC/PKCS5Padding":
            retAlgo = SmCryptoAlgo.DES3;
            break;
        case "PBE/SHA1/AES/CBC/PKCS12PBE-1000-128":
            retAlgo = SmCryptoAlgo.PBE_SHA1_AES128_P12;
            break;
        case "PBE/SHA1/AES/CBC/PKCS12PBE-1000-192":
            retAlgo = SmCryptoAlgo.PBE_SHA1_AES192_P12;
            break;
        case "PBE/SHA1/AES/CBC/PKCS12PBE-1000-256":
            retAlgo = SmCryptoAlgo.PBE_SHA1_AES256_P12;
            break;
        case "PBE/SHA256/AES/CBC/PKCS12PBE-1000-128":
            retAlgo = SmCryptoAlgo.PBE_SHA256_AES128_P12;
            break;
        case "PBE/SHA256/AES/CBC/PKCS12PBE-1000-192":
            retAlgo = SmCryptoAlgo.PBE_SHA256_AES192_P12;
            break;
        case "PBE/SHA256/AES/CBC/PKCS12PBE-1000-256":
            retAlgo = SmCryptoAlgo.PBE_SHA256_AES256_P12;
            break;
        case "PBE/SHA1/3DES_EDE/CBC/PKCS12PBE-1000-3":
            retAlgo = SmCryptoAlgo.PBE_SHA1_3DES_P12;
            break;
        case "PBE/SHA256/3DES_EDE/CBC/PKCS12PBE-1000-3":
            retAlgo = SmCryptoAlgo.PBE_SHA256_3DES_P12;
            break;
        case "RC2/CBC/PKCS5Padding":
            retAlgo = SmCryptoAlgo.RC2;
            break;
        default:
            break;
        }
        return retAlgo;
    }

    /**
     * Translates from String to Enum.
     * 
     * @param strDigestAlgo
     * @return SmDigestAlgo
     * @throws SmCryptoLibException
     */
    public static SmDigestAlgo getDigestAlgoFromString(final String strDigestAlgo) throws SmCryptoLibException {
        // Null or empty input is reported as absent by returning null rather than throwing.
        if (null == strDigestAlgo || 0 == strDigestAlgo.length()) {
            return null;
        }

        SmDigestAlgo digestAlgo = null;
        switch (strDigestAlgo) {
        case "SHA1":
            digestAlgo = SmCryptoConstants.SmDigestAlgo.SHA1;
            break;
        case "MD5":
            digestAlgo = SmCryptoConstants.SmDigestAlgo.MD5;
            break;
        case "SHA256":
            digestAlgo = SmCryptoConstants.SmDigestAlgo.SHA256;
            break;
        case "SHA512":
            digestAlgo = SmCryptoConstants.SmDigestAlgo.SHA512;
            break;
        // The HMAC names must use this exact mixed casing; "HmacSHA1", for instance, reaches the
        // default branch and throws.
        case "HMacSHA1":
            digestAlgo = SmCryptoConstants.SmDigestAlgo.HMAC_SHA1;
            break;
        case "HMacSHA256":
            digestAlgo = SmCryptoConstants.SmDigestAlgo.HMAC_SHA256;
            break;
        default:
            // Unknown names reuse the unsupported-provider text even though the input is a digest
            // name.
            throw new SmCryptoLibException("Unsupported SmCrypto provider: " + strDigestAlgo);
        }
        return digestAlgo;
    }

}
