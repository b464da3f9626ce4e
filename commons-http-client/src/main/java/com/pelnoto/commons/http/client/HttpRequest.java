/*
 * Mutable description of one HTTP call, which HttpClient reads to build and send its invocation.
 * Lombok generates getters and setters, and the setters return this, so a request can be assembled
 * in one chain, e.g. new HttpRequest().get().setResourcePath("items").addQueryParameter("page",
 * "2").
 */
package com.pelnoto.commons.http.client;

import static javax.ws.rs.HttpMethod.DELETE;
import static javax.ws.rs.HttpMethod.GET;
import static javax.ws.rs.HttpMethod.HEAD;
import static javax.ws.rs.HttpMethod.POST;
import static javax.ws.rs.HttpMethod.PUT;
import static javax.ws.rs.core.MediaType.WILDCARD_TYPE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class HttpRequest {

  private String httpMethod;
  private String requestBaseUrl;
  private String resourcePath;
  /**
   * Sent as the accepted media type; the wildcard default accepts any response type.
   */
  private MediaType mediaType = WILDCARD_TYPE;
  private Object entity;
  private MediaType entityMediaType;
  private MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
  private Collection<Cookie> cookies = new ArrayList<>();
  private Map<String, String> queryParameters = new HashMap<>();

  /**
   * Each verb method only sets the method name through the chained setter and returns this
   * request.
   */
  public HttpRequest get() {
    return this.setHttpMethod(GET);
  }

  public HttpRequest post() {
    return this.setHttpMethod(POST);
  }

  public HttpRequest delete() {
    return this.setHttpMethod(DELETE);
  }

  public HttpRequest put() {
    return this.setHttpMethod(PUT);
  }

  public HttpRequest head() {
    return this.setHttpMethod(HEAD);
  }

  /**
   * Replaces the generated getter so HttpClient can turn a present entity into a body and treat
   * absence as no body.
   */
  public Optional<Object> getEntity() {
    return Optional.ofNullable(entity);
  }

  /**
   * Appends the values to any already under the key rather than replacing them.
   */
  public HttpRequest addHeaders(String key, Object... values) {
    this.headers.addAll(key, values);
    return this;
  }

  public HttpRequest addCookie(Cookie cookie) {
    this.cookies.add(cookie);
    return this;
  }

  public HttpRequest addQueryParameter(String parameterName, String parameterValue) {
    // A repeated name replaces its earlier value, because each name holds one value.
    this.queryParameters.put(parameterName, parameterValue);
    return this;
  }
}
