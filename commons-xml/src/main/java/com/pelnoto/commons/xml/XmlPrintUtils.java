package com.pelnoto.commons.xml;

import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Prints DOM documents as text lines.
 */
public class XmlPrintUtils {

    protected XmlPrintUtils() {}

    @Setter
    @Accessors(chain = true)
    public static class Options {
        private boolean omitXmlDeclaration;
    }

    /**
     * @param document the document to print
     * @param options how to print it
     * @return the indented document, one line per item; a processing instruction before the root
     *         element has a line of its own
     */
    public static Collection<String> stringify(@NonNull Document document, @NonNull Options options) {
        final List<String> ret = new ArrayList<>();
        if (!options.omitXmlDeclaration) {
            ret.add("<?xml version=\"" + document.getXmlVersion() + "\" encoding=\"UTF-8\"?>");
        }
        try {
            final Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // The serializer puts no line break between the nodes before the root element, so each
            // node of the document is printed on its own.
            for (Node child = document.getFirstChild(); child != null; child = child.getNextSibling()) {
                final StringWriter writer = new StringWriter();
                transformer.transform(new DOMSource(child), new StreamResult(writer));
                ret.addAll(Arrays.asList(writer.toString().split("\\R")));
            }
            return ret;
        } catch (TransformerException e) {
            throw new SystemException(XmlErrorType.ERROR_PARSING_XML, e);
        }
    }
}
