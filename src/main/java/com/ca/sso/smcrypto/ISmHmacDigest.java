/*
 * Contract for HMAC objects, keyed either by raw key bytes or by a password, salt and iteration
 * count. Both forms default to throwing the invalid-input exception, so implementations override
 * only what they support.
 */
package com.ca.sso.smcrypto;

import com.ca.sso.smcrypto.resources.SmCryptoMessages;

import java.util.ResourceBundle;

public interface ISmHmacDigest {
    public static final String MESSAGES_CLASSNAME = SmCryptoMessages.getName();
    public static final ResourceBundle CBUNDLE = ResourceBundle.getBundle(MESSAGES_CLASSNAME);

    public default byte[] getHmacDigest(byte[] input, byte[] key) throws SmCryptoLibException {
        throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
    };

    public default byte[] getHmacDigest(byte[] input, char[] password, byte[] salt, int iterations) throws SmCryptoLibException{
        throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
    };

    public int getDigestLength();
}
