/*
 * Exception for data that fails a check. It carries an ErrorType and, optionally, a message and a
 * cause, and each constructor hands its arguments to AbstractException unchanged.
 */
package com.pelnoto.commons.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

/**
 * Validation level exceptions, common exception for data that fails a check
 *
 */
public class ValidationException extends AbstractException {
    public ValidationException(final ErrorType errorType) {
        super(errorType);
    }

    public ValidationException(final ErrorType errorType,final Throwable cause) {
        super(errorType, cause);
    }

    public ValidationException(final ErrorType errorType,final String message, final Throwable cause) {
        super(errorType, message, cause);
    }
}
