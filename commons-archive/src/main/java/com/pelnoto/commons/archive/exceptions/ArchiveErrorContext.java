package com.pelnoto.commons.archive.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorContext;

/**
 * Context part of the BusinessException
 * 
 */
public enum ArchiveErrorContext implements ErrorContext {

    /**
     * Only context entry for archive errors; it names the file concerned.
     */
    FILENAME;
}
