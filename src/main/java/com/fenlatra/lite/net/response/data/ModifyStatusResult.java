/*
 * One public int filled after construction, 0 by default; the outer BookInfo comes from
 * BookInfo.getInstance().
 */
package com.fenlatra.lite.net.response.data;

import com.fenlatra.lite.response.BookInfo;

/**
 * Reply to a status change (such as action 10107): the new status. The parser builds
 * {@link BookInfo.StatusResult}, which is one of these.
 */
public class ModifyStatusResult extends BookInfo.ParseResult {
    public int modifyStatus;

    public ModifyStatusResult() {
        BookInfo.getInstance().super();
    }
}
