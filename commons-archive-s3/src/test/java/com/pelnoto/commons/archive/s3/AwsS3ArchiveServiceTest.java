/*
 * Checks the S3-backed archive service against the local S3 server. Each archivable's objects live
 * under the key prefix archive/<id>/, and the tests assert on keys, listings, downloaded content
 * and what cleaning and deleting leave. Every test instance binds the service to a client on a
 * fresh bucket, so tests never see each other's objects. Archivables are lambdas that return a
 * fixed id.
 */
package com.pelnoto.commons.archive.s3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.pelnoto.commons.archive.Archivable;
import com.pelnoto.commons.aws.s3.LocalS3;
import com.pelnoto.commons.aws.s3.service.AwsS3Client;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AwsS3ArchiveServiceTest {

    @TempDir
    Path local;

    /**
     * newBucket starts the shared server on first use and creates an empty bucket with a new name.
     */
    private final AwsS3Client client = LocalS3.newClient(LocalS3.newBucket());

    /**
     * The root has no trailing slash; the folder path adds the id and a slash, giving archive/4/.
     */
    private final AwsS3ArchiveService<Archivable> service = new AwsS3ArchiveService<>(client) {
        @Override
        public String getArchiveRootPath() {
            return "archive";
        }
    };

    private static Archivable archivable(String id) {
        return () -> id;
    }

    @Test
    void storesListsRetrievesCleansAndDeletes() throws Exception {
        Archivable order = archivable("4");
        // Ids 4 and 42 share the text prefix archive/4. The asserts on other check that listing
        // and cleaning go by archive/4/, with its slash, and never spill into archive/42/.
        Archivable other = archivable("42");
        Path folder = Files.createDirectories(local.resolve("content/sub"));
        Files.writeString(folder.resolve("nested.txt"), "nested");
        service.storeInArchive(order, Files.writeString(local.resolve("file.txt"), "file").toFile());
        service.storeInArchive(order, "stream.txt", new ByteArrayInputStream("stream".getBytes(StandardCharsets.UTF_8)));
        service.storeFolderContentInArchive(order, local.resolve("content").toFile());
        service.storeInArchive(other, "other.txt", new ByteArrayInputStream(new byte[] {1}));

        // The folder path ends in a slash, and that slash is what keeps id 4 apart from id 42.
        assertEquals("archive/4/", service.getArchiveFolderPath(order));
        assertEquals(Set.of("archive/4/file.txt", "archive/4/stream.txt", "archive/4/sub/nested.txt"),
                new HashSet<>(service.listFilesInArchive(order)));
        assertEquals(List.of("archive/42/other.txt"), service.listFilesInArchive(other));
        assertEquals("stream", Files.readString(service.retrieveUniqueFileInArchive(order, "stream.txt").toPath()));
        // A null name returns the one object in other's folder.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(service.retrieveUniqueFileInArchive(other, null).toPath()));

        service.cleanArchiveFolder(order);
        assertTrue(service.listFilesInArchive(order).isEmpty());
        // Cleaning order's folder left other.txt under archive/42/ in place.
        assertEquals(1, service.listFilesInArchive(other).size());

        // A fresh object under order gives deleteArchiveFolder something to remove.
        service.storeInArchive(order, "again.txt", new ByteArrayInputStream(new byte[] {2}));
        service.deleteArchiveFolder(order);
        assertTrue(service.listFilesInArchive(order).isEmpty());

        // This key starts with the root name but not with archive/, so cleaning the root must
        // leave it alone.
        client.uploadObject("archive-2024/keep.txt", "kept");
        service.cleanArchiveRoot();
        assertEquals(List.of("archive-2024/keep.txt"), client.listObjects().stream().map(S3ObjectSummary::getKey).toList());
    }

    @Test
    void retrievalsOfOneFileNameGetFilesOfTheirOwn() throws Exception {
        // Uploaded straight through the client, so the keys are laid out by hand rather than by
        // storeInArchive.
        client.uploadObject("archive/1/same.txt", "one");
        client.uploadObject("archive/2/same.txt", "two");

        // Both calls ask for same.txt. Reading both files afterwards checks that the second
        // download did not overwrite the first file.
        File one = service.retrieveUniqueFileInArchive(archivable("1"), "same.txt");
        File two = service.retrieveUniqueFileInArchive(archivable("2"), "same.txt");

        assertEquals("one", Files.readString(one.toPath()));
        assertEquals("two", Files.readString(two.toPath()));
    }

    @Test
    void blankIdIsRefused() {
        // Blank and null ids are both refused before any key is built.
        assertThrows(IllegalArgumentException.class, () -> service.cleanArchiveFolder(archivable("")));
        assertThrows(IllegalArgumentException.class, () -> service.deleteArchiveFolder(archivable(null)));
    }
}
