/*
 * Writes the same two-line Chinese text to temporary files in several encodings, some preceded by
 * a mark, and checks that TextBookReader reports the detected encoding and returns both lines
 * without their line breaks, then null. reader() builds each file and assertReads() checks it and
 * closes it, so each reader is used only once.
 */
package com.nd.android.pandareaderlib.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The encoding a text book is read in: byte order mark, then valid UTF-8, else GBK. */
public class TextBookReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String TEXT = "第一章 开始\n天气很好。\n";

    /**
     * The mark bytes are written before the text, so an empty array leaves only the encoded text.
     * For UTF-16 the caller must pass the matching mark, because getBytes with UTF-16LE or
     * UTF-16BE writes none.
     */
    private TextBookReader reader(byte[] bom, String charset) throws Exception {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bom);
            out.write(TEXT.getBytes(charset));
        }
        return new TextBookReader(file.getPath());
    }

    private static void assertReads(TextBookReader reader, String encoding) throws Exception {
        assertEquals(encoding, reader.getEncoding());
        assertEquals("第一章 开始", reader.readLine());
        assertEquals("天气很好。", reader.readLine());
        assertNull(reader.readLine());
        reader.close();
    }

    @Test
    public void detectsTheEncodingFromBomOrBytes() throws Exception {
        assertReads(reader(new byte[0], "GBK"), "GBK");
        assertReads(reader(new byte[0], "UTF-8"), "UTF-8");
        assertReads(reader(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "UTF-8"), "UTF-8");
        assertReads(reader(new byte[] {(byte) 0xFF, (byte) 0xFE}, "UTF-16LE"), "UTF-16LE");
        assertReads(reader(new byte[] {(byte) 0xFE, (byte) 0xFF}, "UTF-16BE"), "UTF-16BE");
        // Plain ASCII has no multi-byte sequence: it is read as GBK, which agrees with it.
        TextBookReader ascii = reader(new byte[0], "US-ASCII");
        assertEquals("GBK", ascii.getEncoding());
    }
}
