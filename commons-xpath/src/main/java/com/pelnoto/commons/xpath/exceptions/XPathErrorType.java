/*
 * XPath failure categories; an expression that fails to compile is reported as XPATH_INVALID.
 */
package com.pelnoto.commons.xpath.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

public enum XPathErrorType implements ErrorType {
    ERROR_XPATH_EVALUATION,
    XPATH_INVALID,
    ERROR_EXTRACTION_XPATH_VARIABLES
}
