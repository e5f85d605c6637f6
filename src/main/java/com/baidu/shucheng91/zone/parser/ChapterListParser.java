/*
 * Parses an XML chapter-list reply into BookChapter objects. Either constructor builds a DOM
 * document; the String one first turns escaped line breaks into newlines and other escaped
 * brackets into spaces. parseChapters checks the code element, reads each item's chapterName and
 * downloadUrl, and stores the pageinfo numbers in static fields that the static getters return.
 * These page numbers are shared by all instances and hold the values from the last parse that
 * reached them.
 */
package com.baidu.shucheng91.zone.parser;

import com.baidu.shucheng91.bookread.book.BookChapter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ChapterListParser {
    private static int pageIndex;
    private static int pageNum;
    private static int recordNum;
    private Document document;
    private String source;

    public ChapterListParser(File file) throws IOException, ParserConfigurationException, SAXException {
        this.source = null;
        this.document = null;
        this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    public ChapterListParser(String file) throws IOException, ParserConfigurationException, SAXException {
        this.source = null;
        this.document = null;
        if (file == null) {
            file = "";
        } else {
            // The br forms are replaced before the general &lt; and &gt; rules, which would
            // otherwise turn them into " br " instead of a newline; "a&lt;br&gt;b" becomes "a",
            // newline, "b", and "&lt;b&gt;" becomes " b ".
            file = file.replace("&lt;br&gt;", "\n");
            file = file.replace("&lt;br /&gt;", "\n");
            file = file.replace("&lt;", " ");
            file = file.replace("&gt;", " ");
            file = file.replace("&amp;nbsp;", "  ");
        }
        this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(file)));
    }

    public final BookChapter[] parseChapters() {
        Element tmp;
        // Only the first code element counts, and its text must be 0; a missing element or
        // non-numeric text throws instead of returning null.
        int codeValue = Integer.parseInt(((Element) this.document.getElementsByTagName("code").item(0)).getChildNodes().item(0).getNodeValue().trim());
        if (codeValue != 0) {
            return null;
        }
        NodeList itemNodes = this.document.getElementsByTagName("item");
        // codeValue is reused as the item count, and zero items gives null.
        codeValue = itemNodes.getLength();
        if (codeValue == 0) {
            return null;
        }
        BookChapter[] chapters = new BookChapter[codeValue];
        for (int i = 0; i < codeValue; i++) {
            chapters[i] = new BookChapter();
            Node n = itemNodes.item(i);
            // Type 1 is Node.ELEMENT_NODE, and a chapter not filled here stays a blank
            // BookChapter; a missing or empty chapterName or downloadUrl throws
            // NullPointerException.
            if (n.getNodeType() == 1) {
                Element e = (Element) n;
                tmp = (Element) e.getElementsByTagName("chapterName").item(0);
                chapters[i].setTitle(tmp.getChildNodes().item(0).getNodeValue().trim());
                chapters[i].setUrl(((Element) e.getElementsByTagName("downloadUrl").item(0)).getChildNodes().item(0).getNodeValue().trim());
            }
        }
        // pageinfo is read only after all items are built, so a null return above leaves the
        // earlier page numbers in place.
        tmp = (Element) this.document.getElementsByTagName("pageinfo").item(0);
        pageNum = Integer.parseInt(((Element) tmp.getElementsByTagName("pagenum").item(0)).getChildNodes().item(0).getNodeValue().trim());
        recordNum = Integer.parseInt(((Element) tmp.getElementsByTagName("recordnum").item(0)).getChildNodes().item(0).getNodeValue().trim());
        pageIndex = Integer.parseInt(((Element) tmp.getElementsByTagName("pageindex").item(0)).getChildNodes().item(0).getNodeValue().trim());
        return chapters;
    }

    public static int getPageNum() {
        return pageNum;
    }

    public static int getPageIndex() {
        return pageIndex;
    }

    public static int getRecordNum() {
        return recordNum;
    }
}
