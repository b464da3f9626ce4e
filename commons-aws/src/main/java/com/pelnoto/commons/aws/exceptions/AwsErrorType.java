package com.pelnoto.commons.aws.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

/**
 * Error types of AWS
 */
public enum AwsErrorType implements ErrorType {
    /**
     * This text is what getMessage returns for this constant.
     */
    AWS_SDK_CONFIGURATION_ERROR("Error in AWS SDK configuration");

    /**
     * Assigned only in the constructor, once per constant.
     */
    private String message;

    /**
     * Error type's default message
     * @return Default error message for the ErrorType
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    AwsErrorType(String message) {
        this.message = message;
    }
}
