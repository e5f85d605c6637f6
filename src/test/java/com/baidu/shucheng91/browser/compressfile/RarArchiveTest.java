package com.baidu.shucheng91.browser.compressfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A .rar book archive (RAR 1.5-4 layout, stored entries, written by the test) as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class RarArchiveTest {

	/** A rar of stored entries: name, text, flags (0x04 encrypted; -1: a wrong data CRC). */
	static File writeRar(String name, Object... nameTextFlags) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
		block(out, new byte[] {0x73, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0}, null);
		for (int i = 0; i < nameTextFlags.length; i += 3) {
			byte[] entryName = ((String) nameTextFlags[i]).getBytes(StandardCharsets.US_ASCII);
			byte[] data = ((String) nameTextFlags[i + 1]).getBytes("GBK");
			int given = (Integer) nameTextFlags[i + 2];
			int flags = 0x8000 | Math.max(given, 0);
			CRC32 crc = new CRC32();
			crc.update(data);
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			h.write(0x74);
			le(h, flags, 2);
			le(h, 32 + entryName.length, 2);
			le(h, data.length, 4); // packed
			le(h, data.length, 4); // unpacked
			h.write(2); // Win32
			le(h, given < 0 ? 1 : (int) crc.getValue(), 4);
			le(h, 0x5A210000, 4); // DOS time
			h.write(29); // unpack version
			h.write(0x30); // stored
			le(h, entryName.length, 2);
			le(h, 0x20, 4);
			h.write(entryName);
			block(out, h.toByteArray(), data);
		}
		out.write(new byte[] {(byte) 0xC4, 0x3D, 0x7B, 0x00, 0x40, 0x07, 0x00});
		File file = new File(FileResolver.getLibraryPath(), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(file)) {
			f.write(out.toByteArray());
		}
		return file;
	}

	private static void block(ByteArrayOutputStream out, byte[] header, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(header);
		le(out, (int) crc.getValue(), 2);
		out.write(header);
		if (data != null) {
			out.write(data);
		}
	}

	private static void le(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >>> (8 * i));
		}
	}

	@Test
	public void listsARarBookAndReadsTheChosenEntry() throws Exception {
		File rar = writeRar("novel.rar", "b.txt", "第二章 雨夜。\n", 0, "a.txt", "第一章 山中的小屋。\n", 0,
				"tool.exe", "MZ", 0);
		CompressFileActivity activity = Robolectric.buildActivity(CompressFileActivity.class,
				new Intent().putExtra("compressfilepath", rar.getAbsolutePath())).setup().get();
		ListView list = FileBrowserTest.waitForList(activity);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("a.txt", ((FileItem) list.getAdapter().getItem(0)).getName());
		assertEquals("b.txt", ((FileItem) list.getAdapter().getItem(1)).getName());

		list.performItemClick(null, 1, 1);
		Intent reader = null;
		for (int i = 0; i < 100 && reader == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			reader = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(reader);
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("b.txt", reader.getStringExtra("chapterName"));
		assertEquals(rar.getAbsolutePath(), reader.getStringExtra("compressFileAbsolutePath"));

		// The reader unpacks the entry into its rar cache and lays out its page.
		TextViewerActivityTest.open(reader);
		File cached = new File(FileResolver.resolvePath("/temp/rar_cache" + FileResolver.cacheKey(rar.getAbsolutePath())), "b.txt");
		assertEquals("第二章 雨夜。\n", new String(Files.readAllBytes(cached.toPath()), "GBK"));
	}

	@Test
	public void refusesEscapingEncryptedCorruptAndBrokenArchives() throws Exception {
		File rar = writeRar("odd.rar", "../escape.txt", "out", 0, "locked.txt", "secret", 0x04);
		CompressFile file = CompressFileFactory.createCompressFile(rar.getAbsolutePath());
		assertTrue(file instanceof RarCompressFile);
		assertEquals("[../escape.txt, locked.txt]", file.listFileNames().toString());
		// An entry naming a place outside the temp folder is not written there.
		assertNull(file.extractEntry("../escape.txt", true));
		assertFalse(new File(FileResolver.resolvePath("/escape.txt")).exists());
		assertNull(file.extractEntry("locked.txt", true));
		assertNull(file.extractEntry("missing.txt", true));

		File corrupt = writeRar("corrupt.rar", "c.txt", "text", -1);
		assertNull(CompressFileFactory.createCompressFile(corrupt.getAbsolutePath()).extractEntry("c.txt", true));
		assertFalse(new File(FileResolver.resolvePath("/temp/c.txt")).exists());

		// A file that only starts like a rar lists nothing, and its screen shows an empty list.
		File broken = new File(FileResolver.getLibraryPath(), "broken.rar");
		Files.write(broken.toPath(), "Rar!\u001a\u0007\u0000 not really".getBytes(StandardCharsets.ISO_8859_1));
		assertNull(CompressFileFactory.createCompressFile(broken.getAbsolutePath()).listFileNames());
		CompressFileActivity activity = Robolectric.buildActivity(CompressFileActivity.class,
				new Intent().putExtra("compressfilepath", broken.getAbsolutePath())).setup().get();
		assertEquals(0, FileBrowserTest.waitForList(activity).getAdapter().getCount());
	}
}
