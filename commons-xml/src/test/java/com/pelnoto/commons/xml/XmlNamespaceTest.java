/*
 * Tests the namespace helpers: extracting prefix-to-URI maps from a file or input source,
 * rendering a map as xmlns attributes, adding namespaces to a parsed root, and
 * NamespaceContextResolver lookups. Results are compared as maps or exact strings, with the empty
 * string as the key for the default namespace.
 */
package com.pelnoto.commons.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelnoto.commons.xml.inputsource.InputSourceBuilder;
import com.pelnoto.commons.xml.namespace.NamespaceContextResolver;
import com.pelnoto.commons.xml.namespace.XmlNamespaceUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class XmlNamespaceTest {

    /**
     * Declares one prefixed namespace and one default namespace, so both key forms can be checked.
     */
    private static final String XML = "<o:order xmlns:o=\"urn:orders\" xmlns=\"urn:default\"><item/></o:order>";

    @TempDir
    File folder;

    @Test
    void extractsStringifiesAndAddsNamespaces() throws Exception {
        File file = Files.writeString(new File(folder, "order.xml").toPath(), XML).toFile();
        // The xsi entry is expected even though the document does not declare it, so extraction
        // adds the schema-instance namespace on its own.
        assertEquals(Map.of("o", "urn:orders", "", "urn:default", "xsi", XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI),
                XmlNamespaceUtils.extractNamespaces(file));

        // A LinkedHashMap fixes the order, because the rendered string is compared exactly, with
        // its leading and trailing spaces.
        Map<String, String> namespaces = new LinkedHashMap<>();
        namespaces.put("", "urn:a");
        namespaces.put("p", "urn:b");
        assertEquals(" xmlns=\"urn:a\" xmlns:p=\"urn:b\" ", XmlNamespaceUtils.stringify(namespaces));

        // The entry with an empty URI is dropped: only one attribute ends up on the root, even
        // though two entries were given.
        Document document = XmlNamespaceUtils.addNamespacesToRootNode(InputSourceBuilder.newInputSource("<root/>"),
                Map.of("p", "urn:p", "blank", ""));
        assertEquals("urn:p", document.getDocumentElement().getAttribute("xmlns:p"));
        assertEquals(1, document.getDocumentElement().getAttributes().getLength());
    }

    @Test
    void extractionDecodesTheDeclaredEncoding() throws Exception {
        // The é is a single ISO-8859-1 byte that is not valid UTF-8, so extraction succeeds only
        // if it reads the file in the encoding its declaration names.
        File file = Files.write(new File(folder, "latin.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + "<name xmlns=\"urn:n\">André</name>").getBytes(StandardCharsets.ISO_8859_1)).toFile();

        assertEquals("urn:n", XmlNamespaceUtils.extractNamespaces(file).get(""));
    }

    @Test
    void extractedDefaultNamespaceIsAddedBackAsPlainXmlns() {
        String xml = "<r xmlns=\"urn:d\" xmlns:p=\"urn:p\"><p:c/></r>";

        // Round trip: the empty key for the default namespace must come back as a plain xmlns
        // attribute, not as xmlns: with an empty suffix.
        Document document = XmlNamespaceUtils.addNamespacesToRootNode(InputSourceBuilder.newInputSource(xml),
                XmlNamespaceUtils.extractNamespaces(InputSourceBuilder.newInputSource(xml)));

        Element root = document.getDocumentElement();
        assertFalse(root.hasAttribute("xmlns:"));
        assertEquals("urn:d", root.getAttribute("xmlns"));
    }

    @Test
    void resolverAnswersPrefixesAndRewindsTheSource() {
        InputSource source = InputSourceBuilder.newInputSource(XML);
        // The same source is parsed again at the end of this test, so building the resolver must
        // leave the source readable from the start.
        NamespaceContextResolver resolver = new NamespaceContextResolver(source);

        assertEquals("urn:orders", resolver.getNamespaceURI("o"));
        assertEquals("urn:default", resolver.getNamespaceURI(""));
        // fn and op are not declared in the document, yet the resolver is expected to answer them
        // with fixed URIs, as it does for xsi.
        assertEquals("http://www.w3.org/2005/xpath-functions", resolver.getNamespaceURI("fn"));
        assertEquals(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, resolver.getNamespaceURI("xsi"));
        assertEquals("http://www.w3.org/2002/08/xquery-operators", resolver.getNamespaceURI("op"));
        // The reverse lookup returns the prefix bound to a URI.
        assertEquals("o", resolver.getPrefix("urn:orders"));
        assertEquals("order", XmlDocumentBuilder.of(source).build().getDocumentElement().getLocalName());
    }
}
