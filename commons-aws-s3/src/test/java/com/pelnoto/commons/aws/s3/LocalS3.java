/*
 * Gives tests buckets and clients of one S3 server that runs inside the test JVM. blobStore starts
 * it on first call and keeps it. newBucket goes through blobStore, so the first bucket starts the
 * server. newClient does not, so a test that builds a client for a bucket it never created calls
 * blobStore first. The server must be up and the system properties set before any client resolves
 * a region.
 */
package com.pelnoto.commons.aws.s3;

import com.pelnoto.commons.aws.AwsCredentials;
import com.pelnoto.commons.aws.s3.domain.AwsS3Bucket;
import com.pelnoto.commons.aws.s3.service.AwsS3Client;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * The tests' S3 server: S3Proxy over an in-memory store, on loopback over HTTPS with a key store
 * made by keytool. The SDK reaches it through a regions file that points the region {@code local}
 * at it, and the region {@code unreachable} at a closed port. One server per JVM, since the SDK
 * reads that file once.
 */
public final class LocalS3 {

    /**
     * Region name written into the regions file for the running server's port.
     */
    public static final String REGION = "local";
    /**
     * Region name written into the regions file for a port with no listener.
     */
    public static final String UNREACHABLE_REGION = "unreachable";
    /**
     * The same key pair is S3Proxy's accepted login and the credentials of every client newClient
     * builds, so requests authenticate.
     */
    public static final AwsCredentials CREDENTIALS = new AwsCredentials("access", "secret");

    /**
     * Gives bucket names that are unique within the JVM; atomic, so concurrent callers still get
     * distinct numbers.
     */
    private static final AtomicInteger BUCKETS = new AtomicInteger();
    /**
     * Set once by blobStore under the class lock and shared by every test afterwards.
     */
    private static BlobStore blobStore;

    private LocalS3() {
    }

    /** A new empty bucket of the local server. */
    public static AwsS3Bucket newBucket() {
        // The third call, for example, names its bucket bucket-3. A null location creates it in
        // the store's default location.
        AwsS3Bucket ret = new AwsS3Bucket("bucket-" + BUCKETS.incrementAndGet(), REGION);
        blobStore().createContainerInLocation(null, ret.getName());
        return ret;
    }

    /** A client as users build it. */
    public static AwsS3Client newClient(AwsS3Bucket bucket) {
        return AwsS3ClientBuilder.of(bucket).withCredentials(CREDENTIALS).build();
    }

    /**
     * Synchronized, so concurrent first calls start a single server. If start throws, the field
     * stays null and the next call tries again.
     */
    public static synchronized BlobStore blobStore() {
        if (blobStore == null) {
            try {
                blobStore = start();
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the local S3 server", e);
            }
        }
        return blobStore;
    }

    private static BlobStore start() throws Exception {
        // The temp folder holds both the key store and the regions file.
        Path dir = Files.createTempDirectory("local-s3");
        String keyStore = dir.resolve("keystore.jks").toString();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "s3", "-keyalg", "RSA", "-keystore", keyStore, "-storepass", "password",
                "-keypass", "password", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
        // waitFor blocks until keytool ends, so the key store exists before S3Proxy is built; a
        // nonzero exit stops the start.
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        // The transient provider is an in-memory jclouds store. Its own identity and credential
        // are unrelated to the S3 credentials.
        BlobStoreContext context = ContextBuilder.newBuilder("transient").credentials("identity", "credential")
                .build(BlobStoreContext.class);
        // Port 0 lets the OS pick a free port. AWS_V2_OR_V4 accepts requests signed either way.
        S3Proxy proxy = S3Proxy.builder().blobStore(context.getBlobStore())
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, CREDENTIALS.getAccessKeyId(), CREDENTIALS.getSecretKeyId())
                .secureEndpoint(URI.create("https://127.0.0.1:0")).keyStore(keyStore, "password").build();
        proxy.start();
        // Polls every 10 ms until the proxy reports STARTED, since its secure port is read below
        // to write the regions file.
        while (!"STARTED".equals(proxy.getState())) {
            Thread.sleep(10);
        }
        int closedPort;
        // Binds a free loopback port and closes the socket straight away, leaving a port number
        // with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Path regions = Files.writeString(dir.resolve("regions.xml"), "<XmlRegionMetadata><Regions>"
                + region(REGION, proxy.getSecurePort()) + region(UNREACHABLE_REGION, closedPort)
                + "</Regions></XmlRegionMetadata>");
        // Set only once the ports are known. The SDK reads this file once, so it has to be in
        // place before the first client resolves a region.
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.toString());
        // The key store is self-signed, so the SDK's certificate checks are turned off.
        System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
        return context.getBlobStore();
    }

    private static String region(String name, int port) {
        return "<Region><Name>" + name + "</Name><Endpoint><ServiceName>s3</ServiceName><Http>true</Http>"
                + "<Https>false</Https><Hostname>127.0.0.1:" + port + "</Hostname></Endpoint></Region>";
    }
}
