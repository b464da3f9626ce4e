/*
 * Base for the module's runtime exceptions, built on Apache Commons Lang's contexted exception.
 * Each constructor passes a message and an optional cause up to the parent, then records the error
 * type under EXCEPTION_MESSAGE. When a cause is given, it also records a text form of that cause
 * under CAUSE.
 */
package com.pelnoto.commons.exceptions;

import com.pelnoto.commons.exceptions.context.CommonErrorContext;
import com.pelnoto.commons.exceptions.context.ErrorContext;
import com.pelnoto.commons.exceptions.context.ErrorType;
import com.pelnoto.commons.exceptions.utils.ExceptionUtils;

import org.apache.commons.lang3.exception.ContextedRuntimeException;

/**
 * Base exception for all exceptions
 *
 */
public abstract class AbstractException extends ContextedRuntimeException {
    protected AbstractException() {}

    /**
     * The message comes from the type's getMessage(), which for an enum type without an override
     * is its constant name.
     */
    public AbstractException(final ErrorType errorType) {
        super(errorType.getMessage());
        // The ErrorType object itself is stored here, not its message text.
        this.addContextValue(CommonErrorContext.EXCEPTION_MESSAGE, errorType);
    }

    public AbstractException(final ErrorType errorType,final Throwable cause) {
        super(errorType.getMessage(), cause);
        this.addContextValue(CommonErrorContext.EXCEPTION_MESSAGE, errorType);
        this.addContextValue(CommonErrorContext.CAUSE, ExceptionUtils.buildMessageFromThrowable(cause));
    }

    public AbstractException(final ErrorType errorType,final String message) {
        super(message);
        this.addContextValue(CommonErrorContext.EXCEPTION_MESSAGE, errorType);
    }

    public AbstractException(final ErrorType errorType,final String message, final Throwable cause) {
        super(message, cause);
        this.addContextValue(CommonErrorContext.EXCEPTION_MESSAGE, errorType);
        this.addContextValue(CommonErrorContext.CAUSE, ExceptionUtils.buildMessageFromThrowable(cause));
    }

    /**
     * Narrows the return type so chained calls keep the AbstractException type; the cast holds
     * because the parent returns this.
     */
    @Override
    public AbstractException addContextValue(String label, Object value) {
        return (AbstractException) super.addContextValue(label, value);
    }

    /**
     * Uses the label's name() as the key, so CommonErrorContext.CAUSE becomes "CAUSE"; a repeated
     * label adds another entry rather than replacing the first.
     */
    public AbstractException addContextValue(ErrorContext label, Object value) {
        return (AbstractException) super.addContextValue(label.name(), value);
    }
}
