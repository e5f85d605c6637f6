/*
 * Stores a CacheEntry as a single file and reads it back, using CacheWriter and CacheReader with
 * one fixed field order: magic, key, metadata, header map, body. Any I/O failure on either path
 * deletes the file, so a broken entry is discarded instead of being read again. Both methods log
 * the exception and swallow it, and read returns null when the file is absent or unreadable.
 */
package com.fenlatra.lite.g.d.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import com.fenlatra.lite.request2.CacheEntry;
import com.fenlatra.lite.request2.CacheKey;
import com.fenlatra.lite.request2.CacheMetadata;

final class CacheFile {
	/**
	 * Parent directories are created only when the target file does not exist yet.
	 */
	private static void ensureParentDir(File file) {
		if (file == null || file.exists())
			return;

		file.getParentFile().mkdirs();
	}

	public static void write(File file, CacheEntry entry) {
		// Directories are prepared before the null check on entry, so a null entry still creates
		// the parent path.
		ensureParentDir(file);

		if (file == null || entry == null)
			return;

		CacheWriter writer = null;
		try {
			writer = new CacheWriter(new FileOutputStream(file));
			writer.writeMagic();
			writer.writeKey(entry.getKey(), "UTF-8");
			writer.writeHeader(entry.getMetadata(), "UTF-8");
			writer.writeMap(entry.getHeaders(), "UTF-8");
			writer.writeData(entry.getData());
			writer.flush();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			if (file != null)
				file.delete();
		} catch (IOException ex) {
			ex.printStackTrace();
			if (file != null)
				file.delete();
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public static CacheEntry read(File file) {
		ensureParentDir(file);

		CacheEntry entry = null;
		CacheReader reader = null;
		try {
			if (file != null && file.exists()) {
				reader = new CacheReader(new FileInputStream(file));
				final int magic = reader.readMagic();
				// A wrong leading int means the file is not in this format; throwing sends it to
				// the IOException handler, which deletes it.
				if (magic != CacheWriter.MAGIC)
					throw new IOException();

				// This order must match the write order exactly, because the stream carries no
				// field tags.
				CacheKey key = reader.readKey("UTF-8");
				CacheMetadata metadata = reader.readHeader("UTF-8");
				Map<String, String> headers = reader.readMap("UTF-8");
				byte[] data = reader.readData();
				entry = new CacheEntry(key, metadata, headers, data);
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			if (file != null)
				file.delete();
		} catch (IOException ex) {
			ex.printStackTrace();
			if (file != null)
				file.delete();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return entry;
	}

}
