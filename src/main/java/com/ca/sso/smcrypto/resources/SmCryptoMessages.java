/*
 * Supplies a list resource bundle that maps message keys to English error texts for the crypto
 * layer and for password-message parsing. getContents hands the static key/value table to
 * ListResourceBundle, and getName gives the fully qualified class name, which is the base name
 * ResourceBundle.getBundle expects when loading this bundle. Texts ending in ": " are meant to
 * have a detail value appended by the caller.
 */
package com.ca.sso.smcrypto.resources;

import java.util.ListResourceBundle;

public class SmCryptoMessages extends ListResourceBundle {

    /**
     * Returns the class's own binary name, so the bundle can be located without hard-coding the
     * string elsewhere.
     */
    public static String getName() {
        return SmCryptoMessages.class.getName();
    }

    @Override
    public Object[][] getContents() {
        // Hands back the shared static array itself rather than a copy.
        return MSG_CONTENTS;
    }

    /**
     * Each row is a two-element pair of key and message; M_SMCRYPTO_DIGEST_MISMATCH and
     * M_PWD_MESSAGE_DIGEST_MISMATCH carry identical text under different keys.
     */
    static final Object[][] MSG_CONTENTS = {
            { "M_SMCRYPTO_UNSUPPORTED_PROVIDER", "Unsupported SmCrypto provider: " },
            { "M_SMCRYPTO_DIGEST_MISMATCH", "Digest mismatch." },
            { "M_SMCRYPTO_INVALID_ENCRYPTION_KEY", "Invalid encryption key." },
            { "M_SMCRYPTO_INVALID_DECRYPTION_KEY", "Invalid decryption key." },
            { "M_SMCRYPTO_INVALID_KEY_ALGORITHM", "The key algorithm doesn't match: " },
            { "M_SMCRYPTO_INVALID_INIT_VECTOR", "Invalid init vector: " },
            { "M_SMCRYPTO_INVALID_KEY_STRENGTH", "The key strength is too low: " },
            { "M_SMCRYPTO_INVALID_INPUT", "Invalid input." },
            { "M_INIT_SESSION_ERROR", "Unable to initiate session." },

            /* Password Manager messages */
            { "M_PWD_MESSAGE_TOO_SHORT", "The password message is too short." },
            { "M_PWD_MESSAGE_DIGEST_MISMATCH", "Digest mismatch." },
            { "M_PWD_MESSAGE_INVALID_VERSION", "Invalid version: " },
            { "M_PWD_MESSAGE_INVALID_MSGID", "Invalid password message ID: " },
            { "M_PWD_MESSAGE_INVALID_LENGTH", "Invalid message length: " },
            { "M_PWD_MESSAGE_INVALID_FIELDNUM", "Invalid number of password fields: " },
            { "M_PWD_MESSAGE_INVALID_FIELD", "Invalid field code: " },
            { "M_PWD_MESSAGE_INVALID_FIELD_SIZE", "Invalid field size: " },
            { "M_PWD_MESSAGE_INTEGER_READ_ERROR", "Error reading an integer from a byte array." },
            { "M_PWD_MESSAGE_INTEGER_WRITE_ERROR", "Error writing an integer to a byte array." },
            { "M_PWD_MESSAGE_FIELDS_INIT_ERROR", "Error initializing password fields." },
            { "M_PWD_MESSAGE_MSGIDS_INIT_ERROR", "Error initializing password message IDs." }

    };
}
