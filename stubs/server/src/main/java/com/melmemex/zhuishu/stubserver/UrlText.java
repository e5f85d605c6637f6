package com.melmemex.zhuishu.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Escaping for URLs, XML and HTML. */
final class UrlText {
    private UrlText() {
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Escapes &lt; &gt; &amp; and quotes (XML and HTML text and attributes). */
    static String xml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Escapes only &lt; &gt; &amp; (page text the app reads with a pattern, without unescaping). */
    static String text(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A string as a JavaScript single-quoted literal body. */
    static String js(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                .replace("<", "\\x3c");
    }
}
