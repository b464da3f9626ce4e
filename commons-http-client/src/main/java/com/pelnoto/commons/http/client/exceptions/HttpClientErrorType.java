/*
 * Error categories for HTTP client failures, each given to ApplicationException when one is
 * raised.
 */
package com.pelnoto.commons.http.client.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

public enum HttpClientErrorType implements ErrorType {

    SSL_CONTEXT_UNKNOWN_INSTANCE,
    CANNOT_INITIALIZE_SSL_CONTEXT,
    HTTP_REQUEST_FAILED,
    NO_COOKIE_IN_RESPONSE,
    /**
     * Used when readEntity throws while reading a response body.
     */
    CANNOT_READ_RESPONSE

}
