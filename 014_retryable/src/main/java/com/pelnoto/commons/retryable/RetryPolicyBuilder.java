package com.pelnoto.commons.retryable;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import lombok.NonNull;

import net.jodah.failsafe.RetryPolicy;

public class RetryPolicyBuilder {

    /**
     * Null options throw NullPointerException; the delay is read as milliseconds, so 1000 waits
     * one second.
     */
    public static RetryPolicy newRetryPolicy(@NonNull RetryOptions retryOptions) {
        return new RetryPolicy()
                .withDelay(Duration.of(retryOptions.getSleepBetweenRetriesInMilliseconds(), ChronoUnit.MILLIS))
                .withMaxRetries(retryOptions.getMaximumNumberOfRetries());
    }
}
