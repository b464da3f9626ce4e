/*
 * Built-in error type used when a system throwable is wrapped.
 */
package com.pelnoto.commons.exceptions.context;

public enum CommonErrorType implements ErrorType {
	SYSTEM_ERROR;
}
