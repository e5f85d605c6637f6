/*
 * Builds GBK text books in temporary files and checks ChapterSplitter.split. The books cover
 * titled text, untitled text, mode 1 cutting by size, and a splitter cancelled before split(),
 * which must return null instead of a list.
 */
package com.nd.android.pandareaderlib.chapter.split;

import static org.junit.Assert.assertEquals;

import com.nd.android.pandareaderlib.book.TextBookReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Chapter titles found in a txt book, and the cut by size when it has none. */
public class ChapterSplitterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TextBookReader book(String text) throws Exception {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("GBK"));
        }
        return new TextBookReader(file.getPath());
    }

    @Test
    public void findsChineseAndLatinTitles() throws Exception {
        // The ten lines mix a prologue heading, 第…章 and 第…回 headings with a space or a full-width
        // colon, and English headings in either case with Arabic or Roman numbers. The line with
        // 第三章 mid-sentence must not count, so six titles are expected.
        String text = "序章\n很久以前。\n第一章 山\n山很高。\n第二章：水\n水很深，第三章不是标题。\n"
                + "Chapter 1 The Sea\nThe sea.\nchapter IV\n第十二回 结局\n";
        ArrayList<ChapterSplitter.Entry> chapters = new ChapterSplitter(book(text), 0).split();
        String[] titles = {"序章", "第一章 山", "第二章：水", "Chapter 1 The Sea", "chapter IV", "第十二回 结局"};
        assertEquals(titles.length, chapters.size());
        byte[] bytes = text.getBytes("GBK");
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], chapters.get(i).title);
            // The offset is where the title line starts in the file.
            byte[] title = titles[i].getBytes("GBK");
            // Decoding title.length bytes from the offset must give back the title, so the offset
            // is a GBK byte position, not a character index.
            assertEquals(titles[i], new String(bytes, (int) chapters.get(i).offset, title.length, "GBK"));
        }
    }

    @Test
    public void cutsBySizeWithoutTitlesOrWhenAsked() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            sb.append("第一章 这是没有标题的一行文字").append(i).append('\n');
        }
        // Code 1 ignores the titles; parts of about 20 KB are named after their first line.
        ArrayList<ChapterSplitter.Entry> parts = new ChapterSplitter(book(sb.toString()), 1).split();
        long size = sb.toString().getBytes("GBK").length;
        // The count is the byte size rounded up to whole 20480-byte parts; for example, 50000
        // bytes gives (50000 + 20479) / 20480 = 3.
        assertEquals((size + 20 * 1024 - 1) / (20 * 1024), parts.size());
        assertEquals(0L, parts.get(0).offset);
        assertEquals("第一章 这是没有标题的一行文字0", parts.get(0).title);
        assertEquals(1, new ChapterSplitter(book("只有一段文字。\n"), 0).split().size());
        ChapterSplitter cancelled = new ChapterSplitter(book(sb.toString()), 0);
        cancelled.setCancelled(true);
        assertEquals(null, cancelled.split());
    }
}
