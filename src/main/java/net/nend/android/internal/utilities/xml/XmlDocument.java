/*
 * Parses an XML string into a DOM document once, at construction, with CDATA merged into text and
 * external entities turned off where the parser allows. A failure leaves the document null and
 * records which exception occurred. Callers check getError and query nodes through XPath via
 * XmlQuery.
 */
package net.nend.android.internal.utilities.xml;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlDocument {
    private Document document;
    /**
     * The initializer runs before the constructor calls parse, so a failure recorded during
     * parsing is not reset to NONE.
     */
    private XmlParseError error = XmlParseError.NONE;

    public XmlDocument(String xml) {
        this.document = parse(xml);
    }

    private Document parse(String xml) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Coalescing turns CDATA sections into ordinary text joined with adjacent text, so wrapped
        // URLs read as one text node.
        dbf.setCoalescing(true);
        disableExternalEntities(dbf);

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xml));
            return db.parse(inputSource);
        } catch (ParserConfigurationException e) {
            error = XmlParseError.PARSE_CONFIGURATION_EXCEPTION;
        } catch (SAXException e) {
            error = XmlParseError.SAX_EXCEPTION;
        } catch (IOException e) {
            error = XmlParseError.IO_EXCEPTION;
        }
        // Reached only after a caught exception, which error already names.
        return null;
    }

    // Turns off loading of external entities and DTDs where the parser supports these features.
    private static void disableExternalEntities(DocumentBuilderFactory dbf) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        // Each feature is set on its own, so a parser lacking one still gets the others disabled.
        for (String feature : features) {
            try {
                dbf.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // Feature not supported by this parser
            }
        }
    }

    @NonNull
    public List<XmlNode> selectNodes(String xpath) {
        return XmlQuery.select(xpath, document);
    }

    public XmlParseError getError() {
        return error;
    }
}
