/*
 * Contract reporting whether a java.io.File is accessible in an implementation-defined mode.
 */
package com.pelnoto.commons.validations.file.annotations;

import java.io.File;

public interface AccessModeValidator {
    Boolean canAccessInMode(final File file);
}
