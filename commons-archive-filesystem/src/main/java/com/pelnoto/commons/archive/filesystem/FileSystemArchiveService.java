/*
 * Stores, lists, finds and deletes files for archivable items on the local file system, with one
 * folder per item under a root path that a subclass supplies. getArchiveFolderPath turns an item's
 * archive id into an absolute folder path, and rejects ids that normalize to nothing or climb
 * above the root. provideArchiveFolder builds on it and creates the folder when absent; listing,
 * lookup, cleaning and the copy-based stores go through it. Deletion and stream storage call
 * getArchiveFolderPath directly, so they never create the folder.
 */
package com.pelnoto.commons.archive.filesystem;

import com.pelnoto.commons.archive.Archivable;
import com.pelnoto.commons.archive.ArchiveService;
import com.pelnoto.commons.archive.exceptions.ArchiveErrorContext;
import com.pelnoto.commons.archive.exceptions.ArchiveErrorType;
import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.file.FileIOUtils;
import com.pelnoto.commons.file.FileSystemUtils;
import com.pelnoto.commons.file.exceptions.FileErrorContext;
import com.pelnoto.commons.file.exceptions.FileErrorType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileSystemArchiveService<T extends Archivable> implements
  ArchiveService<T> {

  @SuppressWarnings("CheckStyle")
  @SuppressFBWarnings(justification = "generated code")
  private static final Logger logger = LoggerFactory.getLogger(FileSystemArchiveService.class);

  @Override
  public String getArchiveFolderPath(@NonNull final T archivable) {
    if (archivable.getArchiveId() == null) {
      throw new IllegalArgumentException("Cannot provide archive folder for an archivable "
        + "without id " + archivable);
    }
    final String folderName = archivable.getArchiveId();
    // An id such as ".", "" or "a/.." normalizes to an empty path and is rejected here, because
    // its folder would be the root itself; "../x" already throws inside normalizeRelativeName. The
    // folder below is still built from the raw id, not the normalized one.
    if (normalizeRelativeName(folderName).toString().isEmpty()) {
      throw new IllegalArgumentException("Archive id does not designate a folder inside the "
        + "archive root for " + archivable);
    }
    final File archiveFolder = new File(getArchiveRootPath(), folderName);

    final String ret = archiveFolder.getAbsolutePath();

    logger.debug("Archive folder for [{}] is [{}]", archivable, ret);
    return ret;
  }

  /**
   * Every item folder is resolved against this root, and cleanArchiveRoot empties it.
   */
  public abstract String getArchiveRootPath();

  @Override
  public Collection<String> listFilesInArchive(@NonNull final T archivable) {
    final File archiveFolder = provideArchiveFolder(archivable);

    // Both filters accept everything, so regular files at any depth are listed but directories are
    // not; an empty folder gives an empty list.
    final Collection<File> candidates = FileUtils.listFiles(archiveFolder,
      FileFilterUtils.trueFileFilter(), FileFilterUtils.trueFileFilter());
    final Collection<String> ret = candidates
      .stream()
      .map(File::getAbsolutePath)
      .collect(Collectors.toList());

    logger.info("Files in archive of [{}] : [{}]", archivable, ret);
    return ret;
  }

  @Override
  public File retrieveUniqueFileInArchive(@NonNull final T archivable,
    final String filename) {
    final File archiveFolder = provideArchiveFolder(archivable);
    // Matches exact names case-sensitively at any depth; with no filename, every file matches.
    final Collection<File> candidates = FileUtils.listFiles(archiveFolder,
      filename == null ? FileFilterUtils.trueFileFilter() : FileFilterUtils.nameFileFilter(filename, IOCase.SENSITIVE),
      FileFilterUtils.trueFileFilter());
    // Zero matches and several matches both fail, for instance the same name in two subfolders;
    // with a null filename, a folder holding exactly one file returns that file.
    if (candidates.size() != 1) {
      throw new ApplicationException(
        ArchiveErrorType.ARCHIVE_FILE_NOT_FOUND,
        "Unexpected number of files in archive. Excepted one and only one.")
        .addContextValue(ArchiveErrorContext.FILENAME, filename);
    }
    final File ret = candidates.iterator().next();
    logger.info("Found file [{}] for archivable [{}] and filename [{}]", ret, archivable, filename);

    return ret;
  }

  @Override
  public void deleteArchiveFolder(@NonNull final T archivable) {
    final File archiveFolder = new File(getArchiveFolderPath(archivable));
    // A missing folder is a no-op, so repeated deletes succeed.
    if (!archiveFolder.exists()) {
      return;
    }
    // deleteQuietly reports failure by returning false instead of throwing, so the result is
    // turned into an exception here.
    if (!FileUtils.deleteQuietly(archiveFolder)) {
      throw new SystemException(FileErrorType.ERROR_CLEANING_FOLDER, "Cannot delete archive folder")
        .addContextValue(FileErrorContext.FOLDER, archiveFolder);
    }
    logger.info("Deleted archive folder [{}] for archivable [{}]", archiveFolder, archivable);
  }

  @Override
  public void cleanArchiveFolder(@NonNull final T archivable) {
    final File archiveFolder = provideArchiveFolder(archivable);

    FileSystemUtils.cleanDirectory(archiveFolder);
    logger.info("Cleaned archive folder [{}] for archivable [{}]", archiveFolder, archivable);
  }

  @Override
  public void cleanArchiveRoot() {
    // Unlike item folders, the root is not created before cleaning.
    final File archiveRoot = new File(getArchiveRootPath());
    FileSystemUtils.cleanDirectory(archiveRoot);
    logger.info("Cleaned archive root folder [{}]", archiveRoot);
  }

  @Override
  public void storeInArchive(@NonNull final T archivable,
    @NonNull final File file) {

    final File folder = provideArchiveFolder(archivable);
    // Only the last name element of the source is kept, so the file always lands directly in the
    // item folder.
    final File ret = new File(folder, file.getName());

    FileSystemUtils.copyFile(file, ret);
    logger.info("Stored file [{}] for [{}]", ret, archivable);
  }

  @Override
  public void storeInArchive(@NonNull final T archivable,
    @NonNull final String filename,
    @NonNull final InputStream inputStream) {
    // The result is discarded; the call only rejects names that climb out, such as "../x". The raw
    // name, which may hold subfolders like "a/b.txt", is used below.
    normalizeRelativeName(filename);
    final File archiveFile = new File(getArchiveFolderPath(archivable), filename);

    FileIOUtils.writeFile(inputStream, archiveFile);
    logger.info("Stored input stream into [{}] for [{}]", archiveFile, archivable);
  }

  @Override
  public void storeFolderContentInArchive(@NonNull final T archivable,
    @NonNull final File folder) {
    FileSystemUtils.copyFolder(folder, provideArchiveFolder(archivable));
  }

  /**
   * Returns the absolute folder from getArchiveFolderPath, and creates it first when it does not
   * exist yet.
   */
  protected File provideArchiveFolder(@NonNull final T archivable) {
    if (archivable.getArchiveId() == null) {
      throw new IllegalArgumentException("Cannot provide archive folder for an archivable "
        + "without id " + archivable);
    }
    final File ret = new File(getArchiveFolderPath(archivable));
    if (!ret.exists()) {
      FileSystemUtils.provideFolder(ret);
    }

    logger.debug("Provided archive folder [{}] for [{}]", ret, archivable);

    return ret;
  }

  /**
   * Drops any root, so "/a/../b" becomes "b", then collapses "." and ".." elements. The result may
   * be empty. A result whose first element is "..", as "a/../../b" gives "../b", is rejected;
   * startsWith compares whole elements, so a name like "..foo" passes.
   */
  private static Path normalizeRelativeName(final String name) {
    Path path = Paths.get(name);
    if (path.getRoot() != null) {
      path = path.getRoot().relativize(path);
    }
    final Path normalized = path.normalize();
    if (normalized.startsWith("..")) {
      throw new IllegalArgumentException("Name [" + name + "] leads outside of its parent folder");
    }
    return normalized;
  }
}
