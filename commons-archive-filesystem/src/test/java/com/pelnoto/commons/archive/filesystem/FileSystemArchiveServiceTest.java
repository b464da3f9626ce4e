/*
 * Checks the file-system archive service end to end on real folders: each test stores files under
 * an archivable's id, then lists, retrieves, cleans and deletes them, and asserts on what is left
 * on disk. The service is an anonymous subclass whose archive root is the temp folder root. A
 * second temp folder, source, holds the inputs, so they sit apart from the archive. Archivables
 * are lambdas that return a fixed id, which lets null and path-like ids be fed in.
 */
package com.pelnoto.commons.archive.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnoto.commons.archive.Archivable;
import com.pelnoto.commons.archive.exceptions.ArchiveErrorType;
import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.file.FileIOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemArchiveServiceTest {

    @TempDir
    File root;

    @TempDir
    File source;

    private final FileSystemArchiveService<Archivable> service = new FileSystemArchiveService<>() {
        @Override
        public String getArchiveRootPath() {
            return root.getAbsolutePath();
        }
    };

    /**
     * The lambda returns the id unchanged, so null or "." reach the service exactly as given.
     */
    private static Archivable archivable(String id) {
        return () -> id;
    }

    @Test
    void storesListsRetrievesCleansAndDeletes() {
        Archivable order = archivable("42");
        // The folder the service is expected to use for id 42: the id as a direct child of root.
        File folder = new File(root, "42");
        // writeFile returns the file it wrote, which is then stored at the top of the archive
        // folder as file.txt.
        service.storeInArchive(order, FileIOUtils.writeFile("file", new File(source, "file.txt")));
        service.storeInArchive(order, "stream.txt", new ByteArrayInputStream("stream".getBytes(StandardCharsets.UTF_8)));
        File content = new File(source, "content");
        FileIOUtils.writeFile("nested", new File(content, "sub/nested.txt"));
        // Folder content keeps its relative layout; the listing below expects sub/nested.txt, not
        // a flattened nested.txt.
        service.storeFolderContentInArchive(order, content);

        assertEquals(folder.getAbsolutePath(), service.getArchiveFolderPath(order));
        // Compared as sets because the listing order is not asserted. The listing holds absolute
        // paths and reaches into subfolders.
        assertEquals(Set.of(new File(folder, "file.txt").getAbsolutePath(), new File(folder, "stream.txt").getAbsolutePath(),
                new File(folder, "sub/nested.txt").getAbsolutePath()), new HashSet<>(service.listFilesInArchive(order)));
        // Retrieval is by bare file name anywhere under the folder, so nested.txt is found inside
        // sub.
        assertEquals(List.of("nested"), FileIOUtils.readLines(service.retrieveUniqueFileInArchive(order, "nested.txt")));
        assertEquals(List.of("stream"), FileIOUtils.readLines(service.retrieveUniqueFileInArchive(order, "stream.txt")));

        // Cleaning empties the folder but keeps it as a directory, unlike deleteArchiveFolder
        // below, which removes it.
        service.cleanArchiveFolder(order);
        assertTrue(folder.isDirectory());
        assertTrue(service.listFilesInArchive(order).isEmpty());

        service.deleteArchiveFolder(order);
        assertFalse(folder.exists());

        // source/file.txt is still there, so storing copied it rather than moving it.
        service.storeInArchive(archivable("7"), new File(source, "file.txt"));
        // A null name is accepted while the folder holds a single file, and that file is returned.
        assertEquals(List.of("file"), FileIOUtils.readLines(service.retrieveUniqueFileInArchive(archivable("7"), null)));
        // Empties root itself, so no id folder is left.
        service.cleanArchiveRoot();
        assertEquals(0, root.list().length);
    }

    @Test
    void retrievalNeedsExactlyOneMatch() {
        Archivable order = archivable("42");
        // A name with a subfolder puts the stream in that subfolder, giving two same.txt files
        // under different parents.
        service.storeInArchive(order, "a/same.txt", new ByteArrayInputStream(new byte[] {1}));
        service.storeInArchive(order, "b/same.txt", new ByteArrayInputStream(new byte[] {2}));

        // Zero matches and two matches both raise ARCHIVE_FILE_NOT_FOUND, with the requested name
        // recorded under FILENAME.
        for (String name : List.of("missing.txt", "same.txt")) {
            ApplicationException e = assertThrows(ApplicationException.class, () -> service.retrieveUniqueFileInArchive(order, name));
            assertEquals(ArchiveErrorType.ARCHIVE_FILE_NOT_FOUND, e.getFirstContextValue("EXCEPTION_MESSAGE"));
            assertEquals(name, e.getFirstContextValue("FILENAME"));
        }
    }

    @Test
    void idsAndNamesThatLeaveTheirFolderAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> service.getArchiveFolderPath(archivable(null)));
        // "." would make the id folder root itself, so cleaning it would empty the whole archive.
        assertThrows(IllegalArgumentException.class, () -> service.cleanArchiveFolder(archivable(".")));
        assertThrows(IllegalArgumentException.class,
                () -> service.storeInArchive(archivable("42"), "../escape.txt", new ByteArrayInputStream(new byte[0])));
        // The refused name left nothing behind outside the id folder.
        assertFalse(new File(root, "escape.txt").exists());
    }
}
