package com.melmemex.zhuishu.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

/**
 * The web side: the pages of the Bookstore (discover tabs), Mine and shop tabs, made from the
 * templates in {@code data/web/} (placeholders {@code {{NAME}}} filled from the catalogue and the
 * request; the pages call the JavaScript bridges the app registers: BookAccess, UserAccess,
 * SettingAccess, UpgradeAccess, MissionAccess, MenuAccess, FrontiaAccess, InnerAccess, SysAccess
 * and "lite", through {@code web/bridge.js}); the covers ({@code covers/<bookId>.png}); the chapter
 * pages the lite reader cuts the text from ({@code book/<bookId>/<n>.html}, text inside
 * {@code <div id="content">}; paid ones only once bought); and uploaded images.
 */
final class WebPages {
    private final StubServer server;
    private final File webDir;
    private final File coverDir;

    WebPages(StubServer server) {
        this.server = server;
        this.webDir = new File(server.getDataDir(), "web");
        this.coverDir = new File(server.getDataDir(), "covers");
    }

    StubServer.Reply handle(Request r) throws IOException {
        String p = r.path;
        if (p.equals("/") || p.equals("/index.html")) {
            return page(r, "index.html");
        }
        if (p.startsWith("/covers/") && p.endsWith(".png")) {
            String name = p.substring("/covers/".length());
            if (name.contains("/") || name.contains("..")) {
                return null;
            }
            StubServer.Reply cover = StubServer.Reply.file(new File(coverDir, name), "image/png");
            return cover != null ? cover : StubServer.Reply.file(new File(coverDir, "default.png"), "image/png");
        }
        if (p.startsWith("/book/") && p.endsWith(".html")) {
            return chapterPage(r);
        }
        if (p.startsWith("/upload/")) {
            byte[] data = server.uploads.get(p.substring(1));
            return data == null ? null : StubServer.Reply.bytes("image/jpeg", data);
        }
        if (p.equals("/web/detail.html")) {
            return bookPage(r, r.param("bookid"));
        }
        if (p.startsWith("/web/")) {
            String name = p.substring("/web/".length());
            if (name.contains("/") || name.contains("..")) {
                return null;
            }
            if (name.endsWith(".js")) {
                return StubServer.Reply.file(new File(webDir, name), "application/javascript; charset=utf-8");
            }
            if (name.endsWith(".css")) {
                return StubServer.Reply.file(new File(webDir, name), "text/css; charset=utf-8");
            }
            return page(r, name);
        }
        return null;
    }

    /** A template page with the common values filled in; null when there is no such template. */
    StubServer.Reply page(Request r, String name) {
        return page(r, name, new HashMap<String, String>());
    }

    private StubServer.Reply page(Request r, String name, Map<String, String> values) {
        File file = new File(webDir, name);
        if (!file.isFile()) {
            return null;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        List<Catalogue.Book> books = server.getCatalogue().books();
        values.put("BASE", r.base);
        values.put("SITE", UrlText.xml(server.setting("site.name", "Stub Books")));
        values.put("KW", UrlText.xml(r.param("kw")));
        values.put("QUERY", UrlText.xml(r.rawQuery));
        values.put("BOOKS", bookList(r, books));
        values.put("RANK", rankList(r, PtlApi.byFollowers(books)));
        values.put("RESULTS", bookList(r, server.getCatalogue().search(r.param("kw"))));
        for (Map.Entry<String, String> e : values.entrySet()) {
            text = text.replace("{{" + e.getKey() + "}}", e.getValue());
        }
        return StubServer.Reply.ok("text/html", text);
    }

    /** The shop page of one book (detail.html): facts, chapter list, shelf and read buttons. */
    StubServer.Reply bookPage(Request r, String bookId) {
        Catalogue.Book b = server.getCatalogue().book(bookId);
        if (b == null) {
            return StubServer.Reply.text(404, "text/html", "<html><body><p>No such book.</p></body></html>");
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put("BOOK_ID", String.valueOf(b.id));
        values.put("BOOK_NAME", UrlText.xml(b.name));
        values.put("BOOK_AUTHOR", UrlText.xml(b.author));
        values.put("BOOK_CATEGORY", UrlText.xml(b.category));
        values.put("BOOK_STATUS", UrlText.xml(b.status));
        values.put("BOOK_INTRO", UrlText.xml(b.intro));
        values.put("BOOK_COVER", UrlText.xml(PtlApi.coverUrl(r, b)));
        values.put("BOOK_UPDATE", UrlText.xml(PtlApi.updateText(b)));
        values.put("BOOK_JSON", UrlText.xml(bookJson(r, b)));
        StringBuilder chapters = new StringBuilder();
        for (Catalogue.Chapter c : b.getChapters()) {
            chapters.append("<li><a href=\"javascript:void(0)\" onclick=\"readBook(").append(b.id).append(',')
                    .append(c.number).append(",'").append(UrlText.xml(UrlText.js(b.name))).append("')\">")
                    .append(UrlText.xml(c.title)).append("</a>").append(c.vip ? " <small>(paid)</small>" : "")
                    .append("</li>\n");
        }
        values.put("CHAPTERS", chapters.toString());
        return page(r, "detail.html", values);
    }

    /** The "bookinfo" object BookAccess.addbook takes (BookName, ImgURL, AuthorName, LastChapterName, LastUpdateDesc). */
    private static String bookJson(Request r, Catalogue.Book b) {
        Catalogue.Chapter last = b.last();
        return "{\"BookName\":\"" + json(b.name) + "\",\"ImgURL\":\"" + json(PtlApi.coverUrl(r, b))
                + "\",\"AuthorName\":\"" + json(b.author) + "\",\"LastChapterName\":\""
                + json(last == null ? "" : last.title) + "\",\"LastUpdateDesc\":\"" + json(PtlApi.updateText(b)) + "\"}";
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private String bookList(Request r, List<Catalogue.Book> books) {
        StringBuilder sb = new StringBuilder();
        for (Catalogue.Book b : books) {
            Catalogue.Chapter last = b.last();
            sb.append("<div class=\"book\" data-bookid=\"").append(b.id).append("\">")
                    .append("<img src=\"").append(UrlText.xml(PtlApi.coverUrl(r, b))).append("\" width=\"48\" height=\"64\" alt=\"\"/>")
                    .append("<div class=\"info\"><a href=\"").append(UrlText.xml(PtlApi.detailUrl(r, b))).append("\">")
                    .append(UrlText.xml(b.name)).append("</a><br/><small>").append(UrlText.xml(b.author)).append(" · ")
                    .append(UrlText.xml(b.category)).append(" · ").append(UrlText.xml(last == null ? "" : last.title))
                    .append("</small><br/>")
                    .append("<button data-book=\"").append(UrlText.xml(bookJson(r, b))).append("\" onclick=\"addBook(")
                    .append(b.id).append(", this.getAttribute('data-book'))\">Add to shelf</button> ")
                    .append("<button onclick=\"readBook(").append(b.id).append(',')
                    .append(b.getChapters().isEmpty() ? 0 : b.getChapters().get(0).number).append(",'")
                    .append(UrlText.xml(UrlText.js(b.name))).append("')\">Read</button>")
                    .append("</div></div>\n");
        }
        return sb.length() == 0 ? "<p>No books found.</p>" : sb.toString();
    }

    private String rankList(Request r, List<Catalogue.Book> books) {
        StringBuilder sb = new StringBuilder("<ol>");
        for (Catalogue.Book b : books) {
            sb.append("<li><a href=\"").append(UrlText.xml(PtlApi.detailUrl(r, b))).append("\">").append(UrlText.xml(b.name))
                    .append("</a> - ").append(b.followCount).append(" readers</li>");
        }
        return sb.append("</ol>").toString();
    }

    /**
     * {@code book/<bookId>/<n>.html}: a chapter page; the text sits in the content div, one paragraph a line.
     * A paid chapter only once bought (else 402), as the chapter file.
     */
    private StubServer.Reply chapterPage(Request r) {
        String[] parts = r.path.split("/");
        if (parts.length < 4) {
            return null;
        }
        Catalogue.Book b = server.getCatalogue().book(parts[2]);
        Catalogue.Chapter c = b == null ? null : b.chapter(Catalogue.toInt(parts[3].replace(".html", ""), 0));
        if (c == null) {
            return null;
        }
        if (c.vip && !server.billing().isPaid(b.id, c.id)) {
            return StubServer.Reply.text(402, "text/plain", "payment needed");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/><title>").append(UrlText.xml(c.title))
                .append("</title></head>\n<body><h1>").append(UrlText.xml(c.title)).append("</h1>\n<div id=\"content\">");
        for (String paragraph : c.paragraphs) {
            sb.append(UrlText.text(paragraph)).append("<br />");
        }
        sb.append("</div>\n<p class=\"nav\">").append(b.name == null ? "" : UrlText.xml(b.name)).append(" ")
                .append(c.number).append('/').append(b.getChapters().size()).append("</p></body></html>\n");
        return StubServer.Reply.ok("text/html", sb.toString());
    }
}
