package com.pelnoto.commons.xpath;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.xml.namespace.NamespaceContextResolver;
import com.pelnoto.commons.xpath.exceptions.XPathErrorContext;
import com.pelnoto.commons.xpath.exceptions.XPathErrorType;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import lombok.NonNull;

import net.sf.saxon.xpath.XPathFactoryImpl;

import org.xml.sax.InputSource;

/**
 * Evaluates an XPath expression on an input source with Saxon, so node results are Saxon
 * {@link net.sf.saxon.om.NodeInfo}s. The prefixes of the document can be used in the expression.
 */
public class XPathEvaluator {

    private InputSource inputSource;
    private String xpathExpression;
    private QName returnType;

    public static XPathEvaluator of(@NonNull InputSource inputSource) {
        XPathEvaluator ret = new XPathEvaluator();
        ret.inputSource = inputSource;
        return ret;
    }

    public XPathEvaluator withXpathExpression(@NonNull String xpathExpression) {
        this.xpathExpression = xpathExpression;
        return this;
    }

    /**
     * @param returnType one of {@link javax.xml.xpath.XPathConstants}
     * @return this evaluator
     */
    public XPathEvaluator withReturnType(@NonNull QName returnType) {
        this.returnType = returnType;
        return this;
    }

    public Object evaluate() {
        XPath xpath = new XPathFactoryImpl().newXPath();
        // The resolver reads the source for its namespaces and rewinds it for the evaluation.
        xpath.setNamespaceContext(new NamespaceContextResolver(inputSource));
        try {
            return xpath.evaluate(xpathExpression, inputSource, returnType);
        } catch (XPathExpressionException e) {
            throw new ApplicationException(XPathErrorType.ERROR_XPATH_EVALUATION, "Cannot evaluate xpath", e)
                    .addContextValue(XPathErrorContext.XPATH, xpathExpression);
        }
    }
}
