/*
 * Tests XmlDocument and XmlNode: parsing reports an error value instead of throwing, malformed
 * input yields no nodes, and path selection returns nodes, text including CDATA, and attributes,
 * with null or empty results for missing or invalid paths.
 */
package net.nend.android.internal.utilities.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class XmlDocumentTest {

    @Test
    public void getError_tellsGoodFromMalformed() {
        assertEquals(XmlParseError.NONE, new XmlDocument("<a/>").getError());
        XmlDocument malformed = new XmlDocument("<a>");
        assertEquals(XmlParseError.SAX_EXCEPTION, malformed.getError());
        // An unclosed root is a SAX error, and the failed document still answers queries with an
        // empty list.
        assertTrue(malformed.selectNodes("a").isEmpty());
    }

    @Test
    public void select_queriesNodesTextAndAttributes() {
        XmlDocument document = new XmlDocument(
                "<r><i k=\"1\">one</i><i k=\"2\"><![CDATA[two]]></i></r>");
        List<XmlNode> items = document.selectNodes("r/i");
        assertEquals(2, items.size());
        assertEquals("2", items.get(1).getAttribute("k"));
        assertNull(items.get(1).getAttribute("missing"));
        assertEquals("two", items.get(1).getText());
        XmlNode root = document.selectNodes("r").get(0);
        assertEquals("one", root.selectText("i"));
        assertNull(root.selectText("none"));
    }

    @Test
    public void select_invalidXPathGivesNothing() {
        XmlDocument document = new XmlDocument("<r><i/></r>");
        // A syntax error in the path gives an empty list or null rather than an exception.
        assertTrue(document.selectNodes("r[").isEmpty());
        assertNull(document.selectNodes("r").get(0).selectText("i["));
    }
}
