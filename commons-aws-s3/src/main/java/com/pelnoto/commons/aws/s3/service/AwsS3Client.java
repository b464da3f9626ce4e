/*
 * Operations on the S3 bucket chosen when the client is built. They cover uploads from a file,
 * string or stream, single and batch deletes, download into a file, listing with an optional
 * prefix, deleting everything, and copying one key to another.
 */
package com.pelnoto.commons.aws.s3.service;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

public interface AwsS3Client {

    PutObjectResult uploadObject(String key, File file);

    PutObjectResult uploadObject(String key, String content);

    PutObjectResult uploadObject(String key, InputStream inputStream);

    PutObjectResult uploadObject(String key, InputStream inputStream, ObjectMetadata objectMetadata);

    void deleteObject(String key);

    File downloadObject(String key, File outputFile);

    Collection<S3ObjectSummary> listObjects();

    Collection<S3ObjectSummary> listObjects(String prefix);

    void deleteObjects(Collection<String> keys);

    void deleteAll();

    void copyFile(String sourceKey, String targetKey);
}
