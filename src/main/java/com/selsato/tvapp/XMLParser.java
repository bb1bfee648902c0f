/*
 * Wraps the GET through WebApi's shared instance and the DOM parsing the screens use.
 * getXmlFromUrl gives the text, getDomElement turns it into a Document, and getValue reads one
 * field from an element.
 */
package com.selsato.tvapp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches the service's XML answers and reads their fields.
 */
public class XMLParser {

    /**
     * GETs the url and returns the body, or "" when nothing came back.
     */
    public String getXmlFromUrl(String url) {
        return WebApi.getInstance().webcall(null, url, "GET");
    }

    /**
     * Parses the text into a DOM document, or returns null when it is not well-formed XML.
     */
    public Document getDomElement(String xml) {
        try {
            // A new factory with default settings is made on every call. An empty string also
            // fails to parse and gives null.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text of the first child element named tagName, or "" when there is none.
     */
    public String getValue(Element item, String tagName) {
        // getElementsByTagName searches all descendants in document order, not only direct
        // children.
        NodeList n = item.getElementsByTagName(tagName);
        if (n.getLength() == 0) {
            return "";
        }
        return n.item(0).getTextContent();
    }
}
