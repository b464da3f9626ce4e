/*
 * Context keys under which a failing file or folder path is recorded.
 */
package com.pelnoto.commons.file.nio.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorContext;

public enum FileErrorContext implements ErrorContext {
  FILE,
  FOLDER;
}
