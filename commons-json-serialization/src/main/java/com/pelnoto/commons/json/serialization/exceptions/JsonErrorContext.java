/*
 * Enum whose constants act as ErrorContext values; it holds just one.
 */
package com.pelnoto.commons.json.serialization.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorContext;

/**
 * 
 * Json errors context
 * 
 *
 */
public enum JsonErrorContext implements ErrorContext {
    /**
     * Sole constant; as an enum value it is one shared instance.
     */
    SUPPORTED_TYPES_FOR_JSON_SERIALIZATION;
}
