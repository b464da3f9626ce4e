package com.pelnoto.commons.archive.s3;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.pelnoto.commons.archive.Archivable;
import com.pelnoto.commons.archive.ArchiveService;
import com.pelnoto.commons.archive.exceptions.ArchiveErrorType;
import com.pelnoto.commons.aws.s3.service.AwsS3Client;
import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.file.FileSystemUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Amazon S3 based archive service.
 *
 * @param <T> the type of the archived elements
 */
@Slf4j
public abstract class AwsS3ArchiveService<T extends Archivable> implements ArchiveService<T> {

    /** Amazon S3 client. */
    protected final AwsS3Client awsS3Client;

    protected AwsS3ArchiveService(AwsS3Client awsS3Client) {
        this.awsS3Client = awsS3Client;
    }

    /**
     * Get the root of the archive.
     *
     * @return the archive root path
     */
    public abstract String getArchiveRootPath();

    public String getArchiveFolderPath(final @NonNull T archivable) {
        // A blank id would make the archive root itself the folder.
        if (archivable.getArchiveId() == null || archivable.getArchiveId().isBlank()) {
            throw new IllegalArgumentException("Archivable has a blank archive id: " + archivable);
        }

        // Paths.get uses platform separators, so they are converted to '/' for the S3 key. The
        // trailing '/' makes the value a folder prefix, e.g. root "archive" and id "42" give
        // "archive/42/", so listing it does not also match "archive/420/".
        final String ret = FilenameUtils.separatorsToUnix(Paths.get(getArchiveRootPath()).resolve(archivable.getArchiveId()).toString()) + "/";
        log.info("Archive folder path for archivable [{}] is [{}]", archivable, ret);
        return ret;
    }

    public Collection<String> listFilesInArchive(final @NonNull T archivable) {
        final String folderPath = getArchiveFolderPath(archivable);

        final Collection<String> ret = awsS3Client.listObjects(folderPath).stream().map(S3ObjectSummary::getKey)
                .collect(Collectors.toList());

        log.info("Listed files in [{}] for archivable [{}] : [{}]", folderPath, archivable, ret);

        return ret;
    }

    public File retrieveUniqueFileInArchive(final @NonNull T archivable, final String filename) {

        String name = filename;
        if (name == null) {
            // With no filename, the archive folder is to hold one file only, which is retrieved.
            final Collection<String> keys = listFilesInArchive(archivable);
            if (keys.size() != 1) {
                throw new ApplicationException(ArchiveErrorType.ARCHIVE_FILE_NOT_FOUND,
                        "Unexpected number of files in archive. Excepted one and only one.");
            }
            name = keys.iterator().next().substring(getArchiveFolderPath(archivable).length());
        }
        final String filePath = buildFilePath(archivable, name);

        // The file keeps its archive name inside the new folder from provideNewTemporaryFolder, so
        // each retrieval gets a local path of its own.
        final File outputFile = new File(provideNewTemporaryFolder(), name);

        awsS3Client.downloadObject(filePath, outputFile);

        log.info("Retrieved file [{}] for archivable [{}] and filename [{}]", filePath, archivable, filename);
        return outputFile;
    }

    public void deleteArchiveFolder(final @NonNull T archivable) {
        // The contents are removed first, then the folder's own key is deleted.
        cleanArchiveFolder(archivable);

        final String folderPath = getArchiveFolderPath(archivable);
        awsS3Client.deleteObject(folderPath);

        log.info("Deleted archive folder [{}] for archivable [{}]", folderPath, archivable);
    }

    public void cleanArchiveFolder(final @NonNull T archivable) {
        final String folderPath = getArchiveFolderPath(archivable);

        final Collection<String> keysToDelete = awsS3Client.listObjects(folderPath).stream().map(S3ObjectSummary::getKey)
                .collect(Collectors.toList());

        awsS3Client.deleteObjects(keysToDelete);
        log.info("Deleted content of folder [{}] for archivable [{}]", folderPath, archivable);
    }

    public void cleanArchiveRoot() {
        // Each key in the root folder is deleted with a separate request. The trailing '/' keeps
        // keys such as "archive-2024/..." beside root "archive" out of the listing.
        awsS3Client.listObjects(FilenameUtils.separatorsToUnix(Paths.get(getArchiveRootPath()).toString()) + "/").forEach(s3ObjectSummary -> awsS3Client.deleteObject(s3ObjectSummary.getKey()));

        log.info("Cleaned all elements in archive root [{}]", getArchiveRootPath());
    }

    public void storeInArchive(final @NonNull T archivable, final @NonNull File file) {
        final String filePath = buildFilePath(archivable, file.getName());

        awsS3Client.uploadObject(filePath, file);
        log.info("Stored file [{}] file in [{}] for archivable [{}]", file, filePath, archivable);
    }

    public void storeInArchive(final @NonNull T archivable, final @NonNull String filename, final @NonNull InputStream inputStream) {
        final String filePath = buildFilePath(archivable, filename);

        awsS3Client.uploadObject(filePath, inputStream);
        log.info("Stored input stream to [{}] for archivable [{}]", filePath, archivable);
    }

    public void storeFolderContentInArchive(final @NonNull T archivable, final @NonNull File folder) {
        // The true directory filter makes the listing recurse into every subfolder; only files are
        // returned, so empty subfolders are not uploaded.
        FileUtils.listFiles(folder, FileFilterUtils.trueFileFilter(), FileFilterUtils.trueFileFilter()).forEach(f -> {
            // Relativizing keeps the subfolder structure under the archive folder, e.g.
            // folder/docs/a.txt becomes the key suffix docs/a.txt.
            final String relativePath = folder.toPath().relativize(f.toPath()).toString();

            final String fileKey = buildFilePath(archivable, relativePath);

            awsS3Client.uploadObject(fileKey, f);
        });

        log.info("Copied content of folder [{}] to archive folder for archivable [{}]", folder, archivable);
    }

    /**
     * Build the file path based on the file path and the archivable for which it is the file
     * 
     * @param archivable
     *            The archivable for which this file applies
     * @param filePath
     *            The file path relative to the archive folder
     * @return The S3 file path
     */
    protected String buildFilePath(final @NonNull T archivable, final @NonNull String filePath) {

        // resolve drops the folder's trailing '/', e.g. "archive/42/" with "docs/a.txt" gives
        // "archive/42/docs/a.txt". Separators are converted again because filePath may come from a
        // local relative path.
        final String ret = FilenameUtils.separatorsToUnix(Paths.get(getArchiveFolderPath(archivable)).resolve(filePath).toString());

        log.debug("Built file path [{}] for file path [{}] and archivable [{}]", ret, filePath, archivable);

        return ret;
    }

    /**
     * Get the folder in which to put files when retrieving from archive
     * 
     * @return A new folder in the system temporary directory
     */
    protected File provideNewTemporaryFolder() {
        return FileSystemUtils.provideSubFolder(UUID.randomUUID().toString(), FileUtils.getTempDirectory());
    }

}
