// Stand-in for PListXMLParser from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves. Only the members the app uses: parses plist XML with SAX into the handler set on it.
package com.longevitysoft.android.xml.plist;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PListXMLParser {

    private SAXParser saxParser;
    private DefaultHandler handler;

    public PListXMLParser() {
    }

    public void initParser() {
        try {
            saxParser = SAXParserFactory.newInstance().newSAXParser();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setHandler(DefaultHandler handler) {
        this.handler = handler;
    }

    public void parse(String xml) throws IOException, SAXException {
        saxParser.parse(new InputSource(new StringReader(xml)), handler);
    }
}
