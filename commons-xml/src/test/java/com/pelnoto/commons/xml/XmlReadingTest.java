/*
 * Tests reading XML: finding the first line that is not a processing instruction, in a Document or
 * in a list of lines; running a SAX handler through SaxParsingExecutor; and building input sources
 * from a string, a file, bytes, a list of lines and a DOM node. rootName parses a source with
 * XmlDocumentBuilder and returns the root's name, so every input form is checked the same way.
 */
package com.pelnoto.commons.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;
import com.pelnoto.commons.xml.inputsource.InputSourceBuilder;
import com.pelnoto.commons.xml.processinginstructions.ProcessingInstructionsUtils;
import com.pelnoto.commons.xml.sax.SaxParsingExecutor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

class XmlReadingTest {

    /**
     * A stylesheet instruction comes before the root, which has an attribute and one child, so
     * skipping the instruction must land on the root's opening tag.
     */
    private static final String XML = "<?xml-stylesheet type=\"text/xsl\" href=\"s.xsl\"?><root a=\"1\"><child/></root>";

    @TempDir
    File folder;

    private static String rootName(InputSource source) {
        return XmlDocumentBuilder.of(source).build().getDocumentElement().getNodeName();
    }

    @Test
    void firstLineThatIsNotAProcessingInstruction() {
        Document document = XmlDocumentBuilder.of(InputSourceBuilder.newInputSource(XML)).build();

        // The expected line is the root's opening tag alone, so the document is printed one
        // element per line.
        assertEquals("<root a=\"1\">", ProcessingInstructionsUtils.retrieveFirstNonProcessingInstructionLine(document));
        // A line with leading spaces before an instruction still counts as an instruction, and so
        // does the XML declaration.
        assertEquals("<root/>", ProcessingInstructionsUtils.retrieveFirstNonProcessingInstructionLine(
                List.of("<?xml version=\"1.0\"?>", "  <?pi x?>", "<root/>")));
        // When every line is an instruction there is nothing to return, so the call fails with
        // XML_NO_NON_PI_LINE.
        ApplicationException e = assertThrows(ApplicationException.class,
                () -> ProcessingInstructionsUtils.retrieveFirstNonProcessingInstructionLine(List.of("<?xml version=\"1.0\"?>")));
        assertEquals(XmlErrorType.XML_NO_NON_PI_LINE, e.getFirstContextValue("EXCEPTION_MESSAGE"));
    }

    @Test
    void saxHandlerSeesTheElements() {
        List<String> elements = new ArrayList<>();
        // Collects the qualified names in the order the parser reports them.
        DefaultHandler handler = new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                elements.add(qName);
            }
        };

        SaxParsingExecutor.parseXmlFile(InputSourceBuilder.newInputSource(XML), handler);

        assertEquals(List.of("root", "child"), elements);
        // An unclosed root here gives a SystemException with ERROR_PARSING_XML, whereas
        // XmlDocumentBuilder reports malformed XML as an ApplicationException.
        SystemException e = assertThrows(SystemException.class,
                () -> SaxParsingExecutor.parseXmlFile(InputSourceBuilder.newInputSource("<root>"), handler));
        assertEquals(XmlErrorType.ERROR_PARSING_XML, e.getFirstContextValue("EXCEPTION_MESSAGE"));
    }

    @Test
    void inputSourcesFromEveryForm() throws Exception {
        File file = Files.writeString(new File(folder, "x.xml").toPath(), XML).toFile();
        Document document = XmlDocumentBuilder.of(InputSourceBuilder.newInputSource(file)).build();

        assertEquals("root", rootName(InputSourceBuilder.newInputSource(XML.getBytes(StandardCharsets.UTF_8))));
        // The lines are joined into one document, so a root split across three entries still
        // parses.
        assertEquals("root", rootName(InputSourceBuilder.newInputSource(List.of("<root>", "<child/>", "</root>"))));
        assertEquals("root", document.getDocumentElement().getNodeName());
        // The root's first child is the child element, so a source made from that node parses to a
        // document whose root is child.
        assertEquals("child", rootName(InputSourceBuilder.newInputSource(document.getDocumentElement().getFirstChild())));
    }
}
