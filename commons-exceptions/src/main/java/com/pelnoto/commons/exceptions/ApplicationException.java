/*
 * Concrete exception for business-logic errors; each constructor forwards its arguments unchanged
 * to AbstractException, so context is recorded just as in the base.
 */
package com.pelnoto.commons.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

/**
 * Application level exceptions. Common exception for business logic
 *
 */
public class ApplicationException extends AbstractException {
    /**
     * The no-argument constructor leaves the message, cause and context entries empty.
     */
    protected ApplicationException() {}

    public ApplicationException(final ErrorType errorType) {
        super(errorType);
    }

    public ApplicationException(final ErrorType errorType,final Throwable cause) {
        super(errorType, cause);
    }

    public ApplicationException(final ErrorType errorType,final String message) {
        super(errorType, message);
    }

    public ApplicationException(final ErrorType errorType,final String message, final Throwable cause) {
        super(errorType, message, cause);
    }
}
