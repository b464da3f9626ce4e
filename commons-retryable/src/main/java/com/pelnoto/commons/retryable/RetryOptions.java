/*
 * Mutable retry settings; Lombok generates getters and chainable setters that return this.
 */
package com.pelnoto.commons.retryable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@NoArgsConstructor
@Accessors(chain = true)
public class RetryOptions {

    public static RetryOptions defaultRetryOptions() {
        return new RetryOptions();
    }

    /**
     * Defaults to zero, so a policy built from the defaults never retries.
     */
    private int maximumNumberOfRetries = 0;
    private int sleepBetweenRetriesInMilliseconds = 1000;

}
