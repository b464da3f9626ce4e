/*
 * Builds an AwsS3Client tied to one bucket. Call of() first, then optionally withCredentials(),
 * then build(). build() sets up the AWS SDK's standard S3 builder, takes its region from the
 * bucket, and wraps the resulting AmazonS3 in AwsS3ClientImpl together with the same bucket.
 */
package com.pelnoto.commons.aws.s3;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.pelnoto.commons.aws.AwsCredentials;
import com.pelnoto.commons.aws.s3.domain.AwsS3Bucket;
import com.pelnoto.commons.aws.s3.service.AwsS3Client;
import com.pelnoto.commons.aws.s3.service.impl.AwsS3ClientImpl;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsS3ClientBuilder {

    private static final Logger logger = LoggerFactory.getLogger(AwsS3ClientBuilder.class);

    private AwsS3Bucket awsS3Bucket;

    /**
     * Optional, and null until withCredentials is called.
     */
    private AwsCredentials awsCredentials;

    public static AwsS3ClientBuilder of(@NonNull AwsS3Bucket awsS3Bucket) {

        AwsS3ClientBuilder ret = new AwsS3ClientBuilder();

        ret.awsS3Bucket = awsS3Bucket;

        return ret;
    }

    public AwsS3ClientBuilder withCredentials(@NonNull AwsCredentials awsCredentials) {

        this.awsCredentials = awsCredentials;

        return this;
    }

    public AwsS3Client build() {

        AmazonS3ClientBuilder amazonS3Builder = AmazonS3ClientBuilder.standard();

        // Static credentials are used only if both keys are non-blank. If the credentials are null
        // or either key is blank, no provider is set, so the SDK falls back to its default
        // credential provider chain.
        if(awsCredentials != null && StringUtils.isNotBlank(awsCredentials.getAccessKeyId())
                && StringUtils.isNotBlank(awsCredentials.getSecretKeyId())) {

            BasicAWSCredentials awsCreds = new BasicAWSCredentials(awsCredentials.getAccessKeyId(),
                                                              awsCredentials.getSecretKeyId());

            amazonS3Builder.withCredentials(new AWSStaticCredentialsProvider(awsCreds));
        }

        // There is no null check on the bucket here because of() rejects a null bucket.
        amazonS3Builder.withRegion(awsS3Bucket.getRegion());

        AmazonS3 amazonS3 = amazonS3Builder.build();

        logger.debug("Created AWS S3 client [{}]", amazonS3);

        return new AwsS3ClientImpl(amazonS3, awsS3Bucket);
    }
}
