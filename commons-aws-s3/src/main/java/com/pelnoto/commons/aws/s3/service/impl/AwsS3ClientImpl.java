/*
 * Wraps an AmazonS3 client fixed to one bucket, and offers upload, download, list, delete and copy
 * by key within that bucket. Each operation passes the bucket name from the held AwsS3Bucket to
 * the SDK, turns SDK exceptions into SystemException, and logs once the call succeeds. Both
 * listing methods gather every page through a shared private helper. deleteAll is built on
 * listObjects and deleteObjects, so it inherits their paging, empty-input handling and error
 * mapping.
 */
package com.pelnoto.commons.aws.s3.service.impl;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.SdkClientException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.pelnoto.commons.aws.exceptions.AwsErrorType;
import com.pelnoto.commons.aws.s3.domain.AwsS3Bucket;
import com.pelnoto.commons.aws.s3.exceptions.AwsS3ErrorContext;
import com.pelnoto.commons.aws.s3.exceptions.AwsS3ErrorType;
import com.pelnoto.commons.aws.s3.service.AwsS3Client;
import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.file.FileIOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method catches AmazonServiceException before SdkClientException. The first is a subclass
 * of the second, so swapping the order would make the later catch unreachable. Service errors map
 * to an S3 error type with bucket context. All other SDK client errors map to
 * AWS_SDK_CONFIGURATION_ERROR with no context.
 */
public class AwsS3ClientImpl implements AwsS3Client {

	private static final Logger logger = LoggerFactory.getLogger(AwsS3ClientImpl.class);

	/**
	 * Supplies the bucket name for every SDK call here; the whole object, not just its name, is
	 * attached as BUCKET context on service errors.
	 */
	private final AwsS3Bucket awsS3Bucket;

	private final AmazonS3 amazonS3;

	/**
	 * Both collaborators are kept in final fields, so one instance always targets the same client
	 * and bucket.
	 */
	public AwsS3ClientImpl(AmazonS3 amazonS3, AwsS3Bucket awsS3Bucket) {

		this.amazonS3 = amazonS3;
		this.awsS3Bucket = awsS3Bucket;
	}

	@Override
	public PutObjectResult uploadObject(@NonNull String key, @NonNull File file) {

		PutObjectResult ret;

		try {

			ret = amazonS3.putObject(awsS3Bucket.getName(), key, file);
		} catch (AmazonServiceException e) {

			throw new SystemException(AwsS3ErrorType.AWS_S3_WRITE_ERROR, e).addContextValue(
					AwsS3ErrorContext.BUCKET, awsS3Bucket);
		} catch (SdkClientException e) {

			throw new SystemException(AwsErrorType.AWS_SDK_CONFIGURATION_ERROR, e);
		}

		// Reached only when putObject returned, since both failure paths throw; the SDK's
		// PutObjectResult is logged and handed back unchanged.
		logger.info("Uploaded file [{}] to AWS S3 bucket [{}] : [{}]", file, awsS3Bucket.getName(), ret);

		return ret;
	}

	@Override
	public PutObjectResult uploadObject(@NonNull String key, @NonNull String content) {

		PutObjectResult ret;

		try {

			ret = amazonS3.putObject(awsS3Bucket.getName(), key, content);
		} catch (AmazonServiceException e) {

			throw new SystemException(AwsS3ErrorType.AWS_S3_WRITE_ERROR, e).addContextValue(
					AwsS3ErrorContext.BUCKET, awsS3Bucket);
		} catch (SdkClientException e) {

			throw new SystemException(AwsErrorType.AWS_SDK_CONFIGURATION_ERROR, e);
		}

		logger.info("Uploaded content to AWS S3 bucket [{}] : [{}]", awsS3Bucket.getName(), ret);

		return ret;
	}

	@Override
	public PutObjectResult uploadObject(@NonNull String key, @NonNull InputStream inputStream) {

		// The metadata carries no content length. The SDK then buffers the whole stream in memory
		// before uploading and logs a warning. Pass metadata with the length set for large
		// streams.
		return uploadObject(key, inputStream, new ObjectMetadata());
	}

	@Override
	public PutObjectResult uploadObject(@NonNull String key, @NonNull InputStream inputStream,
			@NonNull ObjectMetadata objectMetadata) {

		PutObjectResult ret;

		try {

			// The caller's metadata goes to the SDK as given; setting its content length there is
			// what lets the SDK stream the upload instead of buffering it.
			ret = amazonS3.putObject(awsS3Bucket.getName(), key, inputStream, objectMetadata);
		} catch (AmazonServiceException e) {

			throw new SystemException(AwsS3ErrorType.AWS_S3_WRITE_ERROR, e).addContextValue(
					AwsS3ErrorContext.BUCKET, awsS3Bucket);
		} catch (SdkClientException e) {

			throw new SystemException(AwsErrorType.AWS_SDK_CONFIGURATION_ERROR, e);
		}

		logger.info("Uploaded stream to AWS S3 bucket [{}] : [{}]", awsS3Bucket.getName(), ret);

		return ret;
	}

	@Override
	public void deleteObject(@NonNull String key) {

		try {

			amazonS3.deleteObject(awsS3Bucket.getName(), key);
		} catch (AmazonServiceException e) {

			throw new SystemException(AwsS3ErrorType.AWS_S3_DELETE_ERROR, e).addContextValue(
					AwsS3ErrorContext.BUCKET, awsS3Bucket);
		} catch (SdkClientException e) {

			throw new SystemException(AwsErrorType.AWS_SDK_CONFIGURATION_ERROR, e);
		}

		logger.info("Deleted object [{}] from AWS S3 bucket [{}]", key, awsS3Bucket.getName());
	}

	@Override
	public File downloadObject(@NonNull String key, @NonNull File outputFile) {

		try {

			// getObject runs before the try-with-resources block, so if it throws there is no
			// stream yet to close.
			S3Object s3Object = amazonS3.getObject(awsS3Bucket.getName(), key);

			// Try-with-resources closes the S3 stream even if writing the file fails, which
			// releases the underlying HTTP connection.
			try (S3ObjectInputStream s3is = s3Object.getObjectContent()) {

				FileIOUtils.writeFile(s3is, outputFile);
			}
		} catch (AmazonServiceException | IOException e) {

			// IOException from writing the local file or from closing the S3 stream maps to the
			// same READ_ERROR as a service failure, with both bucket and key as context.
			throw new SystemException(AwsS3ErrorType.AWS_S3_READ_ERROR, e).addContextValue(
					AwsS3ErrorContext.BUCKET, awsS3Bucket).addContextValue(AwsS3ErrorContext.KEY, key);
		} catch (SdkClientException e) {

			throw new SystemException(AwsErrorType.AWS_SDK_CONFIGURATION_ERROR, e);
		}

		logger.info("Downloaded object [{}] from AWS S3 bucket [{}] to [{}]", key, awsS3Bucket.getName(), outputFile);

		// Returns the same File the caller passed in, now filled with the object's bytes.
		return outputFile;
	}

	@Override
	public Collection<S3ObjectSummary> listObjects() {

		try {

			// A null prefix is left off the request, so the whole bucket is listed.
			List<S3ObjectSummary> ret = listAllPages(null);

			// The size is logged after all pages are gathered, so it is the total across pages,
			// not one page's count.
			logger.info("List [{}] objects from AWS S3 bucket [{}]", ret.size(), awsS3Bucket.getName());

			return ret;
		} catch (AmazonServiceException e) {

			throw new SystemException(AwsS3ErrorType.AWS_S3_LIST_ERROR, e).addContextValue(
					AwsS3ErrorContext.BUCKET, awsS3Bucket);
		} catch (SdkClientException e) {

			throw new SystemException(AwsErrorType.AWS_SDK_CONFIGURATION_ERROR, e);
		}
	}

	@Override
	public Collection<S3ObjectSummary> listObjects(@NonNull String prefix) {

		try {

			List<S3ObjectSummary> ret = listAllPages(prefix);

			logger.info("List [{}] objects with prefix [{}] from AWS S3 bucket [{}]", ret.size(), prefix,
					awsS3Bucket.getName());

			return ret;
		} catch (AmazonServiceException e) {

			throw new SystemException(AwsS3ErrorType.AWS_S3_LIST_ERROR, e).addContextValue(
					AwsS3ErrorContext.BUCKET, awsS3Bucket).addContextValue(AwsS3ErrorContext.PREFIX, prefix);
		} catch (SdkClientException e) {

			throw new SystemException(AwsErrorType.AWS_SDK_CONFIGURATION_ERROR, e);
		}
	}

	/**
	 * Follows the continuation token of listObjectsV2, whose pages hold at most 1000 keys each.
	 */
	private List<S3ObjectSummary> listAllPages(String prefix) {

		// One request object is reused across pages; only its continuation token changes between
		// calls.
		ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(awsS3Bucket.getName()).withPrefix(prefix);
		List<S3ObjectSummary> ret = new ArrayList<>();
		ListObjectsV2Result result;

		do {

			result = amazonS3.listObjectsV2(request);
			ret.addAll(result.getObjectSummaries());
			// On the last page the next token is null and isTruncated is false, so the loop ends.
			// For example, 2500 keys come back as pages of 1000, 1000 and 500 in three calls, with
			// truncated true, true, false.
			request.setContinuationToken(result.getNextContinuationToken());
		} while (result.isTruncated());

		return ret;
	}

	/**
	 * Removes all given keys in one multi-object delete request.
	 */
	@Override
	public void deleteObjects(@NonNull Collection<String> keys) {

		// Nothing to delete when no keys are given
		if (keys.isEmpty()) {

			logger.info("AWS S3 bucket [{}] is empty. Nothing to delete.", awsS3Bucket.getName());

			return;
		}

		// Each key becomes a KeyVersion with no version id, so the request names only keys, not
		// specific versions.
		List<DeleteObjectsRequest.KeyVersion> keyVersions =
				keys.stream().map(DeleteObjectsRequest.KeyVersion::new).collect(Collectors.toList());

		try {

			DeleteObjectsRequest dor = new DeleteObjectsRequest(awsS3Bucket.getName()).withKeys(keyVersions);

			// If some keys fail, the SDK throws MultiObjectDeleteException, which is an
			// AmazonServiceException and so lands in the DELETE_ERROR branch below.
			amazonS3.deleteObjects(dor);

			logger.info("Deleted [{}] objects from AWS S3 bucket [{}]", keys.size(), awsS3Bucket.getName());
		} catch (AmazonServiceException e) {

			// The whole key collection is attached as KEY context, not the single key that failed.
			throw new SystemException(AwsS3ErrorType.AWS_S3_DELETE_ERROR, e).addContextValue(
					AwsS3ErrorContext.BUCKET, awsS3Bucket).addContextValue(AwsS3ErrorContext.KEY, keys);
		} catch (SdkClientException e) {

			throw new SystemException(AwsErrorType.AWS_SDK_CONFIGURATION_ERROR, e);
		}
	}

	/**
	 * Deletes every key that listObjects() returns, in batches of at most 1000 keys, the most one
	 * multi-object delete request takes.
	 */
	@Override
	public void deleteAll() {

		// The full key list is read before any delete starts, so objects written after the listing
		// are not removed.
		List<String> keys =
				listObjects().stream().map(S3ObjectSummary::getKey).collect(Collectors.toList());

		// With 2500 keys the batches are subList [0,1000), [1000,2000) and [2000,2500), after
		// which from reaches 3000 and the loop stops. Min keeps the last bound within the list
		// size.
		int from = 0;
		do {

			// The do-while always runs once; for an empty bucket that call gets subList(0,0), and
			// deleteObjects returns early without a request. Each batch is a separate request, so
			// a failure in a later batch leaves earlier batches already deleted.
			deleteObjects(keys.subList(from, Math.min(from + 1000, keys.size())));
			from += 1000;
		} while (from < keys.size());

		logger.info("Deleted all objects in AWS S3 bucket [{}]", awsS3Bucket.getName());
	}

	/**
	 * Copies within the same bucket; source and target both use this client's bucket name.
	 */
	@Override
	public void copyFile(@NonNull String sourceKey, @NonNull String targetKey) {

		try {

			// The bucket name is passed as both source and target, so the copy can only move
			// between keys inside the held bucket.
			amazonS3.copyObject(awsS3Bucket.getName(), sourceKey, awsS3Bucket.getName(), targetKey);
		} catch (AmazonServiceException e) {

			// Both source and target keys are attached under the same KEY context entry, source
			// first, then target.
			throw new SystemException(AwsS3ErrorType.AWS_S3_COPY_ERROR, e).addContextValue(
					AwsS3ErrorContext.BUCKET, awsS3Bucket).addContextValue(AwsS3ErrorContext.KEY,
					sourceKey).addContextValue(AwsS3ErrorContext.KEY, targetKey);
		} catch (SdkClientException e) {

			throw new SystemException(AwsErrorType.AWS_SDK_CONFIGURATION_ERROR, e);
		}

		logger.info("Copied [{}] to [{}]", sourceKey, targetKey);
	}
}
