/*
 * Error kind contract whose message falls back to name() unless overridden.
 */
package com.pelnoto.commons.exceptions.context;

public interface ErrorType {
	String name();
	
	default String getMessage() {
		return name();
	}
	
}
