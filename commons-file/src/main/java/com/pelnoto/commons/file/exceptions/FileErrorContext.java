/*
 * Lists the file-related ErrorContext values: filename, file and folder.
 */
package com.pelnoto.commons.file.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorContext;

public enum FileErrorContext implements ErrorContext {

    FILENAME,
    FILE,
    FOLDER;
}
