/*
 * Runs the HTTP client against a JDK HttpServer or HttpsServer that serve starts on a free
 * loopback port and stores in a field, so stop can shut it down after each test. Each test passes
 * a Handler that inspects the exchange and picks the status. serve always answers with the same
 * plain-text body and a Location header, so tests change only the status. Requests are built
 * fluently with HttpRequest and sent by a client from HttpClientBuilder.standard(). Failures are
 * checked by the error type stored under EXCEPTION_MESSAGE in the thrown exception's context.
 */
package com.pelnoto.commons.http.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.http.client.client.ClientOptions;
import com.pelnoto.commons.http.client.exceptions.HttpClientErrorType;
import com.pelnoto.commons.http.client.response.HttpResponseReader;
import com.pelnoto.commons.http.client.ssl.SslOptionsBuilder;
import com.pelnoto.commons.retryable.RetryOptions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpClientTest {

    /**
     * Holds the key store, certificate and trust store that httpsWithATrustStore generates; JUnit
     * deletes it after the test.
     */
    @TempDir
    File folder;

    private HttpServer server;

    /**
     * Filled on the server's thread while the request is handled, and read only after http() has
     * returned the response.
     */
    private final List<String> seen = new ArrayList<>();

    /** Looks at the request and gives the status to answer with. */
    interface Handler {
        int handle(HttpExchange exchange) throws IOException;
    }

    /**
     * The null check matters because unreachableServerFailsWithTheUrl never calls serve; stop(0)
     * closes the server at once, without waiting for open exchanges.
     */
    @AfterEach
    void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve(HttpServer created, Handler handler) throws Exception {
        server = created;
        // Port 0 lets the system pick a free port, read back through getAddress(); a backlog of 0
        // means the system default.
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            int status = handler.handle(exchange);
            byte[] body = "answer".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // Sent with every answer, so the 302 in clientOptionsReachJersey has a redirect target
            // that the client could follow.
            exchange.getResponseHeaders().add("Location", "/elsewhere");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // HttpsServer extends HttpServer, so one method serves both schemes; the host is written
        // as the IP literal to match the certificate's SAN entry in the HTTPS test.
        return (created instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    void sendsTheWholeRequestAndReadsTheAnswer() throws Exception {
        String url = serve(HttpServer.create(), exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            for (String header : List.of("X-Trace", "Cookie", "Content-Type", "Accept")) {
                seen.add(header + ": " + exchange.getRequestHeaders().getFirst(header));
            }
            seen.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return 200;
        });
        // The resource path has no leading slash, yet the recorded request line is /orders/42; the
        // unreachable-server test passes /x and expects a single slash, so both forms join the
        // same way.
        HttpRequest request = new HttpRequest().post().setRequestBaseUrl(url).setResourcePath("orders/42")
                .addQueryParameter("q", "1").addHeaders("X-Trace", "abc").addCookie(new Cookie("session", "s1"))
                .setEntity("{\"id\":42}").setEntityMediaType(MediaType.APPLICATION_JSON_TYPE)
                .setMediaType(MediaType.TEXT_PLAIN_TYPE);

        Response response = HttpClientBuilder.standard().build().http(request);

        // The order is the request line, then the four headers in loop order, then the body. The
        // cookie arrives with a $Version=1 prefix, Content-Type comes from the entity media type
        // and Accept comes from setMediaType.
        assertEquals(List.of("POST /orders/42?q=1", "X-Trace: abc", "Cookie: $Version=1;session=s1",
                "Content-Type: application/json", "Accept: text/plain", "{\"id\":42}"), seen);
        assertEquals("answer", HttpResponseReader.readResponseBody(response, String.class));
        // Reading the body into a type that it cannot be turned into is reported as an
        // ApplicationException carrying CANNOT_READ_RESPONSE.
        ApplicationException e = assertThrows(ApplicationException.class,
                () -> HttpResponseReader.readResponseBody(response, HttpClientTest.class));
        assertEquals(HttpClientErrorType.CANNOT_READ_RESPONSE, e.getFirstContextValue("EXCEPTION_MESSAGE"));
    }

    @Test
    void retriesListedStatusesOnlyWhenRetriesAreAllowed() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The first two calls get 503 and the third gets 200; the counter spans both clients
        // below.
        String url = serve(HttpServer.create(), exchange -> calls.incrementAndGet() == 3 ? 200 : 503);
        HttpRequest request = new HttpRequest().get().setRequestBaseUrl(url).setResourcePath("flaky");
        ClientOptions retryOn503 = new ClientOptions().addStatusesForRetry(Response.Status.SERVICE_UNAVAILABLE);

        // Listing 503 for retry without any RetryOptions makes exactly one call, and the 503 comes
        // back as a response, not as an exception.
        assertEquals(503, HttpClientBuilder.standard().withClientOptions(retryOn503).build().http(request).getStatus());
        assertEquals(1, calls.get());

        // The counter is not reset, so this client sees call 2 answer 503, retries, and sees call
        // 3 answer 200: three calls in total, well inside the limit of 5 retries.
        Response response = HttpClientBuilder.standard().withClientOptions(retryOn503)
                .withRetryOptions(new RetryOptions().setMaximumNumberOfRetries(5).setSleepBetweenRetriesInMilliseconds(10))
                .build().http(request);
        assertEquals(200, response.getStatus());
        assertEquals(3, calls.get());
    }

    @Test
    void clientOptionsReachJersey() throws Exception {
        String url = serve(HttpServer.create(), exchange -> 302);
        HttpRequest request = new HttpRequest().get().setRequestBaseUrl(url).setResourcePath("moved");

        // With redirects off, the 302 comes back as it is instead of being followed to the
        // Location header.
        Response response = HttpClientBuilder.standard().withClientOptions(new ClientOptions().setFollowRedirects(false))
                .build().http(request);

        assertEquals(302, response.getStatus());

        // This socket never accepts. The connection still completes through its backlog of 1, but
        // no bytes come back, so the 200 ms read timeout is what ends the call.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HttpClient impatient = HttpClientBuilder.standard()
                    .withClientOptions(new ClientOptions().setReadTimeoutInMilliseconds(200)).build();
            SystemException e = assertThrows(SystemException.class, () -> impatient.http(new HttpRequest().get()
                    .setRequestBaseUrl("http://127.0.0.1:" + silent.getLocalPort()).setResourcePath("/slow")));
            // The timeout is wrapped in a SystemException; only its root cause identifies it.
            assertEquals(SocketTimeoutException.class, ExceptionUtils.getRootCause(e).getClass());
        }
    }

    @Test
    void unreachableServerFailsWithTheUrl() throws Exception {
        int closedPort;
        // The socket is bound to get a free port and is closed right away, so nothing listens
        // there when the request connects.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        HttpRequest request = new HttpRequest().get().setRequestBaseUrl("http://127.0.0.1:" + closedPort).setResourcePath("/x");

        SystemException e = assertThrows(SystemException.class, () -> HttpClientBuilder.standard().build().http(request));

        assertEquals(HttpClientErrorType.HTTP_REQUEST_FAILED, e.getFirstContextValue("EXCEPTION_MESSAGE"));
        // The URL context is the base URL joined with the resource path.
        assertEquals("http://127.0.0.1:" + closedPort + "/x", e.getFirstContextValue("URL"));
    }

    @Test
    void httpsWithATrustStore() throws Exception {
        File keyStore = new File(folder, "server.jks");
        File certificate = new File(folder, "server.cer");
        File trustStore = new File(folder, "trust.jks");
        // A self-signed key pair whose SAN IP entry matches the host in the URL that serve
        // returns, so hostname verification passes.
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keystore", keyStore.getPath(), "-storepass", "password",
                "-keypass", "password", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1");
        keytool("-exportcert", "-alias", "server", "-keystore", keyStore.getPath(), "-storepass", "password", "-file",
                certificate.getPath());
        // -noprompt stops keytool from waiting on standard input to confirm trust in the imported
        // certificate.
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", certificate.getPath(), "-keystore", trustStore.getPath(),
                "-storepass", "password");
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream is = new FileInputStream(keyStore)) {
            keys.load(is, "password".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "password".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // The server only presents its own key; the null trust managers and random source fall
        // back to the defaults.
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        String url = serve(https, exchange -> 200);
        // The client trusts the server only through the trust store, which holds just the
        // certificate exported above.
        HttpClient client = HttpClientBuilder.standard().withSslOptions(SslOptionsBuilder.standard()
                .withTrustStoreFile(trustStore).withTrustStorePassword("password").build()).build();

        Response response = client.http(new HttpRequest().get().setRequestBaseUrl(url).setResourcePath("secure"));

        assertEquals("answer", HttpResponseReader.readResponseBody(response, String.class));
    }

    private static void keytool(String... arguments) throws Exception {
        // Uses the keytool of the JDK running the tests, found under java.home, instead of
        // whatever is on the path.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(arguments));
        // inheritIO sends keytool's output to the test console; any exit code other than 0 fails
        // the test before the files are used.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
