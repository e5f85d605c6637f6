/*
 * getData and setData only forward to the inherited byte accessors, so both names read and write
 * the same value.
 */
package com.nd.net.download;

import com.nd.network.http.ResponseData;

/**
 * The body of a request made with {@link DownloadManager#downloadBytes}; the same holder as
 * {@link ResponseData}.
 */
public class ByteResult extends ResponseData {
    public ByteResult() {
    }

    public byte[] getData() {
        return getBytes();
    }

    public void setData(byte[] data) {
        setBytes(data);
    }
}
