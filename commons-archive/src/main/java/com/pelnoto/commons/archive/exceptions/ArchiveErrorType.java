/*
 * Defines archive error types for business exceptions, each holding a fixed message string set
 * once by its constructor.
 */
package com.pelnoto.commons.archive.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import lombok.Getter;

/**
 * Type part of the BusinessException
 * 
 */
public enum ArchiveErrorType implements ErrorType {

    ARCHIVE_FILE_NOT_FOUND("The archive file was not found in the archive folder");

    /**
     * Lombok generates a public getMessage() that returns this field.
     */
    @Getter
    private String message;

    @SuppressFBWarnings(justification = "generated code")
    private ArchiveErrorType(String message) {
        this.message = message;
    }
}
