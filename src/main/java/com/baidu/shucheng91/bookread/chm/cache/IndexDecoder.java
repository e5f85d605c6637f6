/*
 * A one-method contract from raw title bytes to an encoding name.
 */
package com.baidu.shucheng91.bookread.chm.cache;

/**
 * Names the character encoding of raw index title bytes, for CHMIndex.setEncoding.
 */
public interface IndexDecoder {
    String decode(byte[] data);
}
