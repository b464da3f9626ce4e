/*
 * Error categories attached to the ApplicationExceptions thrown by this module.
 */
package com.pelnoto.commons.xproc.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

public enum XProcErrorType implements ErrorType
{
    XPROC_CANNOT_RETRIEVE_OUTPUT, ERROR_IN_PIPELINE, CANNOT_PARSE_INPUT, XPROC_ERROR, PORT_NOT_FOUND
}
