/*
 * Keys for context values attached to HTTP client errors, such as the unreadable response.
 */
package com.pelnoto.commons.http.client.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorContext;

public enum HttpClientErrorContext implements ErrorContext {

    RESPONSE,
    URL,
    QUERY_PARAMETERS

}
