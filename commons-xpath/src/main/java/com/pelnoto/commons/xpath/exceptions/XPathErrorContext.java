/*
 * Context keys attaching XPath error details to exceptions, such as the rejected expression.
 */
package com.pelnoto.commons.xpath.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorContext;

public enum XPathErrorContext implements ErrorContext {
    VARIABLES,
    VARIABLE_NAME,
    LIST,
    XPATH,
}
