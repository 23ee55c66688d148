// Stand-in for AQuery's XML helper (com.androidquery.util.XmlDom): a DOM element with lookups by tag.
package com.androidquery.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlDom {
    private final Element mElement;

    public XmlDom(Element element) {
        mElement = element;
    }

    public XmlDom(String xml) throws SAXException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            mElement = doc.getDocumentElement();
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    /** Every descendant element with this tag name, in document order. */
    public List<XmlDom> tags(String tag) {
        NodeList nodes = mElement.getElementsByTagName(tag);
        List<XmlDom> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) result.add(new XmlDom((Element) nodes.item(i)));
        return result;
    }

    /** The text of the first descendant with this tag name, or null if there is none. */
    public String text(String tag) {
        NodeList nodes = mElement.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
