/*
 * Parses the binary cache layout that CacheWriter produces, on top of DataInputStream. Each
 * optional object starts with a boolean presence flag, and strings and byte blocks start with an
 * int length followed by that many bytes.
 */
package com.fenlatra.lite.g.d.cache;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.fenlatra.lite.request2.CacheKey;
import com.fenlatra.lite.request2.CacheMetadata;
import com.fenlatra.lite.request2.Priority;

final class CacheReader extends DataInputStream {
	public CacheReader(InputStream in) {
		super(in);
	}

	public final int readMagic() throws IOException {
		return readInt();
	}

	public final CacheKey readKey(String charset) throws IOException {
		// A false flag means the writer had a null key, and no further bytes belong to it.
		boolean f = readBoolean();
		if (!f)
			return null;

		String url = readString(charset);
		String variant = readString(charset);
		return new CacheKey(url, variant);
	}

	public final CacheMetadata readHeader(String charset) throws IOException {
		boolean f = readBoolean();
		if (!f)
			return null;

		String etag = readString(charset);
		long serverDate = readLong();
		long ttl = readLong();
		long softTtl = readLong();
		int priority = readInt();
		return new CacheMetadata(etag, serverDate, ttl, softTtl,
				Priority.fromValue(priority));
	}

	public final Map<String, String> readMap(String charset)
			throws IOException {
		int length = readInt();
		// The entry count read from the stream also sizes the map, and each key and value is
		// interned.
		Map<String, String> result = new HashMap<String, String>(length);
		for (int i = 0; i < length; ++i) {
			String k = readString(charset).intern();
			String v = readString(charset).intern();
			result.put(k, v);
		}
		return result;
	}

	public final byte[] readData() throws IOException {
		return readBytes();
	}

	private String readString(String charset) throws IOException {
		byte[] bytes = readBytes();
		// readBytes never returns null, so a string the writer stored as null or empty comes back
		// as an empty string, because length 0 yields a zero-length array.
		return bytes != null ? new String(bytes, charset) : null;
	}

	private byte[] readBytes() throws IOException {
		int length = readInt();
		byte[] bytes = new byte[length];
		int count = 0;
		// The loop repeats because read may return fewer bytes than requested. If -1 arrives
		// early, count stays short and the check below throws; for example, length 10 with the
		// stream ending after 6 bytes gives "Expected 10 bytes, read 6 bytes".
		while (count < length) {
			int n = read(bytes, count, length - count);
			if (n == -1)
				break;

			count += n;
		}

		if (count != length) {
			throw new IOException("Expected " + length + " bytes, read "
					+ count + " bytes");
		} else
			return bytes;
	}
}
