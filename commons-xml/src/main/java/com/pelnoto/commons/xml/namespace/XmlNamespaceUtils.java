/*
 * Scans XML with a StAX reader to collect prefix-to-namespace pairs from element names, renders
 * such a map as xmlns attribute text, and declares a map's namespaces on the root element of a
 * newly built DOM document. extractNamespaces reads the input source's byte stream to the end and
 * closes it, so a caller that needs the content again must re-read or reset that stream. Parsing
 * and building failures are rethrown as SystemException with ERROR_PARSING_XML.
 */
package com.pelnoto.commons.xml.namespace;

import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.xml.XmlDocumentBuilder;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;
import com.pelnoto.commons.xml.inputsource.InputSourceBuilder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XmlNamespaceUtils {

    @SuppressFBWarnings(justification = "generated code")
    private static final Logger logger = LoggerFactory.getLogger(XmlNamespaceUtils.class);

    /**
     * Extract namespaces.
     *
     * @param xmlFile
     *            the xml file
     * @return the map
     */
    public static Map<String,String> extractNamespaces(@NonNull File xmlFile) {
        // The file is opened through InputSourceBuilder, which sets its absolute path as system
        // and public id before the byte stream is scanned.
        return extractNamespaces(InputSourceBuilder.newInputSource(xmlFile));
    }

    /**
     * Extract namespaces.
     *
     * @param inputSource
     *            the input source
     * @return the map
     */
    public static Map<String,String> extractNamespaces(@NonNull InputSource inputSource) {
        final Map<String,String> ret = new HashMap<>();

        // try-with-resources closes the byte stream whether scanning finishes or fails.
        try(InputStream is = inputSource.getByteStream()) {
            final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // External entities are not resolved while scanning.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // The bytes are decoded as the document's declaration or byte order mark says.
            final XMLStreamReader reader = inputFactory.createXMLStreamReader(is);

            while (reader.hasNext()) {
                final int evt = reader.next();

                // Only element names are recorded, not declarations that no element uses; a later
                // element with the same prefix overwrites an earlier one, so with a:x bound to u1
                // holding a:y rebound to u2 the map ends with a mapped to u2, and unprefixed
                // elements give an empty-string key.
                if (evt == XMLStreamConstants.START_ELEMENT) {
                    final QName qName = reader.getName();
                    if (qName != null) {
                        ret.put(qName.getPrefix(), qName.getNamespaceURI());
                    }
                }
            }

            // including the XML Schema instance namespace
            ret.put("xsi", XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
        } catch (XMLStreamException | IOException ex) {
            throw new SystemException(XmlErrorType.ERROR_PARSING_XML, ex);
        }

        return ret;
    }

    /**
     * Stringify.
     *
     * @param namespaces
     *            the namespaces
     * @return the string
     */
    public static String stringify(@NonNull Map<String,String> namespaces) {
        final StringBuilder sb = new StringBuilder();

        // Each entry is followed by a space, so the text can follow an element name directly; for
        // example, {"" to u, a to v} yields ` xmlns="u" xmlns:a="v" ` in the map's iteration
        // order.
        sb.append(" ");
        for (Map.Entry<String,String> entry : namespaces.entrySet()) {
            // A blank key becomes a default-namespace declaration.
            if (StringUtils.isNotBlank(entry.getKey())) {
                sb.append(XMLConstants.XMLNS_ATTRIBUTE).append(":").append(entry.getKey());
            } else {
                sb.append(XMLConstants.XMLNS_ATTRIBUTE);
            }
            sb.append("=\"").append(entry.getValue()).append("\" ");
        }

        final String ret = sb.toString();
        logger.debug("Stringified namespaces : [{}]", ret);
        return ret;
    }

    /**
     * Adds the namespaces to root node.
     *
     * @param inputSource
     *            the input source
     * @param namespaces
     *            the namespaces
     * @return the document
     */
    public static Document addNamespacesToRootNode(@NonNull InputSource inputSource,
            @NonNull Map<String,String> namespaces) {
        try {
            final Document ret = XmlDocumentBuilder.of(inputSource).build();

            final Element element = ret.getDocumentElement();
            // With strict checking off, the DOM implementation may skip some error tests while the
            // attributes are set.
            ret.setStrictErrorChecking(false);
            for (Map.Entry<String,String> elm : namespaces.entrySet()) {
                // Entries with blank URIs are skipped, and a blank prefix sets plain xmlns, so
                // ("", u) gives xmlns="u" and (a, v) gives xmlns:a="v".
                if (StringUtils.isNotBlank(elm.getValue())) {
                    element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, StringUtils.isNotBlank(elm.getKey())
                        ? XMLConstants.XMLNS_ATTRIBUTE + ":" + elm.getKey() : XMLConstants.XMLNS_ATTRIBUTE, elm.getValue());
                }
            }

            return ret;
        } catch (Exception exc) {
            throw new SystemException(XmlErrorType.ERROR_PARSING_XML, exc);
        }
    }
}
