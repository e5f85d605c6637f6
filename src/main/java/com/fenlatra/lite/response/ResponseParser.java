/*
 * Turns a decoded response stream into a typed result object by choosing a reading routine from
 * the response code and then reading fields strictly in stream order. parseMessage is the single
 * entry point. It switches on the code and either reads the layout inline or hands off to one of
 * the private parse helpers. Afterwards it reads the shared notice trailer and stamps message and
 * code onto whatever it built. Every reader follows the same shape: an int presence marker, a
 * beginStruct/endStruct bracket, scalar reads in fixed order and count-prefixed lists. Result and
 * element objects are all created as inner-class instances bound to the object
 * BookInfo.getInstance() returns, and the reader's position is the state passed through every
 * call.
 */
package com.fenlatra.lite.response;

import java.util.ArrayList;

/**
 * Parses raw binary responses (received as {@link ByteResponseReader}) into
 * their typed {@link BookInfo.ParseResult} subclasses via message-code dispatch.
 */
public final class ResponseParser {

    /**
     * Every call that completes returns a non-null result. It is either a typed result whose
     * fields were read off the stream, or a plain failed ParseResult. The reader only moves
     * forward, so the order of reads here must match the order in which the sender wrote the
     * fields. Inserting, dropping or reordering a single read shifts every later value and
     * misparses the rest of the message, including the notice trailer.
     */
    public static BookInfo.ParseResult parseMessage(ByteResponseReader reader) {
        // Stays null when the reader reports failure, when the code has no case below, or when a
        // listed code's presence marker is zero or negative. That null then selects the failure
        // branch after the switch.
        BookInfo.ParseResult result = null;
        // Nothing is read from the stream when the reader reports failure, so neither a body nor a
        // trailer is consumed in that case.
        if (reader.isSuccess()) {
            // The code alone picks the layout. Several codes share one layout and one result
            // class, as noted case by case below.
            switch (reader.getCode()) {
                case 10101:
                    // Each inline case starts with an int presence marker, and only a value
                    // greater than 0 means a body follows. With 0 or a negative marker nothing
                    // more is read for this code, and the response becomes a failed result.
                    if (reader != null && reader.readInt() > 0) {
                        // AccountResult is the widest inline layout: seven strings, two ints, two
                        // one-byte flags, a string, two ints and then a count-prefixed list of
                        // Stat entries, all inside one struct bracket.
                        result = BookInfo.getInstance().new AccountResult();
                        // Opens the body bracket. The matching endStruct comes only after the Stat
                        // list has been read, so the list sits inside the account struct and not
                        // after it.
                        reader.beginStruct();
                        ((BookInfo.AccountResult)result).name = reader.readString();
                        ((BookInfo.AccountResult)result).title = reader.readString();
                        ((BookInfo.AccountResult)result).label = reader.readString();
                        ((BookInfo.AccountResult)result).detail = reader.readString();
                        ((BookInfo.AccountResult)result).note = reader.readString();
                        ((BookInfo.AccountResult)result).link = reader.readString();
                        ((BookInfo.AccountResult)result).extra = reader.readString();
                        ((BookInfo.AccountResult)result).level = reader.readInt();
                        ((BookInfo.AccountResult)result).score = reader.readInt();
                        ((BookInfo.AccountResult)result).enabled = reader.readByte() == 1;
                        ((BookInfo.AccountResult)result).visible = reader.readByte() == 1;
                        ((BookInfo.AccountResult)result).summary = reader.readString();
                        ((BookInfo.AccountResult)result).state = reader.readInt();
                        ((BookInfo.AccountResult)result).total = reader.readInt();
                        ((BookInfo.AccountResult)result).stats = new ArrayList<>();
                        // Element count for the stats list. A count of 0 or less skips the loop
                        // and leaves stats as an empty list, not null. For example, a count of 3
                        // reads three Stat structs of three ints each.
                        int size = reader.readInt();
                        // Adding with the loop index appends, because the index always equals the
                        // list's current size, so elements keep their stream order.
                        for (int index = 0; index < size; index++) {
                            // A fresh Stat is created on each pass, so each list slot holds its
                            // own object.
                            BookInfo.Stat element = BookInfo.getInstance().new Stat();
                            // Every element has its own begin/end bracket, nested inside the
                            // account bracket opened above.
                            reader.beginStruct();
                            // Stat fields arrive as type, count, total, the same order used for
                            // the single optional Stat read under code 13401.
                            element.type = reader.readInt();
                            element.count = reader.readInt();
                            element.total = reader.readInt();
                            // The element bracket is closed before the next pass opens another,
                            // which keeps begin and end calls balanced across the loop.
                            reader.endStruct();
                            ((BookInfo.AccountResult)result).stats.add(index, element);
                        }
                        // Closes the account body. The notice trailer is read after this by
                        // parseTrailer, outside this bracket.
                        reader.endStruct();
                    }
                    break;
                // Status-and-text layout: one int followed by one string. Codes 10102, 10104
                // through 10107 and 13301 through 13303 all build a StatusResult with this layout.
                case 10102:
                    if (reader != null && reader.readInt() > 0) {
                        // Creating the result before beginStruct is harmless because the result
                        // object is independent of the reader; only the read order matters.
                        result = BookInfo.getInstance().new StatusResult();
                        reader.beginStruct();
                        ((BookInfo.StatusResult)result).status = reader.readInt();
                        ((BookInfo.StatusResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // Same int-then-string body as the status codes, but built as a ReplyResult, so
                // callers can tell this code apart by the result's class.
                case 10103:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new ReplyResult();
                        reader.beginStruct();
                        ((BookInfo.ReplyResult)result).status = reader.readInt();
                        ((BookInfo.ReplyResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // Reads exactly the body of code 10102 into the same result class; only the code
                // string recorded later tells them apart.
                case 10104:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new StatusResult();
                        reader.beginStruct();
                        ((BookInfo.StatusResult)result).status = reader.readInt();
                        ((BookInfo.StatusResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // Same status layout and result class as code 10102.
                case 10105:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new StatusResult();
                        reader.beginStruct();
                        ((BookInfo.StatusResult)result).status = reader.readInt();
                        ((BookInfo.StatusResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // Same status layout and result class as code 10102.
                case 10106:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new StatusResult();
                        reader.beginStruct();
                        ((BookInfo.StatusResult)result).status = reader.readInt();
                        ((BookInfo.StatusResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // Same status layout and result class as code 10102.
                case 10107:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new StatusResult();
                        reader.beginStruct();
                        ((BookInfo.StatusResult)result).status = reader.readInt();
                        ((BookInfo.StatusResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // Profile layout with two markers: the outer one says a body follows, and the
                // inner one says the Profile struct is present. If the inner marker is 0, the
                // ProfileResult still counts as parsed, and this code does not assign its profile
                // field.
                case 10108:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new ProfileResult();
                        reader.beginStruct();
                        // Second presence marker, read inside the outer bracket. Its struct is
                        // nested one level deeper.
                        if (reader.readInt() > 0) {
                            ((BookInfo.ProfileResult)result).profile = BookInfo.getInstance().new Profile();
                            // The profile body reads a long, two strings, an int, a string, two
                            // ints, two longs and two ints, in that order.
                            reader.beginStruct();
                            ((BookInfo.ProfileResult)result).profile.id = reader.readLong();
                            ((BookInfo.ProfileResult)result).profile.name = reader.readString();
                            ((BookInfo.ProfileResult)result).profile.title = reader.readString();
                            ((BookInfo.ProfileResult)result).profile.type = reader.readInt();
                            ((BookInfo.ProfileResult)result).profile.detail = reader.readString();
                            ((BookInfo.ProfileResult)result).profile.count = reader.readInt();
                            ((BookInfo.ProfileResult)result).profile.total = reader.readInt();
                            ((BookInfo.ProfileResult)result).profile.time = reader.readLong();
                            ((BookInfo.ProfileResult)result).profile.updateTime = reader.readLong();
                            ((BookInfo.ProfileResult)result).profile.state = reader.readInt();
                            ((BookInfo.ProfileResult)result).profile.level = reader.readInt();
                            // Closes the profile struct before the outer body is closed below. The
                            // two endStruct calls mirror the two beginStruct calls and must keep
                            // this order.
                            reader.endStruct();
                        }
                        reader.endStruct();
                    }
                    break;
                // StateResult begins with a one-byte flag. Only a byte equal to 1 sets enabled, so
                // 0, 2 or any other value reads as false.
                case 10109:
                    if (reader != null && reader.readInt() > 0) {
                        // After the flag come two ints, another int and a string, all inside a
                        // single bracket.
                        result = BookInfo.getInstance().new StateResult();
                        reader.beginStruct();
                        ((BookInfo.StateResult)result).enabled = reader.readByte() == 1;
                        ((BookInfo.StateResult)result).type = reader.readInt();
                        ((BookInfo.StateResult)result).count = reader.readInt();
                        ((BookInfo.StateResult)result).total = reader.readInt();
                        ((BookInfo.StateResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // CountResult layout: two ints, then a string.
                case 10110:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new CountResult();
                        reader.beginStruct();
                        ((BookInfo.CountResult)result).count = reader.readInt();
                        ((BookInfo.CountResult)result).total = reader.readInt();
                        ((BookInfo.CountResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // MessageResult layout, shared with code 10112: an int followed by a string.
                case 10111:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new MessageResult();
                        reader.beginStruct();
                        ((BookInfo.MessageResult)result).status = reader.readInt();
                        ((BookInfo.MessageResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // Same body and result class as code 10111.
                case 10112:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new MessageResult();
                        reader.beginStruct();
                        ((BookInfo.MessageResult)result).status = reader.readInt();
                        ((BookInfo.MessageResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // From here on, larger layouts go to private helpers. Each helper runs its own
                // presence check and returns null when the marker is not positive, so the null
                // handling after the switch covers them just as it covers the inline cases.
                case 10120:
                    result = parseEntryList(reader);
                    break;
                // Header, four lists and twelve trailing scalars. See parseLayout.
                case 12001:
                    result = parseLayout(reader);
                    break;
                // Codes 12002 and 12004 go to two helpers that read the same NamedItem list layout
                // into NamedItemsResult.
                case 12002:
                    result = parseNamedItems(reader);
                    break;
                // ConfirmResult: an int, then a string.
                case 12003:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new ConfirmResult();
                        reader.beginStruct();
                        ((BookInfo.ConfirmResult)result).status = reader.readInt();
                        ((BookInfo.ConfirmResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                case 12004:
                    // Same layout and result class as code 12002.
                    result = parseNamedItemsAlt(reader);
                    break;
                case 13001:
                    // Optional group plus five strings. See parseSceneGroup.
                    result = parseSceneGroup(reader);
                    break;
                case 13002:
                    // A list of groups, each with its own member list.
                    result = parseNestedGroups(reader);
                    break;
                case 13003:
                    // A flat list of RecordItem structs.
                    result = parseRecordList(reader);
                    break;
                case 13004:
                    // A CatalogItem list plus one optional CatalogItem.
                    result = parseTwoLevelGroups(reader);
                    break;
                // SummaryResult reads an int, three strings, two longs, a string, two ints and a
                // final string.
                case 13005:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new SummaryResult();
                        reader.beginStruct();
                        ((BookInfo.SummaryResult)result).status = reader.readInt();
                        ((BookInfo.SummaryResult)result).name = reader.readString();
                        ((BookInfo.SummaryResult)result).title = reader.readString();
                        ((BookInfo.SummaryResult)result).detail = reader.readString();
                        ((BookInfo.SummaryResult)result).id = reader.readLong();
                        ((BookInfo.SummaryResult)result).time = reader.readLong();
                        ((BookInfo.SummaryResult)result).link = reader.readString();
                        ((BookInfo.SummaryResult)result).type = reader.readInt();
                        ((BookInfo.SummaryResult)result).count = reader.readInt();
                        ((BookInfo.SummaryResult)result).note = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // Empty-body code. When the marker is positive, the bracket is opened and closed
                // with no reads in between. That gives an EmptyResult that still counts as parsed
                // and still has its trailer read. A marker of 0 gives the failed result instead.
                case 13006:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new EmptyResult();
                        reader.beginStruct();
                        reader.endStruct();
                    }
                    break;
                case 13007:
                    // A FlaggedItem list followed by a single int flag.
                    result = parseFlaggedList(reader);
                    break;
                case 13008:
                    // Same empty-body handling as code 13006.
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new EmptyResult();
                        reader.beginStruct();
                        reader.endStruct();
                    }
                    break;
                case 13080:
                    // Groups of PairRecord lists.
                    result = parseNestedPairs(reader);
                    break;
                case 13081:
                    // A PairRecord list with scalars before and after an optional summary.
                    result = parseCountedRecords(reader);
                    break;
                // TextSetResult: five strings and nothing else.
                case 13100:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new TextSetResult();
                        reader.beginStruct();
                        ((BookInfo.TextSetResult)result).title = reader.readString();
                        ((BookInfo.TextSetResult)result).subtitle = reader.readString();
                        ((BookInfo.TextSetResult)result).detail = reader.readString();
                        ((BookInfo.TextSetResult)result).link = reader.readString();
                        ((BookInfo.TextSetResult)result).note = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // Extends the 13100 layout: the same five strings in the same order, followed by
                // two longs.
                case 13101:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new ExtendedTextSetResult();
                        reader.beginStruct();
                        ((BookInfo.ExtendedTextSetResult)result).title = reader.readString();
                        ((BookInfo.ExtendedTextSetResult)result).subtitle = reader.readString();
                        ((BookInfo.ExtendedTextSetResult)result).detail = reader.readString();
                        ((BookInfo.ExtendedTextSetResult)result).link = reader.readString();
                        ((BookInfo.ExtendedTextSetResult)result).note = reader.readString();
                        ((BookInfo.ExtendedTextSetResult)result).id = reader.readLong();
                        ((BookInfo.ExtendedTextSetResult)result).time = reader.readLong();
                        reader.endStruct();
                    }
                    break;
                case 13102:
                    // An optional Listing plus a list of name/value tags.
                    result = parseTaggedRecords(reader);
                    break;
                case 13103:
                    // A Listing list followed by three tail scalars.
                    result = parseRecordsWithTail(reader);
                    break;
                case 13104:
                    // A list of four-string records.
                    result = parseSimpleRecords(reader);
                    break;
                case 13105:
                    // Codes 13105 and 13106 go to helpers that read the same NestedTableResult
                    // layout.
                    result = parseNestedTable(reader);
                    break;
                case 13106:
                    result = parseNestedTableAlt(reader);
                    break;
                case 13201:
                    // A third empty-body code, handled like 13006.
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new EmptyResult();
                        reader.beginStruct();
                        reader.endStruct();
                    }
                    break;
                case 13301:
                    // Codes 13301 to 13303 reuse the status layout and result class of code 10102.
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new StatusResult();
                        reader.beginStruct();
                        ((BookInfo.StatusResult)result).status = reader.readInt();
                        ((BookInfo.StatusResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                case 13302:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new StatusResult();
                        reader.beginStruct();
                        ((BookInfo.StatusResult)result).status = reader.readInt();
                        ((BookInfo.StatusResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                case 13303:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new StatusResult();
                        reader.beginStruct();
                        ((BookInfo.StatusResult)result).status = reader.readInt();
                        ((BookInfo.StatusResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // StatResult: an int status, then an optional Stat behind its own marker. When
                // that marker is 0, only status is filled in.
                case 13401:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new StatResult();
                        reader.beginStruct();
                        ((BookInfo.StatResult)result).status = reader.readInt();
                        // Read after status and inside the outer bracket. Reading it before status
                        // would swap the marker and status values.
                        if (reader.readInt() > 0) {
                            ((BookInfo.StatResult)result).stat = BookInfo.getInstance().new Stat();
                            reader.beginStruct();
                            ((BookInfo.StatResult)result).stat.type = reader.readInt();
                            ((BookInfo.StatResult)result).stat.count = reader.readInt();
                            ((BookInfo.StatResult)result).stat.total = reader.readInt();
                            reader.endStruct();
                        }
                        reader.endStruct();
                    }
                    break;
                // TextResult carries a single string.
                case 808080:
                    if (reader != null && reader.readInt() > 0) {
                        result = BookInfo.getInstance().new TextResult();
                        reader.beginStruct();
                        ((BookInfo.TextResult)result).text = reader.readString();
                        reader.endStruct();
                    }
                    break;
                // Codes not listed read nothing and fall through to the failure branch, leaving
                // the stream untouched.
                default:
                    break;
            }
        }
        // Unknown or empty message: report a failed result with the reader's message and code.
        if (result == null) {
            // A failed response is a plain ParseResult and not one of the typed subclasses, so
            // callers can check success instead of testing the class.
            result = BookInfo.getInstance().new ParseResult();
            result.success = false;
            result.message = reader.getMessage();
            // The int code is stored as its decimal text through string concatenation; for
            // example, 10102 becomes "10102". The parsed branch below stores it the same way.
            result.code = reader.getCode() + "";
        } else {
            // The trailer is read only for parsed results, after the body's closing endStruct, so
            // it must be the last thing written for this message. Failed results skip it and leave
            // any trailer unread.
            parseTrailer(reader, result);
            // Message and code are set after the trailer is read and before finishParsing runs, so
            // they are already filled when it runs. The success flag is not assigned on this path
            // in this method.
            result.message = reader.getMessage();
            result.code = reader.getCode() + "";
            // Hands the values to the names the caller reads (see BookInfo's result classes).
            result.finishParsing();
        }
        // Both branches above assign a new object, so the value returned here is never null.
        return result;
    }

    // Reads the optional notice list that follows a parsed result.
    private static void parseTrailer(ByteResponseReader reader, BookInfo.ParseResult result) {
        // Trailer marker: only a positive int means a notice block follows. Otherwise notices is
        // left as it was. The result check always passes from parseMessage, which calls this only
        // with a non-null result.
        if (result != null && reader.readInt() > 0) {
            reader.beginStruct();
            // Notice count. For example, 2 reads two Notice structs of an int and two strings
            // each, while 0 or a negative count gives an empty list.
            int size = reader.readInt();
            // The list is created after the count is read and even when the count is zero, so a
            // present trailer always leaves notices non-null.
            result.notices = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                BookInfo.Notice info = BookInfo.getInstance().new Notice();
                reader.beginStruct();
                info.type = reader.readInt();
                info.title = reader.readString();
                info.content = reader.readString();
                reader.endStruct();
                // Adding at the loop index appends, since the index always equals the list's
                // current size.
                result.notices.add(index, info);
            }
            // Closes the trailer bracket opened above, keeping begin and end calls balanced.
            reader.endStruct();
        }
    }

    /**
     * Reads code 10120's body: one count-prefixed list of Entry structs, each a long, a string,
     * two longs, a string and two ints. Returns null when the marker is not positive, which leaves
     * parseMessage to build the failure result.
     */
    private static BookInfo.ParseResult parseEntryList(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new EntryListResult();
            reader.beginStruct();
            ((BookInfo.EntryListResult) result).entries = new ArrayList<>();
            // A zero or negative count leaves entries as an empty list.
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.Entry entry = BookInfo.getInstance().new Entry();
                reader.beginStruct();
                entry.id = reader.readLong();
                entry.name = reader.readString();
                entry.time = reader.readLong();
                entry.size = reader.readLong();
                entry.detail = reader.readString();
                entry.type = reader.readInt();
                entry.state = reader.readInt();
                reader.endStruct();
                ((BookInfo.EntryListResult)result).entries.add(index, entry);
            }
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 12001's body, the most deeply nested layout. It has an optional header with its
     * own item list and a title, then four top-level lists (the last nests a line list in each
     * section), then twelve trailing scalars. Each list is read to completion before the next
     * count, so counts and elements alternate strictly in stream order.
     */
    private static BookInfo.ParseResult parseLayout(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new LayoutResult();
            reader.beginStruct();
            // Header marker. When it is 0 or negative the header is not assigned, but the lists
            // below are still read, so the stream must still carry them.
            if (reader.readInt() > 0) {
                ((BookInfo.LayoutResult) result).header = BookInfo.getInstance().new LayoutHeader();
                reader.beginStruct();
                ((BookInfo.LayoutResult) result).header.items = new ArrayList<>();
                // Header item count. The header's title comes after its items, not before.
                int size = reader.readInt();
                for (int index = 0; index < size; index++) {
                    BookInfo.HeaderItem headerItem = BookInfo.getInstance().new HeaderItem();
                    reader.beginStruct();
                    headerItem.name = reader.readString();
                    headerItem.value = reader.readString();
                    reader.endStruct();
                    ((BookInfo.LayoutResult) result).header.items.add(index, headerItem);
                }
                ((BookInfo.LayoutResult) result).header.title = reader.readString();
                // Closes the header bracket before the first top-level count is read.
                reader.endStruct();
            }
            ((BookInfo.LayoutResult) result).items = new ArrayList<>();
            // First top-level list: items, each with an int type, a name and a value.
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.LayoutItem layoutItem = BookInfo.getInstance().new LayoutItem();
                reader.beginStruct();
                layoutItem.type = reader.readInt();
                layoutItem.name = reader.readString();
                layoutItem.value = reader.readString();
                reader.endStruct();
                ((BookInfo.LayoutResult) result).items.add(index, layoutItem);
            }
            ((BookInfo.LayoutResult) result).labels = new ArrayList<>();
            // Labels hold one string each, but each label still has its own bracket.
            int size1 = reader.readInt();
            for (int index1 = 0; index1 < size1; index1++) {
                BookInfo.LayoutLabel label = BookInfo.getInstance().new LayoutLabel();
                reader.beginStruct();
                label.text = reader.readString();
                reader.endStruct();
                ((BookInfo.LayoutResult) result).labels.add(index1, label);
            }
            ((BookInfo.LayoutResult) result).options = new ArrayList<>();
            // Options carry an int type and a name per entry.
            int size2 = reader.readInt();
            for (int index2 = 0; index2 < size2; index2++) {
                BookInfo.LayoutOption option = BookInfo.getInstance().new LayoutOption();
                reader.beginStruct();
                option.type = reader.readInt();
                option.name = reader.readString();
                reader.endStruct();
                ((BookInfo.LayoutResult) result).options.add(index2, option);
            }
            ((BookInfo.LayoutResult) result).sections = new ArrayList<>();
            // Sections nest a second list. For each section, a line count and that many one-string
            // lines are read first, and only then the section's long id, so the id follows its
            // lines.
            int size3 = reader.readInt();
            for (int index3 = 0; index3 < size3; index3++) {
                BookInfo.LayoutSection section = BookInfo.getInstance().new LayoutSection();
                reader.beginStruct();
                section.lines = new ArrayList<>();
                // Inner count, read again for each section. For example, counts of 2 and 0 for two
                // sections give one section with two lines and one with an empty list.
                int size4 = reader.readInt();
                for (int index4 = 0; index4 < size4; index4++) {
                    BookInfo.SectionLine line = BookInfo.getInstance().new SectionLine();
                    reader.beginStruct();
                    line.text = reader.readString();
                    reader.endStruct();
                    section.lines.add(index4, line);
                }
                // The id is read inside the section bracket, after all its lines.
                section.id = reader.readLong();
                reader.endStruct();
                ((BookInfo.LayoutResult) result).sections.add(index3, section);
            }
            ((BookInfo.LayoutResult) result).title = reader.readString();
            ((BookInfo.LayoutResult) result).subtitle = reader.readString();
            ((BookInfo.LayoutResult) result).type = reader.readInt();
            ((BookInfo.LayoutResult) result).state = reader.readInt();
            ((BookInfo.LayoutResult) result).detail = reader.readString();
            ((BookInfo.LayoutResult) result).count = reader.readInt();
            ((BookInfo.LayoutResult) result).link = reader.readString();
            ((BookInfo.LayoutResult) result).note = reader.readString();
            ((BookInfo.LayoutResult) result).extra = reader.readString();
            ((BookInfo.LayoutResult) result).summary = reader.readString();
            ((BookInfo.LayoutResult) result).level = reader.readInt();
            ((BookInfo.LayoutResult) result).remark = reader.readString();
            // Closes the layout body after the twelfth trailing scalar.
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 12002's body: a count-prefixed list of NamedItem structs, each a long id followed
     * by three strings.
     */
    private static BookInfo.ParseResult parseNamedItems(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new NamedItemsResult();
            reader.beginStruct();
            ((BookInfo.NamedItemsResult) result).items = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.NamedItem item = BookInfo.getInstance().new NamedItem();
                reader.beginStruct();
                item.id = reader.readLong();
                item.name = reader.readString();
                item.detail = reader.readString();
                item.link = reader.readString();
                reader.endStruct();
                ((BookInfo.NamedItemsResult) result).items.add(index, item);
            }
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads the same NamedItem layout as parseNamedItems, for code 12004, and builds the same
     * result class.
     */
    private static BookInfo.ParseResult parseNamedItemsAlt(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new NamedItemsResult();
            reader.beginStruct();
            ((BookInfo.NamedItemsResult) result).items = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.NamedItem item = BookInfo.getInstance().new NamedItem();
                reader.beginStruct();
                item.id = reader.readLong();
                item.name = reader.readString();
                item.detail = reader.readString();
                item.link = reader.readString();
                reader.endStruct();
                ((BookInfo.NamedItemsResult) result).items.add(index, item);
            }
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13001's body: an optional Group struct followed by five strings at the top level.
     * Inside the group, members come first, then the group's name, detail, three longs, link and
     * type.
     */
    private static BookInfo.ParseResult parseSceneGroup(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new SceneGroupResult();
            reader.beginStruct();
            // Group marker. If it is not positive, the five trailing strings are still read.
            if (reader.readInt() > 0) {
                ((BookInfo.SceneGroupResult) result).group = BookInfo.getInstance().new Group();
                reader.beginStruct();
                ((BookInfo.SceneGroupResult) result).group.members = new ArrayList<>();
                // Member count. Each GroupMember reads an int, four strings, two ints and a
                // string.
                int size = reader.readInt();
                for (int index = 0; index < size; index++) {
                    BookInfo.GroupMember member = BookInfo.getInstance().new GroupMember();
                    reader.beginStruct();
                    member.type = reader.readInt();
                    member.name = reader.readString();
                    member.title = reader.readString();
                    member.detail = reader.readString();
                    member.link = reader.readString();
                    member.state = reader.readInt();
                    member.count = reader.readInt();
                    member.note = reader.readString();
                    reader.endStruct();
                    ((BookInfo.SceneGroupResult) result).group.members.add(index, member);
                }
                ((BookInfo.SceneGroupResult) result).group.name = reader.readString();
                ((BookInfo.SceneGroupResult) result).group.detail = reader.readString();
                ((BookInfo.SceneGroupResult) result).group.id = reader.readLong();
                ((BookInfo.SceneGroupResult) result).group.time = reader.readLong();
                ((BookInfo.SceneGroupResult) result).group.size = reader.readLong();
                ((BookInfo.SceneGroupResult) result).group.link = reader.readString();
                ((BookInfo.SceneGroupResult) result).group.type = reader.readInt();
                // The group bracket closes here, so the five strings that follow belong to the
                // result itself.
                reader.endStruct();
            }
            ((BookInfo.SceneGroupResult) result).title = reader.readString();
            ((BookInfo.SceneGroupResult) result).subtitle = reader.readString();
            ((BookInfo.SceneGroupResult) result).detail = reader.readString();
            ((BookInfo.SceneGroupResult) result).link = reader.readString();
            ((BookInfo.SceneGroupResult) result).note = reader.readString();
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13002's body as a list of Group structs. Each has the same member list and
     * trailing fields as the single group in parseSceneGroup.
     */
    private static BookInfo.ParseResult parseNestedGroups(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new GroupListResult();
            reader.beginStruct();
            ((BookInfo.GroupListResult) result).groups = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.Group group = BookInfo.getInstance().new Group();
                reader.beginStruct();
                group.members = new ArrayList<>();
                // Per-group member count, read inside that group's bracket. The group's own fields
                // follow its members.
                int size1 = reader.readInt();
                for (int index1 = 0; index1 < size1; index1++) {
                    BookInfo.GroupMember member = BookInfo.getInstance().new GroupMember();
                    reader.beginStruct();
                    member.type = reader.readInt();
                    member.name = reader.readString();
                    member.title = reader.readString();
                    member.detail = reader.readString();
                    member.link = reader.readString();
                    member.state = reader.readInt();
                    member.count = reader.readInt();
                    member.note = reader.readString();
                    reader.endStruct();
                    group.members.add(index1, member);
                }
                group.name = reader.readString();
                group.detail = reader.readString();
                group.id = reader.readLong();
                group.time = reader.readLong();
                group.size = reader.readLong();
                group.link = reader.readString();
                group.type = reader.readInt();
                reader.endStruct();
                ((BookInfo.GroupListResult) result).groups.add(index, group);
            }
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13003's body: a list of RecordItem structs, each three longs, a string, a long
     * and two strings. Here count is read as a long, unlike the int counts elsewhere.
     */
    private static BookInfo.ParseResult parseRecordList(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new RecordListResult();
            reader.beginStruct();
            ((BookInfo.RecordListResult) result).records = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.RecordItem record = BookInfo.getInstance().new RecordItem();
                reader.beginStruct();
                record.id = reader.readLong();
                record.time = reader.readLong();
                record.size = reader.readLong();
                record.name = reader.readString();
                record.count = reader.readLong();
                record.detail = reader.readString();
                record.link = reader.readString();
                reader.endStruct();
                ((BookInfo.RecordListResult) result).records.add(index, record);
            }
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13004's body into CatalogResult: a list of CatalogItem structs, then one optional
     * CatalogItem behind its own marker. Both use the same eleven-field order.
     */
    private static BookInfo.ParseResult parseTwoLevelGroups(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new CatalogResult();
            reader.beginStruct();
            ((BookInfo.CatalogResult) result).items = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.CatalogItem item = BookInfo.getInstance().new CatalogItem();
                reader.beginStruct();
                item.id = reader.readLong();
                item.parentId = reader.readLong();
                item.name = reader.readString();
                item.title = reader.readString();
                item.time = reader.readLong();
                item.detail = reader.readString();
                item.type = reader.readInt();
                item.link = reader.readString();
                item.note = reader.readString();
                item.state = reader.readInt();
                item.extra = reader.readString();
                reader.endStruct();
                ((BookInfo.CatalogResult) result).items.add(index, item);
            }
            // Marker for the optional current item, read after the whole list. When it is 0,
            // current is not assigned.
            if (reader.readInt() > 0) {
                ((BookInfo.CatalogResult) result).current = BookInfo.getInstance().new CatalogItem();
                reader.beginStruct();
                ((BookInfo.CatalogResult) result).current.id = reader.readLong();
                ((BookInfo.CatalogResult) result).current.parentId = reader.readLong();
                ((BookInfo.CatalogResult) result).current.name = reader.readString();
                ((BookInfo.CatalogResult) result).current.title = reader.readString();
                ((BookInfo.CatalogResult) result).current.time = reader.readLong();
                ((BookInfo.CatalogResult) result).current.detail = reader.readString();
                ((BookInfo.CatalogResult) result).current.type = reader.readInt();
                ((BookInfo.CatalogResult) result).current.link = reader.readString();
                ((BookInfo.CatalogResult) result).current.note = reader.readString();
                ((BookInfo.CatalogResult) result).current.state = reader.readInt();
                ((BookInfo.CatalogResult) result).current.extra = reader.readString();
                reader.endStruct();
            }
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13007's body: a FlaggedItem list, then one int flag read after the last item and
     * before the body closes. With an empty list, the flag is the int right after the count.
     */
    private static BookInfo.ParseResult parseFlaggedList(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new FlaggedListResult();
            reader.beginStruct();
            ((BookInfo.FlaggedListResult) result).items = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.FlaggedItem item = BookInfo.getInstance().new FlaggedItem();
                reader.beginStruct();
                item.name = reader.readString();
                item.title = reader.readString();
                item.detail = reader.readString();
                item.link = reader.readString();
                item.note = reader.readString();
                item.id = reader.readLong();
                item.time = reader.readLong();
                item.type = reader.readInt();
                item.state = reader.readInt();
                reader.endStruct();
                ((BookInfo.FlaggedListResult) result).items.add(index, item);
            }
            ((BookInfo.FlaggedListResult) result).flag = reader.readInt();
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13080's body: a list of PairGroup structs, each holding its own PairRecord list
     * followed by the group's name, detail, three longs and link.
     */
    private static BookInfo.ParseResult parseNestedPairs(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new PairGroupsResult();
            reader.beginStruct();
            ((BookInfo.PairGroupsResult) result).groups = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.PairGroup group = BookInfo.getInstance().new PairGroup();
                reader.beginStruct();
                group.records = new ArrayList<>();
                // Per-group record count, read inside that group's bracket before any of the
                // group's own fields.
                int size1 = reader.readInt();
                for (int index1 = 0; index1 < size1; index1++) {
                    BookInfo.PairRecord record = BookInfo.getInstance().new PairRecord();
                    reader.beginStruct();
                    record.type = reader.readInt();
                    record.name = reader.readString();
                    record.title = reader.readString();
                    record.detail = reader.readString();
                    record.link = reader.readString();
                    record.state = reader.readInt();
                    reader.endStruct();
                    group.records.add(index1, record);
                }
                group.name = reader.readString();
                group.detail = reader.readString();
                group.id = reader.readLong();
                group.time = reader.readLong();
                group.size = reader.readLong();
                group.link = reader.readString();
                reader.endStruct();
                ((BookInfo.PairGroupsResult) result).groups.add(index, group);
            }
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13081's body: a PairRecord list, four scalars, an optional RecordSummary behind a
     * marker, then four more scalars. The scalars after the summary are read whether or not the
     * summary was present.
     */
    private static BookInfo.ParseResult parseCountedRecords(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new CountedRecordsResult();
            reader.beginStruct();
            ((BookInfo.CountedRecordsResult) result).records = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.PairRecord record = BookInfo.getInstance().new PairRecord();
                reader.beginStruct();
                record.type = reader.readInt();
                record.name = reader.readString();
                record.title = reader.readString();
                record.detail = reader.readString();
                record.link = reader.readString();
                record.state = reader.readInt();
                reader.endStruct();
                ((BookInfo.CountedRecordsResult) result).records.add(index, record);
            }
            ((BookInfo.CountedRecordsResult) result).id = reader.readLong();
            ((BookInfo.CountedRecordsResult) result).name = reader.readString();
            ((BookInfo.CountedRecordsResult) result).detail = reader.readString();
            ((BookInfo.CountedRecordsResult) result).count = reader.readInt();
            // The summary marker sits between count and title. With a marker of 0, the stream goes
            // straight on to title.
            if (reader.readInt() > 0) {
                ((BookInfo.CountedRecordsResult) result).summary = BookInfo.getInstance().new RecordSummary();
                reader.beginStruct();
                ((BookInfo.CountedRecordsResult) result).summary.id = reader.readLong();
                ((BookInfo.CountedRecordsResult) result).summary.type = reader.readInt();
                ((BookInfo.CountedRecordsResult) result).summary.time = reader.readLong();
                ((BookInfo.CountedRecordsResult) result).summary.size = reader.readLong();
                ((BookInfo.CountedRecordsResult) result).summary.name = reader.readString();
                ((BookInfo.CountedRecordsResult) result).summary.detail = reader.readString();
                reader.endStruct();
            }
            ((BookInfo.CountedRecordsResult) result).title = reader.readString();
            ((BookInfo.CountedRecordsResult) result).link = reader.readString();
            ((BookInfo.CountedRecordsResult) result).state = reader.readInt();
            ((BookInfo.CountedRecordsResult) result).total = reader.readInt();
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13102's body: an optional Listing, then a list of name/value Tag pairs.
     */
    private static BookInfo.ParseResult parseTaggedRecords(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new TaggedRecordsResult();
            reader.beginStruct();
            // Listing marker. The Listing field order here is the same thirteen-field order used
            // by the list readers for codes 13103, 13105 and 13106.
            if (reader.readInt() > 0) {
                ((BookInfo.TaggedRecordsResult) result).listing = BookInfo.getInstance().new Listing();
                reader.beginStruct();
                ((BookInfo.TaggedRecordsResult) result).listing.name = reader.readString();
                ((BookInfo.TaggedRecordsResult) result).listing.title = reader.readString();
                ((BookInfo.TaggedRecordsResult) result).listing.detail = reader.readString();
                ((BookInfo.TaggedRecordsResult) result).listing.link = reader.readString();
                ((BookInfo.TaggedRecordsResult) result).listing.note = reader.readString();
                ((BookInfo.TaggedRecordsResult) result).listing.extra = reader.readString();
                ((BookInfo.TaggedRecordsResult) result).listing.id = reader.readLong();
                ((BookInfo.TaggedRecordsResult) result).listing.time = reader.readLong();
                ((BookInfo.TaggedRecordsResult) result).listing.summary = reader.readString();
                ((BookInfo.TaggedRecordsResult) result).listing.type = reader.readInt();
                ((BookInfo.TaggedRecordsResult) result).listing.label = reader.readString();
                ((BookInfo.TaggedRecordsResult) result).listing.caption = reader.readString();
                ((BookInfo.TaggedRecordsResult) result).listing.remark = reader.readString();
                reader.endStruct();
            }
            ((BookInfo.TaggedRecordsResult) result).tags = new ArrayList<>();
            // Tag count, read whether or not the listing was present.
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.Tag tag = BookInfo.getInstance().new Tag();
                reader.beginStruct();
                tag.name = reader.readString();
                tag.value = reader.readString();
                reader.endStruct();
                ((BookInfo.TaggedRecordsResult) result).tags.add(index, tag);
            }
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13103's body: a Listing list followed by an int, a string and an int.
     */
    private static BookInfo.ParseResult parseRecordsWithTail(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new RecordsWithTailResult();
            reader.beginStruct();
            ((BookInfo.RecordsWithTailResult) result).listings = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.Listing listing = BookInfo.getInstance().new Listing();
                reader.beginStruct();
                listing.name = reader.readString();
                listing.title = reader.readString();
                listing.detail = reader.readString();
                listing.link = reader.readString();
                listing.note = reader.readString();
                listing.extra = reader.readString();
                listing.id = reader.readLong();
                listing.time = reader.readLong();
                listing.summary = reader.readString();
                listing.type = reader.readInt();
                listing.label = reader.readString();
                listing.caption = reader.readString();
                listing.remark = reader.readString();
                reader.endStruct();
                ((BookInfo.RecordsWithTailResult) result).listings.add(index, listing);
            }
            ((BookInfo.RecordsWithTailResult) result).total = reader.readInt();
            ((BookInfo.RecordsWithTailResult) result).text = reader.readString();
            ((BookInfo.RecordsWithTailResult) result).state = reader.readInt();
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13104's body: a list of records of four strings each.
     */
    private static BookInfo.ParseResult parseSimpleRecords(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new SimpleRecordsResult();
            reader.beginStruct();
            ((BookInfo.SimpleRecordsResult) result).records = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.SimpleRecord record = BookInfo.getInstance().new SimpleRecord();
                reader.beginStruct();
                record.name = reader.readString();
                record.title = reader.readString();
                record.detail = reader.readString();
                record.link = reader.readString();
                reader.endStruct();
                ((BookInfo.SimpleRecordsResult) result).records.add(index, record);
            }
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads code 13105's body: a Listing list, three tail scalars, then an optional SubTable. The
     * SubTable holds a title, an int, its own Listing list and a closing string.
     */
    private static BookInfo.ParseResult parseNestedTable(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new NestedTableResult();
            reader.beginStruct();
            ((BookInfo.NestedTableResult) result).listings = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.Listing listing = BookInfo.getInstance().new Listing();
                reader.beginStruct();
                listing.name = reader.readString();
                listing.title = reader.readString();
                listing.detail = reader.readString();
                listing.link = reader.readString();
                listing.note = reader.readString();
                listing.extra = reader.readString();
                listing.id = reader.readLong();
                listing.time = reader.readLong();
                listing.summary = reader.readString();
                listing.type = reader.readInt();
                listing.label = reader.readString();
                listing.caption = reader.readString();
                listing.remark = reader.readString();
                reader.endStruct();
                ((BookInfo.NestedTableResult) result).listings.add(index, listing);
            }
            ((BookInfo.NestedTableResult) result).total = reader.readInt();
            ((BookInfo.NestedTableResult) result).text = reader.readString();
            ((BookInfo.NestedTableResult) result).state = reader.readInt();
            // SubTable marker, read after state. If it is 0, the body closes right after state.
            if (reader.readInt() > 0) {
                ((BookInfo.NestedTableResult) result).subTable = BookInfo.getInstance().new SubTable();
                reader.beginStruct();
                ((BookInfo.NestedTableResult) result).subTable.title = reader.readString();
                ((BookInfo.NestedTableResult) result).subTable.count = reader.readInt();
                ((BookInfo.NestedTableResult) result).subTable.listings = new ArrayList<>();
                // The subtable's element count is read after its title and count fields. The count
                // stored just above is a separate value from the one that drives this loop.
                int size1 = reader.readInt();
                for (int index1 = 0; index1 < size1; index1++) {
                    BookInfo.Listing listing = BookInfo.getInstance().new Listing();
                    reader.beginStruct();
                    listing.name = reader.readString();
                    listing.title = reader.readString();
                    listing.detail = reader.readString();
                    listing.link = reader.readString();
                    listing.note = reader.readString();
                    listing.extra = reader.readString();
                    listing.id = reader.readLong();
                    listing.time = reader.readLong();
                    listing.summary = reader.readString();
                    listing.type = reader.readInt();
                    listing.label = reader.readString();
                    listing.caption = reader.readString();
                    listing.remark = reader.readString();
                    reader.endStruct();
                    ((BookInfo.NestedTableResult) result).subTable.listings.add(index1, listing);
                }
                ((BookInfo.NestedTableResult) result).subTable.text = reader.readString();
                reader.endStruct();
            }
            reader.endStruct();
        }
        return result;
    }

    /**
     * Reads the same NestedTableResult layout as parseNestedTable, for code 13106.
     */
    private static BookInfo.ParseResult parseNestedTableAlt(ByteResponseReader reader) {
        BookInfo.ParseResult result = null;
        if (reader != null && reader.readInt() > 0) {
            result = BookInfo.getInstance().new NestedTableResult();
            reader.beginStruct();
            ((BookInfo.NestedTableResult) result).listings = new ArrayList<>();
            int size = reader.readInt();
            for (int index = 0; index < size; index++) {
                BookInfo.Listing listing = BookInfo.getInstance().new Listing();
                reader.beginStruct();
                listing.name = reader.readString();
                listing.title = reader.readString();
                listing.detail = reader.readString();
                listing.link = reader.readString();
                listing.note = reader.readString();
                listing.extra = reader.readString();
                listing.id = reader.readLong();
                listing.time = reader.readLong();
                listing.summary = reader.readString();
                listing.type = reader.readInt();
                listing.label = reader.readString();
                listing.caption = reader.readString();
                listing.remark = reader.readString();
                reader.endStruct();
                ((BookInfo.NestedTableResult) result).listings.add(index, listing);
            }
            ((BookInfo.NestedTableResult) result).total = reader.readInt();
            ((BookInfo.NestedTableResult) result).text = reader.readString();
            ((BookInfo.NestedTableResult) result).state = reader.readInt();
            // SubTable marker, in the same position as in parseNestedTable.
            if (reader.readInt() > 0) {
                ((BookInfo.NestedTableResult) result).subTable = BookInfo.getInstance().new SubTable();
                reader.beginStruct();
                ((BookInfo.NestedTableResult) result).subTable.title = reader.readString();
                ((BookInfo.NestedTableResult) result).subTable.count = reader.readInt();
                ((BookInfo.NestedTableResult) result).subTable.listings = new ArrayList<>();
                // Inner listing count, independent of the subtable's stored count field.
                int size1 = reader.readInt();
                for (int index1 = 0; index1 < size1; index1++) {
                    BookInfo.Listing listing = BookInfo.getInstance().new Listing();
                    reader.beginStruct();
                    listing.name = reader.readString();
                    listing.title = reader.readString();
                    listing.detail = reader.readString();
                    listing.link = reader.readString();
                    listing.note = reader.readString();
                    listing.extra = reader.readString();
                    listing.id = reader.readLong();
                    listing.time = reader.readLong();
                    listing.summary = reader.readString();
                    listing.type = reader.readInt();
                    listing.label = reader.readString();
                    listing.caption = reader.readString();
                    listing.remark = reader.readString();
                    reader.endStruct();
                    ((BookInfo.NestedTableResult) result).subTable.listings.add(index1, listing);
                }
                ((BookInfo.NestedTableResult) result).subTable.text = reader.readString();
                reader.endStruct();
            }
            // Closes the body bracket; parseMessage reads the trailer after this returns.
            reader.endStruct();
        }
        return result;
    }
}
