package com.pelnoto.commons.archive;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

/**
 * Interface for Archiving service between files and objects that implement our type Archivable
 * 
 */
public interface ArchiveService<T extends Archivable> {
    /**
     * path to the archive Root folder
     * 
     * @return path to the root folder for archive
     */
    String getArchiveRootPath();

    /**
     * Useful to compute path to Archive folder for Archivable object (without reading data inside the folder)
     * 
     * @param obj:
     *            the object that is archived (Archivable)
     * @return path to the archive folder corresponding to the object
     */
    String getArchiveFolderPath(T obj);

    /**
     * List all files in the archive folder corresponding to the Archivable instance.
     * 
     * useful when we do not know the exact name of the file stored in the archive folder
     * 
     * @param obj
     *            Archivable object
     * @return list of filenames
     */
    Collection<String> listFilesInArchive(T obj);

    /**
     * Retrieve content from the archive folder associated with Archivable instance.
     * @param obj
     *            Archivable object
     * @param fileName
     *            if null the archive folder should only contain one file which will be retrieved, otherwise fetch specific file by its name
     * @return content fetched from the archive
     */
    File retrieveUniqueFileInArchive(T obj, String fileName);

    /**
     * Delete the archive folder and its content corresponding to the Archivable instance
     * 
     * @param obj
     *            Archivable object
     */
    void deleteArchiveFolder(T obj);

    /**
     * Remove all files and folders in archive folder corresponding to the Archivable
     * 
     * @param obj
     *            Archivable object
     */
    void cleanArchiveFolder(T obj);

    /**
     * clean all the archive folder
     */
    void cleanArchiveRoot();

    /**
     * Upload in the archive the target file. The archive folder is automatically created with all necessary directories if it does not
     * exist
     * 
     * @param obj
     *            Archivable object
     * @param sourceFile
     *            the file to archive
     */
    void storeInArchive(T obj, File sourceFile);

    /**
     * Upload in the archive folder an inputStream
     * 
     * @param obj
     *            Archivable object
     * @param targetFileName
     *            name of the filename to use in the archive folder
     * @param inputStream
     *            The input stream to save in archive
     * 
     */
    void storeInArchive(T obj, String targetFileName, InputStream inputStream);

    /**
     * Upload all files from folder to the archive folder associated to the Archivable object. The name of the files remains the same
     * 
     * @param obj
     *            Archivable object
     * @param folder
     *            the folder containing files to be uploaded in the archive folder
     * 
     */
    void storeFolderContentInArchive(T obj, File folder);



}
