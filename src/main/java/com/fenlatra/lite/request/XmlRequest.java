/*
 * Builds a DOM Document from the whole response body with a new default DocumentBuilderFactory for
 * every reply, so no parser state is shared between requests.
 */
package com.fenlatra.lite.request;

import com.fenlatra.lite.g.d.cache.ExpiringCacheRequest;
import com.fenlatra.lite.request2.HttpMethod;
import com.fenlatra.lite.request2.NetworkResponse;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A request whose reply is an XML document; a reply that does not parse gives null.
 */
public class XmlRequest extends ExpiringCacheRequest<Document> {
    public XmlRequest(long tag, HttpMethod method, String url) {
        super(tag, method, url, false);
    }

    @Override
    public Document parseNetworkResponse(NetworkResponse response) {
        byte[] data = response == null ? null : response.getData();
        // An empty body returns null before the parser is set up; parsing an empty stream would
        // throw and end as null anyway.
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        }
    }
}
