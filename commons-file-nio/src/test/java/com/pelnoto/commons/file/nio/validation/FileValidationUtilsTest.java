/*
 * Checks that FileValidationUtils accepts a folder only in validateFolder and a regular file only
 * in validateFile. Each refusal is a ValidationException carrying the error type and the checked
 * path, under FOLDER or FILE.
 */
package com.pelnoto.commons.file.nio.validation;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelnoto.commons.exceptions.ValidationException;
import com.pelnoto.commons.file.nio.exceptions.FileErrorType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileValidationUtilsTest {

    @TempDir
    Path folder;

    @Test
    void folderAndFileAreAcceptedEachInItsOwnCheck() throws Exception {
        Path file = Files.writeString(folder.resolve("f.txt"), "x");

        // The temp folder itself passes the folder check, and the file written in it passes the
        // file check.
        assertDoesNotThrow(() -> FileValidationUtils.validateFolder(folder));
        assertDoesNotThrow(() -> FileValidationUtils.validateFile(file));

        // A regular file is refused as a folder and recorded under FOLDER.
        ValidationException notAFolder = assertThrows(ValidationException.class, () -> FileValidationUtils.validateFolder(file));
        assertEquals(FileErrorType.NOT_A_FOLDER, notAFolder.getFirstContextValue("EXCEPTION_MESSAGE"));
        assertEquals(file, notAFolder.getFirstContextValue("FOLDER"));

        ValidationException notAFile = assertThrows(ValidationException.class, () -> FileValidationUtils.validateFile(folder));
        assertEquals(FileErrorType.NOT_A_FILE, notAFile.getFirstContextValue("EXCEPTION_MESSAGE"));
        assertEquals(folder, notAFile.getFirstContextValue("FILE"));
    }

    @Test
    void missingPathIsNeitherFolderNorFile() {
        // A missing path fails both checks with the same error types as a wrong kind of path;
        // nonexistence has no error of its own.
        Path missing = folder.resolve("missing");

        assertEquals(FileErrorType.NOT_A_FOLDER, assertThrows(ValidationException.class,
                () -> FileValidationUtils.validateFolder(missing)).getFirstContextValue("EXCEPTION_MESSAGE"));
        assertEquals(FileErrorType.NOT_A_FILE, assertThrows(ValidationException.class,
                () -> FileValidationUtils.validateFile(missing)).getFirstContextValue("EXCEPTION_MESSAGE"));
    }
}
