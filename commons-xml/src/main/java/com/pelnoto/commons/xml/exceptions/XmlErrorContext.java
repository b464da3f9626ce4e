package com.pelnoto.commons.xml.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorContext;

/**
 * The Enum XmlErrorContext.
 */
public enum XmlErrorContext implements ErrorContext {

    /** The xml file. */
    XML_FILE,
    /** The URL. */
    URL,
    /** The lines. */
    LINES,
    /** The xml. */
    XML
}
