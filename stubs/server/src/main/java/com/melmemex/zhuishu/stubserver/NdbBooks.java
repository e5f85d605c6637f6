package com.melmemex.zhuishu.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The online comics and magazines (NDB books of type 2 and 3), read from {@code data/ndb/<id>/}:
 * book.properties (name, type, intro, chapter.N = title of chapter N) and one numbered folder a
 * chapter holding its pages in name order. A comic page is a picture file, sent as it is; a
 * magazine page is a folder (page.txt and its pictures, as the app's PageData reads it), sent as a
 * zip. The catalogue lists the chapters (name, first page) and the pages (URL {@code
 * ndb/<id>/<chapter>/<page>}), as bookread/ndb/online/loader/ChapterLoader reads it.
 */
final class NdbBooks {
    private static final Comparator<File> BY_NUMBER = Comparator
            .comparingInt((File f) -> Catalogue.toInt(f.getName().replaceAll("\\..*$", ""), Integer.MAX_VALUE))
            .thenComparing(File::getName);

    private final File dir;

    NdbBooks(File dataDir) {
        this.dir = new File(dataDir, "ndb");
    }

    /** The book folder of an id, or null (unknown id, or a type other than resType when one is given). */
    private File book(String id, String resType) {
        if (!id.matches("\\d+")) {
            return null;
        }
        File book = new File(dir, id);
        if (!new File(book, "book.properties").isFile()) {
            return null;
        }
        String type = Catalogue.load(new File(book, "book.properties")).getProperty("type", "2");
        return resType.isEmpty() || resType.equals(type) ? book : null;
    }

    /** {@code Service/GetResourceData.aspx?qt=1005&resType=&resId=}: the catalogue, or null when no such book. */
    StubServer.Reply catalogue(Request r) {
        File book = book(r.param("resid"), r.param("restype"));
        if (book == null) {
            return null;
        }
        Properties p = Catalogue.load(new File(book, "book.properties"));
        StringBuilder chapters = new StringBuilder();
        StringBuilder pages = new StringBuilder();
        int page = 0;
        int number = 0;
        for (File chapter : sorted(book)) {
            number++;
            chapters.append("<chapter name=\"")
                    .append(UrlText.xml(p.getProperty("chapter." + chapter.getName(), "Chapter " + number)))
                    .append("\" startpage=\"").append(page).append("\"/>");
            for (File f : sorted(chapter)) {
                pages.append("<page url=\"").append(UrlText.xml(r.base + "ndb/" + book.getName() + "/"
                        + chapter.getName() + "/" + f.getName())).append("\" type=\"0\"/>");
                page++;
            }
        }
        return StubServer.Reply.ok("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<book id=\""
                + book.getName() + "\" name=\"" + UrlText.xml(p.getProperty("name", "")) + "\" count=\"" + number
                + "\" price=\"0\" paycode=\"0\" payurl=\"\" description=\"" + UrlText.xml(p.getProperty("intro", ""))
                + "\" jumpstate=\"0\" purchase=\"1\">" + chapters + pages + "</book>");
    }

    /** {@code ndb/<id>/<chapter>/<page>}: a page picture, or a magazine page folder as a zip; null when none. */
    StubServer.Reply page(Request r) throws IOException {
        String[] parts = r.path.split("/");
        if (parts.length != 5 || book(parts[2], "") == null || parts[3].startsWith(".") || parts[4].startsWith(".")) {
            return null;
        }
        File f = new File(new File(new File(dir, parts[2]), parts[3]), parts[4]);
        if (f.isFile()) {
            return StubServer.Reply.bytes(f.getName().endsWith(".png") ? "image/png" : "application/octet-stream",
                    Files.readAllBytes(f.toPath()));
        }
        if (!f.isDirectory()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File entry : sorted(f)) {
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(Files.readAllBytes(entry.toPath()));
                zip.closeEntry();
            }
        }
        return StubServer.Reply.bytes("application/zip", bytes.toByteArray());
    }

    /** The entries of a folder other than book.properties, in number order. */
    private static List<File> sorted(File folder) {
        File[] files = folder.listFiles((d, name) -> !name.equals("book.properties") && !name.startsWith("."));
        List<File> list = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
        list.sort(BY_NUMBER);
        return list;
    }
}
