/*
 * Writes three GBK paragraphs to a temporary file and checks that TextSearcher, after search(),
 * returns them one by one through readNext and then null. getPosition must give each paragraph's
 * starting byte offset. setOffset with true is expected to move back to the start of the paragraph
 * that holds the offset.
 */
package com.nd.android.pandareaderlib.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The in-book search reads paragraphs with the byte offset each starts at. */
public class TextSearcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsParagraphsWithTheirOffsetsFromAnyStart() throws Exception {
        File file = tmp.newFile();
        String text = "天气很好。\n宝藏在山里。\n没有了。\n";
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("GBK"));
        }
        // Offsets count GBK bytes: each Chinese character and full-width stop takes two bytes and
        // the newline one. So second is 5 × 2 + 1 = 11, and third is 11 + 6 × 2 + 1 = 24.
        long second = "天气很好。\n".getBytes("GBK").length;
        long third = second + "宝藏在山里。\n".getBytes("GBK").length;

        TextSearcher searcher = new TextSearcher(file.getPath(), 0);
        searcher.search();
        assertEquals(0L, searcher.getPosition());
        assertEquals("天气很好。", searcher.readNext());
        assertEquals(second, searcher.getPosition());
        assertEquals("宝藏在山里。", searcher.readNext());
        assertEquals(third, searcher.getPosition());
        assertEquals("没有了。", searcher.readNext());
        assertNull(searcher.readNext());

        // From an offset inside the second paragraph the search starts at that paragraph.
        searcher.setOffset(second + 4, true);
        assertEquals(second, searcher.getPosition());
        assertEquals("宝藏在山里。", searcher.readNext());
        // From a paragraph start it starts there.
        searcher.setOffset(third, true);
        assertEquals(third, searcher.getPosition());
        assertEquals("没有了。", searcher.readNext());
        searcher.close();
    }
}
