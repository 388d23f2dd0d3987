/*
 * Runs an XPath expression against a document or a node and wraps each matched node as an XmlNode.
 */
package net.nend.android.internal.utilities.xml;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

class XmlQuery {
    @NonNull
    static List<XmlNode> select(String xpath, Object node) {
        List<XmlNode> nodes = new ArrayList<>();
        XPathFactory xPathfactory = XPathFactory.newInstance();
        XPath xpath2 = xPathfactory.newXPath();
        try {
            // A bad expression throws before any node is added, so the caller gets an empty list,
            // never null.
            NodeList nodeList = (NodeList) xpath2.evaluate(xpath, node, XPathConstants.NODESET);
            int length = nodeList.getLength();
            for (int i = 0; i < length; i++) {
                nodes.add(new XmlNode(nodeList.item(i)));
            }
        } catch (XPathExpressionException e) {
            // Nothing to do
        }
        return nodes;
    }
}
