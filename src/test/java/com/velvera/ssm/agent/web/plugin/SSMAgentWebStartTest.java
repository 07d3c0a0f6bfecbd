/*
 * Starts the agent's web server from the plugins folder, then reaches it over HTTPS the way a
 * browser would and expects to land on the login page. The client trusts only the certificates in
 * the server's own keystore, which is read from the same agentweb.properties file the server uses.
 * The keystore path, the encoded keystore password and the HTTPS port all come from that file, so
 * the test follows the configuration rather than fixed values. The server is always stopped in the
 * finally block, even when a check fails.
 */
package com.velvera.ssm.agent.web.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.common.io.FileUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

/**
 * The web server alone, started as SSMAgentWebStart does, over HTTPS with the keystore the build makes.
 */
class SSMAgentWebStartTest {

    @Test
    void startsOnHttpsAndLeadsToLogin() throws Exception {
        assertNotNull(SSMAgentWebStart.startServer("plugins"));
        try {
            // Each property read here must exist in config/agentweb.properties; a missing keystore
            // entry makes the FileInputStream fail before any request is sent.
            Properties p = FileUtil.getProperties("config/agentweb.properties");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(p.getProperty("keystore"))) {
                // The stored password is encoded and goes through EncryptorUtil.decode before it
                // can open the PKCS12 file.
                keyStore.load(in, EncryptorUtil.decode(p.getProperty("keystorePassword")).toCharArray());
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust comes from the server's own keystore, so its certificate is accepted without
            // the JVM's default trust store.
            trust.init(keyStore);
            SSLContext ssl = SSLContext.getInstance("TLS");
            // The key managers are null because the client presents no certificate; only the trust
            // side matters here.
            ssl.init(null, trust.getTrustManagers(), null);
            // Redirects are always followed and a CookieManager is attached, so the redirect to
            // the login page and any session cookie set on the way are carried through to the
            // final response.
            HttpClient client = HttpClient.newBuilder().sslContext(ssl).followRedirects(HttpClient.Redirect.ALWAYS)
                    .cookieHandler(new CookieManager()).build();
            HttpResponse<String> page = client.send(HttpRequest.newBuilder(URI.create("https://localhost:" + p.getProperty("sslPort") + "/")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, page.statusCode());
            // page.uri() is the address after all redirects, so a path under /login shows the root
            // redirected there; the full URI is the failure message.
            assertTrue(page.uri().getPath().startsWith("/login"), page.uri().toString());
            assertTrue(page.body().contains("name=\"password\""));
        } finally {
            // Stopping in finally frees the HTTPS port for later tests even when an assertion
            // above fails.
            SSMAgentWebStart.stopServer();
        }
    }
}
