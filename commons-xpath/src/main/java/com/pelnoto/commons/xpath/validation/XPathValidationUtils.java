package com.pelnoto.commons.xpath.validation;

import com.pelnoto.commons.exceptions.ValidationException;
import com.pelnoto.commons.xpath.XPathEvaluator;
import com.pelnoto.commons.xpath.exceptions.XPathErrorContext;
import com.pelnoto.commons.xpath.exceptions.XPathErrorType;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.Type;

import org.xml.sax.InputSource;

@Slf4j
public class XPathValidationUtils {

    /**
     * Validates an XPath expression.
     *
     * @param xpathExpression the XPath expression to be validated
     */
    public static void validateXpathExpression(@NonNull String xpathExpression) {
        try {
            // Compiling only checks the expression; nothing is evaluated against a document.
            XPath xpathInstance = XPathFactory.newInstance().newXPath();
            xpathInstance.compile(xpathExpression);
        } catch (XPathExpressionException e) {
            // The rejected expression is attached to the exception context under XPATH so callers
            // can report it.
            throw new ValidationException(XPathErrorType.XPATH_INVALID, "Xpath is not valid.", e)
                    .addContextValue(XPathErrorContext.XPATH, xpathExpression);
        }
    }

    /**
     * Checks if the given XPath expression has a target in the input source.
     *
     * @param inputSource the input source to be checked
     * @param xpathStr the XPath expression to be evaluated
     * @return true if the XPath expression has a target, false otherwise
     */
    public static boolean xpathHasATarget(@NonNull InputSource inputSource, @NonNull String xpathStr) {
        boolean ret = true;
        // With a NODE return type, only the first match matters, and null means nothing matched.
        final Object res = XPathEvaluator.of(inputSource)
                .withXpathExpression(xpathStr)
                .withReturnType(XPathConstants.NODE)
                .evaluate();
        if (res == null) {
            ret = false;
        }
        return ret;
    }

    /**
     * Checks if the result of an XPath evaluation is a target element.
     *
     * @param inputSource the input source to be checked
     * @param xpathStr the XPath expression to be evaluated
     * @return true if the result is a target element, false otherwise
     */
    public static boolean isXPathTargetElement(@NonNull InputSource inputSource, @NonNull String xpathStr) {
        boolean ret = false;
        // Unlike xpathHasATarget, this returns false when the match is a non-element node such as
        // an attribute or text.
        Object result = XPathEvaluator.of(inputSource)
                .withXpathExpression(xpathStr)
                .withReturnType(XPathConstants.NODE)
                .evaluate();

        if (result != null && result instanceof NodeInfo
                && ((NodeInfo) result).getNodeKind() == Type.ELEMENT) {
            ret = true;
        }
        return ret;
    }
}
