/*
 * Concrete exception for system-level errors that forwards each constructor to AbstractException,
 * plus one shortcut that wraps a bare throwable.
 */
package com.pelnoto.commons.exceptions;

import com.pelnoto.commons.exceptions.context.CommonErrorType;
import com.pelnoto.commons.exceptions.context.ErrorType;

/**
 * System level exceptions, common exception for system errors
 *
 */
public class SystemException extends AbstractException {
    protected SystemException() {}

    /**
     * Wraps any throwable under CommonErrorType.SYSTEM_ERROR, so the message is "SYSTEM_ERROR" and
     * the cause text is added to the context.
     */
    public SystemException(final Throwable throwable) {
        super(CommonErrorType.SYSTEM_ERROR, throwable);
    }

    public SystemException(final ErrorType errorType) {
        super(errorType);
    }

    public SystemException(final ErrorType errorType,final Throwable cause) {
        super(errorType, cause);
    }

    public SystemException(final ErrorType errorType,final String message) {
        super(errorType, message);
    }

    public SystemException(final ErrorType errorType,final String message, final Throwable cause) {
        super(errorType, message, cause);
    }
}
