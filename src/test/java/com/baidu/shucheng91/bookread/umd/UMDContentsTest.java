package com.baidu.shucheng91.bookread.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.shucheng91.browser.adapter.NameItem;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A UMD text book's chapter list, and reading from a chapter picked there. */
@RunWith(RobolectricTestRunner.class)
public class UMDContentsTest {

	@Test
	public void listsChaptersAndOpensThePickedOne() throws Exception {
		File umd = new File(FileResolver.getLibraryPath(), "tiny.umd");
		writeUmd(umd);
		UMDContents contents = Robolectric.buildActivity(UMDContents.class,
				new Intent().putExtra("absolutePath", umd.getAbsolutePath())).setup().get();
		ListView list = null;
		for (int i = 0; i < 50 && list == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			list = FileBrowserTest.findList(contents.getWindow().getDecorView());
		}
		assertNotNull(list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Second", ((NameItem) list.getAdapter().getItem(1)).getName());

		list.performItemClick(null, 1, 1);
		Intent reader = shadowOf(contents).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(umd.getAbsolutePath(), reader.getStringExtra("absolutePath"));
		// Byte offset of "Two" in the unpacked UTF-8 text: BOM (3) + "One\n" (4).
		assertEquals(7L, reader.getLongExtra("location", -1));
	}

	/** A text UMD: type, title, a zlib-packed "One<para>Two" block, chapter offsets and titles. */
	static void writeUmd(File file) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE});
		chunk(out, 0x01, new byte[] {1});
		chunk(out, 0x02, "Tiny".getBytes("UTF-16LE"));
		Deflater deflater = new Deflater();
		deflater.setInput("One\u2029Two".getBytes("UTF-16LE"));
		deflater.finish();
		byte[] packed = new byte[256];
		int n = deflater.deflate(packed);
		block(out, java.util.Arrays.copyOf(packed, n));
		chunk(out, 0x83, new byte[0]);
		block(out, new byte[] {0, 0, 0, 0, 8, 0, 0, 0});
		chunk(out, 0x84, new byte[0]);
		ByteArrayOutputStream titles = new ByteArrayOutputStream();
		for (String t : new String[] {"First", "Second"}) {
			byte[] b = t.getBytes("UTF-16LE");
			titles.write(b.length);
			titles.write(b);
		}
		block(out, titles.toByteArray());
		chunk(out, 0x0C, new byte[0]);
		try (FileOutputStream f = new FileOutputStream(file)) {
			f.write(out.toByteArray());
		}
	}

	private static void chunk(ByteArrayOutputStream out, int id, byte[] data) throws Exception {
		out.write(new byte[] {'#', (byte) id, (byte) (id >> 8), 0, (byte) (data.length + 5)});
		out.write(data);
	}

	private static void block(ByteArrayOutputStream out, byte[] data) throws Exception {
		int len = data.length + 9;
		out.write(new byte[] {'$', 1, 0, 0, 0, (byte) len, (byte) (len >> 8), 0, 0});
		out.write(data);
	}
}
