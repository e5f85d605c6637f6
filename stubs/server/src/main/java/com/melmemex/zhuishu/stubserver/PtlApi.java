package com.melmemex.zhuishu.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The lite protocol: {@code <anything>/Service/Api.ashx?act=<code>&<params>&sessionid=..&ts=..&sign=..}.
 * The signature is checked as com.fenlatra.lite.url.UrlBuilder makes it (MD5 of action, parameter
 * text, session, key index and the key of that index). Each reply is written in the layout that
 * com.fenlatra.lite.response.ResponseParser reads for that code; the field meanings follow the
 * app's result classes (com.fenlatra.lite.response.BookInfo and its onParsed mappings).
 */
final class PtlApi {
    /** Books per search page (the search page asks for more while page * 15 < total). */
    static final int PAGE_SIZE = 15;
    /** Chapter content rule: the text inside the content div of a chapter page. */
    static final String CONTENT_REGEX = "<div id=\"content\">([\\s\\S]*?)</div>";

    private final StubServer server;
    private final String[] signKeys;

    PtlApi(StubServer server) {
        this.server = server;
        String keys = server.setting("sign.keys", "").trim();
        this.signKeys = keys.isEmpty() ? new String[0] : keys.split("\\s*,\\s*");
    }

    boolean handles(Request r) {
        return r.lowerPath.endsWith("/service/api.ashx");
    }

    StubServer.Reply handle(Request r) {
        int act = r.intParam("act", -1);
        byte[] body;
        if (act < 0) {
            body = PtlWriter.failure(0, 1, "missing act");
        } else if (!signatureOk(r, act)) {
            body = PtlWriter.failure(act, 403, "bad signature");
        } else {
            body = reply(r, act);
        }
        return StubServer.Reply.bytes("application/octet-stream", body);
    }

    /**
     * The raw query is {@code act=N[&params]&sessionid=S&ts=T&sign=X}; the signed text is the
     * action, the raw parameter text, the decoded session, the index and the key at that index.
     */
    private boolean signatureOk(Request r, int act) {
        if (signKeys.length == 0) {
            return true;
        }
        String raw = r.rawQuery;
        String head = "act=" + r.param("act");
        int sessionAt = raw.lastIndexOf("&sessionid=");
        if (!raw.startsWith(head) || sessionAt < head.length()) {
            return false;
        }
        String params = sessionAt > head.length() ? raw.substring(head.length() + 1, sessionAt) : "";
        int ts = r.intParam("ts", -1);
        if (ts < 0 || ts >= signKeys.length) {
            return false;
        }
        String expected = md5(act + params + r.param("sessionid") + ts + signKeys[ts]);
        return expected.equalsIgnoreCase(r.param("sign"));
    }

    private byte[] reply(Request r, int act) {
        switch (act) {
            case 10101:
                return login(r);
            case 10103:
                return upload(r, act, "avatar");
            case 10107:
                return searchPush(r);
            case 10110:
                return sendCode(r);
            case 10111:
                return bindPhone(r);
            case 10112:
                return setPassword(r);
            case 12001:
                return config(r);
            case 12003:
                return upload(r, act, "mission");
            case 12004:
                return recommend(r);
            case 13001:
                return chapterList(r);
            case 13004:
                return sources(r);
            case 13005:
                return contentSource(r);
            case 13006:
                return PtlWriter.success(act).present().begin().end().absent().toBytes();
            case 13101:
                return bookInfo(r);
            case 13102:
                return relate(r);
            case 13104:
                return rank(r);
            case 13105:
            case 13106:
                return search(r, act);
            case 13303:
                return status(act, 1, "recorded");
            case 13401:
                return mission(r);
            default:
                return PtlWriter.failure(act, 404, "unknown action " + act);
        }
    }

    // ---- accounts ----

    /**
     * 10101. Password login (uid + DES password in "extra"), phone-code login (lt 99: uid is the
     * phone, "extra" the DES code from 10110; makes the account on first use), third-party login
     * (lt 1/2: openid) and token login (uid + the refresh token of the last login in "token").
     */
    private byte[] login(Request r) {
        Accounts accounts = server.getAccounts();
        String uid = r.param("uid");
        int type = r.intParam("lt", 0);
        String extra = r.param("extra");
        Accounts.Account account = null;
        String error = null;
        synchronized (accounts) {
            if (type == 1 || type == 2) {
                String openId = r.param("openid");
                if (openId.isEmpty()) {
                    error = "missing open id";
                } else {
                    String name = (type == 1 ? "weibo_" : "qq_") + openId;
                    account = accounts.find(name);
                    if (account == null) {
                        account = accounts.create(name);
                        account.nickName = r.param("nick").isEmpty() ? name : r.param("nick");
                    }
                }
            } else if (type == 99) {
                String code = accounts.decrypt(extra);
                if (code == null || !accounts.useCode(uid, code)) {
                    error = "wrong verification code";
                } else {
                    account = accounts.find(uid);
                    if (account == null) {
                        account = accounts.create(uid);
                        account.phone = uid;
                    }
                }
            } else if (!extra.isEmpty()) {
                Accounts.Account found = accounts.find(uid);
                String password = accounts.decrypt(extra);
                if (found == null) {
                    error = "no such account";
                } else if (password == null || found.password == null || !found.password.equals(password)) {
                    error = "wrong password";
                } else {
                    account = found;
                }
            } else {
                Accounts.Account found = accounts.find(uid);
                String token = r.param("token");
                if (found != null && found.refreshToken != null && found.refreshToken.equals(token)) {
                    account = found;
                } else {
                    error = "not logged in";
                }
            }
            if (account == null) {
                return PtlWriter.failure(10101, 401, error);
            }
            accounts.signIn(account);
        }
        PtlWriter w = PtlWriter.success(10101).present().begin();
        w.writeString(account.userId)          // name -> userId
                .writeString(account.account)   // title -> userName
                .writeString(account.nickName)  // label -> nickName
                .writeString("")                // detail -> avatarUrl
                .writeString("0")               // note -> gender
                .writeString(account.session)   // link -> token (the session of later requests)
                .writeString(account.refreshToken) // extra -> refreshToken
                .writeInt(1)                    // level
                .writeInt(account.balance)      // score -> balance
                .writeBool(account.vip)         // enabled -> vip
                .writeBool(true)                // visible
                .writeString(account.phone == null ? "" : account.phone) // summary
                .writeInt(0)                    // state -> rank
                .writeInt(0)                    // total
                .writeInt(1);                   // one stat: password set (type 1, count 0/1)
        w.begin().writeInt(1).writeInt(account.password == null ? 0 : 1).writeInt(1).end();
        return w.end().absent().toBytes();
    }

    /**
     * 10110: sends a verification code to the phone in "code" (kept for {@link StubServer#lastCode}).
     * Type 1 binds a phone and is refused (-1) for a phone another account already has; type 2
     * (phone login) always sends. count = 1 sent, total = seconds until the next code.
     */
    private byte[] sendCode(Request r) {
        String phone = r.param("code");
        int type = r.intParam("type", 1);
        int state;
        String text = "";
        if (!phone.matches("\\+?[0-9]{5,15}")) {
            state = 0;
            text = "not a phone number";
        } else if (type == 1 && server.getAccounts().find(phone) != null) {
            state = -1;
            text = "this phone is already bound";
        } else {
            server.getAccounts().newCode(phone);
            state = 1;
        }
        return PtlWriter.success(10110).present().begin().writeInt(state).writeInt(60).writeString(text).end()
                .absent().toBytes();
    }

    /** 10111: binds "phone" to the session's account when "code" is the code sent to it. resultCode 1 = bound. */
    private byte[] bindPhone(Request r) {
        Accounts accounts = server.getAccounts();
        Accounts.Account account = accounts.bySession(r.param("sessionid"));
        String phone = r.param("phone");
        int status;
        String text;
        if (account == null) {
            status = 0;
            text = "not logged in";
        } else if (!accounts.useCode(phone, r.param("code"))) {
            status = 0;
            text = "wrong verification code";
        } else {
            account.phone = phone;
            status = 1;
            text = "phone bound";
        }
        return status(10111, status, text);
    }

    /** 10112: sets the session account's password (old one checked when one is set). resultCode 1 = changed. */
    private byte[] setPassword(Request r) {
        Accounts accounts = server.getAccounts();
        Accounts.Account account = accounts.bySession(r.param("sessionid"));
        String oldPassword = r.param("oldpwd").isEmpty() ? null : accounts.decrypt(r.param("oldpwd"));
        String newPassword = accounts.decrypt(r.param("newpwd"));
        int status = 0;
        String text;
        if (account == null) {
            text = "not logged in";
        } else if (newPassword == null || newPassword.isEmpty()) {
            text = "no new password";
        } else if (account.password != null && !account.password.equals(oldPassword)) {
            text = "wrong password";
        } else {
            account.password = newPassword;
            status = 1;
            text = "password set";
        }
        return status(10112, status, text);
    }

    /** 10103 / 12003: keeps the posted image and answers status 1 and the URL it is served at. */
    private byte[] upload(Request r, int act, String kind) {
        if (r.body.length == 0) {
            return status(act, 0, "no image");
        }
        String path = "upload/" + kind + "/" + Integer.toHexString(java.util.Arrays.hashCode(r.body)) + ".jpg";
        server.uploads.put(path, r.body);
        return status(act, 1, r.base + path);
    }

    /** A status-then-text body (StatusResult, ReplyResult, MessageResult, ConfirmResult). */
    private static byte[] status(int act, int status, String text) {
        return PtlWriter.success(act).present().begin().writeInt(status).writeString(text).end().absent().toBytes();
    }

    /** 13401: a mission's state; the mission id is the stat type, count 1 = done. */
    private byte[] mission(Request r) {
        int mission = r.intParam("mid", 0);
        PtlWriter w = PtlWriter.success(13401).present().begin().writeInt(1);
        w.present().begin().writeInt(mission).writeInt(1).writeInt(1).end();
        return w.end().absent().toBytes();
    }

    // ---- system config ----

    /**
     * 12001, the settings the tabs read (LayoutResult). Layout of the values:
     * header = name/value pairs baseUrl, pageUrl, detailUrl, shareUrl, timeout (title: site name);
     * items = discover tabs (type 1, name = tab title, value = page URL);
     * labels = search hints; options = shelf hints (type = book id, name = book name);
     * sections = notices (lines: title, content; id = notice type);
     * title = site name, detail = Mine page URL, count = timeout, link = Bookstore page URL,
     * note = book detail URL prefix, extra = share URL prefix.
     */
    private byte[] config(Request r) {
        String base = r.base;
        String site = server.setting("site.name", "Stub Books");
        String storeUrl = base + server.setting("page.store", "web/store.html");
        String mineUrl = base + server.setting("page.mine", "web/mine.html");
        String detailUrl = base + server.setting("page.detail", "Wap/BookDetail.aspx?id=");
        String shareUrl = base + server.setting("page.share", "Wap/BookShare.aspx?id=");
        int timeout = Catalogue.toInt(server.setting("timeout", "30"), 30);
        List<Catalogue.Book> books = server.getCatalogue().books();

        PtlWriter w = PtlWriter.success(12001).present().begin();
        String[][] pairs = {{"baseUrl", storeUrl}, {"pageUrl", mineUrl}, {"detailUrl", detailUrl},
                {"shareUrl", shareUrl}, {"timeout", String.valueOf(timeout)}};
        w.present().begin().writeInt(pairs.length);
        for (String[] pair : pairs) {
            w.begin().writeString(pair[0]).writeString(pair[1]).end();
        }
        w.writeString(site).end();

        List<String[]> tabs = new ArrayList<String[]>();
        for (int i = 1; server.setting("tab." + i + ".title", null) != null; i++) {
            tabs.add(new String[] {server.setting("tab." + i + ".title", ""), base + server.setting("tab." + i + ".path", "")});
        }
        w.writeInt(tabs.size());
        for (String[] tab : tabs) {
            w.begin().writeInt(1).writeString(tab[0]).writeString(tab[1]).end();
        }
        w.writeInt(books.size());
        for (Catalogue.Book b : books) {
            w.begin().writeString(b.name).end();
        }
        List<Catalogue.Book> popular = byFollowers(books);
        int shelfHints = Math.min(3, popular.size());
        w.writeInt(shelfHints);
        for (int i = 0; i < shelfHints; i++) {
            w.begin().writeInt((int) popular.get(i).id).writeString(popular.get(i).name).end();
        }
        List<String[]> notices = notices(books);
        w.writeInt(notices.size());
        for (String[] n : notices) {
            w.begin().writeInt(2).begin().writeString(n[1]).end().begin().writeString(n[2]).end()
                    .writeLong(Long.parseLong(n[0])).end();
        }
        w.writeString(site).writeString("").writeInt(0).writeInt(1).writeString(mineUrl).writeInt(timeout)
                .writeString(storeUrl).writeString(detailUrl).writeString(shareUrl).writeString("")
                .writeInt(0).writeString("");
        return w.end().absent().toBytes();
    }

    /** Notices: the configured one, then the latest chapter of each book (type 1). */
    private List<String[]> notices(List<Catalogue.Book> books) {
        List<String[]> notices = new ArrayList<String[]>();
        String fixed = server.setting("notice", "");
        if (!fixed.isEmpty()) {
            int bar = fixed.indexOf('|');
            notices.add(new String[] {"0", bar < 0 ? fixed : fixed.substring(0, bar), bar < 0 ? "" : fixed.substring(bar + 1)});
        }
        for (Catalogue.Book b : books) {
            Catalogue.Chapter last = b.last();
            if (last != null) {
                notices.add(new String[] {"1", b.name + " updated", last.title});
            }
        }
        return notices;
    }

    static List<Catalogue.Book> byFollowers(List<Catalogue.Book> books) {
        List<Catalogue.Book> sorted = new ArrayList<Catalogue.Book>(books);
        Collections.sort(sorted, new Comparator<Catalogue.Book>() {
            @Override
            public int compare(Catalogue.Book a, Catalogue.Book b) {
                return a.followCount == b.followCount ? Long.compare(a.id, b.id) : Long.compare(b.followCount, a.followCount);
            }
        });
        return sorted;
    }

    // ---- books ----

    /** 13101: one book's facts (title, author, update text, cover, last chapter, id, update time). */
    private byte[] bookInfo(Request r) {
        Catalogue.Book b = server.getCatalogue().book(r.param("bid"));
        if (b == null) {
            return PtlWriter.failure(13101, 404, "no such book");
        }
        Catalogue.Chapter last = b.last();
        return PtlWriter.success(13101).present().begin()
                .writeString(b.name)
                .writeString(b.author)
                .writeString(updateText(b))
                .writeString(coverUrl(r, b))
                .writeString(last == null ? "" : last.title)
                .writeLong(b.id)
                .writeLong(b.lastUpdate())
                .end().absent().toBytes();
    }

    static String updateText(Catalogue.Book b) {
        long time = b.lastUpdate();
        String date = time == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(time));
        return b.getChapters().size() + " chapters, updated " + date;
    }

    static String coverUrl(Request r, Catalogue.Book b) {
        return r.base + "covers/" + b.id + ".png";
    }

    static String chapterUrl(Request r, Catalogue.Book b, Catalogue.Chapter c) {
        return r.base + "book/" + b.id + "/" + c.number + ".html";
    }

    static String detailUrl(Request r, Catalogue.Book b) {
        return r.base + "web/detail.html?bookid=" + b.id;
    }

    /** The chapter number in a chapter URL this server made ({@code .../book/<id>/<n>.html}), or 0. */
    private static int chapterNumber(String url, long bookId) {
        String marker = "/book/" + bookId + "/";
        int at = url == null ? -1 : url.indexOf(marker);
        if (at < 0 || !url.endsWith(".html")) {
            return 0;
        }
        return Catalogue.toInt(url.substring(at + marker.length(), url.length() - 5), 0);
    }

    /**
     * 13001, a book's chapter list (SceneGroupResult). flag 1 (replace from a chapter): the
     * chapters from the one whose URL is "curl" (else from index "idx"); flag 0 with a "curl"
     * (the last chapter the app has): the chapters after it, that is the updates; otherwise all.
     * Each chapter: id, name, URL of its page; the list carries the content rule and UTF-8.
     */
    private byte[] chapterList(Request r) {
        Catalogue.Book b = server.getCatalogue().book(r.param("bid"));
        if (b == null) {
            return PtlWriter.failure(13001, 404, "no such book");
        }
        List<Catalogue.Chapter> all = b.getChapters();
        int from = 0;
        int known = chapterNumber(r.param("curl"), b.id);
        if (r.intParam("flag", 0) == 1) {
            from = known > 0 ? known - 1 : Math.max(0, Math.min(r.intParam("idx", 0), all.size()));
        } else if (known > 0) {
            from = known;
        }
        List<Catalogue.Chapter> list = all.subList(Math.min(from, all.size()), all.size());
        PtlWriter w = PtlWriter.success(13001).present().begin();
        w.present().begin().writeInt(list.size());
        for (Catalogue.Chapter c : list) {
            String url = chapterUrl(r, b, c);
            w.begin().writeInt(c.id).writeString(c.title).writeString("").writeString("").writeString(url)
                    .writeInt(c.id).writeInt(0).writeString(url).end();
        }
        w.writeString(b.name).writeString(CONTENT_REGEX).writeLong(b.id).writeLong(b.lastUpdate())
                .writeLong(all.size()).writeString("UTF-8").writeInt(0).end();
        w.writeString(server.setting("site.name", "Stub Books")).writeString(server.setting("site.id", "1"))
                .writeString(b.intro).writeString(detailUrl(r, b)).writeString("");
        return w.end().absent().toBytes();
    }

    /**
     * 13005, another source for a chapter whose page gave no text (SummaryResult): this server's
     * page of the chapter (by id "id", else by index "idx"), with the content rule and encoding.
     */
    private byte[] contentSource(Request r) {
        Catalogue.Book b = server.getCatalogue().book(r.param("bid"));
        Catalogue.Chapter c = null;
        if (b != null) {
            c = b.chapterById(r.intParam("id", -1));
            if (c == null) {
                c = b.chapter(r.intParam("idx", -1) + 1);
            }
        }
        if (c == null) {
            return PtlWriter.failure(13005, 404, "no such chapter");
        }
        return PtlWriter.success(13005).present().begin()
                .writeInt(1)
                .writeString(server.setting("site.name", "Stub Books"))
                .writeString(c.title)
                .writeString(CONTENT_REGEX)     // detail -> regex
                .writeLong(c.id)
                .writeLong(c.time)
                .writeString(chapterUrl(r, b, c)) // link -> url
                .writeInt(0)                    // type -> decodeMode (plain text)
                .writeInt(c.number)
                .writeString("UTF-8")           // note -> encoding
                .end().absent().toBytes();
    }

    /**
     * 13004, where the book can be read (CatalogResult): this server's site and its mirror (kind 0,
     * read here) and the book's web page (kind 1); the current source is the site named by
     * "siteid", absent when it is neither.
     */
    private byte[] sources(Request r) {
        Catalogue.Book b = server.getCatalogue().book(r.param("bid"));
        if (b == null) {
            return PtlWriter.failure(13004, 404, "no such book");
        }
        String[][] sites = {{server.setting("site.id", "1"), server.setting("site.name", "Stub Books")},
                {server.setting("mirror.id", "2"), server.setting("mirror.name", "Stub Mirror")}};
        Catalogue.Chapter last = b.last();
        String read = last == null ? detailUrl(r, b) : chapterUrl(r, b, last);
        PtlWriter w = PtlWriter.success(13004).present().begin().writeInt(sites.length + 1);
        String[] current = null;
        for (String[] site : sites) {
            writeSource(w, b, site, 0, read, coverUrl(r, b));
            current = site[0].equals(r.param("siteid")) ? site : current;
        }
        writeSource(w, b, new String[] {sites[0][0], "Web"}, 1, detailUrl(r, b), coverUrl(r, b));
        if (current == null) {
            w.absent();
        } else {
            writeSource(w.present(), b, current, 0, read, coverUrl(r, b));
        }
        return w.end().absent().toBytes();
    }

    private static void writeSource(PtlWriter w, Catalogue.Book b, String[] site, int kind, String url, String cover) {
        Catalogue.Chapter last = b.last();
        w.begin()
                .writeLong(Catalogue.toInt(site[0], 1))                        // id -> siteId
                .writeLong(b.id)                                               // parentId -> bookId
                .writeString(site[1])                                          // name -> siteName
                .writeString(last == null ? "" : last.title)                   // title -> chapterName
                .writeLong(b.lastUpdate())                                     // time -> updateTime
                .writeString(last == null ? "" : last.title)                   // detail -> lastChapter
                .writeInt(kind)                                                // type -> kind
                .writeString(url)                                              // link -> url
                .writeString(cover)                                            // note -> coverUrl
                .writeInt(1)                                                   // state -> status
                .writeString(String.valueOf(b.getChapters().size()))           // extra -> count
                .end();
    }

    /** 12004, books to read next (NamedItemsResult): id, name, cover URL, detail page; not the book "bid". */
    private byte[] recommend(Request r) {
        String exclude = r.param("bid");
        List<Catalogue.Book> books = new ArrayList<Catalogue.Book>();
        for (Catalogue.Book b : byFollowers(server.getCatalogue().books())) {
            if (!String.valueOf(b.id).equals(exclude)) {
                books.add(b);
            }
        }
        PtlWriter w = PtlWriter.success(12004).present().begin().writeInt(books.size());
        for (Catalogue.Book b : books) {
            w.begin().writeLong(b.id).writeString(b.name).writeString(coverUrl(r, b)).writeString(detailUrl(r, b)).end();
        }
        return w.end().absent().toBytes();
    }

    // ---- search ----

    /**
     * 13105 (search) and 13106 (search, recommending all books when nothing matches)
     * (NestedTableResult): page "pi" (from 1) of 15 books matching "kw", total, text, state
     * (1 found, -1 not found), and the author's works when "kw" names an author.
     */
    private byte[] search(Request r, int act) {
        String keyword = r.param("kw").trim();
        List<Catalogue.Book> found = keyword.isEmpty() ? new ArrayList<Catalogue.Book>() : server.getCatalogue().search(keyword);
        boolean any = !found.isEmpty();
        if (!any && act == 13106) {
            found = byFollowers(server.getCatalogue().books());
        }
        int page = Math.max(1, r.intParam("pi", 1));
        int start = Math.min((page - 1) * PAGE_SIZE, found.size());
        List<Catalogue.Book> slice = found.subList(start, Math.min(start + PAGE_SIZE, found.size()));
        PtlWriter w = PtlWriter.success(act).present().begin().writeInt(slice.size());
        for (Catalogue.Book b : slice) {
            writeListing(w, r, b, any ? 1 : 0);
        }
        w.writeInt(any || act == 13106 ? found.size() : 0)
                .writeString(any ? found.size() + " books for \"" + keyword + "\"" : "nothing found for \"" + keyword + "\"")
                .writeInt(any ? 1 : -1);
        List<Catalogue.Book> works = new ArrayList<Catalogue.Book>();
        String author = null;
        for (Catalogue.Book b : server.getCatalogue().books()) {
            if (!keyword.isEmpty() && b.author.equalsIgnoreCase(keyword)) {
                works.add(b);
                author = b.author;
            }
        }
        if (works.isEmpty() || page > 1) {
            w.absent();
        } else {
            w.present().begin().writeString(author).writeInt(works.size()).writeInt(works.size());
            for (Catalogue.Book b : works) {
                writeListing(w, r, b, 2);
            }
            w.writeString(r.base + "web/search.html?kw=" + UrlText.encode(author)).end();
        }
        return w.end().absent().toBytes();
    }

    /** One book as the search replies list it (the fields BookInfo.toBook reads). */
    private static void writeListing(PtlWriter w, Request r, Catalogue.Book b, int matchType) {
        Catalogue.Chapter last = b.last();
        w.begin()
                .writeString(b.name)                 // name
                .writeString(b.name)                 // title -> bookName
                .writeString(b.author)               // detail -> author
                .writeString(coverUrl(r, b))         // link -> coverUrl
                .writeString(b.status)               // note -> status
                .writeString(r.base + "web/search.html?kw=" + UrlText.encode(b.author)) // extra -> authorUrl
                .writeLong(b.id)                     // id -> bookId
                .writeLong(b.followCount)            // time -> followCount
                .writeString(last == null ? "" : last.title) // summary -> lastChapter
                .writeInt(matchType)                 // type -> matchType
                .writeString(b.category)             // label
                .writeString(detailUrl(r, b))        // caption -> detailUrl
                .writeString("0.9")                  // remark -> subscribeRate
                .end();
    }

    /**
     * 13102, suggestions while typing "kw" (TaggedRecordsResult): the book whose name is exactly
     * "kw" (if any) and one tag per matching book or author (text, search word).
     */
    private byte[] relate(Request r) {
        String keyword = r.param("kw").trim();
        List<Catalogue.Book> found = keyword.isEmpty() ? new ArrayList<Catalogue.Book>() : server.getCatalogue().search(keyword);
        Catalogue.Book exact = null;
        for (Catalogue.Book b : found) {
            if (b.name.equalsIgnoreCase(keyword)) {
                exact = b;
            }
        }
        PtlWriter w = PtlWriter.success(13102).present().begin();
        if (exact == null) {
            w.absent();
        } else {
            w.present();
            writeListing(w, r, exact, 1);
        }
        List<String> tags = new ArrayList<String>();
        for (Catalogue.Book b : found) {
            if (!tags.contains(b.name)) {
                tags.add(b.name);
            }
            if (b.author.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT)) && !tags.contains(b.author)) {
                tags.add(b.author);
            }
        }
        w.writeInt(tags.size());
        for (String tag : tags) {
            w.begin().writeString(tag).writeString(tag).end();
        }
        return w.end().absent().toBytes();
    }

    /** 13104, the ranking on the search page (SimpleRecordsResult): book, author, followers, unit. */
    private byte[] rank(Request r) {
        List<Catalogue.Book> books = byFollowers(server.getCatalogue().books());
        PtlWriter w = PtlWriter.success(13104).present().begin().writeInt(books.size());
        for (Catalogue.Book b : books) {
            w.begin().writeString(b.name).writeString(b.author).writeString(String.valueOf(b.followCount))
                    .writeString(" readers").end();
        }
        return w.end().absent().toBytes();
    }

    /** 10107, a search word pushed by the search page: status = the number of matching books. */
    private byte[] searchPush(Request r) {
        String keyword = r.param("kw").trim();
        int count = keyword.isEmpty() ? 0 : server.getCatalogue().search(keyword).size();
        return status(10107, count, count + " books for \"" + keyword + "\"");
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
