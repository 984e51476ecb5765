/*
 * Contract for digest objects from the provider: digest hashes one array, and getMultiDigest
 * writes digests of several DataItem entries into output at offset.
 */
package com.ca.sso.smcrypto;

import com.ca.sso.smcrypto.resources.SmCryptoMessages;
import com.ca.sso.smcrypto.util.DataItem;

import java.util.ResourceBundle;

public interface ISmDigest
{
	public static final String MESSAGES_CLASSNAME = SmCryptoMessages.getName();
	public static final ResourceBundle CBUNDLE = ResourceBundle.getBundle(MESSAGES_CLASSNAME);

	public byte[] digest(byte[] dataToDigest) throws SmCryptoLibException;

	public int getDigestLength();
	
	public int getMultiDigest(DataItem[] input, byte[] output, int offset);
}
