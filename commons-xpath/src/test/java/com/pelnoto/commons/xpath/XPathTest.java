/*
 * Exercises the XPath helpers against one small order document. The tests check that a malformed
 * expression is refused with its error type and text, that targets are found (including through a
 * prefix declared only in the document), and that node results from XPathEvaluator become strings.
 * Each helper call builds a new input source, so no evaluation reads a source another one has
 * used.
 */
package com.pelnoto.commons.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnoto.commons.exceptions.ValidationException;
import com.pelnoto.commons.xml.inputsource.InputSourceBuilder;
import com.pelnoto.commons.xpath.exceptions.XPathErrorType;
import com.pelnoto.commons.xpath.saxon.NodeInfoUtils;
import com.pelnoto.commons.xpath.validation.XPathValidationUtils;

import java.math.BigInteger;

import javax.xml.xpath.XPathConstants;

import net.sf.saxon.om.NodeInfo;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class XPathTest {

    /**
     * The attribute id gives an attribute target, and note holds only a space to show how blank
     * element content is extracted.
     */
    private static final String XML = "<order id=\"7\"><name>Bob</name><note> </note></order>";

    private static InputSource source() {
        return InputSourceBuilder.newInputSource(XML);
    }

    private static Object node(String xpath) {
        // Asking for XPathConstants.NODE makes the evaluator return a Saxon NodeInfo, the type
        // that extractValue and convertToNode are given below.
        return XPathEvaluator.of(source()).withXpathExpression(xpath).withReturnType(XPathConstants.NODE).evaluate();
    }

    @Test
    void invalidExpressionIsRefused() {
        ValidationException e = assertThrows(ValidationException.class, () -> XPathValidationUtils.validateXpathExpression("/order["));

        // The validation error keeps its type under the EXCEPTION_MESSAGE context key and the
        // refused expression under XPATH.
        assertEquals(XPathErrorType.XPATH_INVALID, e.getFirstContextValue("EXCEPTION_MESSAGE"));
        assertEquals("/order[", e.getFirstContextValue("XPATH"));
    }

    @Test
    void targetsAreFound() {
        XPathValidationUtils.validateXpathExpression("/order/name");
        assertTrue(XPathValidationUtils.xpathHasATarget(source(), "/order/name"));
        assertFalse(XPathValidationUtils.xpathHasATarget(source(), "/order/missing"));
        // The o prefix is declared only inside the document, so this passes only because document
        // prefixes are usable in the expression.
        assertTrue(XPathValidationUtils.xpathHasATarget(
                InputSourceBuilder.newInputSource("<o:order xmlns:o=\"urn:orders\"><o:item/></o:order>"), "/o:order/o:item"));

        assertTrue(XPathValidationUtils.isXPathTargetElement(source(), "/order/name"));
        // An attribute counts as a target for xpathHasATarget but not as an element target.
        assertFalse(XPathValidationUtils.isXPathTargetElement(source(), "/order/@id"));
    }

    @Test
    void nodeValuesAreExtracted() {
        assertEquals("Bob", NodeInfoUtils.extractValue(node("/order/name")));
        assertEquals("7", NodeInfoUtils.extractValue(node("/order/@id")));
        // Whitespace-only content, here a single space, is extracted as null rather than " ".
        assertNull(NodeInfoUtils.extractValue(node("/order/note")));
        assertEquals("text", NodeInfoUtils.extractValue("text"));
        assertEquals("42", NodeInfoUtils.extractValue(BigInteger.valueOf(42)));
        // Strings and BigInteger values are turned into text, but a double is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> NodeInfoUtils.extractValue(4.2d));

        assertEquals("name", NodeInfoUtils.convertToNode((NodeInfo) node("/order/name")).getNodeName());
    }
}
