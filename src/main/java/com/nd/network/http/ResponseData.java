/*
 * A plain holder: the body stays null until setBytes stores it, and getBytes returns that same
 * array.
 */
package com.nd.network.http;

/**
 * Holds the body of a buffered request once it has arrived.
 */
public class ResponseData {
    private byte[] bytes;

    public ResponseData() {
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
