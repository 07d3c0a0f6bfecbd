/*
 * Assembles a JAX-RS Client on RESTEasy from settings collected by the fluent with* methods.
 * build() creates a Jackson provider whose ObjectMapper carries the configured modules, wraps that
 * provider as a reader in a CompositeMessageBodyProvider, and builds an HTTP engine over a pooled
 * connection manager sized by the connection limits. With enableClearConnection, engine setup also
 * starts an idle-connection evictor thread, which a JVM shutdown hook stops. Settings are only
 * read inside build(), so they must all be set before it is called.
 */
package com.velvera.ssm.httpclient;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.velvera.ssm.plugin.ThreadFactoryBuilder;

import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.IdleConnectionEvictor;
import org.apache.http.impl.conn.ManagedHttpClientConnectionFactory;
import org.jboss.resteasy.client.jaxrs.ClientHttpEngine;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.plugins.providers.jackson.ResteasyJackson2Provider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientBuilder {
    /**
     * Pool limits for the whole pool and for each route; both stay 0 unless set and are handed
     * unchanged to HttpClientConnectionManagerBuilder in setupConnectionManager.
     */
    private int max_connection;
    private int max_connection_per_route;
    /**
     * Extra Jackson modules registered alongside JavaTimeModule; the empty default adds none, and
     * withModules replaces the array rather than appending to it.
     */
    private Module[] modules = new Module[0];
    /**
     * Both stay null unless set and are passed as-is to the engine and connection manager
     * builders.
     */
    private RequestConfig requestConfig;
    private ManagedHttpClientConnectionFactory managedConnectionFactory;
    /**
     * When true, every build() starts its own evictor thread and registers its own shutdown hook.
     */
    private boolean clearConnection = false;
    private static Logger logger = LoggerFactory.getLogger(ClientBuilder.class);

    public ClientBuilder withMaxConnection(int maxConnect) {
        max_connection = maxConnect;
        return this;
    }

    public ClientBuilder withMaxConnecPerRoute(int maxConnectPerRoute) {
        max_connection_per_route = maxConnectPerRoute;
        return this;
    }

    public ClientBuilder withModules(Module... mod) {
        modules = mod;
        return this;
    }

    public ClientBuilder withRequestConfig(RequestConfig config) {
        requestConfig = config;
        return this;
    }

    public ClientBuilder withManagedConnectionFactory(ManagedHttpClientConnectionFactory factory) {
        managedConnectionFactory = factory;
        return this;
    }

    public ClientBuilder enableClearConnection() {
        clearConnection = true;
        return this;
    }

    /**
     * Each call creates a fresh mapper, provider, connection manager and engine, so two clients
     * built from one builder share no connection pool.
     */
    public Client build() {
        ResteasyJackson2Provider jackson2Provider = initResteasyJackson2Provider();
        CompositeMessageBodyProvider compositeProvider = initCompositeMessageBodyProvider(jackson2Provider);
        ClientHttpEngine httpEngine = initClientHttpEngine();
        // The same Jackson provider is registered twice: directly, and inside the composite as its
        // reader.
        ResteasyClientBuilder clientBuilder = ((ResteasyClientBuilder) ResteasyClientBuilder.newBuilder())
                .httpEngine(httpEngine)
                .register(compositeProvider)
                .register(jackson2Provider);
        return clientBuilder.build();
    }

    private CompositeMessageBodyProvider initCompositeMessageBodyProvider(ResteasyJackson2Provider jackson2Provider) {
        CompositeMessageBodyProvider compositeProvider = new CompositeMessageBodyProvider();
        compositeProvider.addReader(jackson2Provider);
        return compositeProvider;
    }

    private ClientHttpEngine initClientHttpEngine() {
        final HttpClientConnectionManager cm = setupConnectionManager();
        if (clearConnection) {
            // Every 300 seconds the evictor closes connections that have been idle for more than
            // 300 seconds; the manager's hash code in the thread name keeps threads from different
            // builds apart.
            final IdleConnectionEvictor idleConnectionEvictor = new IdleConnectionEvictor(cm, ThreadFactoryBuilder.get("idleConnectionEvictor" + cm.hashCode()).build(), 300, TimeUnit.SECONDS, 300, TimeUnit.SECONDS);
            idleConnectionEvictor.start();

            // The hook stops the evictor when the JVM exits and waits up to 60 seconds for it; an
            // interrupt during that wait is logged, not rethrown.
            Runtime.getRuntime().addShutdownHook(new Thread("closeIdleConnectionEvictor") {
                @Override
                public void run() {
                    try {
                        idleConnectionEvictor.shutdown();
                        idleConnectionEvictor.awaitTermination(60, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        logger.error("addShutdownHook idleConnectionEvictor: ", e);
                    }
                }
            });

        }

        ClientHttpEngineBuilder builder = new ClientHttpEngineBuilder();
        builder.withConnectionManager(cm);
        builder.withRequestConfig(requestConfig);
        return builder.build();
    }

    private ResteasyJackson2Provider initResteasyJackson2Provider() {
        ResteasyJackson2Provider jackson2Provider = new ResteasyJackson2Provider();
        // Unknown JSON properties are ignored, a JSON null for a primitive field fails, and raw
        // control characters inside strings are accepted; java.time types are handled by
        // JavaTimeModule.
        ObjectMapper mapper = new ObjectMapper()
                .registerModule(new JavaTimeModule())
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .enable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES)
                .enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
        // Configured modules are added to the same mapper in array order, after the built-in
        // setup.
        for (Module m : modules)
            mapper.registerModule(m);
        jackson2Provider.setMapper(mapper);
        return jackson2Provider;
    }

    private HttpClientConnectionManager setupConnectionManager() {
        HttpClientConnectionManagerBuilder builder = new HttpClientConnectionManagerBuilder();
        builder.withMaxTotal(max_connection).withDefaultMaxPerRoute(max_connection_per_route);
        builder.withManagedHttpClientConnectionFactory(managedConnectionFactory);
        return builder.build();
    }
}
