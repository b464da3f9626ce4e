/*
 * Contract reporting whether a java.nio.file Path is accessible in an implementation-defined mode.
 */
package com.pelnoto.commons.validations.path.annotations;

import java.nio.file.Path;

public interface AccessModeValidator {
    Boolean canAccessInMode(final Path file);
}
