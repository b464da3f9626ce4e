/*
 * Error types, one for each kind of S3 operation. Each one carries a fixed readable message that
 * getMessage() returns.
 */
package com.pelnoto.commons.aws.s3.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

public enum AwsS3ErrorType implements ErrorType {

    AWS_S3_READ_ERROR("Error executing a read operation on AWS S3"),

    AWS_S3_WRITE_ERROR("Error executing a write operation on AWS S3"),

    AWS_S3_DELETE_ERROR("Error executing a delete operation on AWS S3"),

    AWS_S3_LIST_ERROR("Error executing a list operation on AWS S3"),

    AWS_S3_COPY_ERROR("Error executing a copy operation on AWS S3");

    /**
     * The message associated with this error type
     */
    private String message;

    public String getMessage() {

        return message;
    }

    /**
     * Runs once for each constant and stores the message given in that constant's declaration.
     */
    AwsS3ErrorType(String message) {

        this.message = message;
    }
}
