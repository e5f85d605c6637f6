package com.melmemex.zhuishu.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The books the stand-in serves, read from its data folder:
 * {@code books/<bookId>/book.properties} (name, author, category, status, intro, vipFrom, price,
 * follow) and {@code books/<bookId>/chapters/*.txt} (one file a chapter, in file-name order; the
 * first line is the chapter title, the rest its paragraphs). The folder is read again whenever a
 * file in it changed, so a chapter file added while the server runs shows as an update; chapters
 * added through {@link #addChapter} are kept in memory on top of the files.
 */
public final class Catalogue {
    /** One book. */
    public static final class Book {
        public final long id;
        public final String name;
        public final String author;
        public final String category;
        public final String status;
        public final String intro;
        /** The first chapter number that must be bought through NovelPay (0: none). */
        public final int vipFrom;
        /** Price of one paid chapter, in coins. */
        public final int price;
        public final long followCount;
        final List<Chapter> chapters = new ArrayList<Chapter>();

        Book(long id, Properties p) {
            this.id = id;
            this.name = p.getProperty("name", "Book " + id);
            this.author = p.getProperty("author", "");
            this.category = p.getProperty("category", "");
            this.status = p.getProperty("status", "");
            this.intro = p.getProperty("intro", "");
            this.vipFrom = toInt(p.getProperty("vipFrom"), 0);
            this.price = toInt(p.getProperty("price"), 0);
            this.followCount = toInt(p.getProperty("follow"), 0);
        }

        public List<Chapter> getChapters() {
            return Collections.unmodifiableList(chapters);
        }

        /** The chapter with the given number (1-based), or null. */
        public Chapter chapter(int number) {
            return number >= 1 && number <= chapters.size() ? chapters.get(number - 1) : null;
        }

        /** The chapter with the given chapter id, or null. */
        public Chapter chapterById(long chapterId) {
            for (Chapter c : chapters) {
                if (c.id == chapterId) {
                    return c;
                }
            }
            return null;
        }

        public Chapter last() {
            return chapters.isEmpty() ? null : chapters.get(chapters.size() - 1);
        }

        /** When the latest chapter came (ms). */
        public long lastUpdate() {
            Chapter last = last();
            return last == null ? 0L : last.time;
        }

        boolean matches(String keyword) {
            String k = keyword.toLowerCase(Locale.ROOT);
            return name.toLowerCase(Locale.ROOT).contains(k) || author.toLowerCase(Locale.ROOT).contains(k)
                    || category.toLowerCase(Locale.ROOT).contains(k);
        }
    }

    /** One chapter. */
    public static final class Chapter {
        /** The chapter id the app keeps: book id * 1000 + number. */
        public final int id;
        /** 1-based position in the book. */
        public final int number;
        public final String title;
        public final List<String> paragraphs;
        public final long time;
        public final boolean vip;

        Chapter(long bookId, int number, String title, List<String> paragraphs, long time, boolean vip) {
            this.id = (int) (bookId * 1000L + number);
            this.number = number;
            this.title = title;
            this.paragraphs = paragraphs;
            this.time = time;
            this.vip = vip;
        }

        /** The chapter as plain text: title line, then one paragraph a line. */
        public String text() {
            StringBuilder sb = new StringBuilder(title).append('\n');
            for (String p : paragraphs) {
                sb.append(p).append('\n');
            }
            return sb.toString();
        }
    }

    private static final class Added {
        final String title;
        final List<String> paragraphs;
        final long time;

        Added(String title, List<String> paragraphs, long time) {
            this.title = title;
            this.paragraphs = paragraphs;
            this.time = time;
        }
    }

    private final File booksDir;
    private final Map<Long, List<Added>> added = new HashMap<Long, List<Added>>();
    private Map<Long, Book> books = new LinkedHashMap<Long, Book>();
    private long stamp = -1;

    Catalogue(File dataDir) {
        this.booksDir = new File(dataDir, "books");
    }

    /** All books, in id order; re-read from the files when they changed. */
    public synchronized List<Book> books() {
        refresh();
        return new ArrayList<Book>(books.values());
    }

    public synchronized Book book(long id) {
        refresh();
        return books.get(id);
    }

    /** Book by id text; null for a missing or malformed id. */
    public Book book(String id) {
        if (id == null) {
            return null;
        }
        try {
            return book(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Books whose name, author or category contain the keyword (all books for an empty one). */
    public List<Book> search(String keyword) {
        List<Book> result = new ArrayList<Book>();
        String k = keyword == null ? "" : keyword.trim();
        for (Book b : books()) {
            if (k.isEmpty() || b.matches(k)) {
                result.add(b);
            }
        }
        return result;
    }

    /**
     * Adds a chapter at the end of a book while the server runs (kept in memory, the data files are
     * not touched). Returns the new chapter, or null for an unknown book.
     */
    public synchronized Chapter addChapter(long bookId, String title, String text) {
        refresh();
        if (!books.containsKey(bookId)) {
            return null;
        }
        List<Added> list = added.get(bookId);
        if (list == null) {
            list = new ArrayList<Added>();
            added.put(bookId, list);
        }
        list.add(new Added(title, paragraphs(text), System.currentTimeMillis()));
        stamp = -1;
        refresh();
        return books.get(bookId).last();
    }

    private void refresh() {
        long now = scanStamp();
        if (now == stamp) {
            return;
        }
        Map<Long, Book> fresh = new LinkedHashMap<Long, Book>();
        File[] dirs = booksDir.listFiles();
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                File props = new File(dir, "book.properties");
                if (!dir.isDirectory() || !props.isFile()) {
                    continue;
                }
                long id;
                try {
                    id = Long.parseLong(dir.getName());
                } catch (NumberFormatException e) {
                    continue;
                }
                Book book = new Book(id, load(props));
                File[] files = new File(dir, "chapters").listFiles();
                int number = 0;
                if (files != null) {
                    Arrays.sort(files);
                    for (File f : files) {
                        if (!f.isFile() || !f.getName().endsWith(".txt")) {
                            continue;
                        }
                        List<String> lines = readLines(f);
                        if (lines.isEmpty()) {
                            continue;
                        }
                        number++;
                        String title = lines.get(0).trim();
                        book.chapters.add(new Chapter(id, number, title, paragraphs(lines.subList(1, lines.size())),
                                f.lastModified(), isVip(book, number)));
                    }
                }
                List<Added> more = added.get(id);
                if (more != null) {
                    for (Added a : more) {
                        number++;
                        book.chapters.add(new Chapter(id, number, a.title, a.paragraphs, a.time, isVip(book, number)));
                    }
                }
                fresh.put(id, book);
            }
        }
        books = fresh;
        stamp = now;
    }

    private static boolean isVip(Book book, int number) {
        return book.vipFrom > 0 && number >= book.vipFrom;
    }

    /** A value that changes whenever a book folder, a chapter file or the in-memory additions change. */
    private long scanStamp() {
        long sum = 17;
        for (List<Added> list : added.values()) {
            sum = sum * 31 + list.size();
        }
        File[] dirs = booksDir.listFiles();
        if (dirs == null) {
            return sum;
        }
        for (File dir : dirs) {
            sum = sum * 31 + dir.getName().hashCode();
            File props = new File(dir, "book.properties");
            sum = sum * 31 + props.lastModified();
            File[] files = new File(dir, "chapters").listFiles();
            if (files != null) {
                for (File f : files) {
                    sum = sum * 31 + f.getName().hashCode() + f.lastModified() + f.length();
                }
            }
        }
        return sum;
    }

    static Properties load(File file) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // an unreadable file gives the defaults
        }
        return p;
    }

    private static List<String> readLines(File f) {
        try {
            return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new ArrayList<String>();
        }
    }

    private static List<String> paragraphs(String text) {
        return paragraphs(Arrays.asList((text == null ? "" : text).split("\r?\n")));
    }

    private static List<String> paragraphs(List<String> lines) {
        List<String> result = new ArrayList<String>();
        for (String line : lines) {
            String t = line.trim();
            if (!t.isEmpty()) {
                result.add(t);
            }
        }
        return result;
    }

    static int toInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
