package com.pelnoto.commons.csv.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorContext;

/**
 * Key under which the CSV file is recorded on a CSV error.
 */
public enum CsvErrorContext implements ErrorContext {
    CSV_FILE
}
