/*
 * Error context keys for the S3 object key, listing prefix and bucket.
 */
package com.pelnoto.commons.aws.s3.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorContext;

public enum AwsS3ErrorContext implements ErrorContext {

    KEY,

    PREFIX,

    BUCKET;
}
