/*
 * Wraps one DOM node with helpers for its text, its attributes and relative XPath queries that
 * return null instead of throwing; instances are created only inside this package.
 */
package net.nend.android.internal.utilities.xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlNode {
    private Node node;

    XmlNode(Node node) {
        this.node = node;
    }

    @Nullable
    public String getText() {
        // Returns all descendant text joined together, not just the direct text.
        return node.getTextContent();
    }

    public boolean hasAttributes() {
        return node.hasAttributes();
    }

    @Nullable
    public String selectText(String xpath) {
        String text = null;
        XPathFactory xPathfactory = XPathFactory.newInstance();
        XPath xpath2 = xPathfactory.newXPath();
        try {
            NodeList nodeList = (NodeList) xpath2.evaluate(xpath, node, XPathConstants.NODESET);
            if (nodeList.getLength() > 0) {
                // Only the first matched node is read, and from it only its first direct text
                // child; no match or a bad expression gives null, while a match without text gives
                // an empty string.
                text = xpath2.evaluate("./text()", nodeList.item(0));
            }
        } catch (XPathExpressionException e) {
            // Nothing to do
        }
        return text;
    }

    @Nullable
    public String getAttribute(String name) {
        // Non-element nodes and elements without attributes return null here.
        if (hasAttributes()) {
            Node attribute = this.node.getAttributes().getNamedItem(name);
            if (attribute != null) {
                return attribute.getNodeValue();
            }
        }

        return null;
    }

    @NonNull
    public List<XmlNode> selectNodes(String xpath) {
        return XmlQuery.select(xpath, node);
    }
}
