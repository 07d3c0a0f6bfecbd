/*
 * Starts and stops an embedded Jetty server that serves the agent's web application, with an
 * optional TLS connector. startServer loads a properties file found by getConfigResource, then
 * uses getKeyStore, getWarPath, getDefaultWebXml and fetchSslPort to resolve paths and the port.
 * It then builds the connector, a WebAppContext with its own class loader and a header filter, a
 * root-redirect handler and an error handler. State lives in static fields: the server, the loaded
 * properties and the Spring context taken from the started web app. The helpers and
 * getEnabledSecureProtocols read mProp, so they only work after startServer has loaded it.
 */
package com.velvera.ssm.agent.web.plugin;

import com.velvera.ssm.agent.web.SD5WebPath;
import com.velvera.ssm.agent.web.SSMAgentApplication;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.common.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.web.context.WebApplicationContext;

/**
 * All state is static, so each startServer call replaces the server, properties and Spring context
 * held by the previous one.
 */
public class SSMAgentWebStart {
    private static Server server;
    private static Logger logger = LoggerFactory.getLogger(SSMAgentWebStart.class);

    /**
     * DEFAULT_WEBXML_PATH and DEFAULT_WAR are computed from this once, at class initialization, so
     * assigning BASEPATH later does not change them.
     */
    public static String BASEPATH = SD5WebPath.getPathString();
    public static final int DEFAULT_PORT = 8181;
    public static final int DEFAULT_SSL_PORT = 8444;
    public static final String DEFAULT_KEYSTORE = "certificates/.keystore";
    /**
     * Used only when agentweb.properties has no keystorePassword entry.
     */
    public static final String DEFAULT_KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";
    public static final String DEFAULT_WEBXML_NAME = "webdefault.xml";
    public static final String DEFAULT_WEBXML_PATH = BASEPATH + DEFAULT_WEBXML_NAME;
    public static final String DEFAULT_CONFIG_FILENAME = "agentweb.properties";
    public static final String DEFAULT_CONFIG_PATH = "config/" + DEFAULT_CONFIG_FILENAME;
    public static final String DEFAULT_WAR = BASEPATH + "WebContent";

    public static final String DEFAULT_CONTEXT_PATH = Consts.SD5_WEB_CONTEXT;
    public static final boolean DEFAULT_ENABLE_HTTPS = true;

    /**
     * Set only after server.start() returns, and stopServer does nothing until then.
     */
    public static boolean mIsSSMWebStarted = false;

    private static Properties mProp;
    /**
     * Root Spring context of the web app, or null when startup failed or the app created none;
     * cleared at the start of each startServer.
     */
    private static ApplicationContext mSpringContext;

    /**
     * Starts with no extension class loaders.
     */
    public static ApplicationContext startServer(String aWebPluginPath) {
        return startServer(aWebPluginPath, Collections.emptyList());
    }

    /**
     * Returns the Spring root context, or null when any step throws: exceptions are logged, not
     * rethrown, so callers must check for null. The configuration must be loaded first, because
     * keystore, war path and port lookups all read mProp.
     */
    public static ApplicationContext startServer(String aWebPluginPath, Collection<ClassLoader> aExtensionClassLoaders) {

        mSpringContext = null;
        // JVM-wide TLS settings applied before the SSL context is built: 2048-bit ephemeral
        // Diffie-Hellman keys, and refusal of renegotiation started by the client.
        System.setProperty("jdk.tls.ephemeralDHKeySize", "2048");
        System.setProperty("jdk.tls.rejectClientInitiatedRenegotiation","true");

        try {

            String webPluginPath = aWebPluginPath;

            Resource res = getConfigResource(webPluginPath);

            mProp = new Properties();
            mProp.load(res.getInputStream());

            String keystore = getKeyStore(webPluginPath);

            String warPath = getWarPath(webPluginPath);
            String defaultWebXml = getDefaultWebXml(webPluginPath);

            int sslPort = fetchSslPort();
            // A keystorePassword that matches the Base64 pattern is decoded with EncryptorUtil,
            // otherwise it is used as written. For example "abcd1234" has eight Base64 characters
            // and goes to the decoder, while "secret!" contains '!' and is used literally.
            String keyPassword = mProp.containsKey("keystorePassword") ? isBase64Encoded((String) mProp.get("keystorePassword"))? EncryptorUtil.decode((String) mProp.get("keystorePassword")) : (String) mProp.get("keystorePassword") : DEFAULT_KEYSTORE_PASSWORD;
            String contextPath = mProp.containsKey("contextPath") ? (String) mProp.get("contextPath") : DEFAULT_CONTEXT_PATH;
            boolean enableHttps = true;
            try {
                // parseBoolean accepts only a case-insensitive "true"; any other value, such as
                // "yes", disables HTTPS.
                enableHttps = mProp.containsKey("enableHttps") ? Boolean.parseBoolean(mProp.get("enableHttps").toString()) : DEFAULT_ENABLE_HTTPS;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }


            QueuedThreadPool threadPool = new QueuedThreadPool();
            threadPool.setMaxThreads(500);

            server = new Server(threadPool);
            // Registers a JVM shutdown hook that stops the server, allowing up to 500 ms for a
            // graceful stop.
            server.setStopAtShutdown(true);
            server.setStopTimeout(500);
            server.addBean(new ScheduledExecutorScheduler());

            // With HTTPS disabled, no connector is added here at all.
            if (enableHttps) {
                SslContextFactory sslContextFactory = new SslContextFactory.Server();
                // The same keystore file and password serve as key store, trust store and
                // key-manager password.
                sslContextFactory.setKeyStorePath(keystore);
                sslContextFactory.setKeyStorePassword(keyPassword);
                sslContextFactory.setKeyManagerPassword(keyPassword);
                sslContextFactory.setTrustStorePath(keystore);
                sslContextFactory.setTrustStorePassword(keyPassword);
                sslContextFactory.setEndpointIdentificationAlgorithm("HTTPS");
                // Clients are never asked for certificates.
                sslContextFactory.setNeedClientAuth(false);
                sslContextFactory.setWantClientAuth(false);

                String tlsProtocols = mProp.containsKey("enableProtocols") ? (String) mProp.get("enableProtocols") : null;

                if ( StringUtils.isNotEmpty(tlsProtocols) ) {
                    // A comma list such as "TLSv1.2, TLSv1.3" becomes {"TLSv1.2", "TLSv1.3"} after
                    // trimming; an absent or empty entry limits the connector to TLSv1.2.
                    String[] tlsArray = Arrays.stream(tlsProtocols.split(",")).map(String::trim).toArray(String[]::new);
                    sslContextFactory.setIncludeProtocols(tlsArray);
                } else {
                    sslContextFactory.setIncludeProtocols("TLSv1.2");
                }

                // This is a regular expression, so only cipher suites whose names start with
                // TLS_ECDHE_ are kept.
                sslContextFactory.setIncludeCipherSuites("TLS_ECDHE_.*$");

                HttpConfiguration httpsConfig = new HttpConfiguration();
                SecureRequestCustomizer secureRequestCustomizer = new SecureRequestCustomizer();
                // Secure responses get a Strict-Transport-Security header with a max-age of
                // 31536000 seconds (365 days) that covers subdomains.
                secureRequestCustomizer.setStsMaxAge(31536000);
                secureRequestCustomizer.setStsIncludeSubDomains(true);
                httpsConfig.addCustomizer(secureRequestCustomizer);

                // TLS is unwrapped first, then HTTP/1.1 is parsed with httpsConfig so that the
                // security customizer runs on each request.
                ServerConnector sslConnector = new ServerConnector(server, new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString()), new HttpConnectionFactory(httpsConfig));
                sslConnector.setPort(sslPort);
                server.addConnector(sslConnector);
            }

            HandlerList handlers = new HandlerList();

            WebAppContext app = new WebAppContext();
            app.setWar(warPath);
            app.setContextPath(contextPath);
            // Relative to the working directory.
            app.setTempDirectory(new File("temp"));
            // Classes the parent loader can see win over copies inside the web app.
            app.setParentLoaderPriority(true);
            app.setDefaultsDescriptor(defaultWebXml);
            // Runs only on direct requests, not on forwards, includes or error dispatches.
            app.addFilter(new FilterHolder(new AddSecurityHeaderFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));

            // Built under doPrivileged so creation works under a security manager; IOException is
            // wrapped because PrivilegedAction cannot throw checked exceptions, and it ends in the
            // outer catch.
            PrivilegedAction<SD5WebClassLoader> loader = () -> {
                try {
                    return new SD5WebClassLoader(SSMAgentWebStart.class.getClassLoader(), app);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            };
            SD5WebClassLoader sd5WebClassLoader = AccessController.doPrivileged(loader);

            // Each extension loader is registered with the web loader before the app is started.
            aExtensionClassLoaders.forEach(sd5WebClassLoader::addExtensionClassLoader);

            app.setClassLoader(sd5WebClassLoader);

            // HandlerList tries handlers in order until one handles the request or commits the
            // response: the web app, then the redirect handler, then DefaultHandler.
            handlers.addHandler(app);

            handlers.addHandler(new AbstractHandler() {
                @Override
                public void handle(String aTarget, Request req, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException, ServletException {
                    // Reached only when the web app left the request untouched.
                    if (aResponse.isCommitted() || req.isHandled()) {
                        return;
                    }
                    String url = contextPath;
                    // URIUtil.addPaths joins the context path and path info with a single slash
                    // between them.
                    url = URIUtil.addPaths(url, aRequest.getPathInfo());
                    try {
                        // Only the root target is redirected, to the context path; other targets
                        // fall through to DefaultHandler.
                        if (aTarget.equals("/")) {
                            // IE 6 clients go straight to /login under the context path. A request
                            // without a user-agent header throws here, and the catch then
                            // redirects to the bare context path.
                            if (aRequest.getHeader("user-agent").indexOf("MSIE 6.0") > -1) {
                                url = URIUtil.addPaths(url, "/login");
                                aResponse.sendRedirect(url);
                            } else {
                                aResponse.sendRedirect(url);
                            }
                        }
                        logger.debug("Handle End!!");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        aResponse.sendRedirect(contextPath);
                    }
                }
            });

            // Answers whatever is left, normally with a 404; the favicon is not served.
            DefaultHandler defaultHandler = new DefaultHandler();
            defaultHandler.setServeIcon(false);
            handlers.addHandler(defaultHandler);

            server.setHandler(handlers);

            // Error pages also carry X-Frame-Options, because the header filter runs only on
            // REQUEST dispatches.
            server.setErrorHandler(new ErrorHandler() {
                @Override
                public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
                    response.addHeader("X-Frame-Options", "sameorigin");
                    super.handle(target, baseRequest, request, response);
                }

                @Override
                protected void writeErrorPageBody(HttpServletRequest request, Writer writer, int code, String message, boolean showStacks) throws IOException {
                    // For 404 only the message block is written, with an empty URI and no stack
                    // section, followed by the footer from removeJettyVersion instead of the base
                    // class body.
                    if (code == 404) {
                        writeErrorPageMessage(request, writer, code, message, "");

                        removeJettyVersion(request, writer);
                        return;
                    }
                    super.writeErrorPageBody(request, writer, code, message, showStacks);
                }

                private void removeJettyVersion(HttpServletRequest request, Writer writer) throws IOException {
                    Request.getBaseRequest(request).getHttpChannel().getHttpConfiguration().writePoweredBy(writer, "<hr>", "<hr/>\n");
                }
            });
            logger.info("Jetty Server starting...");
            // The outer catch logs any failure during start and the method returns null.
            server.start();
            logger.info("Jetty Server started.");
            mIsSSMWebStarted = true;

            // Spring's ContextLoaderListener stores the root context under this attribute; the
            // value is null if the web app created none.
            Object obj = app.getServletContext().getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
            mSpringContext = (ApplicationContext)obj;

            // A web app that failed to deploy does not stop Jetty by itself, so the server is
            // stopped here; the method still returns whatever context was read above.
            if (app.getUnavailableException() != null) {
                server.stop();
            }
        } catch (Exception e) {
            logger.error("Jetty Exception: ", e);
        }
        return mSpringContext;
    }

    /**
     * Accepts a non-empty string whose length is a multiple of four, made of A–Z, a–z, 0–9, + and
     * /, with at most two trailing '='. "ab==" and "abcd" match; "abc" and "" do not.
     */
    private static boolean isBase64Encoded(String value) {
        String exp = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        return Pattern.compile(exp).matcher(value).matches();
    }

    /**
     * Absent or empty sslPort gives 8444; sslPort=9443 gives 9443.
     */
    private static int fetchSslPort () {
        if (!mProp.containsKey("sslPort")) {
            // By default, use port 8444.
            return DEFAULT_SSL_PORT;
        }

        // If it is empty, use port 8444.
        if (StringUtil.isEmpty(mProp.getProperty("sslPort"))) {
            return DEFAULT_SSL_PORT;
        }

        try {
            return Integer.valueOf(mProp.getProperty("sslPort"));
        }
        catch (NumberFormatException ex) {
            return DEFAULT_PORT;
        }
    }

    /**
     * Looks for webdefault.xml in the plugin directory, then at BASEPATH, then in the working
     * directory, and returns the first match as an absolute path. The exception names only the
     * plugin location.
     */
    private static String getDefaultWebXml(String aWebPluginPath) throws IOException {
        Resource res = new FileSystemResource(StringUtil.appendFileName(aWebPluginPath, DEFAULT_WEBXML_NAME));
        if (res.exists()) {
            return res.getFile().getAbsolutePath();
        }

        res = new FileSystemResource(DEFAULT_WEBXML_PATH);
        if (res.exists()) {
            return res.getFile().getAbsolutePath();
        }

        res = new FileSystemResource(DEFAULT_WEBXML_NAME);
        if (res.exists()) {
            return res.getFile().getAbsolutePath();
        }

        throw new FileNotFoundException(StringUtil.appendFileName(aWebPluginPath, DEFAULT_WEBXML_NAME));
    }

    /**
     * Tries the webcontentPath property, then WebContent under the plugin path, then DEFAULT_WAR
     * resolved against the plugin path, then WebContent in the working directory. A configured
     * path that does not exist is skipped without a message.
     */
    private static String getWarPath(String aPluginPath) throws IOException {

        if (mProp.containsKey("webcontentPath")) {
            Path webcontentPath = Paths.get(mProp.getProperty("webcontentPath"));
            if (Files.exists(webcontentPath)) {
                return webcontentPath.toString();
            }
        }

        Path pluginPath = Paths.get(aPluginPath);

        Path webcontentPath = pluginPath.resolve("WebContent");
        if (Files.exists(webcontentPath)) {
            return webcontentPath.toString();
        }

        // If DEFAULT_WAR is absolute, resolve returns it unchanged and the plugin path plays no
        // part.
        Path defaultWarPath = pluginPath.resolve(DEFAULT_WAR);
        if (Files.exists(defaultWarPath)) {
            return defaultWarPath.toString();
        }

        Path selsfPath = Paths.get("WebContent");
        if (Files.exists(selsfPath))
            return selsfPath.toString();

        throw new FileNotFoundException(webcontentPath.toString());
    }

    /**
     * Tries the keystore property, or certificates/.keystore when it is absent, relative to the
     * working directory first, then under the plugin path. Returns an absolute path.
     */
    private static String getKeyStore(String aPluginPath) throws IOException {
        String keystore = mProp.containsKey("keystore") ? mProp.getProperty("keystore") : DEFAULT_KEYSTORE;

        Resource res = new FileSystemResource(keystore);
        if (res.exists()) {
            return res.getFile().getAbsolutePath();
        }

        res = new FileSystemResource(StringUtil.appendFileName(aPluginPath, mProp.getProperty("keystore")));
        if (res.exists()) {
            return res.getFile().getAbsolutePath();
        }

        throw new FileNotFoundException(mProp.getProperty("keystore"));
    }

    /**
     * The search goes through the classpath root, then config/ under the working directory, then
     * the plugin directory. The first existing resource wins, so a classpath copy takes precedence
     * over files on disk.
     */
    private static Resource getConfigResource(String aWebPluginPath) throws FileNotFoundException {
        Resource res = new ClassPathResource(DEFAULT_CONFIG_FILENAME);
        if (res.exists()) {
            return res;
        }

        res = new FileSystemResource(DEFAULT_CONFIG_PATH);
        if (res.exists()) {
            return res;
        }

        res = new FileSystemResource(StringUtil.appendFileName(aWebPluginPath, DEFAULT_CONFIG_FILENAME));
        if (res.exists()) {
            return res;
        }

        throw new FileNotFoundException(StringUtil.appendFileName(aWebPluginPath, DEFAULT_CONFIG_FILENAME));
    }

    /**
     * Does nothing until a start has succeeded. It stops Jetty, then calls
     * SSMAgentApplication.releaseInstance; any failure prints the trace and ends the JVM with
     * status 0.
     */
    public static void stopServer() {
        if (!mIsSSMWebStarted) return;
        try {
            logger.info("Jetty Server Stoping...");

            server.stop();
            SSMAgentApplication.releaseInstance();

            logger.info("Jetty Server Stoped.");
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * The first argument is the plugin directory, and "plugins" relative to the working directory
     * is the default. The returned context is not used.
     */
    public static void main(String[] args) {

        if (args.length > 0) {
            startServer(args[0]);
        }
        else {
            startServer("plugins");
        }
    }

    public static ApplicationContext getSpringContext() { return mSpringContext; }

    /**
     * Replaces the context that getSpringContext returns.
     */
    public static void setSpringContext(ApplicationContext aSpringContext) { mSpringContext = aSpringContext; }

    /**
     * Returns the protocols selected on the TLS connector. It returns a single empty string when
     * no SSL connector exists or when enableHttps is not set to true in the properties. Unlike
     * startServer, an absent enableHttps counts as disabled here. With several SSL connectors, the
     * last one wins.
     */
    static String[] getEnabledSecureProtocols() {

        String[] protocols = {""};

        if (mProp.containsKey("enableHttps") && Boolean.parseBoolean(mProp.get("enableHttps").toString())) {
            for (Connector connector : server.getConnectors()) {
                SslConnectionFactory factory = connector.getConnectionFactory(SslConnectionFactory.class);
                if (factory != null) {
                    protocols = factory.getSslContextFactory().getSelectedProtocols();
                }
            }
        }

        return protocols;
    }

    /**
     * Adds X-Frame-Options and X-Content-Type-Options before the chain runs, so the headers are
     * set while the response is still uncommitted.
     */
    private static class AddSecurityHeaderFilter implements Filter {

        @Override
        public void init(FilterConfig filterConfig) throws ServletException {
            // Nothing to do
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            // The wrapper forwards addHeader to httpResponse, so the headers land on the real
            // response passed down the chain.
            HttpServletResponseWrapper responseWrapper = new HttpServletResponseWrapper(httpResponse);
            responseWrapper.addHeader("X-Frame-Options", "sameorigin");
            responseWrapper.addHeader("X-Content-Type-Options", "nosniff");
            chain.doFilter(request, httpResponse);
        }

        @Override
        public void destroy() {
            // Nothing to do
        }
    }

}
