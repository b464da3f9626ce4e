package com.pelnoto.commons.xml.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

/**
 * The Enum XmlErrorType.
 */
public enum XmlErrorType implements ErrorType {

    /** Error while modifying xml. */
    ERROR_MODIFYING_XML,
    /** Malformed URI. */
    MALFORMED_URI,
    /** Xml not well formed. */
    XML_NOT_WELL_FORMED,
    /** Error while reading a file. */
    ERROR_READING_FILE,
    /** Error while parsing xml. */
    ERROR_PARSING_XML,
    /** Xml has no line other than processing instructions. */
    XML_NO_NON_PI_LINE,
    /** The cannot initialize document builder. */
    DOCUMENT_BUILDER_INITIALIZATION_ISSUE,
    /** No schema found. */
    NO_SCHEMA_FOUND,
    /** The xml invalid against schema. */
    XML_INVALID_AGAINST_SCHEMA,
    /** Issue with a date in xml. */
    ISSUE_WITH_DATE_XML,
    /** The error building input source. */
    ERROR_BUILDING_INPUT_SOURCE,
    /** The error resetting input source. */
    ERROR_RESETTING_INPUT_SOURCE
}
