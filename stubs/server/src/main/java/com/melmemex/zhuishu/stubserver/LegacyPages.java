package com.melmemex.zhuishu.stubserver;

import java.util.List;

/**
 * The legacy pages the app requests under ServerConfig's and ApplicationInit's base URLs and the
 * fixed H5 hosts:
 * <ul>
 * <li>{@code service/NovelPay.aspx}: qt=1001 (buy or fetch a chapter: code 0 and its download URL
 * when free or bought, code 10 "payment needed" with the recharge choices otherwise), qt=1006 (the
 * bought chapter ids of a book), qt=1007 (a page of a book's catalogue, binary, as
 * zone/novelzone/ChapterFetcher reads it), all as PaymentHelper reads them;</li>
 * <li>the recharge pages ({@code StoreMobile/mpay/pay.html}, {@code usercenter/WebPay...},
 * {@code Service/MobilePay.aspx}): plain pages that take no money;</li>
 * <li>the update check ({@code Handler/ServiceAPI.ashx?action=sjupdate}, {@code index.ashx?qt=1502})
 * as UpgradeCheckAsyncTaskLoader reads it: an update only when app.version is newer than the app's;</li>
 * <li>the H5 pages {@code Wap/BookDetail.aspx}, {@code Wap/BookShare.aspx}, {@code Wap/PersonalState.aspx};</li>
 * <li>{@code Service/GetResourceData.aspx?qt=1005} (the catalogue of an online NDB book, XML as
 * bookread/ndb/online/loader/ChapterLoader reads it), {@code Service/GetResourceDataExtend.aspx?qt=1003}
 * (book facts as NdlBookUtils reads them), {@code Service/GetResourceConfig.aspx?qt=1002} (ad
 * package: there is none);</li>
 * <li>the comics and magazines of data/ndb ({@link NdbBooks}): their qt=1005 catalogues and
 * {@code ndb/<id>/<chapter>/<page>} pages;</li>
 * <li>{@code novel/<bookId>/<n>.txt}: chapter files, a zip with one .txt entry (paid ones only once bought).</li>
 * </ul>
 */
final class LegacyPages {
    private final StubServer server;
    private final NdbBooks ndbBooks;

    LegacyPages(StubServer server) {
        this.server = server;
        this.ndbBooks = new NdbBooks(server.getDataDir());
    }

    StubServer.Reply handle(Request r) throws java.io.IOException {
        String p = r.lowerPath;
        if (p.endsWith("/service/novelpay.aspx")) {
            return novelPay(r);
        }
        if (p.endsWith("/novel/catalog.aspx")) {
            return catalogue(r, 0);
        }
        if (p.endsWith("/storemobile/mpay/pay.html") || p.contains("/usercenter/webpay")
                || p.endsWith("/service/mobilepay.aspx")) {
            return recharge(r);
        }
        if ((p.endsWith("/handler/serviceapi.ashx") && "sjupdate".equalsIgnoreCase(r.param("action")))
                || (p.endsWith("/index.ashx") && "1502".equals(r.param("qt")))) {
            return upgrade(r);
        }
        if (p.endsWith("/wap/bookdetail.aspx") || p.endsWith("/wap/bookshare.aspx")) {
            return server.webPages().bookPage(r, r.param("id"));
        }
        if (p.endsWith("/wap/personalstate.aspx")) {
            return server.webPages().page(r, "personal.html");
        }
        if (p.endsWith("/service/getresourcedata.aspx") && "1005".equals(r.param("qt"))) {
            StubServer.Reply comicOrMagazine = ndbBooks.catalogue(r);
            return comicOrMagazine != null ? comicOrMagazine : ndbCatalogue(r);
        }
        if (p.startsWith("/ndb/")) {
            return ndbBooks.page(r);
        }
        if (p.endsWith("/service/getresourcedataextend.aspx") && "1003".equals(r.param("qt"))) {
            return resourceInfo(r);
        }
        if (p.endsWith("/service/getresourceconfig.aspx") && "1002".equals(r.param("qt"))) {
            return xml(state("1", "no ad package newer than " + r.param("adver")));
        }
        if (p.startsWith("/novel/") && p.endsWith(".txt")) {
            return chapterFile(r);
        }
        return null;
    }

    private static StubServer.Reply xml(String data) {
        return StubServer.Reply.ok("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>" + data + "</root>");
    }

    private static String state(String code, String description) {
        return "<resultState><code>" + code + "</code><description>" + UrlText.xml(description)
                + "</description></resultState>";
    }

    private StubServer.Reply novelPay(Request r) {
        String qt = r.param("qt");
        if ("1006".equals(qt)) {
            Catalogue.Book b = server.getCatalogue().book(r.param("bookid"));
            if (b == null) {
                return xml(state("404", "no such book"));
            }
            StringBuilder ids = new StringBuilder();
            for (Integer id : server.billing().paidChapters(b.id)) {
                ids.append("<chapterid>").append(id).append("</chapterid>");
            }
            return xml(state("0", "") + "<data>" + ids + "</data>");
        }
        if ("1001".equals(qt)) {
            return purchase(r);
        }
        if ("1007".equals(qt)) {
            return catalogue(r, 1007);
        }
        return xml(state("400", "unknown qt " + qt));
    }

    /** The chapter an item id names: the chapter id (book id * 1000 + number), or "book_chapterId". */
    private Object[] item(String itemId) {
        String id = itemId.contains("_") ? itemId.substring(itemId.indexOf('_') + 1) : itemId;
        int chapterId = Catalogue.toInt(id, -1);
        if (chapterId < 0) {
            return null;
        }
        Catalogue.Book b = server.getCatalogue().book(chapterId / 1000);
        Catalogue.Chapter c = b == null ? null : b.chapterById(chapterId);
        return c == null ? null : new Object[] {b, c};
    }

    private StubServer.Reply purchase(Request r) {
        String itemId = r.param("itemid");
        Object[] found = item(itemId);
        if (found == null) {
            return xml(state("404", "no such item") + "<data/>");
        }
        Catalogue.Book b = (Catalogue.Book) found[0];
        Catalogue.Chapter c = (Catalogue.Chapter) found[1];
        server.billing().attempt("purchase " + itemId);
        if (!c.vip || server.billing().isPaid(b.id, c.id)) {
            return xml(state("0", "") + "<data><item><downloadUrl>" + UrlText.xml(chapterFileUrl(r, b, c))
                    + "</downloadUrl><type>txt</type><returnmsg>" + UrlText.xml(c.title) + "</returnmsg></item></data>");
        }
        String rechargeUrl = r.base + "StoreMobile/mpay/pay.html?itemid=" + UrlText.encode(itemId);
        return xml(state("10", "payment needed") + "<data iserror=\"1\"><item>"
                + "<headtitle>" + UrlText.xml(b.name + " - " + c.title) + "</headtitle>"
                + "<toptip>" + UrlText.xml("This chapter costs " + b.price + " coins.") + "</toptip>"
                + "<bottomtip>" + UrlText.xml("Your balance is too low. Top up to continue.") + "</bottomtip>"
                + "<paylist><payitem src=\"" + UrlText.xml(r.base + "covers/pay.png") + "\" href=\""
                + UrlText.xml(rechargeUrl) + "\" title=\"Top up\" islastpay=\"0\" acttype=\"0\"/></paylist>"
                + "</item></data>");
    }

    static String chapterFileUrl(Request r, Catalogue.Book b, Catalogue.Chapter c) {
        return r.base + "novel/" + b.id + "/" + c.number + ".txt";
    }

    /**
     * A page of a catalogue in the binary layout ChapterFetcher reads: a flag, then a block with a
     * flag and the list block (book id, book name, free URL, paid URL, "1" when complete; the
     * count; per chapter: id, name, file name, price, "1" when it must be bought, zip URL, second
     * id, book name; then a flag and a block of four ints: total, page size, page index, pages).
     */
    private StubServer.Reply catalogue(Request r, int code) {
        Catalogue.Book b = server.getCatalogue().book(r.param("bookid"));
        if (b == null) {
            return StubServer.Reply.bytes("application/octet-stream", PtlWriter.failure(code, 404, "no such book"));
        }
        int size = Math.max(1, r.intParam("ps", 20));
        List<Catalogue.Chapter> all = b.getChapters();
        int pages = Math.max(1, (all.size() + size - 1) / size);
        int page = Math.min(Math.max(1, r.intParam("pi", 1)), pages);
        int from = Math.min((page - 1) * size, all.size());
        List<Catalogue.Chapter> slice = all.subList(from, Math.min(from + size, all.size()));
        PtlWriter w = PtlWriter.success(code).present().begin().present().begin();
        w.writeString(String.valueOf(b.id)).writeString(b.name).writeString(r.base + "novel/" + b.id + "/")
                .writeString(r.base + "service/NovelPay.aspx?bookid=" + b.id)
                .writeString("Completed".equalsIgnoreCase(b.status) ? "1" : "0");
        w.writeInt(slice.size());
        for (Catalogue.Chapter c : slice) {
            boolean mustBuy = c.vip && !server.billing().isPaid(b.id, c.id);
            w.begin().writeString(String.valueOf(c.id)).writeString(c.title).writeString(c.number + ".txt")
                    .writeString(String.valueOf(c.vip ? b.price : 0)).writeString(mustBuy ? "1" : "0")
                    .writeString("").writeString(String.valueOf(c.number)).writeString(b.name).end();
        }
        w.present().begin().writeInt(all.size()).writeInt(size).writeInt(page).writeInt(pages).end();
        w.end().end();
        return StubServer.Reply.bytes("application/octet-stream", w.toBytes());
    }

    /** {@code novel/<bookId>/<n>.txt}: the chapter text; a paid chapter only once bought (else 402). */
    private StubServer.Reply chapterFile(Request r) {
        String[] parts = r.lowerPath.split("/");
        if (parts.length < 4) {
            return null;
        }
        Catalogue.Book b = server.getCatalogue().book(parts[2]);
        Catalogue.Chapter c = b == null ? null : b.chapter(Catalogue.toInt(parts[3].replace(".txt", ""), 0));
        if (c == null) {
            return null;
        }
        if (c.vip && !server.billing().isPaid(b.id, c.id)) {
            return StubServer.Reply.text(402, "text/plain", "payment needed");
        }
        // The app stores a chapter file as <name>.zip and unpacks its one entry (ChapterDownloader).
        return StubServer.Reply.bytes("application/zip", zip(c.number + ".txt", c.text()));
    }

    private static byte[] zip(String entryName, String text) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(entryName));
            zip.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The recharge pages: a plain page; this stand-in takes no payment and credits nothing. */
    private StubServer.Reply recharge(Request r) {
        server.billing().attempt("recharge " + r.rawQuery);
        return server.webPages().page(r, "recharge.html");
    }

    /**
     * The update check: the version in server.properties (app.version), its notes and file URL, when
     * it is newer than the version the app sends ("version"); otherwise no update.
     */
    private StubServer.Reply upgrade(Request r) {
        String version = server.setting("app.version", "");
        if (version.isEmpty() || !newer(version, r.param("version"))) {
            return xml(state("1", "no version newer than " + r.param("version")));
        }
        return xml(state("0", "") + "<data><version>" + UrlText.xml(version) + "</version><content>"
                + UrlText.xml(server.setting("app.notes", "")) + "</content><filelist><file>"
                + UrlText.xml(r.base + server.setting("app.file", "download/app.apk")) + "</file></filelist></data>");
    }

    /** Whether dotted version a is above b, number by number (a missing or bad part counts 0). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Catalogue.toInt(i < x.length ? x[i] : "0", 0) - Catalogue.toInt(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /** The catalogue of a book by "resId": {@code <book ...><chapter name url startpage/>...</book>}. */
    private StubServer.Reply ndbCatalogue(Request r) {
        Catalogue.Book b = server.getCatalogue().book(r.param("resid"));
        if (b == null) {
            return StubServer.Reply.text(404, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<book count=\"0\"/>");
        }
        boolean owesPayment = false;
        StringBuilder chapters = new StringBuilder();
        for (Catalogue.Chapter c : b.getChapters()) {
            owesPayment |= c.vip && !server.billing().isPaid(b.id, c.id);
            chapters.append("<chapter name=\"").append(UrlText.xml(c.title)).append("\" url=\"")
                    .append(UrlText.xml(chapterFileUrl(r, b, c))).append("\" startpage=\"0\"/>");
        }
        return StubServer.Reply.ok("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<book id=\"" + b.id
                + "\" name=\"" + UrlText.xml(b.name) + "\" count=\"" + b.getChapters().size() + "\" price=\"" + b.price
                + "\" paycode=\"\" payurl=\"" + UrlText.xml(r.base + "service/NovelPay.aspx?bookid=" + b.id)
                + "\" description=\"" + UrlText.xml(b.intro) + "\" jumpstate=\"0\" purchase=\"" + (owesPayment ? "0" : "1")
                + "\">" + chapters + "</book>");
    }

    /** Facts of a book by "resId" (bookname, author, imgurl, introduction, updatetime, chapternum). */
    private StubServer.Reply resourceInfo(Request r) {
        Catalogue.Book b = server.getCatalogue().book(r.param("resid"));
        if (b == null) {
            return xml(state("404", "no such book"));
        }
        Catalogue.Chapter last = b.last();
        return xml(state("0", "") + "<data><bookname>" + UrlText.xml(b.name) + "</bookname><author>"
                + UrlText.xml(b.author) + "</author><imgurl>" + UrlText.xml(PtlApi.coverUrl(r, b))
                + "</imgurl><introduction>" + UrlText.xml(b.intro) + "</introduction><updatetime>"
                + UrlText.xml(PtlApi.updateText(b)) + "</updatetime><chapternum>"
                + UrlText.xml(last == null ? "" : last.title) + "</chapternum></data>");
    }
}
