/*
 * Sends HTTP calls through one shared Jersey client and retries when the response status is in a
 * configured set. HttpClientBuilder passes the options to the constructor, which builds the Jersey
 * client once. http() turns an HttpRequest into an invocation through buildInvocation, wraps the
 * body, and runs the call under a Failsafe retry policy. Responses from retried attempts are
 * closed, and the last response is returned to the caller still open.
 */
package com.pelnoto.commons.http.client;

import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.http.client.client.ClientOptions;
import com.pelnoto.commons.http.client.client.JerseyClientBuilder;
import com.pelnoto.commons.http.client.exceptions.HttpClientErrorContext;
import com.pelnoto.commons.http.client.exceptions.HttpClientErrorType;
import com.pelnoto.commons.http.client.ssl.SslOptions;
import com.pelnoto.commons.retryable.RetryOptions;
import com.pelnoto.commons.retryable.RetryPolicyBuilder;

import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import lombok.NonNull;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Jersey HTTP client wrapper.
// 1. Takes in an httpRequest argument
// 2. builds the call using the Jersey client library api
public class HttpClient {

  private static final Logger logger = LoggerFactory.getLogger(HttpClient.class);

  private final ClientOptions clientOptions;
  private final RetryOptions retryOptions;
  private final SslOptions sslOptions;
  private final Client client;

  /**
   * Package-private, so code outside this package gets instances through HttpClientBuilder.
   */
  HttpClient(ClientOptions clientOptions, RetryOptions retryOptions, SslOptions sslOptions) {
    this.clientOptions = clientOptions;
    this.retryOptions = retryOptions;
    this.sslOptions = sslOptions;
    // One Jersey client serves every call, so its connection resources are not built anew each time.
    this.client = JerseyClientBuilder.newClient(clientOptions, sslOptions);
  }

  /**
   * Sends the request and returns the Response of the final attempt. Status-based retries happen
   * only when the retry options allow more than zero retries.
   */
  public Response http(@NonNull HttpRequest httpRequest) {

    // The invocation and the entity are built once and reused by every attempt, so a retry resends
    // the same URL, headers, cookies and body.
    Invocation.Builder invocationBuilder = buildInvocation(httpRequest);

    // With no entity this is null, and the method is sent without a body.
    Entity entity = httpRequest.getEntity()
        .map(httpEntity -> Entity.entity(httpEntity, httpRequest.getEntityMediaType()))
        .orElse(null);

    // Built on every call, then given a result predicate so that a completed call is retried on
    // its status, e.g. a 503 response is retried when the statuses for retry include
    // SERVICE_UNAVAILABLE.
    RetryPolicy retryPolicy = RetryPolicyBuilder.newRetryPolicy(retryOptions);
    retryPolicy.retryIf(response -> {
      // With zero retries allowed the predicate returns false, so no status is logged as
      // triggering a retry.
      if (retryOptions.getMaximumNumberOfRetries() > 0) {
        boolean willRetry = clientOptions.getStatusesForRetry()
            .contains(((Response) response).getStatusInfo().toEnum());
        if (willRetry) {
          logger.warn("Status response [{}] will trigger a retry because part of [{}]",
              ((Response) response).getStatusInfo().toEnum(), clientOptions.getStatusesForRetry());
        }
        return willRetry;
      } else {

        return false;
      }
    });

    // The result is the Response of the last attempt, left open for the caller to read and close.
    return Failsafe.with(retryPolicy)
        .onFailedAttempt((o, throwable, executionContext) -> {
          // Attempt logging is skipped when retries are turned off.
          if (retryOptions.getMaximumNumberOfRetries() > 0) {
            logger.warn("Attempt #{} failed.", executionContext.getExecutions(), throwable);
          }
        })
        // The response of an attempt that is retried is discarded, so it is closed.
        .onRetry((o, throwable) -> {
          if (o != null) {
            ((Response) o).close();
          }
        })
        .get(() -> {
          try {
          Response ret = invocationBuilder.method(httpRequest.getHttpMethod(), entity);
          logger.info("Request to [{}] [{}{}][{}] returned with status : [{} {}] ",
              httpRequest.getHttpMethod(), httpRequest.getRequestBaseUrl(),
              httpRequest.getResourcePath(), httpRequest.getQueryParameters(),
              ret.getStatus(), ret.getStatusInfo());
          return ret;
        } catch (Exception e) {
            // Any failure of the call is wrapped in a SystemException carrying the URL and query
            // parameters, so the error shows which request failed.
            throw new SystemException(HttpClientErrorType.HTTP_REQUEST_FAILED, e)
                .addContextValue(HttpClientErrorContext.URL,
                    httpRequest.getRequestBaseUrl() + httpRequest.getResourcePath())
                .addContextValue(HttpClientErrorContext.QUERY_PARAMETERS,
                    httpRequest.getQueryParameters());


          }
        });

  }

  /**
   * Joins the base URL and resource path, appends each query parameter, then sets headers, the
   * accepted media type and cookies on the builder.
   */
  private Invocation.Builder buildInvocation(@NonNull HttpRequest httpRequest) {
    WebTarget webTarget = client
        .target(httpRequest.getRequestBaseUrl())
        .path(httpRequest.getResourcePath());

    // Each entry adds one query parameter, e.g. {page=2} yields ?page=2; an empty map adds none.
    for (Map.Entry<String, String> entry : httpRequest.getQueryParameters().entrySet()) {
      webTarget = webTarget.queryParam(entry.getKey(), entry.getValue());
    }

    Invocation.Builder invocationBuilder = webTarget
        .request();

    // headers() replaces every header, so the accepted media type is added after it.
    invocationBuilder.headers(httpRequest.getHeaders());
    invocationBuilder.accept(httpRequest.getMediaType());
    httpRequest.getCookies().forEach(invocationBuilder::cookie);

    return invocationBuilder;
  }


}
