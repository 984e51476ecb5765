/*
 * Marks a range of a byte array by offset and length, and checks whether it holds bytes and
 * whether it fits.
 */
package com.ca.sso.smcrypto.util;

/**
 * One slice of a byte array: length bytes of data, starting at offset.
 */
public class DataItem {

    public byte[] data;
    public int offset;
    public int length;

    public DataItem(final byte[] data, final int offset, final int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    /**
     * True when the slice holds nothing to digest.
     */
    public boolean isEmpty() {
        return null == data || 0 == length;
    }

    /**
     * True when the slice lies inside its array.
     */
    public boolean isValid() {
        // Comparing against data.length - length avoids the int overflow that offset + length
        // could hit; for example, 3 bytes with offset 2 and length 2 gives 2 <= 1, which is false.
        return null != data && offset >= 0 && length >= 0 && offset <= data.length - length;
    }
}
