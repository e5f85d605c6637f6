/*
 * Immutable value handed back from one chapter fetch. Callers check isSuccess for the download and
 * hasContent for usable text, because content can be null or empty even when success is true.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.text.TextUtils;

/**
 * The result of fetching one chapter page (ChapterCache.fetchContent): whether anything was
 * downloaded, the chapter text cut from it (null when the source pattern found nothing) and a code:
 * 0 fine, 1 the pattern failed or did not match, 2 nothing was downloaded.
 */
final class FetchResult {
    private final boolean success;
    private final String content;
    private final int code;

    FetchResult(boolean success, String content, int code) {
        this.success = success;
        this.content = content;
        this.code = code;
    }

    final boolean isSuccess() {
        return success;
    }

    final boolean hasContent() {
        // TextUtils.isEmpty treats both null and an empty string as no content.
        return !TextUtils.isEmpty(content);
    }

    final String getContent() {
        return content;
    }

    final int getCode() {
        return code;
    }
}
