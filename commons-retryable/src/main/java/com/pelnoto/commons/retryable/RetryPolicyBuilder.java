/*
 * Turns RetryOptions into a Failsafe RetryPolicy with a fixed millisecond delay between attempts
 * and a cap on retries.
 */
package com.pelnoto.commons.retryable;

import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import net.jodah.failsafe.RetryPolicy;

public class RetryPolicyBuilder {

    public static RetryPolicy newRetryPolicy(@NonNull RetryOptions retryOptions) {
        return new RetryPolicy()
                .withDelay(retryOptions.getSleepBetweenRetriesInMilliseconds(), TimeUnit.MILLISECONDS)
                .withMaxRetries(retryOptions.getMaximumNumberOfRetries());
    }
}
