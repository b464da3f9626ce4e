package com.pelnoto.commons.http.client.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.ws.rs.core.Response;

import lombok.Data;
import lombok.NonNull;
import lombok.experimental.Accessors;

/**
 * Lombok generates getters and setters; with chained accessors each setter returns this, so
 * options can be set in one expression.
 */
@Data
@Accessors(chain = true)
public class ClientOptions {

    private boolean followRedirects = true;
    /**
     * Passed unchanged to Jersey in milliseconds, where 0 means wait without limit.
     */
    private int connectionTimeOutInMilliseconds = 0;
    private int readTimeoutInMilliseconds = 0;
    private Collection<Response.Status> statusesForRetry = new ArrayList<>();

    /**
     * <p>Used to build default client options. Default values :
     * <ul>
     *     <li>followRedirects = true</li>
     *     <li>connectionTimeOutInMilliseconds = 0</li>
     *     <li>readTimeoutInMilliseconds = 0</li>
     *     <li>statusesForRetry = empty list</li>
     * </ul></p>
     *
     * @return default ClientOptions instance
     */
    public static ClientOptions defaultClientOptions() {
        return new ClientOptions();
    }

    /**
     * Adds http statuses that should be retried.
     *
     * @param statuses Http response statuses
     * @return ClientOptions instance
     */
    public ClientOptions addStatusesForRetry(@NonNull Response.Status... statuses) {
        // Appends to the existing list, so duplicates are kept; a null array is rejected by the
        // Lombok null check.
        statusesForRetry.addAll(Arrays.asList(statuses));
        return this;
    }

}
