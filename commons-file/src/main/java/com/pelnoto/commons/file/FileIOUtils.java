package com.pelnoto.commons.file;

import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.file.exceptions.FileErrorContext;
import com.pelnoto.commons.file.exceptions.FileErrorType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * This class holds file IO utils.<br>
 */
public class FileIOUtils {

    /**
     * 
     * This method writes bytes to given {@code outputFile}
     * 
     * @param bytes the bytes to write
     *
     * @param outputFile the file to write into
     * @return the file where bytes have been written into
     */
    public static File writeFile(@NonNull final byte[] bytes, @NonNull final File outputFile) {

        try {
            // Creates missing parent folders and an empty file first, so the write below always
            // targets an existing file.
            FileSystemUtils.retrieveOrCreateFile(outputFile);
            // Replaces any previous content; an empty array leaves an empty file.
            FileUtils.writeByteArrayToFile(outputFile, bytes);
        } catch (final IOException e) {
            throw new SystemException(FileErrorType.ERROR_WRITING_FILE, "cannot write file", e)
                    .addContextValue(FileErrorContext.FILE, outputFile);
        }
        return outputFile;
    }

    /**
     * This method writes the given {@code inputStream} into given {@code outputFile}
     *
     * @param inputStream the input stream
     * @param outputFile the file to write into
     * @return the file where the {@code inputStream} has been written into
     */
    public static File writeFile(@NonNull final InputStream inputStream, @NonNull final File outputFile) {
        FileSystemUtils.retrieveOrCreateFile(outputFile);
        // Opening without the append flag truncates the file. Only this output stream is closed
        // here; the caller owns the input stream and must close it.
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            // Copies until the end of the stream, so the caller's stream is left fully consumed.
            IOUtils.copy(inputStream, fos);
        } catch (IOException e) {
            throw new SystemException(FileErrorType.ERROR_WRITING_FILE, "cannot write file", e)
                    .addContextValue(FileErrorContext.FILE, outputFile);
        }

        return outputFile;
    }

    /**
     * Writes a String to a file creating the file if it does not exist. The file is always overridden.
     *
     * @param content the content to write to the file
     * @param outputFile the file to write to
     * @return the output file
     * @throws SystemException in case of IO error
     */
    public static File writeFile(@NonNull final String content, @NonNull final File outputFile) {
        // Passing false means existing content is replaced, never appended to.
        return writeFile(content, outputFile, false);
    }

    /**
     * Writes a String to a file creating the file if it does not exist.
     *
     * @param content the content to write to the file
     * @param outputFile the file to write to
     * @param append if {@code true}, then bytes will be added to the end of the file rather than overwriting
     * @return the output file
     * @throws SystemException in case of IO error
     */
    public static File writeFile(@NonNull final String content, @NonNull final File outputFile,
            @NonNull final boolean append) {
        FileSystemUtils.retrieveOrCreateFile(outputFile);
        try {
            // UTF-8 is fixed, so the bytes written do not depend on the platform default charset.
            FileUtils.writeStringToFile(outputFile, content, StandardCharsets.UTF_8, append);
        } catch (final IOException e) {
            throw new SystemException(FileErrorType.ERROR_WRITING_FILE, "cannot write file", e)
                    .addContextValue(FileErrorContext.FILE, outputFile);
        }
        return outputFile;
    }

    /**
     * Writes the lines to a file creating the file if it does not exist.
     *
     * @param lines the lines to write to the file
     * @param outputFile the file to write to
     * @return the output file
     */
    public static File writeFile(@NonNull final Collection<String> lines, @NonNull final File outputFile) {
        return writeFile(lines, outputFile, false);
    }

    /**
     * Writes the lines to a file creating the file if it does not exist.
     * 
     * @param lines the lines to write to the file
     * @param outputFile the file to write to
     * @param append if {@code true}, then bytes will be added to the end of the file rather than overwriting
     * @return the output file
     */
    public static File writeFile(@NonNull final Collection<String> lines, @NonNull final File outputFile,
            @NonNull final boolean append) {
        FileSystemUtils.retrieveOrCreateFile(outputFile);
        try {
            // Written in UTF-8 like the String writers, with the platform line separator.
            FileUtils.writeLines(outputFile, StandardCharsets.UTF_8.name(), lines, append);
        } catch (final IOException e) {
            throw new SystemException(FileErrorType.ERROR_WRITING_FILE, "cannot write file", e)
                    .addContextValue(FileErrorContext.FILE, outputFile);
        }
        return outputFile;
    }

    /**
     * Reads the given {@code file} line by line.
     *
     * @param file the file to read
     * @return the lines of the given {@code file}
     */
    public static Collection<String> readLines(@NonNull final File file) {
        try {
            // The whole file is read into memory, decoded as UTF-8.
            return FileUtils.readLines(file, StandardCharsets.UTF_8);
        } catch (final IOException e) {
            throw new SystemException(FileErrorType.ERROR_READING_FILE, e)
                    .addContextValue(FileErrorContext.FILE, file);
        }
    }

    /**
     * Opens an {@link InputStream} for given {@code file}
     *
     * @param file the file to open an {@link InputStream} from
     * @return an {@link InputStream}
     */
    public static InputStream openInputStream(@NonNull final File file) {
        try {
            // The file is read fully into memory and closed before returning. The stream therefore
            // holds no file handle, but its size is limited by the available heap.
            return new ByteArrayInputStream(FileUtils.readFileToByteArray(file));
        } catch (final IOException e) {
            throw new SystemException(FileErrorType.ERROR_OPENING_STREAM, e)
                    .addContextValue(FileErrorContext.FILE, file);
        }
    }

    /**
     * Reads the contents of a file into a byte array. The file is always closed.
     *
     * @param file the file to read, must not be {@code null}
     * @return the file contents, never {@code null}
     */
    public static byte[] readFiletoByteArray(@NonNull final File file) {
        byte[] ret;
        try {
            // A missing or unreadable file raises an IOException and is rethrown as a
            // SystemException, so null is never returned.
            ret = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            throw new SystemException(FileErrorType.ERROR_READING_FILE, e)
                    .addContextValue(FileErrorContext.FILE, file);
        }
        return ret;
    }
}
