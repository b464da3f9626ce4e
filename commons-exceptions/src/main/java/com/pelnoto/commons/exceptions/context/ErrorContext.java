/*
 * Label contract; enums satisfy name() with their constant name.
 */
package com.pelnoto.commons.exceptions.context;

public interface ErrorContext {
	String name();
}
