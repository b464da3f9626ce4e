package com.pelnoto.commons.csv.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

/**
 * Error kinds raised while reading CSV files.
 */
public enum CsvErrorType implements ErrorType {
    CSV_FILE_NOT_EXISTS
}
