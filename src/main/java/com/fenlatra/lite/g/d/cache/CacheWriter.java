/*
 * Writes one cache entry as length-prefixed fields over DataOutputStream, in the layout
 * CacheReader parses. Each nullable object gets a leading boolean, a map gets a leading count, and
 * a byte block gets a leading int length.
 */
package com.fenlatra.lite.g.d.cache;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import com.fenlatra.lite.request2.CacheKey;
import com.fenlatra.lite.request2.CacheMetadata;

final class CacheWriter extends DataOutputStream {
	/**
	 * Magic number written at the start of every cache file.
	 */
	public static final int MAGIC = 0x20120504;

	public CacheWriter(OutputStream out) {
		super(out);
	}

	public final void writeMagic() throws IOException {
		writeInt(MAGIC);
	}

	public final void writeKey(CacheKey key, String charset)
			throws IOException {
		// For a null key only the false flag is written, so the reader returns null without
		// reading anything more.
		boolean f = (key != null);
		writeBoolean(f);
		if (!f)
			return;

		writeString(key.getUrl(), charset);
		writeString(key.getVariant(), charset);
	}

	public final void writeHeader(CacheMetadata metadata, String charset)
			throws IOException {
		boolean f = (metadata != null);
		writeBoolean(f);
		if (!f)
			return;

		writeString(metadata.getEtag(), charset);
		writeLong(metadata.getServerDate());
		writeLong(metadata.getTtl());
		writeLong(metadata.getSoftTtl());
		// Unlike the key, metadata.getPriority() is dereferenced without a check, so non-null
		// metadata must carry a priority.
		writeInt(metadata.getPriority().getValue());
	}

	public final void writeMap(Map<String, String> params, String charset)
			throws IOException {
		// A null map is written as count 0, which the reader turns into an empty map rather than
		// null.
		int size = (params != null) ? params.size() : 0;
		writeInt(size);
		if (params == null)
			return;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			writeString(entry.getKey(), charset);
			writeString(entry.getValue(), charset);
		}
	}

	public final void writeData(byte[] data) throws IOException {
		writeBytes(data);
	}

	private void writeString(String str, String charset) throws IOException {
		// Null and empty strings both become a null array, which is written as length 0 with no
		// body.
		byte[] bytes = TextUtils.isEmpty(str) ? null : str.getBytes(charset);
		writeBytes(bytes);
	}

	private void writeBytes(byte[] bytes) throws IOException {
		int length = (bytes != null) ? bytes.length : 0;
		writeInt(length);
		// For example, a 5-byte UTF-8 string is written as the int 5 followed by those 5 bytes.
		if (bytes != null && length > 0)
			write(bytes, 0, length);
	}
}
