/*
 * Wraps one JCA MessageDigest created for the given algorithm and provider, and reuses it for
 * every call. digest hashes a single array. getMultiDigest feeds a sequence of DataItem slices
 * into the same digest and writes the result into a caller-supplied buffer at an offset. Because
 * the MessageDigest is shared state, instances are not meant for concurrent use.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmDigest;
import com.ca.sso.smcrypto.SmCryptoLibException;
import com.ca.sso.smcrypto.util.DataItem;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

class SmDigest implements ISmDigest {

    
    /**
     * Created once in the constructor; a lookup failure there is wrapped, so a constructed
     * instance always has one.
     */
    private MessageDigest mMessageDigestObj = null;
    
    SmDigest(String algo, String provider) throws SmCryptoLibException {
        try {
            mMessageDigestObj = MessageDigest.getInstance(algo, provider);
        } catch (GeneralSecurityException e) {
            throw new SmCryptoLibException(e);
        }
    }
    
    @Override
    public byte[] digest(byte[] input) {
        return mMessageDigestObj.digest(input);
    }

    @Override
    public int getDigestLength() {
        return mMessageDigestObj.getDigestLength();
    }

    /**
     * Returns the number of bytes written, or 0 when the output array is null, too short or the
     * digest fails. For SHA-256 (32 bytes) with a 40-byte output, offset 8 fits exactly, while
     * offset 9 returns 0 and leaves the output untouched. Null or empty items are skipped. An
     * invalid item throws inside the try, so it is caught and also reported as 0. On failure the
     * digest is reset, so partial updates do not leak into the next call.
     */
    @Override
    public int getMultiDigest(DataItem[] input, byte[] output, int offset) {
    	
        int result = 0;
        int digestLength = mMessageDigestObj.getDigestLength();
        
        if (null != mMessageDigestObj && null != output && output.length >= offset + digestLength) { 
        	
        	try {
        		if (null != input) {
		            for (int iter = 0; iter < input.length; iter++) {
		            	if (null != input[iter] && !input[iter].isEmpty()) {
		            		if (!input[iter].isValid()) {
		            			throw new SmCryptoLibException(CBUNDLE.getString("M_SMCRYPTO_INVALID_INPUT"));
		            		}
		        			mMessageDigestObj.update(input[iter].data, input[iter].offset, input[iter].length);
		            	}
		            }
        		}

        		result = mMessageDigestObj.digest(output, offset, digestLength);

        	} 
        	catch (Exception th) {
                th.printStackTrace();
                mMessageDigestObj.reset();
                result = 0;
        	}
        }
        return result;
    }

}
