package com.pelnoto.commons.xpath.saxon;

import java.math.BigInteger;

import lombok.NonNull;

import net.sf.saxon.dom.NodeOverNodeInfo;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.Type;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

public class NodeInfoUtils {

    /**
     * Converts the NodeInfo to its equivalent DOM representation.
     *
     * @param nodeInfo The NodeInfo to be converted.
     * @return The converted DOM representation.
     */
    public static Node convertToNode(@NonNull NodeInfo nodeInfo) {
        // Wraps the Saxon node in a DOM view instead of building a separate DOM tree.
        return NodeOverNodeInfo.wrap(nodeInfo);
    }

    /**
     * Extracts the value of the given node.
     *
     * @param element the element from which to extract the value
     * @return the extracted value, or null if the value is blank or not found
     * @throws IllegalArgumentException if the element has an unexpected type
     */
    public static String extractValue(@NonNull Object element) {
        // Stays null for blank text and for whitespace text nodes, so callers must handle a null
        // result.
        String ret = null;
        if (element instanceof NodeInfo) {
            // node kinds whose string value is extracted; whitespace text yields no value
            switch (((NodeInfo) element).getNodeKind()) {
                case Type.NODE:
                case Type.ELEMENT:
                case Type.ATTRIBUTE:
                case Type.TEXT:
                case Type.ITEM:
                    String text = ((NodeInfo) element).getStringValue();
                    if (StringUtils.isNotBlank(text)) {
                        ret = text;
                    }
                    break;
                case Type.WHITESPACE_TEXT:
                    break;
                default:
                    // Any node kind not listed above fails here rather than returning null.
                    throw new IllegalArgumentException("Unexpected element type from xpath");
            }
        } else if (element instanceof String) {
            // Strings are returned as is, even when blank, unlike node text.
            ret = (String) element;
        } else if (element instanceof BigInteger) {
            // For example, BigInteger 42 becomes "42"; other numeric types such as Double reach
            // the final throw.
            ret = String.valueOf(element);
        } else {
            throw new IllegalArgumentException("Unforeseen xpath element " + element.getClass());
        }
        return ret;
    }
}
