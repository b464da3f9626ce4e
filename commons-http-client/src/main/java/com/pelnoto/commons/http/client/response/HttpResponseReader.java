package com.pelnoto.commons.http.client.response;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.http.client.exceptions.HttpClientErrorContext;
import com.pelnoto.commons.http.client.exceptions.HttpClientErrorType;

import javax.ws.rs.core.Response;

import lombok.NonNull;

/**
 * Class that helps read response Body
 */
public class HttpResponseReader {

    /**
     * Returns the response body cast to the given class.
     *
     * @param response http response
     * @param clazz response body class
     * @param <T> response body type
     * @return instance of the response body
     */
    public static <T> T readResponseBody(@NonNull Response response, @NonNull Class<T> clazz) {
        // Any failure from readEntity, such as no reader for the class or a malformed body,
        // becomes one exception type, with the response attached for diagnosis.
        try {
            // The entity stream is consumed here; reading an unbuffered response a second time
            // fails.
            return response.readEntity(clazz);
        } catch (Exception e) {
            throw new ApplicationException(HttpClientErrorType.CANNOT_READ_RESPONSE, e)
                    .addContextValue(HttpClientErrorContext.RESPONSE, response);
        }
    }

}
