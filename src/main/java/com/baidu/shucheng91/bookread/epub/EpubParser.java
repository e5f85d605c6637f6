/*
 * open keeps the last parsed book and reuses it while its path and modification time are
 * unchanged. Otherwise load unpacks the archive to disk, reads metadata and cover from the package
 * document, and builds one flat, depth-first chapter list. Each chapter href loses its fragment
 * and is made relative to the package document's folder, so temp/ + getBookDir() + href names an
 * unpacked file. getNextIndex and getPreviousIndex step through that list by file, treating runs
 * of equal hrefs as one stretch of text.
 */
package com.baidu.shucheng91.bookread.epub;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.XmlHelper;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an EPUB book: the package document (OPF) named by META-INF/container.xml gives the
 * metadata and the reading order, the NCX table of contents gives the chapters (level 1 at the
 * top; without an NCX the EPUB 3 navigation document, else the reading order, is used). The book is unpacked once into
 * &lt;root&gt;/temp/&lt;book key&gt;/, where the text reader opens each chapter as
 * temp/ + getBookDir() + chapter href.
 */
public final class EpubParser {
    /**
     * An empty file written into the book's folder after the last entry is unpacked. Its time,
     * compared with the book's, tells whether the folder is complete and current.
     */
    private static final String DONE_MARK = ".unpacked";
    /**
     * The only cached parser, replaced on each successful load. A load that fails is never cached,
     * so the next open of that path tries again.
     */
    private static EpubParser lastParser;

    private final String bookPath;
    private final String unzipDir;
    private String opfDir = "";
    private final EpubBook book;
    private final ArrayList<EpubChapter> chapters = new ArrayList<>();
    /**
     * -1 until a caller sets it; the parser itself never reads this value.
     */
    private int chapterIndex = -1;
    /**
     * The book file's modification time at open, used both to validate the cache and to decide
     * whether unpack must run again.
     */
    private long fileTime;

    private EpubParser(String bookPath) {
        this.bookPath = bookPath;
        // Key folder plus '/'; opfDir is appended after it once load has found the package
        // document.
        this.unzipDir = bookKey(bookPath) + "/";
        this.book = new EpubBook(bookPath);
    }

    /**
     * Opens the book at path (unpacking it on first use). Never null: a file that cannot be read
     * gives a book without chapters.
     */
    public static synchronized EpubParser open(String path) {
        File file = path == null ? null : new File(path);
        // path.equals is not used, so a null path never matches and always builds a fresh, empty
        // parser.
        if (lastParser != null && lastParser.bookPath.equals(path) && file != null
                && file.lastModified() == lastParser.fileTime) {
            return lastParser;
        }
        // A null path becomes "", which is not a file, so the parser is returned without chapters
        // and is not cached.
        EpubParser parser = new EpubParser(path == null ? "" : path);
        if (file != null && file.isFile()) {
            try {
                // Set before load because unpack compares the done mark against this time.
                parser.fileTime = file.lastModified();
                parser.load(file);
                lastParser = parser;
            } catch (Exception e) {
                // Errors are only logged. The returned parser may hold some chapters, but
                // setChapters on the book was not reached.
                ErrorLogger.error("epub parse failed " + path, e);
            }
        }
        return parser;
    }

    /** The folder the book at path is unpacked into. */
    public static String getUnzipPath(String path) {
        return FileResolver.resolvePath("temp/" + bookKey(path));
    }

    /**
     * Builds a folder name unique per path: the file name without extension, with path-unsafe
     * characters replaced, plus the hex of the path's hashCode. Two books named the same in
     * different folders therefore unpack apart; "my:book.epub" becomes "my_book_" followed by that
     * hex.
     */
    private static String bookKey(String path) {
        if (path == null) {
            return "epub";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names such as ".epub" whole instead of leaving them empty.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        name = name.replaceAll("[\\\\/:*?\"<>|#%]", "_");
        return name + "_" + Integer.toHexString(path.hashCode());
    }

    /** The folder of the package document below temp/, ending with '/'. */
    public String getBookDir() {
        return unzipDir + opfDir;
    }

    public EpubBook getBook() {
        return book;
    }

    public void setChapterIndex(int index) {
        this.chapterIndex = index;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getChapterCount() {
        return chapters.size();
    }

    /** Chapter index, or null when there is none. */
    public EpubChapter getChapter(int index) {
        if (index < 0 || index >= chapters.size()) {
            return null;
        }
        return chapters.get(index);
    }

    /**
     * The first chapter after index that lives in another file (entries pointing into the same
     * file share its text), or -1.
     */
    public int getNextIndex(int index) {
        // For an out-of-range index href is null, and sameFile(null, x) is false, so index -1
        // returns 0 when any chapter exists. With hrefs [a, a, b], getNextIndex(0) skips index 1
        // and returns 2.
        String href = hrefOf(index);
        for (int i = Math.max(index + 1, 0); i < chapters.size(); i++) {
            if (!sameFile(href, chapters.get(i).getHref())) {
                return i;
            }
        }
        return -1;
    }

    /** The first chapter of the file before the one of chapter index, or -1. */
    public int getPreviousIndex(int index) {
        String href = hrefOf(index);
        // First step back past the entries that share the current file, then back to the first
        // entry of the file found. With hrefs [a, a, b, b, c], index 4 stops at 3 (b) and walks
        // back to 2; index 2 stops at 1 (a) and walks back to 0.
        int i = Math.min(index, chapters.size()) - 1;
        while (i >= 0 && sameFile(href, chapters.get(i).getHref())) {
            i--;
        }
        if (i < 0) {
            return -1;
        }
        String previous = chapters.get(i).getHref();
        while (i > 0 && sameFile(previous, chapters.get(i - 1).getHref())) {
            i--;
        }
        return i;
    }

    private String hrefOf(int index) {
        EpubChapter chapter = getChapter(index);
        return chapter == null ? null : chapter.getHref();
    }

    private static boolean sameFile(String a, String b) {
        // Null never matches, so an entry without an href is treated as its own file.
        return a != null && a.equals(b);
    }

    private void load(File file) throws Exception {
        // The whole archive is unpacked before any XML is read, because the cover and chapters are
        // later opened from the unpacked files.
        ZipFile zip = new ZipFile(file);
        try {
            unpack(zip);
            Document container = parse(zip, "META-INF/container.xml");
            String opfPath = null;
            if (container != null) {
                // first() searches all descendants, so the rootfile is found under rootfiles
                // whatever its namespace prefix.
                Element rootfile = first(container.getDocumentElement(), "rootfile");
                if (rootfile != null) {
                    opfPath = rootfile.getAttribute("full-path");
                }
            }
            if (opfPath == null || opfPath.length() == 0) {
                // Without a usable container.xml, the first entry in archive order whose name ends
                // in .opf (any case) is taken.
                opfPath = findEntry(zip, ".opf");
            }
            if (opfPath == null) {
                throw new IOException("no package document in " + file);
            }
            int slash = opfPath.lastIndexOf('/');
            // The package folder with its trailing slash, e.g. "OEBPS/" for "OEBPS/content.opf",
            // or "" when the document sits at the archive root.
            opfDir = slash >= 0 ? opfPath.substring(0, slash + 1) : "";
            Document opf = parse(zip, opfPath);
            if (opf == null) {
                throw new IOException("unreadable package document " + opfPath);
            }
            Element root = opf.getDocumentElement();
            readMetadata(root);

            // all() collects item elements anywhere below the package root, keyed by id. A
            // repeated id keeps its last href and media type.
            HashMap<String, String> hrefs = new HashMap<>();
            HashMap<String, String> types = new HashMap<>();
            String coverId = null;
            for (Element item : all(root, "item")) {
                hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
                types.put(item.getAttribute("id"), item.getAttribute("media-type"));
                if (item.getAttribute("properties").contains("cover-image")) {
                    coverId = item.getAttribute("id");
                }
            }
            // Runs after the items, so an EPUB 2 cover meta overrides an item marked cover-image
            // in its properties.
            for (Element meta : all(root, "meta")) {
                if ("cover".equals(meta.getAttribute("name"))) {
                    coverId = meta.getAttribute("content");
                }
            }
            if (coverId != null && hrefs.get(coverId) != null) {
                // The cover is the unpacked file on disk, so it exists only because unpack ran
                // first.
                book.setCover(FileResolver.resolvePath("temp/" + getBookDir() + decode(hrefs.get(coverId))));
            }

            Element spine = first(root, "spine");
            String ncxId = spine == null ? null : spine.getAttribute("toc");
            // An empty toc attribute counts as missing, which leads to a search of the media
            // types.
            String ncxHref = ncxId == null || ncxId.length() == 0 ? null : hrefs.get(ncxId);
            if (ncxHref == null) {
                // HashMap order is not defined, so if several items carry the NCX media type, any
                // one of them may be chosen.
                for (String id : types.keySet()) {
                    if ("application/x-dtbncx+xml".equals(types.get(id))) {
                        ncxHref = hrefs.get(id);
                    }
                }
            }
            if (ncxHref != null) {
                String ncxPath = opfDir + decode(ncxHref);
                Document ncx = parse(zip, ncxPath);
                if (ncx != null) {
                    // Folder of the NCX relative to the package folder. NCX src values are
                    // relative to the NCX itself, so prefixing them with this folder makes them
                    // relative to the package folder as well.
                    String ncxDir = ncxHref.lastIndexOf('/') >= 0 ? ncxHref.substring(0, ncxHref.lastIndexOf('/') + 1) : "";
                    Element navMap = first(ncx.getDocumentElement(), "navMap");
                    if (navMap != null) {
                        readNavPoints(navMap, 1, ncxDir);
                    }
                }
            }
            // Reached when there is no NCX, it cannot be parsed, or its navMap yields no entries.
            if (chapters.isEmpty()) {
                // EPUB 3: the navigation document's "toc" list
                String navHref = null;
                for (Element item : all(root, "item")) {
                    // Padding with spaces matches "nav" only as a whole word of the
                    // space-separated properties. If several items match, the last one wins.
                    if ((" " + item.getAttribute("properties") + " ").contains(" nav ")) {
                        navHref = item.getAttribute("href");
                    }
                }
                Document nav = navHref == null ? null : parse(zip, opfDir + decode(navHref));
                if (nav != null) {
                    String navDir = navHref.lastIndexOf('/') >= 0 ? navHref.substring(0, navHref.lastIndexOf('/') + 1) : "";
                    Element toc = null;
                    // The first nav element is kept as a fallback; one whose type attribute
                    // (epub:type, matched by local name) contains "toc" replaces it and ends the
                    // search.
                    for (Element candidate : all(nav.getDocumentElement(), "nav")) {
                        String type = "";
                        for (int a = 0; a < candidate.getAttributes().getLength(); a++) {
                            Node attr = candidate.getAttributes().item(a);
                            if ("type".equals(localName(attr))) {
                                type = attr.getNodeValue();
                            }
                        }
                        if (toc == null || type.contains("toc")) {
                            toc = candidate;
                            if (type.contains("toc")) {
                                break;
                            }
                        }
                    }
                    Element list = toc == null ? null : first(toc, "ol");
                    if (list != null) {
                        readNavList(list, 1, navDir);
                    }
                }
            }
            // Spine itemrefs whose idref is not in the manifest are skipped. The titles come from
            // file names, e.g. "Text/ch01.xhtml" gives "ch01".
            if (chapters.isEmpty() && spine != null) {
                // no table of contents: one chapter per document of the reading order
                for (Element itemref : all(spine, "itemref")) {
                    String href = hrefs.get(itemref.getAttribute("idref"));
                    if (href == null) {
                        continue;
                    }
                    addChapter(titleOf(href), href, 1, false);
                }
            }
            // The book receives its own copy of the list, built only when load gets this far
            // without throwing.
            book.setChapters(new ArrayList<EpubChapter>(chapters));
        } finally {
            // The zip is closed even when unpacking or parsing throws.
            zip.close();
        }
    }

    private void readMetadata(Element root) {
        Element metadata = first(root, "metadata");
        if (metadata == null) {
            return;
        }
        // Elements are matched by local name, so dc:title and a title without a prefix are both
        // found. A missing element passes null to the setter.
        book.setTitle(text(first(metadata, "title")));
        book.setPublisher(text(first(metadata, "publisher")));
        book.setPublishDate(text(first(metadata, "date")));
        book.setLanguage(text(first(metadata, "language")));
        book.setRights(text(first(metadata, "rights")));
        book.setCopyright(text(first(metadata, "rights")));
        String description = text(first(metadata, "description"));
        if (description != null) {
            book.setDescription(description);
            book.appendSummary(description);
        }
        // Each identifier that looks like an ISBN calls setIsbn, so the last one in document order
        // is the one kept.
        for (Element id : all(metadata, "identifier")) {
            String scheme = "";
            for (int a = 0; a < id.getAttributes().getLength(); a++) {
                Node attr = id.getAttributes().item(a);
                if ("scheme".equals(localName(attr))) {
                    scheme = attr.getNodeValue();
                }
            }
            String value = text(id);
            // An ISBN is recognised by a scheme attribute containing "isbn" in any case, or by a
            // value starting with urn:isbn:, a prefix that is then removed case-insensitively.
            if (value != null && (scheme.toLowerCase(Locale.ENGLISH).contains("isbn")
                    || value.toLowerCase(Locale.ENGLISH).startsWith("urn:isbn:"))) {
                book.setIsbn(value.replaceFirst("(?i)^urn:isbn:", ""));
            }
        }
    }

    private void readNavPoints(Element parent, int level, String ncxDir) {
        // Walks only direct children, unlike all(), so each navPoint is handled once at its own
        // level. A parent is added before its children, which makes list indices depth-first.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !"navPoint".equals(localName(n))) {
                continue;
            }
            Element navPoint = (Element) n;
            Element label = first(navPoint, "navLabel");
            Element content = null;
            boolean hasChildren = false;
            for (Node c = navPoint.getFirstChild(); c != null; c = c.getNextSibling()) {
                // Only the first content element of the navPoint is used, while any nested
                // navPoint marks it as expandable.
                if (c instanceof Element && "content".equals(localName(c)) && content == null) {
                    content = (Element) c;
                }
                if (c instanceof Element && "navPoint".equals(localName(c))) {
                    hasChildren = true;
                }
            }
            String src = content == null ? "" : content.getAttribute("src");
            String title = text(label == null ? null : first(label, "text"));
            // An empty or missing label falls back to the file name of src.
            addChapter(title == null || title.length() == 0 ? titleOf(src) : title, ncxDir + src, level,
                    hasChildren);
            if (hasChildren) {
                readNavPoints(navPoint, level + 1, ncxDir);
            }
        }
    }

    /** The li entries of an EPUB 3 navigation list, with their nested lists one level deeper. */
    private void readNavList(Element list, int level, String navDir) {
        // Walks direct li children only. The link is the first a or span element, and the nested
        // list is the first ol; an li with neither a nor span is skipped together with its
        // sublist.
        for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !"li".equals(localName(n))) {
                continue;
            }
            Element li = (Element) n;
            Element link = null;
            Element sublist = null;
            for (Node c = li.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (!(c instanceof Element)) {
                    continue;
                }
                String name = localName(c);
                if (link == null && ("a".equals(name) || "span".equals(name))) {
                    link = (Element) c;
                } else if (sublist == null && "ol".equals(name)) {
                    sublist = (Element) c;
                }
            }
            if (link == null) {
                continue;
            }
            String href = link.getAttribute("href");
            String title = text(link);
            // A nested ol without any li counts as no children.
            boolean hasChildren = sublist != null && first(sublist, "li") != null;
            // A span has no href, so it gets "" instead of the nav folder. This keeps headings
            // without a target from pointing at a folder.
            addChapter(title == null || title.length() == 0 ? titleOf(href) : title,
                    href.length() == 0 ? "" : navDir + href, level, hasChildren);
            if (hasChildren) {
                readNavList(sublist, level + 1, navDir);
            }
        }
    }

    private void addChapter(String title, String href, int level, boolean expandable) {
        EpubChapter chapter = new EpubChapter();
        chapter.setTitle(title == null ? "" : title.trim());
        // Dropping "#fragment" lets several entries in one file share an equal href, which the
        // next and previous lookups depend on.
        int fragment = href.indexOf('#');
        // Decoding follows the cut, so a decoded '#' from %23 stays part of the file name.
        chapter.setHref(normalize(decode(fragment < 0 ? href : href.substring(0, fragment))));
        chapter.setLevel(level);
        chapter.setExpandable(expandable);
        // The index is the list position, so it matches getChapter(index).
        chapter.setIndex(chapters.size());
        chapters.add(chapter);
    }

    /** Resolves "a/../b" and "./" parts of a relative href. */
    private static String normalize(String href) {
        // Leading and repeated slashes and "." parts vanish. ".." removes the last kept part, and
        // one at the start is dropped: "text/../images/./a.html" becomes "images/a.html", and
        // "../a.html" becomes "a.html".
        String[] parts = href.replace('\\', '/').split("/");
        ArrayList<String> out = new ArrayList<>();
        for (String part : parts) {
            if (part.length() == 0 || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                if (!out.isEmpty()) {
                    out.remove(out.size() - 1);
                }
                continue;
            }
            out.add(part);
        }
        StringBuilder sb = new StringBuilder();
        for (String part : out) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    private static String titleOf(String href) {
        // The text after the last '/', without its extension: "Text/ch01.xhtml" gives "ch01". A
        // name starting with its only dot stays whole, and "" gives "".
        String name = href.substring(href.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Percent-decodes an href as UTF-8 ('+' stays as it is). */
    private static String decode(String href) {
        // Strings without '%' are returned unchanged; null becomes "".
        if (href == null || href.indexOf('%') < 0) {
            return href == null ? "" : href;
        }
        // Escaped bytes and the UTF-8 bytes of plain characters go into one buffer, so a
        // multi-byte escape like %E4%B8%AD becomes a single character when the buffer is decoded
        // at the end.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < href.length(); i++) {
            char c = href.charAt(i);
            // A '%' needs two following characters. A trailing "%2", or a pair that fails to parse
            // as hex such as "%zz", is copied literally.
            if (c == '%' && i + 2 < href.length()) {
                try {
                    out.write(Integer.parseInt(href.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: keep the character
                }
            }
            byte[] bytes;
            try {
                bytes = String.valueOf(c).getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                bytes = new byte[] {(byte) c};
            }
            out.write(bytes, 0, bytes.length);
        }
        try {
            return out.toString("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return href;
        }
    }

    /** Unpacks the whole book into temp/&lt;book key&gt;/ unless that was done already. */
    private void unpack(ZipFile zip) throws IOException {
        // The folder is temp/ + the book key under the resolved root, the same folder getUnzipPath
        // returns.
        File base = new File(FileResolver.resolvePath("temp/" + unzipDir));
        File mark = new File(base, DONE_MARK);
        // The folder is reused only when the mark is at least as new as the book file. A replaced
        // book, or a run cut short before the mark was written, is unpacked again in full.
        if (mark.isFile() && mark.lastModified() >= fileTime) {
            return;
        }
        base.mkdirs();
        // The canonical base path is the reference for the containment check below.
        String basePath = base.getCanonicalPath();
        byte[] buf = new byte[8192];
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            File target = new File(base, entry.getName());
            String targetPath = target.getCanonicalPath();
            // Names with ".." or absolute parts resolve outside base and are skipped. The
            // separator is appended so a sibling folder whose name merely starts with the base
            // name does not pass.
            if (!targetPath.startsWith(basePath + File.separator)) {
                continue; // entry names that climb out of the folder are skipped
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            // Parent folders are created for each file, since archives need not contain directory
            // entries.
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = zip.getInputStream(entry);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        }
        // Written last, so its presence means every entry was handled.
        new FileOutputStream(mark).close();
    }

    private static String findEntry(ZipFile zip, String suffix) {
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Suffixes are compared lower-cased, and the first match in archive order is returned.
            if (entry.getName().toLowerCase(Locale.ENGLISH).endsWith(suffix)) {
                return entry.getName();
            }
        }
        return null;
    }

    private static Document parse(ZipFile zip, String name) {
        ZipEntry entry = zip.getEntry(name);
        // A missing entry and any read or parse failure both give null, so callers treat an
        // unreadable document as absent. Failures are logged with the entry name.
        if (entry == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = zip.getInputStream(entry);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness makes getLocalName available to localName.
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Validation and entity expansion are off, and external entities go to XmlHelper's
            // resolver.
            builder.setEntityResolver(XmlHelper.NO_EXTERNAL_ENTITIES);
            return builder.parse(in);
        } catch (Exception e) {
            ErrorLogger.error("epub xml " + name, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    private static String localName(Node node) {
        // getLocalName is null for nodes built without namespaces. In that case the prefix is cut
        // from the node name, so "dc:title" gives "title".
        String name = node.getLocalName();
        if (name == null) {
            name = node.getNodeName();
            int colon = name.indexOf(':');
            if (colon >= 0) {
                name = name.substring(colon + 1);
            }
        }
        return name;
    }

    private static List<Element> all(Element parent, String name) {
        ArrayList<Element> list = new ArrayList<>();
        // "*" returns every descendant element in document order, excluding parent itself. The
        // filter then compares local names, so prefixes do not matter.
        NodeList nodes = parent.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (name.equals(localName(n))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element first(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        // The first match in document order, at any depth. A null parent gives null, which lets
        // calls be chained.
        List<Element> list = all(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element element) {
        if (element == null) {
            return null;
        }
        // The trimmed text of the element and all its descendants; a missing element gives null.
        String text = element.getTextContent();
        return text == null ? null : text.trim();
    }
}
