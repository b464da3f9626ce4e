/*
 * Error codes for file and folder failures; NOT_A_FOLDER and NOT_A_FILE are thrown by the path
 * validation checks.
 */
package com.pelnoto.commons.file.nio.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

public enum FileErrorType implements ErrorType {
  ERROR_CREATING_FOLDER,
  ERROR_COPY_FILE,
  ERROR_WRITING_FILE,
  ERROR_READING_FILE,
  ERROR_CLEANING_FOLDER,
  NOT_A_FOLDER,
  NOT_A_FILE,
  ERROR_READING_FOLDER,
  ERROR_READING_FILENAME
}
