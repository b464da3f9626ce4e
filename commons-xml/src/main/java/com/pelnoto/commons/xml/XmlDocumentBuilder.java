/*
 * Parses an InputSource into a DOM Document through a small builder. of captures the source, the
 * optional with-methods change the namespace and validation flags, and build applies them to a new
 * DocumentBuilderFactory on every call before parsing. Parser setup errors and I/O errors become
 * SystemException, while malformed XML becomes ApplicationException with ERROR_PARSING_XML.
 */
package com.pelnoto.commons.xml;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.NonNull;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds a DOM document from an input source. Namespace aware and not validating unless told
 * otherwise.
 */
public class XmlDocumentBuilder {

    private InputSource inputSource;
    private boolean namespaceAware = true;
    private boolean validating = false;

    /**
     * Lombok's NonNull makes a null source fail here with a NullPointerException, instead of
     * failing later inside build.
     */
    public static XmlDocumentBuilder of(@NonNull InputSource inputSource) {
        XmlDocumentBuilder ret = new XmlDocumentBuilder();
        ret.inputSource = inputSource;
        return ret;
    }

    public XmlDocumentBuilder withNamespaceAwareness(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
        return this;
    }

    public XmlDocumentBuilder withValidationEnabled(boolean validating) {
        this.validating = validating;
        return this;
    }

    /**
     * @return the parsed document
     * @throws ApplicationException ERROR_PARSING_XML when the XML cannot be parsed
     */
    public Document build() {
        // A new factory for each build keeps one builder's flags from reaching another.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setValidating(validating);
        try {
            return factory.newDocumentBuilder().parse(inputSource);
        } catch (ParserConfigurationException e) {
            // The factory could not produce a parser with the requested features; this is a system
            // problem, not a fault of the input.
            throw new SystemException(XmlErrorType.DOCUMENT_BUILDER_INITIALIZATION_ISSUE, e);
        } catch (SAXException e) {
            // The content itself is not parseable XML, so the caller gets an ApplicationException.
            throw new ApplicationException(XmlErrorType.ERROR_PARSING_XML, e);
        } catch (IOException e) {
            // The source could not be read, as opposed to being read and found malformed.
            throw new SystemException(XmlErrorType.ERROR_READING_FILE, e);
        }
    }
}
