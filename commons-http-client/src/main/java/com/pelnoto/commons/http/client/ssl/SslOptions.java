package com.pelnoto.commons.http.client.ssl;

import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.http.client.exceptions.HttpClientErrorType;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import lombok.Getter;
import lombok.Setter;

/**
 * The SSL context handed to the Jersey client. Build one with {@link SslOptionsBuilder}.
 */
@Getter
@Setter
public class SslOptions {

    private SSLContext sslContext;

    /**
     * Options that carry the JVM's default SSL context.
     *
     * @return default SslOptions instance
     */
    public static SslOptions defaultSslOptions() {
        SslOptions ret = new SslOptions();
        try {
            ret.setSslContext(SSLContext.getDefault());
        } catch (NoSuchAlgorithmException e) {
            throw new SystemException(HttpClientErrorType.SSL_CONTEXT_UNKNOWN_INSTANCE, e);
        }
        return ret;
    }
}
