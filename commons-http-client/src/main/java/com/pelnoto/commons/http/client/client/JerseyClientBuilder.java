package com.pelnoto.commons.http.client.client;

import com.pelnoto.commons.http.client.ssl.SslOptions;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientProperties;

/**
 * Builder that handles creation of Jersey clients. Currently supports SSL.
 */
public class JerseyClientBuilder {

    /**
     * Returns a Jersey client built with default options.
     *
     * @return default client
     */
    public static Client newClient() {
        return newClient(ClientOptions.defaultClientOptions());
    }

    /**
     * Returns a Jersey client built with the given client options.
     *
     * @param clientOptions Http client options
     * @return configured client
     */
    public static Client newClient(ClientOptions clientOptions) {
        return newClient(clientOptions, null);
    }

    /**
     * Returns a Jersey client built with the given client options and, if provided, SSL options.
     *
     * @param clientOptions Http client options
     * @param sslOptions SslOptions instance
     * @return secured configured client
     */
    public static Client newClient(ClientOptions clientOptions, SslOptions sslOptions) {
        Client ret;
        // An SSL context can only be set through a ClientBuilder, so only the SSL path creates one
        // explicitly.
        if (sslOptions != null) {
            ClientBuilder retBuilder = ClientBuilder.newBuilder();
            ret = retBuilder.sslContext(sslOptions.getSslContext()).build();
        } else {
            ret = ClientBuilder.newClient();
        }
        // Set after building so both paths get the same properties; clientOptions must be non-null
        // or this throws.
        ret.property(ClientProperties.FOLLOW_REDIRECTS, clientOptions.isFollowRedirects());
        // Jersey reads both timeouts as milliseconds, and 0 disables the limit.
        ret.property(ClientProperties.CONNECT_TIMEOUT, clientOptions.getConnectionTimeOutInMilliseconds());
        ret.property(ClientProperties.READ_TIMEOUT, clientOptions.getReadTimeoutInMilliseconds());
        return ret;
    }

}
