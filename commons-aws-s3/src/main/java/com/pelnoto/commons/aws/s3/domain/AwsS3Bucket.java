package com.pelnoto.commons.aws.s3.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * An S3 bucket: its name and the region it lives in.
 */
@Getter
@ToString
@AllArgsConstructor
public class AwsS3Bucket {

    private final String name;

    private final String region;
}
