/*
 * Chooses a java.util.Base64 encoder from the method's row limit and decodes the output of every
 * method with one MIME decoder.
 */
package com.ca.sso.smcrypto.util;

import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;

/**
 * Base64 encoding and decoding for the SmBase64EnocdeMethod values, handed on to java.util.Base64.
 * A row limit of 0 gives one unbroken line; a positive one breaks the output into rows of that
 * many characters. Decoding takes back the output of every method, row breaks included.
 */
public class Base64 {

    private static final byte[] ROW_SEPARATOR = { '\r', '\n' };

    private Base64() {
    }

    public static byte[] base64Encode(final SmBase64EnocdeMethod encodeMethod, final byte[] data) {
        final int rowLimit = encodeMethod.getRowLimit();
        // The MIME encoder rounds the row limit down to a multiple of 4 and ends rows in CRLF; for
        // example, 100 bytes at a limit of 64 give 136 characters in rows of 64, 64 and 8.
        if (rowLimit > 0) {
            return java.util.Base64.getMimeEncoder(rowLimit, ROW_SEPARATOR).encode(data);
        }
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] base64Decode(final SmBase64EnocdeMethod decodeMethod, final byte[] data) {
        // The MIME decoder skips CR, LF and any other byte outside the Base64 alphabet, which lets
        // one decoder take back both unbroken and row-broken text.
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
