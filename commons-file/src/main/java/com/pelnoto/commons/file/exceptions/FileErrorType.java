/*
 * Enumerates file ErrorType values: missing files, failed create, copy, read, write, clean or
 * stream steps, wrong item kinds and missing permissions.
 */
package com.pelnoto.commons.file.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

public enum FileErrorType implements ErrorType {

    NO_FILE_FOUND,
    ERROR_CREATING_FOLDER,
    ERROR_COPY_FILE,
    ERROR_WRITING_FILE,
    ERROR_READING_FILE,
    ERROR_CLEANING_FOLDER,
    ERROR_OPENING_STREAM,
    ERROR_CLOSING_STREAM,
    NOT_A_FOLDER,
    NOT_A_FILE,
    NOT_WRITABLE,
    NOT_READABLE,
    NOT_EXECUTABLE;

}
