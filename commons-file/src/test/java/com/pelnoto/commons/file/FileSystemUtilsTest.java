/*
 * Checks FileSystemUtils on a temp folder. It makes nested folders, finds a file by name, copies a
 * file and a folder, cleans a tree, and refuses bad targets. The tests look at what ends up on
 * disk and, for the lookup failure, at the error context.
 */
package com.pelnoto.commons.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.file.exceptions.FileErrorType;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemUtilsTest {

    @TempDir
    File root;

    @Test
    void providesFindsCopiesAndCleans() {
        // Creates a and then b inside it under root, and returns the b folder.
        File folder = FileSystemUtils.provideSubFolder("a/b", root);
        assertTrue(folder.isDirectory());
        assertTrue(FileSystemUtils.isFolderEmpty(folder));

        File file = FileIOUtils.writeFile("content", new File(folder, "f.txt"));
        // The file is looked up by name within the given folder.
        assertEquals(file, FileSystemUtils.retrieveFileInFolder("f.txt", folder));
        assertFalse(FileSystemUtils.isFolderEmpty(folder));
        assertFalse(FileSystemUtils.isFileEmpty(file));

        // provideFolder takes a path string rather than a parent folder and a name.
        File target = FileSystemUtils.provideFolder(new File(root, "target").getPath());
        // Copies into the folder and returns the new file, which keeps its content.
        File copy = FileSystemUtils.copyFileToFolder(file, target);
        assertEquals(List.of("content"), FileIOUtils.readLines(copy));

        // Cleaning empties root but keeps it, so root is still there and empty.
        FileSystemUtils.cleanDirectory(root);
        assertTrue(FileSystemUtils.isFolderEmpty(root));
    }

    @Test
    void missingFileIsNotFound() {
        // A missing name gives NO_FILE_FOUND with the name under FILENAME.
        ApplicationException e = assertThrows(ApplicationException.class,
                () -> FileSystemUtils.retrieveFileInFolder("missing.txt", root));

        assertEquals(FileErrorType.NO_FILE_FOUND, e.getFirstContextValue("EXCEPTION_MESSAGE"));
        assertEquals("missing.txt", e.getFirstContextValue("FILENAME"));
    }

    @Test
    void copyToAFileThatIsNotAFolderIsRefused() {
        File file = FileIOUtils.writeFile("x", new File(root, "x.txt"));
        File notAFolder = FileIOUtils.writeFile("y", new File(root, "y.txt"));

        // The target exists but is a regular file, so the copy is refused.
        assertThrows(IllegalArgumentException.class, () -> FileSystemUtils.copyFileToFolder(file, notAFolder));
    }

    @Test
    void copyFolderMergesWithTheSourceWinning() {
        File source = FileSystemUtils.provideSubFolder("source", root);
        File target = FileSystemUtils.provideSubFolder("target", root);
        FileIOUtils.writeFile("new", new File(source, "same.txt"));
        FileIOUtils.writeFile("only source", new File(source, "sub/s.txt"));
        FileIOUtils.writeFile("old", new File(target, "same.txt"));
        FileIOUtils.writeFile("only target", new File(target, "t.txt"));

        // Merges the folders: same.txt takes the source's content, sub/s.txt is added, and the
        // target-only t.txt is kept.
        FileSystemUtils.copyFolder(source, target);

        assertEquals(List.of("new"), FileIOUtils.readLines(new File(target, "same.txt")));
        assertEquals(List.of("only source"), FileIOUtils.readLines(new File(target, "sub/s.txt")));
        assertEquals(List.of("only target"), FileIOUtils.readLines(new File(target, "t.txt")));
    }

    @Test
    void cleaningAMissingFolderDoesNothing() {
        File missing = new File(root, "missing");

        // Cleaning a folder that does not exist throws nothing and creates nothing.
        FileSystemUtils.cleanDirectory(missing);

        assertFalse(missing.exists());
    }
}
