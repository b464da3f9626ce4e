/*
 * Exercises AwsS3Client against the local S3 server. It uploads from a file, a string, a stream
 * and a stream with metadata, then copies, lists with and without a prefix, downloads, and deletes
 * one object, a list, an empty list and everything. Each test makes its own bucket through LocalS3
 * so keys never collide. Results are read back either by downloading into the temp folder or
 * straight from the jclouds store behind the server. Two tests aim clients at a missing bucket and
 * at a closed port to check the error type and context each failure carries.
 */
package com.pelnoto.commons.aws.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.pelnoto.commons.aws.exceptions.AwsErrorType;
import com.pelnoto.commons.aws.s3.domain.AwsS3Bucket;
import com.pelnoto.commons.aws.s3.exceptions.AwsS3ErrorType;
import com.pelnoto.commons.aws.s3.service.AwsS3Client;
import com.pelnoto.commons.exceptions.SystemException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jclouds.blobstore.BlobStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AwsS3ClientTest {

    @TempDir
    File folder;

    /**
     * Keys are collected as a set because listing order is not asserted.
     */
    private static Set<String> keys(Collection<S3ObjectSummary> summaries) {
        return summaries.stream().map(S3ObjectSummary::getKey).collect(Collectors.toSet());
    }

    /**
     * Downloads into out/<key> under the temp folder, so docs/string.txt becomes
     * out/docs/string.txt, and returns the file's text.
     */
    private String download(AwsS3Client client, String key) throws Exception {
        return Files.readString(client.downloadObject(key, new File(folder, "out/" + key)).toPath());
    }

    @Test
    void uploadsDownloadsListsCopiesAndDeletes() throws Exception {
        AwsS3Bucket bucket = LocalS3.newBucket();
        AwsS3Client client = LocalS3.newClient(bucket);
        client.uploadObject("docs/file.txt", Files.writeString(folder.toPath().resolve("file.txt"), "file").toFile());
        client.uploadObject("docs/string.txt", "string");
        client.uploadObject("stream.txt", new ByteArrayInputStream("stream".getBytes(StandardCharsets.UTF_8)));
        ObjectMetadata metadata = new ObjectMetadata();
        // Four bytes, the length of "meta" in UTF-8.
        metadata.setContentLength(4);
        // Read back below from the server's store, to check that the user metadata arrived with
        // the object.
        metadata.addUserMetadata("owner", "me");
        client.uploadObject("meta.txt", new ByteArrayInputStream("meta".getBytes(StandardCharsets.UTF_8)), metadata);
        // Copies within the bucket; the download below expects the source's content, "file".
        client.copyFile("docs/file.txt", "copy.txt");

        assertEquals(Set.of("docs/file.txt", "docs/string.txt", "stream.txt", "meta.txt", "copy.txt"), keys(client.listObjects()));
        // The prefix docs/ keeps only the two keys under it.
        assertEquals(Set.of("docs/file.txt", "docs/string.txt"), keys(client.listObjects("docs/")));
        assertEquals("string", download(client, "docs/string.txt"));
        assertEquals("stream", download(client, "stream.txt"));
        assertEquals("meta", download(client, "meta.txt"));
        // Asks the blob store directly for the stored object's user metadata.
        assertEquals(Map.of("owner", "me"), LocalS3.blobStore().blobMetadata(bucket.getName(), "meta.txt").getUserMetadata());
        assertEquals("file", download(client, "copy.txt"));

        client.deleteObject("copy.txt");
        client.deleteObjects(List.of("docs/file.txt", "docs/string.txt"));
        // An empty list is accepted and changes nothing, as the next listing shows.
        client.deleteObjects(List.of());
        assertEquals(Set.of("stream.txt", "meta.txt"), keys(client.listObjects()));
        client.deleteAll();
        assertTrue(client.listObjects().isEmpty());
    }

    @Test
    void listingAndDeleteAllFollowEveryPage() {
        AwsS3Bucket bucket = LocalS3.newBucket();
        AwsS3Client client = LocalS3.newClient(bucket);
        BlobStore store = LocalS3.blobStore();
        // Writes 1001 keys straight into the store, one more than the 1000 keys an S3 listing page
        // can hold, so both counts and deleteAll have to go past the first page.
        for (int i = 0; i <= 1000; i++) {
            store.putBlob(bucket.getName(), store.blobBuilder("k/" + i).payload("").build());
        }

        assertEquals(1001, client.listObjects().size());
        assertEquals(1001, client.listObjects("k/").size());
        client.deleteAll();
        assertTrue(client.listObjects().isEmpty());
    }

    @Test
    void missingBucketGivesTheOperationsErrorWithTheBucket() {
        // newClient does not start the server, unlike newBucket, so this call makes sure it is
        // running and the region local resolves.
        LocalS3.blobStore();
        // This bucket is never created, so every call on it fails on the server side.
        AwsS3Bucket missing = new AwsS3Bucket("missing-bucket", LocalS3.REGION);
        AwsS3Client client = LocalS3.newClient(missing);

        SystemException list = assertThrows(SystemException.class, client::listObjects);
        assertEquals(AwsS3ErrorType.AWS_S3_LIST_ERROR, list.getFirstContextValue("EXCEPTION_MESSAGE"));
        // assertSame: the context holds the very bucket object the client was built with.
        assertSame(missing, list.getFirstContextValue("BUCKET"));

        // A download from the missing bucket reports a read error and records the key.
        SystemException read = assertThrows(SystemException.class, () -> client.downloadObject("key", new File(folder, "key")));
        assertEquals(AwsS3ErrorType.AWS_S3_READ_ERROR, read.getFirstContextValue("EXCEPTION_MESSAGE"));
        assertEquals("key", read.getFirstContextValue("KEY"));
    }

    @Test
    void unreachableServerIsAConfigurationError() {
        LocalS3.blobStore();
        // The unreachable region points at a loopback port that nothing listens on.
        AwsS3Client client = LocalS3.newClient(new AwsS3Bucket("bucket", LocalS3.UNREACHABLE_REGION));

        SystemException e = assertThrows(SystemException.class, () -> client.uploadObject("key", "value"));

        // A failed connection is reported with the general AWS type AWS_SDK_CONFIGURATION_ERROR,
        // not an S3 one.
        assertEquals(AwsErrorType.AWS_SDK_CONFIGURATION_ERROR, e.getFirstContextValue("EXCEPTION_MESSAGE"));
    }
}
