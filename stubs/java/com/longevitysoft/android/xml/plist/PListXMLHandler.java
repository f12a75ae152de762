// Stand-in for PListXMLHandler from the Android plist parser (com.longevitysoft.android:android-plist-parser-app),
// which no registry serves. Builds a PList from the SAX events of plist XML: dict, array, key, string, integer,
// real, true, false and date.
package com.longevitysoft.android.xml.plist;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Real;
import com.longevitysoft.android.xml.plist.domain.True;

public class PListXMLHandler extends DefaultHandler2 {

    private PList plist;
    private Stack<PListObject> containers = new Stack<PListObject>();
    private Stack<String> keys = new Stack<String>();
    private StringBuilder text = new StringBuilder();

    public PListXMLHandler() {
    }

    public PList getPlist() {
        return plist;
    }

    @Override
    public void startDocument() throws SAXException {
        plist = null;
        containers.clear();
        keys.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        text.setLength(0);
        if ("plist".equals(qName)) {
            plist = new PList();
        } else if ("dict".equals(qName)) {
            containers.push(new Dict());
            keys.push(null);
        } else if ("array".equals(qName)) {
            containers.push(new Array());
            keys.push(null);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    /**
     * Closing tags not matched below, such as <data>, add no value in this stub, whereas the
     * library parses <data> into a value of its own.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String value = text.toString().trim();
        text.setLength(0);
        if ("key".equals(qName)) {
            if (!keys.isEmpty()) {
                keys.set(keys.size() - 1, value);
            }
        } else if ("dict".equals(qName) || "array".equals(qName)) {
            keys.pop();
            add(containers.pop());
        } else if ("string".equals(qName)) {
            add(new com.longevitysoft.android.xml.plist.domain.String(value));
        } else if ("integer".equals(qName)) {
            try {
                add(new com.longevitysoft.android.xml.plist.domain.Integer(Long.parseLong(value)));
            } catch (NumberFormatException e) {
                throw new SAXException("bad integer: " + value, e);
            }
        } else if ("real".equals(qName)) {
            try {
                add(new Real(Double.parseDouble(value)));
            } catch (NumberFormatException e) {
                throw new SAXException("bad real: " + value, e);
            }
        } else if ("true".equals(qName)) {
            add(new True());
        } else if ("false".equals(qName)) {
            add(new False());
        } else if ("date".equals(qName)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                add(new com.longevitysoft.android.xml.plist.domain.Date(format.parse(value)));
            } catch (ParseException e) {
                throw new SAXException("bad date: " + value, e);
            }
        }
    }

    // The plist DOCTYPE names Apple's DTD; it is not fetched.
    @Override
    public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
        return new InputSource(new StringReader(""));
    }

    private void add(PListObject value) {
        if (containers.isEmpty()) {
            if (plist != null) {
                plist.setRootElement(value);
            }
        } else if (containers.peek() instanceof Dict) {
            String key = keys.peek();
            if (key != null) {
                ((Dict) containers.peek()).putConfig(key, value);
                keys.set(keys.size() - 1, null);
            }
        } else {
            ((Array) containers.peek()).add(value);
        }
    }
}
