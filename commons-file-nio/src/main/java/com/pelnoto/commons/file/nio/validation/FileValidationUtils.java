/*
 * Static checks that a path points to an existing directory or regular file; otherwise they throw
 * a ValidationException tagged with that path.
 */
package com.pelnoto.commons.file.nio.validation;

import com.pelnoto.commons.exceptions.ValidationException;
import com.pelnoto.commons.file.nio.exceptions.FileErrorContext;
import com.pelnoto.commons.file.nio.exceptions.FileErrorType;

import java.nio.file.Files;
import java.nio.file.Path;

import lombok.NonNull;

public class FileValidationUtils {

    public static void validateFolder(@NonNull final Path folderPath) {
        // A missing or unreadable path also yields false and fails as NOT_A_FOLDER; symbolic links
        // are followed.
        if (!Files.isDirectory(folderPath)) {
            throw new ValidationException(FileErrorType.NOT_A_FOLDER)
                    .addContextValue(FileErrorContext.FOLDER, folderPath);
        }
    }

    public static void validateFile(@NonNull final Path filePath) {
        // Directories and missing paths fail here too.
        if (!Files.isRegularFile(filePath)) {
            throw new ValidationException(FileErrorType.NOT_A_FILE).addContextValue(FileErrorContext.FILE, filePath);
        }
    }
}
