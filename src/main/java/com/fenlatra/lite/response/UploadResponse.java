/*
 * Typed upload result that adds nothing to BookInfo.UploadResponse.
 */
package com.fenlatra.lite.response;

/**
 * Reply to a mission image upload (action 12003) as the mission code reads it: status and the
 * URL under which the server stored the image. The parser builds {@link BookInfo.ConfirmResult},
 * which is one of these.
 */
public class UploadResponse extends BookInfo.UploadResponse {
    public UploadResponse() {
        // The inner superclass needs an enclosing BookInfo, which BookInfo.getInstance() provides.
        BookInfo.getInstance().super();
    }
}
