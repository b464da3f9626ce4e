/*
 * Collects the client, retry and SSL options for an HttpClient, starting from each option's
 * default and letting callers replace any of them in a chained call before build().
 */
package com.pelnoto.commons.http.client;

import com.pelnoto.commons.http.client.client.ClientOptions;
import com.pelnoto.commons.http.client.ssl.SslOptions;
import com.pelnoto.commons.retryable.RetryOptions;

import lombok.NonNull;

public class HttpClientBuilder {

  private ClientOptions clientOptions;
  private RetryOptions retryOptions;
  private SslOptions sslOptions;

  /**
   * Private, so standard() is the only way to get a builder.
   */
  private HttpClientBuilder() {
    this.clientOptions = ClientOptions.defaultClientOptions();
    this.retryOptions = RetryOptions.defaultRetryOptions();
    this.sslOptions = SslOptions.defaultSslOptions();
  }

  public static HttpClientBuilder standard() {
    return new HttpClientBuilder();
  }

  public HttpClientBuilder withClientOptions(@NonNull ClientOptions clientOptions) {
    this.clientOptions = clientOptions;
    return this;
  }

  public HttpClientBuilder withRetryOptions(@NonNull RetryOptions retryOptions) {
    this.retryOptions = retryOptions;
    return this;
  }

  public HttpClientBuilder withSslOptions(@NonNull SslOptions sslOptions) {
    this.sslOptions = sslOptions;
    return this;
  }

  /**
   * Each call creates a new HttpClient, and with it a new Jersey client, from the options set at
   * that moment.
   */
  public HttpClient build() {
    return new HttpClient(clientOptions, retryOptions, sslOptions);
  }

}
