package com.pelnoto.commons.file;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.file.exceptions.FileErrorContext;
import com.pelnoto.commons.file.exceptions.FileErrorType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds file system utils.<br>
 * 
 */
public class FileSystemUtils {

    private static final Logger logger = LoggerFactory.getLogger(FileSystemUtils.class);

    /**
     * This method provides a folder within the file system.<br>
     *
     * @param folderPath the folder path to provide
     * @return a {@link File} object representing the given {@code folderPath}
     */
    public static File provideFolder(@NonNull final String folderPath) {
        final File ret = new File(folderPath);
        return provideFolder(ret);
    }

    /**
     * This method allows to provide a folder from the file system by adding missing folders in the path.<br>
     *
     * @param folder the folder to provide
     * @return the {@link File} provided.
     * 
     */
    public static File provideFolder(@NonNull final File folder) {
        // Only a missing path is created; an existing path is returned without checking whether it
        // is a directory.
        if (!folder.exists()) {
            try {
                // Creates every missing parent as well. It fails if a regular file already
                // occupies the path or a level cannot be created.
                FileUtils.forceMkdir(folder);
                logger.info("Folder created [{}]", folder);
            } catch (final IOException e) {
                throw new SystemException(FileErrorType.ERROR_CREATING_FOLDER, e).addContextValue(FileErrorContext.FOLDER, folder);
            }
        }

        return folder;
    }

    /**
     * This method provides the given {@code subfolder} in the given {@code parent} folder
     *
     * @param subfolder the subfolder to provide
     * @param parent the parent folder
     * @return a {@link File} representing the given {@code subfolder}. If the {@code subfolder} does not already exist
     *         it will be created.
     */
    public static File provideSubFolder(@NonNull final String subfolder, @NonNull final File parent) {
        // The subfolder name may contain separators; each missing nested level is then created by
        // provideFolder.
        final File ret = new File(parent, subfolder);
        return provideFolder(ret);
    }

    /**
     * This method retrieves the file with given {@code name} from the given {@code folder}. It is supposed to use to
     * retrieve a file that should already exist. So if the file cannot be found it throws an exception.
     * 
     * @param name the name of the file to retrieve
     * @param folder the folder where to search for the file
     * @return the {@link File} with given {@code name} in the given {@code folder}
     */
    public static File retrieveFileInFolder(@NonNull final String name, @NonNull final File folder) {
        final File ret = new File(folder, name);
        // A directory with the requested name counts as not found. This case raises an
        // ApplicationException instead of the SystemException used for I/O failures.
        if (ret.exists() && ret.isFile()) {
            logger.info("File [{}] found in folder [{}]", ret, folder);
        } else {
            throw new ApplicationException(FileErrorType.NO_FILE_FOUND, "No file found in the folder with given name")
                    .addContextValue(FileErrorContext.FOLDER, folder).addContextValue(FileErrorContext.FILENAME, name);
        }
        return ret;
    }

    /**
     * Copies a file to a new location preserving the file date.<br>
     * 
     * This method copies the contents of the specified source file to the specified destination file. The directory
     * holding the destination file is created if it does not exist. If the destination file exists, then this method
     * will overwrite it.<br>
     * 
     * Note: This method tries to preserve the file's last modified date/times using {@link File#setLastModified(long)}.
     *
     * @param file the file to copy, must not be {@code null}
     * @param outputFile the file to write to, must not be {@code null}
     * @return the {@code outputFile}
     */
    public static File copyFile(@NonNull final File file, @NonNull final File outputFile) {
        try {
            // Missing parent folders of outputFile are created, and an existing outputFile is
            // overwritten.
            FileUtils.copyFile(file, outputFile);
        } catch (final IOException e) {
            throw new SystemException(FileErrorType.ERROR_COPY_FILE, e).addContextValue(FileErrorContext.FILE, file)
                    .addContextValue(FileErrorContext.FILE, outputFile);
        }

        return outputFile;
    }

    /**
     * Copies a file to a directory preserving the file date.<br>
     * 
     * This method copies the contents of the specified source file to a file of the same name in the specified
     * destination directory. The destination directory must already exist. If the destination file
     * exists, then this method will overwrite it.<br>
     * 
     * Note: This method tries to preserve the file's last modified date/times using {@link File#setLastModified(long)}.
     *
     * @param file the file to copy, must not be {@code null}
     * @param targetFolder the directory to place the copy in, must not be {@code null}
     * @return the freshly copied file.
     * 
     */
    public static File copyFileToFolder(@NonNull final File file, @NonNull final File targetFolder) {
        // Arguments are checked before any copy, so bad input gives an IllegalArgumentException
        // and nothing is written.
        if (!targetFolder.isDirectory()) {
            throw new IllegalArgumentException("target is not a directory " + targetFolder);
        }

        if (!file.isFile()) {
            throw new IllegalArgumentException("Given file is not a file " + file);
        }
        // The copy keeps the source's name, so an existing file of that name in targetFolder is
        // overwritten.
        File target = new File(targetFolder, file.getName());
        try {
            FileUtils.copyFile(file, target);
        } catch (IOException e) {
            throw new SystemException(FileErrorType.ERROR_COPY_FILE, "Cannot copy file", e)
                    .addContextValue(FileErrorContext.FILE, file).addContextValue(FileErrorContext.FILE, target);
        }

        logger.info("Copied file [{}] to [{}]", file, target);

        return target;
    }

    /**
     * Copies a whole directory to a new location preserving the file dates.
     * <p>
     * This method copies the specified directory and all its child directories and files to the specified destination.
     * The destination is the new location and name of the directory.
     * <p>
     * The destination directory is created if it does not exist. If the destination directory did exist, then this
     * method merges the source with the destination, with the source taking precedence.
     *
     * @param sourceFolder an existing directory to copy, must not be {@code null}
     * @param targetFolder the new directory, must not be {@code null}
     * @return the {@code targetFolder} folder.
     * 
     */
    public static File copyFolder(@NonNull final File sourceFolder, @NonNull final File targetFolder) {
        // Only the source is checked. A missing target is created, and an existing one is merged
        // with the source files taking precedence.
        if (!sourceFolder.isDirectory()) {
            throw new IllegalArgumentException("at least one of the parameters is not a directory");
        }

        try {
            FileUtils.copyDirectory(sourceFolder, targetFolder);
        } catch (IOException e) {
            throw new SystemException(FileErrorType.ERROR_COPY_FILE, "Cannot copy folder", e)
                    .addContextValue(FileErrorContext.FOLDER, sourceFolder)
                    .addContextValue(FileErrorContext.FOLDER, targetFolder);
        }

        logger.info("Copied folder [{}] to [{}]", sourceFolder, targetFolder);

        return targetFolder;
    }

    /**
     * Return if a folder is empty or not
     *
     * @param folder the folder to test
     * @return {@code true} if the folder is empty {@code false} otherwise
     */
    public static boolean isFolderEmpty(@NonNull final File folder) {
        // lists every file and directory below the folder, the folder itself included
        Collection<File> files = FileUtils.listFilesAndDirs(folder, FileFilterUtils.trueFileFilter(),
                FileFilterUtils.trueFileFilter());

        // only the folder itself in the listing means it is empty
        boolean ret = files.size() <= 1;
        // The listing is recursive and includes subfolders, so a folder holding only empty
        // subfolders is reported as not empty. The cost grows with the size of the whole tree.
        logger.info("Folder [{}] is empty ? : {}", folder, ret);
        return ret;

    }

    /**
     * This method allows to retrieve a file and create it if not created yet.
     *
     * @param folder the folder in which to search the file
     * @param filename the name of the file to retrieve
     * @return the required file
     */
    public static File retrieveOrCreateFile(@NonNull final File folder, @NonNull final String filename) {
        final File ret = new File(folder, filename);
        return retrieveOrCreateFile(ret);
    }

    /**
     * This method allows to retrieve a file and create it if not created yet.
     *
     * @param file the file to retrieve
     * @return the required file
     */
    public static File retrieveOrCreateFile(@NonNull final File file) {
        // An existing path is returned as is, whether file or directory, and its content is never
        // touched.
        if (!file.exists()) {
            // A bare relative name has no parent; it resolves against the working directory, which
            // already exists.
            if (file.getParentFile() != null) {
                provideFolder(file.getParentFile());
            }
            try {
                // Creates an empty file, so a later append starts from zero bytes.
                FileUtils.touch(file);
                logger.info("Created file [{}]", file);
            } catch (final IOException e) {
                throw new SystemException(FileErrorType.ERROR_WRITING_FILE, e).addContextValue(FileErrorContext.FILE,
                        file);
            }
        } else {
            logger.info("Retrieved file [{}]", file);
        }
        return file;
    }

    /**
     * Return if a file is empty or not
     *
     * @return {@code true} if the file is empty {@code false} otherwise
     */
    public static boolean isFileEmpty(@NonNull final File file) {
        try {
            // A file counts as empty only when it has no characters at all. A file holding just
            // "\n" yields one empty line, so the result is false. The whole file is read to decide
            // this.
            List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);
            return lines.isEmpty();
        } catch (IOException e) {
            throw new SystemException(FileErrorType.ERROR_READING_FILE, "Cannot read file", e)
                    .addContextValue(FileErrorContext.FILE, file);
        }
    }

    /**
     * Cleans a directory without deleting it.
     *
     * @param folder directory to clean
     * @throws SystemException if an I/O error occurs
     */
    public static void cleanDirectory(@NonNull final File folder) {
        // A missing folder is a no-op instead of an error, so callers can clean unconditionally.
        if (!folder.exists()) {
            logger.info("Folder [{}] does not exist. No need to clean.", folder);
            return;
        }

        try {
            // Deletes everything below the folder but keeps the folder itself.
            FileUtils.cleanDirectory(folder);
        } catch (IOException e) {
            throw new SystemException(FileErrorType.ERROR_CLEANING_FOLDER, e)
                    .addContextValue(FileErrorContext.FOLDER, folder);
        }
    }
}
