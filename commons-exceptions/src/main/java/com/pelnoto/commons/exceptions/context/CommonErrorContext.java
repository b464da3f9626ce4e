/*
 * Context labels the base exception uses as keys for its entries.
 */
package com.pelnoto.commons.exceptions.context;

public enum CommonErrorContext implements ErrorContext {
	EXCEPTION_MESSAGE, CAUSE;
}
