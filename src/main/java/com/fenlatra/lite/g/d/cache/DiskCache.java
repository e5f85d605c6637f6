/*
 * Cache that stores each entry as one file under a root directory, with a subdirectory for each
 * key variant. get and put are synchronized on the instance, so reads and writes through one
 * DiskCache never interleave.
 */
package com.fenlatra.lite.g.d.cache;

import java.io.File;

import com.fenlatra.lite.request2.Cache;
import com.fenlatra.lite.request2.CacheEntry;
import com.fenlatra.lite.request2.CacheKey;

public final class DiskCache implements Cache {
	private final File root;

	public DiskCache(String rootPath) {
		root = new File(rootPath);
	}

	@Override
	public final void initialize() {
		if (root.exists() && root.isDirectory())
			return;

		root.mkdirs();
	}

	@Override
	public final synchronized CacheEntry get(CacheKey key) {
		File file = resolveFile(key);
		CacheEntry entry = CacheFile.read(file);

		return entry;
	}

	@Override
	public final synchronized void put(CacheKey key, CacheEntry entry) {
		File file = resolveFile(key);
		CacheFile.write(file, entry);
	}

	private File resolveFile(CacheKey key) {
		File dir = new File(root, key.getVariant());

		String url = key.getUrl();
		// The file name joins the hashCodes of the URL's two halves. For a 5-character URL, split
		// is 2, so the halves hold 2 and 3 characters.
		int split = url.length() / 2;
		String part1 = url.substring(0, split);
		String part2 = url.substring(split);
		String hash = new StringBuilder().append(part1.hashCode())
				.append(part2.hashCode()).toString();

		return new File(dir, hash);
	}
}
