package com.pelnoto.commons.http.client.ssl;

import java.io.File;

import org.glassfish.jersey.SslConfigurator;

/**
 * Builder to configure SSL. Default options :
 * <ul>
 *     <li>Security protocol: SSL</li>
 *     <li>Key store type: JKS</li>
 * </ul>
 */
public class SslOptionsBuilder {

    /**
     * Defaults used when the matching with methods are not called.
     */
    private String securityProtocol = "SSL";
    private File keyStoreFile;
    private String keyStorePassword;
    private String keyStoreType = "JKS";
    private File trustStoreFile;
    private String trustStorePassword;

    public static SslOptionsBuilder standard() {
        return new SslOptionsBuilder();
    }

    /**
     * Sets SSL security protocol
     * @param securityProtocol security protocol
     */
    public SslOptionsBuilder withSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
        return this;
    }

    /**
     * Sets Key Store file
     *
     * @param keyStoreFile file
     */
    public SslOptionsBuilder withKeyStoreFile(File keyStoreFile) {
        this.keyStoreFile = keyStoreFile;
        return this;
    }

    /**
     * Sets Key Store password
     *
     * @param keyStorePassword password
     */
    public SslOptionsBuilder withKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
        return this;
    }

    /**
     * Sets Key Store type
     *
     * @param keyStoreType type
     */
    public SslOptionsBuilder withKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
        return this;
    }

    /**
     * Sets Trust Store File
     *
     * @param trustStoreFile file
     */
    public SslOptionsBuilder withTrustStoreFile(File trustStoreFile) {
        this.trustStoreFile = trustStoreFile;
        return this;
    }

    /**
     * Sets Trust Store Password
     *
     * @param trustStorePassword password
     */
    public SslOptionsBuilder withTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
        return this;
    }

    /**
     * Builds an SslOptions instance taking into account the configured security protocol, key store and trust store.
     *
     * @return configured SslOptions instance
     */
    public SslOptions build() {
        SslConfigurator sslConfigurator = SslConfigurator.newInstance();
        sslConfigurator.securityProtocol(securityProtocol);
        // The key store password and type only take effect when a key store file is set; setting
        // them alone changes nothing.
        if (keyStoreFile != null)
            sslConfigurator.keyStoreFile(keyStoreFile.getAbsolutePath())
                    .keyStorePassword(keyStorePassword)
                    .keyStoreType(keyStoreType);
        // Likewise, the trust store password is ignored unless a trust store file is set.
        if (trustStoreFile != null)
            sslConfigurator.trustStoreFile(trustStoreFile.getAbsolutePath())
                    .trustStorePassword(trustStorePassword);
        // Every call builds a new SSL context, so one builder can produce several independent
        // SslOptions.
        SslOptions sslOptions = new SslOptions();
        // The stores are loaded at this point, so a wrong file, password or type fails during
        // build rather than at the first request.
        sslOptions.setSslContext(sslConfigurator.createSSLContext());
        return sslOptions;
    }

}
