/*
 * Defines the parsed-reply classes as inner classes of one Serializable BookInfo, which also
 * serves as the record of a listed book. The parser fills each reply's wire fields; onParsed then
 * copies or converts them into the fields of the app-facing base type that callers read. The
 * static helpers toBook, toSourceEntry, toInt and toFloat do the shared conversions and turn bad
 * numbers into zero. Every inner instance keeps a reference to its enclosing BookInfo, normally
 * the shared INSTANCE, and because BookInfo is Serializable that instance is written out with it.
 */
package com.fenlatra.lite.response;

import com.fenlatra.lite.net.parser.model.BindPhoneResponse;
import com.fenlatra.lite.net.response.data.ModifyStatusResult;
import com.fenlatra.lite.net.response.data.RankEntry;
import com.fenlatra.lite.net.response.data.RankResult;
import com.fenlatra.lite.net.response.data.RelateEntry;
import com.fenlatra.lite.net.response.data.RelateResult;
import com.fenlatra.lite.net.response.model.AuthorInfo;
import com.fenlatra.lite.net.response.model.ChapterItem;
import com.fenlatra.lite.net.response.model.ChapterList;
import com.fenlatra.lite.net.response.model.ChapterListResult;
import com.fenlatra.lite.net.response.model.ContentSource;
import com.fenlatra.lite.net.response.model.LoginResult;
import com.fenlatra.lite.net.response.model.SearchResponse;
import com.fenlatra.lite.net.response.model.UserExtraInfo;
import com.fenlatra.lite.net.response.protocol.SourceEntry;
import com.fenlatra.lite.net.response.protocol.SourceListResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The protocol model. The instance fields describe one book as the book store and the search
 * pages list it; the inner classes are the typed replies that {@link ResponseParser} builds (one
 * per action code) and the records inside them. Inner classes are created through the shared
 * instance: {@code BookInfo.getInstance().new StatusResult()}.
 */
public class BookInfo implements Serializable {
    /**
     * The shared enclosing object for inner-class instances made outside an instance method, as in
     * the constructors of BookConfig and SourceListResult.
     */
    private static final BookInfo INSTANCE = new BookInfo();

    public static BookInfo getInstance() {
        // Returns the same object on every call; the field is set once, when the class loads.
        return INSTANCE;
    }

    /**
     * Public no-argument constructor that toBook uses to make a separate BookInfo for each listed
     * book.
     */
    public BookInfo() {
    }

    // One listed book (search and rank pages).
    public long bookId;
    /**
     * toBook fills these fields from a Listing; see there for which wire field feeds which.
     */
    public long siteId;
    public String category;
    public String bookName;
    public String name;
    public String author;
    public String authorUrl;
    public String coverUrl;
    public String status;
    public String label;
    public String lastChapter;
    public String detailUrl;
    public long followCount;
    /**
     * Parsed from text by toFloat, so a missing or malformed value reads as 0.
     */
    public float subscribeRate;
    public int matchType;

    /** One listed book as a search or related reply carries it. */
    static BookInfo toBook(Listing item) {
        // A null listing gives null; NestedTableResult skips such results, while
        // TaggedRecordsResult stores one as exactBook.
        if (item == null) {
            return null;
        }
        // Each listing gets a new BookInfo, never the shared INSTANCE. The names do not line up:
        // title becomes bookName, detail the author, link the cover, extra the author URL, time
        // the follow count, summary the last chapter and caption the detail URL.
        BookInfo book = new BookInfo();
        book.bookId = item.id;
        book.name = item.name;
        book.bookName = item.title;
        book.author = item.detail;
        book.coverUrl = item.link;
        book.status = item.note;
        book.authorUrl = item.extra;
        book.followCount = item.time;
        book.lastChapter = item.summary;
        book.matchType = item.type;
        book.label = item.label;
        book.detailUrl = item.caption;
        // Example: a remark of " 87.5 " gives 87.5; a remark of "high", or none at all, gives 0.
        book.subscribeRate = toFloat(item.remark);
        return book;
    }

    /** One book source as a source-list reply carries it. */
    static SourceEntry toSourceEntry(CatalogItem item) {
        // A null item gives null; CatalogResult leaves such results out of entries but stores a
        // null current as it is.
        if (item == null) {
            return null;
        }
        // The item's id is the site id and parentId the book id; title is the chapter reached,
        // detail the last chapter, note the cover URL, and extra the chapter count as text.
        SourceEntry entry = new SourceEntry();
        entry.siteId = item.id;
        entry.bookId = item.parentId;
        entry.siteName = item.name;
        entry.chapterName = item.title;
        entry.updateTime = item.time;
        entry.lastChapter = item.detail;
        entry.kind = item.type;
        entry.url = item.link;
        entry.coverUrl = item.note;
        entry.status = item.state;
        // Example: extra "120" gives 120, while an empty or non-numeric count gives 0.
        entry.count = toInt(item.extra);
        return entry;
    }

    static int toInt(String text) {
        try {
            // Parses trimmed decimal text; null, empty, non-numeric or out-of-range text gives 0.
            // For example " 42 " gives 42, while "4.2" and "3000000000" give 0.
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static float toFloat(String text) {
        try {
            // Works like toInt but for floats; Float.parseFloat also accepts forms such as "1e3"
            // (1000.0) and "NaN", which pass through as such.
            return text == null ? 0f : Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Base of every parsed reply; see {@link com.fenlatra.lite.response.ParseResult}. */
    public class ParseResult extends com.fenlatra.lite.response.ParseResult {
    }

    /** Reply to the avatar upload as its callers read it. */
    public class UploadResult extends ParseResult {
        /**
         * ReplyResult.onParsed fills avatarUrl from the reply's text field.
         */
        public int status;
        public String avatarUrl;
    }

    /** Reply to a mission image upload as its callers read it. */
    public class UploadResponse extends ParseResult {
        /**
         * Not the same class as com.fenlatra.lite.response.UploadResponse, which ConfirmResult
         * extends, even though the two share a name.
         */
        public int status;
        public String imgUrl;
    }

    /** Reply to a verification-code request as its callers read it. */
    public class CheckCodeResponse extends ParseResult {
        /** 1 sent or accepted, -1 refused; other values are error codes. */
        public int code;
        /**
         * CountResult.onParsed fills this from its total field, code from count and errorMessage
         * from text.
         */
        public int nextSendTime;
        public String errorMessage;
    }

    /** One search hint. */
    public class Hint implements Serializable {
        public String value;
    }

    /**
     * Server-side settings of the app pages: page URLs, the request timeout, the tabs and search
     * hints, and the notices (the reply's own notices). A settings reply (12001) is one of these.
     */
    public class BookConfig extends ParseResult {
        /**
         * LayoutResult.onParsed fills every field of this class from its header items, link, items
         * and labels.
         */
        public String baseUrl;
        /** The page of the "mine" tab. */
        public String pageUrl;
        /**
         * After LayoutResult.onParsed this always holds the same URL as pageUrl.
         */
        public BookConfigEntry entry;
        /**
         * Holds one FollowItem for each search-hint text, in the same order as searchHints.
         */
        public ArrayList<com.fenlatra.lite.net.response.model.FollowItem> followItems;
        public ArrayList<com.fenlatra.lite.net.protocol.data.HintItem> searchHints;
        public TabConfig tabConfig;
        public String detailUrl;
        /**
         * Comes from the header's shareurl item; null when the header has none.
         */
        public String shareUrl;
        /**
         * Comes from the header's timeout item through toInt, so it is 0 when that item is missing
         * or not a number.
         */
        public int timeout;
    }

    /** A page entry of the settings: the URL it opens. */
    public class BookConfigEntry implements Serializable {
        public String url;
    }

    /** The tabs of the discover page. */
    public class TabConfig implements Serializable {
        public ArrayList<com.fenlatra.lite.net.protocol.data.TabItem> tabs;
    }

    /** Facts of one book: handed over by a page that adds it to the shelf, or a book-info reply. */
    public class BookInfoData extends ParseResult {
        /**
         * ExtendedTextSetResult.onParsed fills these: author and authorName get the same text, as
         * do imgUrl and coverUrl, while category and status stay unset there.
         */
        public String bookName;
        public String imgUrl;
        public String authorName;
        public String lastChapterName;
        public String lastUpdateDesc;
        public String author;
        public String coverUrl;
        public String category;
        public String status;
    }

    /** One recommended book. */
    public class BookItem implements Serializable {
        public long bookId;
        public long siteId;
        public String name;
        public String bookName;
        public String author;
        public String authorUrl;
        public String category;
        public String status;
        public String coverUrl;
        public String url;
        public String detailUrl;
    }

    /** A list of recommended books. */
    public class BookListResult extends ParseResult {
        /**
         * NamedItemsResult.onParsed replaces this list with one BookItem for each non-null item.
         */
        public ArrayList<BookItem> books;
    }

    /** Search hints pushed to the search page. */
    public class PushResponse extends ParseResult {
        public ArrayList<Hint> hints;
    }

    /**
     * Reply to login (10101). Callers read it as a {@link LoginResult}; the wire fields are copied
     * to those names once parsed.
     */
    public class AccountResult extends LoginResult {
        /**
         * Wire fields as the parser fills them; onParsed maps them onto the LoginResult fields.
         */
        public String name;
        public String title;
        public String label;
        public String detail;
        public String note;
        public String link;
        public String extra;
        public int score;
        public boolean enabled;
        public boolean visible;
        public String summary;
        public int state;
        public int total;
        public ArrayList<Stat> stats;

        @Override
        protected void onParsed() {
            // Reads only this object's own fields and overwrites the LoginResult fields, so a
            // second call gives the same result: name becomes the user id, link the token, extra
            // the refresh token, score the balance and state the rank.
            userId = name;
            userName = title;
            nickName = label;
            avatarUrl = detail;
            gender = note;
            token = link;
            refreshToken = extra;
            balance = score;
            vip = enabled;
            rank = state;
            // A new list on every call, empty rather than null when the reply has no stats; null
            // stats are skipped.
            extraInfos = new ArrayList<UserExtraInfo>();
            if (stats != null) {
                for (Stat stat : stats) {
                    if (stat != null) {
                        // Each stat's type, count and total are passed to UserExtraInfo in that
                        // order.
                        extraInfos.add(new UserExtraInfo(stat.type, stat.count, stat.total));
                    }
                }
            }
        }
    }

    /** Filled by ResponseParser as part of a reply. */
    public class Stat implements Serializable {
        /**
         * StatResult reads this too, turning type, count and total into the mission info's code,
         * state and detail.
         */
        public int type;
        public int count;
        public int total;
    }

    /** Filled by ResponseParser. */
    public class StatusResult extends ModifyStatusResult {
        /**
         * The parsed status becomes modifyStatus in onParsed; text is kept only here.
         */
        public int status;
        public String text;

        @Override
        protected void onParsed() {
            modifyStatus = status;
        }
    }

    /** Reply to the avatar upload (10103): status, then the new avatar URL. */
    public class ReplyResult extends UploadResult {
        /**
         * status is inherited from UploadResult, so only the URL needs copying, because its wire
         * name differs.
         */
        public String text;

        @Override
        protected void onParsed() {
            avatarUrl = text;
        }
    }

    /** Filled by ResponseParser. */
    public class ProfileResult extends ParseResult {
        public Profile profile;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class Profile implements Serializable {
        public long id;
        public String name;
        public String title;
        public int type;
        public String detail;
        public int count;
        public int total;
        public long time;
        public long updateTime;
        public int state;
        public int level;
    }

    /** Filled by ResponseParser. */
    public class StateResult extends ParseResult {
        public boolean enabled;
        public int type;
        public int count;
        public int total;
        public String text;
    }

    /**
     * Reply to a verification-code request (10110): code state, seconds until the next code may
     * be sent, and an error text. Callers read it as a {@link CheckCodeResponse}.
     */
    public class CountResult extends CheckCodeResponse {
        /**
         * count, total and text are the wire names; onParsed copies them to code, nextSendTime and
         * errorMessage.
         */
        public int count;
        public int total;
        public String text;

        @Override
        protected void onParsed() {
            code = count;
            nextSendTime = total;
            errorMessage = text;
        }
    }

    /** Filled by ResponseParser. */
    public class MessageResult extends BindPhoneResponse {
        /**
         * onParsed turns status and text into BindPhoneResponse's resultCode and resultMessage.
         */
        public int status;
        public String text;

        @Override
        protected void onParsed() {
            resultCode = status;
            resultMessage = text;
        }
    }

    /** Reply to the image upload (12003): status, then the stored image URL. */
    public class ConfirmResult extends com.fenlatra.lite.response.UploadResponse {
        public String text;

        @Override
        protected void onParsed() {
            imgUrl = text;
            // success can only be cleared here, never set: it stays true only if it was already
            // true and ResponseChecker also counts the status as a success.
            success = success && ResponseChecker.from(status).isSuccess();
        }
    }

    /** Filled by ResponseParser. */
    public class SummaryResult extends ContentSource {
        /**
         * After onParsed the reply reads as ContentSource settings; the other wire fields, such as
         * id, time and count, are kept only here.
         */
        public int status;
        public String name;
        public String title;
        public String detail;
        public long id;
        public long time;
        public String link;
        public int type;
        public int count;
        public String note;

        @Override
        protected void onParsed() {
            url = link;
            regex = detail;
            encoding = note;
            decodeMode = type;
        }
    }

    /** Filled by ResponseParser. */
    public class EmptyResult extends ParseResult {
    }

    /** Filled by ResponseParser. */
    public class TextSetResult extends ParseResult {
        public String title;
        public String subtitle;
        public String detail;
        public String link;
        public String note;
    }

    /**
     * Reply to a book-info request (13101). Callers read it as {@link BookInfoData}: title is the
     * book name, subtitle the author, detail the update text, link the cover and note the last
     * chapter.
     */
    public class ExtendedTextSetResult extends BookInfoData {
        public String title;
        public String subtitle;
        public String detail;
        public String link;
        public String note;
        public long id;
        public long time;

        @Override
        protected void onParsed() {
            // Where BookInfoData has two names for one fact, one text fills both: subtitle fills
            // author and authorName, and link fills imgUrl and coverUrl.
            bookName = title;
            author = subtitle;
            authorName = subtitle;
            lastUpdateDesc = detail;
            imgUrl = link;
            coverUrl = link;
            lastChapterName = note;
        }
    }

    /**
     * Reply to a mission request (13401): status and the mission's stat. Callers read it as a
     * {@link MissionResponse}: info carries the stat (code = type, state = count, detail =
     * total), and each notice becomes an item (content = title, url = content).
     */
    public class StatResult extends MissionResponse {
        /**
         * The mission's stat; when it is absent, onParsed leaves info as it was.
         */
        public Stat stat;

        @Override
        protected void onParsed() {
            if (stat != null) {
                info = new MissionResponse.Info();
                info.code = stat.type;
                info.state = stat.count;
                info.detail = stat.total;
            }
            // items is replaced on every call and stays empty when there are no notices; null
            // notices are skipped.
            items = new ArrayList<MissionResponse.Item>();
            if (notices != null) {
                for (Notice notice : notices) {
                    if (notice != null) {
                        MissionResponse.Item item = new MissionResponse.Item();
                        // The notice's title is the item text, and its content is used as the item
                        // URL.
                        item.content = notice.title;
                        item.url = notice.content;
                        items.add(item);
                    }
                }
            }
        }
    }

    /** Filled by ResponseParser. */
    public class TextResult extends ParseResult {
        public String text;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class Notice implements Serializable {
        /**
         * StatResult.onParsed reads these, taking title and content.
         */
        public int type;
        public String title;
        public String content;
        /** The line shown for the notice: its title, or its content when it has no title. */
        public String text;
    }

    /** Filled by ResponseParser. */
    public class EntryListResult extends ParseResult {
        public ArrayList<Entry> entries;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class Entry implements Serializable {
        public long id;
        public String name;
        public long time;
        public long size;
        public String detail;
        public int type;
        public int state;
    }

    /** Filled by ResponseParser. */
    public class LayoutResult extends com.fenlatra.lite.response.BookConfig {
        /**
         * Wire fields of a layout reply; onParsed turns header, link, items and labels into the
         * BookConfig settings, and the other fields are kept only here.
         */
        public LayoutHeader header;
        public ArrayList<LayoutItem> items;
        public ArrayList<LayoutLabel> labels;
        public ArrayList<LayoutOption> options;
        public ArrayList<LayoutSection> sections;
        public String title;
        public String subtitle;
        public int type;
        public int state;
        public String detail;
        public int count;
        public String link;
        public String note;
        public String extra;
        public String summary;
        public int level;
        public String remark;

        /**
         * The settings are the header's name/value items (baseUrl, detailUrl, shareUrl, pageUrl,
         * timeout; names in any case), the mine page defaults to link, the items are the tabs
         * (name, page) and the labels are the search hints.
         */
        @Override
        protected void onParsed() {
            // Set from link first, so that a pageurl header item handled below can override it.
            pageUrl = link;
            if (header != null && header.items != null) {
                for (HeaderItem item : header.items) {
                    if (item == null || item.name == null) {
                        continue;
                    }
                    // Names are trimmed and lower-cased with a fixed locale, so " PageURL "
                    // matches pageurl in any device language; unknown names are ignored, and a
                    // later duplicate overwrites an earlier one.
                    String key = item.name.trim().toLowerCase(java.util.Locale.US);
                    if (key.equals("baseurl")) {
                        baseUrl = item.value;
                    } else if (key.equals("detailurl")) {
                        detailUrl = item.value;
                    } else if (key.equals("shareurl")) {
                        shareUrl = item.value;
                    } else if (key.equals("pageurl")) {
                        pageUrl = item.value;
                    } else if (key.equals("timeout")) {
                        // Example: a timeout item with the value "30" gives 30, while "thirty"
                        // gives 0.
                        timeout = toInt(item.value);
                    }
                }
            }
            // Built after the header loop so that entry.url gets the final pageUrl; built earlier,
            // it would keep the link value even when a pageurl item exists.
            entry = new BookConfigEntry();
            entry.url = pageUrl;
            tabConfig = new TabConfig();
            // The tabs are rebuilt on every call; a null items list gives an empty tab list rather
            // than null.
            tabConfig.tabs = new ArrayList<com.fenlatra.lite.net.protocol.data.TabItem>();
            if (items != null) {
                for (LayoutItem item : items) {
                    if (item != null) {
                        tabConfig.tabs.add(new com.fenlatra.lite.net.protocol.data.TabItem(item.name, item.value));
                    }
                }
            }
            // Both lists get one entry for each label that has text, so they always match in
            // length and order; labels with null text are skipped.
            searchHints = new ArrayList<com.fenlatra.lite.net.protocol.data.HintItem>();
            followItems = new ArrayList<com.fenlatra.lite.net.response.model.FollowItem>();
            if (labels != null) {
                for (LayoutLabel label : labels) {
                    if (label != null && label.text != null) {
                        searchHints.add(new com.fenlatra.lite.net.protocol.data.HintItem(label.text));
                        followItems.add(new com.fenlatra.lite.net.response.model.FollowItem(label.text));
                    }
                }
            }
        }
    }

    /** Filled by ResponseParser as part of a reply. */
    public class LayoutHeader implements Serializable {
        /**
         * The name/value settings that LayoutResult.onParsed reads.
         */
        public ArrayList<HeaderItem> items;
        public String title;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class HeaderItem implements Serializable {
        public String name;
        public String value;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class LayoutItem implements Serializable {
        public int type;
        public String name;
        public String value;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class LayoutLabel implements Serializable {
        public String text;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class LayoutOption implements Serializable {
        public int type;
        public String name;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class LayoutSection implements Serializable {
        public ArrayList<SectionLine> lines;
        public long id;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class SectionLine implements Serializable {
        public String text;
    }

    /** Filled by ResponseParser. */
    public class NamedItemsResult extends BookListResult {
        public ArrayList<NamedItem> items;

        /** A recommendation reply (12004): each item is a book (id, name, cover in detail, page in link). */
        @Override
        protected void onParsed() {
            // books is replaced on every onParsed call; a null items list gives an empty books
            // list.
            books = new ArrayList<BookItem>();
            if (items != null) {
                for (NamedItem item : items) {
                    if (item != null) {
                        BookItem book = new BookItem();
                        book.bookId = item.id;
                        book.name = item.name;
                        book.bookName = item.name;
                        // detail carries the cover URL, link serves as both url and detailUrl, and
                        // name already filled both name and bookName above.
                        book.coverUrl = item.detail;
                        book.url = item.link;
                        book.detailUrl = item.link;
                        books.add(book);
                    }
                }
            }
        }
    }

    /** Filled by ResponseParser as part of a reply. */
    public class NamedItem implements Serializable {
        public long id;
        public String name;
        public String detail;
        public String link;
    }

    /** Filled by ResponseParser. */
    public class SceneGroupResult extends ChapterListResult {
        /**
         * title, subtitle and link name the source; group becomes the chapter list.
         */
        public Group group;
        public String title;
        public String subtitle;
        public String detail;
        public String link;
        public String note;

        @Override
        protected void onParsed() {
            sourceName = title;
            sourceId = subtitle;
            sourceUrl = link;
            // Without a group, list is left untouched, so it keeps whatever it held before.
            if (group != null) {
                ChapterList chapters = new ChapterList();
                // The group's id, name and time give the book id, name and last update; detail and
                // link give the default source and encoding.
                chapters.bookId = group.id;
                chapters.bookName = group.name;
                chapters.lastUpdate = group.time;
                chapters.defaultSource = group.detail;
                chapters.defaultEncoding = group.link;
                chapters.items = new ArrayList<ChapterItem>();
                if (group.members != null) {
                    for (GroupMember member : group.members) {
                        if (member == null) {
                            continue;
                        }
                        ChapterItem item = new ChapterItem();
                        // The member's type doubles as the chapter id; null members are skipped,
                        // so the chapters follow the members' order without gaps.
                        item.chapterId = member.type;
                        item.name = member.name;
                        item.source = member.title;
                        item.encoding = member.detail;
                        item.url = member.link;
                        item.extraInfo = member.state;
                        item.extraFlag = member.count;
                        item.extraData = member.note;
                        chapters.items.add(item);
                    }
                }
                // list is set only once the chapter list is complete.
                list = chapters;
            }
        }
    }

    /** Filled by ResponseParser as part of a reply. */
    public class Group implements Serializable {
        public ArrayList<GroupMember> members;
        public String name;
        public String detail;
        public long id;
        public long time;
        public long size;
        public String link;
        public int type;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class GroupMember implements Serializable {
        public int type;
        public String name;
        public String title;
        public String detail;
        public String link;
        public int state;
        public int count;
        public String note;
    }

    /** Filled by ResponseParser. */
    public class GroupListResult extends ParseResult {
        public ArrayList<Group> groups;
    }

    /** Filled by ResponseParser. */
    public class RecordListResult extends ParseResult {
        public ArrayList<RecordItem> records;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class RecordItem implements Serializable {
        public long id;
        public long time;
        public long size;
        public String name;
        public long count;
        public String detail;
        public String link;
    }

    /** Filled by ResponseParser. */
    public class CatalogResult extends SourceListResult {
        public ArrayList<CatalogItem> items;
        /**
         * This CatalogItem-typed field hides SourceListResult.current, which holds the converted
         * SourceEntry, so onParsed has to write through super.
         */
        public CatalogItem current;

        @Override
        protected void onParsed() {
            // A null current gives null in super.current as well.
            super.current = toSourceEntry(current);
            // entries is a new list on every call; items that convert to null are left out, so it
            // can be shorter than items.
            entries = new ArrayList<SourceEntry>();
            if (items != null) {
                for (CatalogItem item : items) {
                    SourceEntry entry = toSourceEntry(item);
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
            }
        }
    }

    /** Filled by ResponseParser as part of a reply. */
    public class CatalogItem implements Serializable {
        /**
         * toSourceEntry reads id as the site id and parentId as the book id.
         */
        public long id;
        public long parentId;
        public String name;
        public String title;
        public long time;
        public String detail;
        public int type;
        public String link;
        public String note;
        public int state;
        /**
         * The chapter count as text, which toInt turns into SourceEntry.count.
         */
        public String extra;
    }

    /** Filled by ResponseParser. */
    public class FlaggedListResult extends ParseResult {
        public ArrayList<FlaggedItem> items;
        public int flag;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class FlaggedItem implements Serializable {
        public String name;
        public String title;
        public String detail;
        public String link;
        public String note;
        public long id;
        public long time;
        public int type;
        public int state;
    }

    /** Filled by ResponseParser. */
    public class PairGroupsResult extends ParseResult {
        public ArrayList<PairGroup> groups;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class PairGroup implements Serializable {
        public ArrayList<PairRecord> records;
        public String name;
        public String detail;
        public long id;
        public long time;
        public long size;
        public String link;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class PairRecord implements Serializable {
        public int type;
        public String name;
        public String title;
        public String detail;
        public String link;
        public int state;
    }

    /** Filled by ResponseParser. */
    public class CountedRecordsResult extends ParseResult {
        public ArrayList<PairRecord> records;
        public long id;
        public String name;
        public String detail;
        public int count;
        public RecordSummary summary;
        public String title;
        public String link;
        public int state;
        public int total;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class RecordSummary implements Serializable {
        public long id;
        public int type;
        public long time;
        public long size;
        public String name;
        public String detail;
    }

    /** Filled by ResponseParser. */
    public class TaggedRecordsResult extends RelateResult {
        public Listing listing;
        public ArrayList<Tag> tags;

        @Override
        protected void onParsed() {
            // exactBook is null when the reply has no listing.
            exactBook = toBook(listing);
            // relateList is rebuilt on every call; each non-null tag gives one entry, with its
            // name as the text and its value as the data.
            relateList = new ArrayList<RelateEntry>();
            if (tags != null) {
                for (Tag tag : tags) {
                    if (tag != null) {
                        RelateEntry entry = new RelateEntry();
                        entry.text = tag.name;
                        entry.data = tag.value;
                        relateList.add(entry);
                    }
                }
            }
        }
    }

    /** Filled by ResponseParser as part of a reply. */
    public class Listing implements Serializable {
        /**
         * toBook maps these onto a BookInfo under different names; remark is numeric text that
         * toFloat reads.
         */
        public String name;
        public String title;
        public String detail;
        public String link;
        public String note;
        public String extra;
        public long id;
        public long time;
        public String summary;
        public int type;
        public String label;
        public String caption;
        public String remark;
    }

    /** Filled by ResponseParser as part of a reply. */
    public class Tag implements Serializable {
        public String name;
        public String value;
    }

    /** Filled by ResponseParser. */
    public class RecordsWithTailResult extends ParseResult {
        public ArrayList<Listing> listings;
        public int total;
        public String text;
        public int state;
    }

    /** Filled by ResponseParser. */
    public class SimpleRecordsResult extends RankResult {
        public ArrayList<SimpleRecord> records;

        @Override
        protected void onParsed() {
            // rankList is replaced on every call; null records are skipped.
            rankList = new ArrayList<RankEntry>();
            if (records != null) {
                for (SimpleRecord record : records) {
                    if (record != null) {
                        RankEntry entry = new RankEntry();
                        entry.title = record.name;
                        entry.subtitle = record.title;
                        // detail holds the count as text: "250" gives 250, while empty text or
                        // anything that is not a whole number gives 0; link is used as the unit.
                        entry.count = toInt(record.detail);
                        entry.unit = record.link;
                        rankList.add(entry);
                    }
                }
            }
        }
    }

    /** Filled by ResponseParser as part of a reply. */
    public class SimpleRecord implements Serializable {
        public String name;
        public String title;
        public String detail;
        public String link;
    }

    /** Filled by ResponseParser. */
    public class NestedTableResult extends SearchResponse {
        public ArrayList<Listing> listings;
        public String text;
        public int state;
        public SubTable subTable;

        @Override
        protected void onParsed() {
            status = state;
            // books keeps the order of the listings and leaves out null ones.
            books = new ArrayList<BookInfo>();
            if (listings != null) {
                for (Listing item : listings) {
                    BookInfo book = toBook(item);
                    if (book != null) {
                        books.add(book);
                    }
                }
            }
            // author is set only when the reply has a sub-table, and otherwise keeps its previous
            // value. The sub-table's title is the author name, its text the author URL and its
            // listings the author's works.
            if (subTable != null) {
                author = new AuthorInfo();
                author.name = subTable.title;
                author.url = subTable.text;
                author.count = subTable.count;
                author.works = new ArrayList<BookInfo>();
                if (subTable.listings != null) {
                    for (Listing item : subTable.listings) {
                        BookInfo book = toBook(item);
                        if (book != null) {
                            author.works.add(book);
                        }
                    }
                }
            }
        }
    }

    /** Filled by ResponseParser as part of a reply. */
    public class SubTable implements Serializable {
        /**
         * NestedTableResult reads this as the author block: title, text, count and listings.
         */
        public String title;
        public int count;
        public ArrayList<Listing> listings;
        public String text;
    }
}
