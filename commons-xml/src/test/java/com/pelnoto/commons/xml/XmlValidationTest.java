/*
 * Tests schema validation and schema lookup. Before each test, order.xsd is written to the temp
 * folder; it includes types.xsd, which defines order as holding one xs:int id. order builds an
 * instance document with the xsi namespace, an optional schema-reference attribute and a given id
 * text. XmlValidator is checked with file, string and byte inputs and a schema that comes from the
 * document's own reference, from a schema folder or from a given URL. The XmlSchemaUtils and
 * ProtocolUtils tests show how that reference becomes a URL.
 */
package com.pelnoto.commons.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.exceptions.ValidationException;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;
import com.pelnoto.commons.xml.schema.ProtocolUtils;
import com.pelnoto.commons.xml.schema.XmlSchemaUtils;
import com.pelnoto.commons.xml.validation.XmlValidator;
import com.pelnoto.commons.xml.validation.XmlWellFormednessChecker;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlValidationTest {

    private static final String XS = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">";

    @TempDir
    File folder;

    private File xsd;

    @BeforeEach
    void schemas() throws Exception {
        // The include is relative, so types.xsd must sit next to order.xsd for the schema to load.
        xsd = write("order.xsd", XS + "<xs:include schemaLocation=\"types.xsd\"/><xs:element name=\"order\" type=\"orderType\"/></xs:schema>");
        write("types.xsd", XS + "<xs:complexType name=\"orderType\"><xs:sequence><xs:element name=\"id\" type=\"xs:int\"/>"
                + "</xs:sequence></xs:complexType></xs:schema>");
    }

    private File write(String name, String content) throws Exception {
        return Files.writeString(new File(folder, name).toPath(), content).toFile();
    }

    /**
     * An empty attribute leaves the document with no schema reference; the id is inserted as raw
     * text, so it can also be an entity reference.
     */
    private static String order(String schemaAttribute, String id) {
        return "<order xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + schemaAttribute + "><id>" + id + "</id></order>";
    }

    private static String noNamespace(String location) {
        return "xsi:noNamespaceSchemaLocation=\"" + location + "\"";
    }

    @Test
    void wellFormednessIsChecked() throws Exception {
        XmlWellFormednessChecker.checkXmlIsWellFormed(write("good.xml", "<a><b/></a>"));

        ValidationException e = assertThrows(ValidationException.class,
                () -> XmlWellFormednessChecker.checkXmlIsWellFormed(write("bad.xml", "<a><b></a>")));
        assertEquals(XmlErrorType.XML_NOT_WELL_FORMED, e.getFirstContextValue("EXCEPTION_MESSAGE"));
    }

    @Test
    void validatesAgainstTheSchemaTheXmlNamesOrIsGiven() throws Exception {
        // An absolute path in the document works without a schema folder.
        XmlValidator.of(write("order.xml", order(noNamespace(xsd.getAbsolutePath()), "42"))).validate();
        String xml = order(noNamespace("order.xsd"), "42");
        // A relative location is resolved against the schema folder given here.
        XmlValidator.of(xml).withSchemaFolder(folder).validate();
        XmlValidator.of(xml.getBytes(StandardCharsets.UTF_8)).withSchemaFolder(folder).validate();
        // With no reference in the document, the schema comes from the URL given to the validator.
        XmlValidator.of(order("", "42")).withSchemaUrl(xsd.toURI().toURL()).validate();
        XmlValidator.of(order("", "42").getBytes(StandardCharsets.UTF_8)).withSchemaUrl(xsd.toURI().toURL()).validate();

        ValidationException invalid = assertThrows(ValidationException.class,
                () -> XmlValidator.of(order(noNamespace("order.xsd"), "abc")).withSchemaFolder(folder).validate());
        assertEquals(XmlErrorType.XML_INVALID_AGAINST_SCHEMA, invalid.getFirstContextValue("EXCEPTION_MESSAGE"));
        // The entity points to a file holding the valid id 42, yet validation is expected to fail.
        String entity = "<!DOCTYPE order [<!ENTITY id SYSTEM \"" + write("id.txt", "42").toURI() + "\">]>" + order("", "&id;");
        assertThrows(ValidationException.class, () -> XmlValidator.of(entity).withSchemaUrl(xsd.toURI().toURL()).validate());
        // With no reference in the document and no folder or URL given, the validator reports
        // NO_SCHEMA_FOUND.
        ApplicationException none = assertThrows(ApplicationException.class, () -> XmlValidator.of(order("", "1")).validate());
        assertEquals(XmlErrorType.NO_SCHEMA_FOUND, none.getFirstContextValue("EXCEPTION_MESSAGE"));
    }

    @Test
    void resolverIsAskedForIncludedSchemas() throws Exception {
        List<String> asked = new ArrayList<>();

        XmlValidator.of(order("", "42")).withSchemaUrl(xsd.toURI().toURL())
                .withResourceResolver((type, namespace, publicId, systemId, baseUri) -> {
                    asked.add(systemId);
                    return null;
                }).validate();

        // The resolver is asked once, with the include's system ID exactly as written in the
        // schema.
        assertEquals(List.of("types.xsd"), asked);
    }

    @Test
    void schemaUrlIsTakenFromTheXml() throws Exception {
        // This folder is never created; it only serves as a base for resolving the relative
        // location.
        File other = new File(folder, "other");
        URL inFolder = new File(folder, "order.xsd").toURI().toURL();
        // In a schemaLocation pair the second token is the location, and it resolves against the
        // folder of the XML file.
        assertEquals(inFolder, XmlSchemaUtils.extractSchemaUrl(write("a.xml", order("xsi:schemaLocation=\"urn:orders order.xsd\"", "1"))));
        // The pair is separated by a tab character reference and followed by a second pair; the
        // first location is still the one returned.
        assertEquals(inFolder, XmlSchemaUtils.extractSchemaUrl(write("f.xml", order("xsi:schemaLocation=\"urn:orders&#9;order.xsd urn:b b.xsd\"", "1"))));
        // When a folder is given, a relative location resolves against it instead of against the
        // XML file's folder.
        assertEquals(new File(other, "order.xsd").toURI().toURL(),
                XmlSchemaUtils.extractSchemaUrl(write("b.xml", order(noNamespace("order.xsd"), "1")), other));
        // An absolute path ignores the given folder.
        assertEquals(inFolder, XmlSchemaUtils.extractSchemaUrl(write("c.xml", order(noNamespace(xsd.getAbsolutePath()), "1")), other));
        // Locations that are already URLs come back unchanged, whether they point to a remote host
        // or to a file.
        assertEquals(new URL("http://schemas.test/order.xsd"),
                XmlSchemaUtils.extractSchemaUrl(write("d.xml", order(noNamespace("http://schemas.test/order.xsd"), "1"))));
        assertEquals(new URL("file:/schemas/order.xsd"),
                XmlSchemaUtils.extractSchemaUrl(write("e.xml", order(noNamespace("file:/schemas/order.xsd"), "1"))));

        // Only HTTP and HTTPS count as remote, for both the String and URL overloads; file
        // locations do not.
        assertTrue(ProtocolUtils.isResourceRemote("http://schemas.test/a.xsd"));
        assertTrue(ProtocolUtils.isResourceRemote(new URL("https://schemas.test/a.xsd")));
        assertFalse(ProtocolUtils.isResourceRemote(inFolder));
        assertFalse(ProtocolUtils.isResourceRemote("file:/schemas/a.xsd"));
    }
}
