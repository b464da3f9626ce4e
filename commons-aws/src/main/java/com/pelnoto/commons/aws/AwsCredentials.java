package com.pelnoto.commons.aws;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Static AWS credentials: the access key id and its secret key.
 */
@Getter
@AllArgsConstructor
public class AwsCredentials {

    private final String accessKeyId;

    private final String secretKeyId;
}
