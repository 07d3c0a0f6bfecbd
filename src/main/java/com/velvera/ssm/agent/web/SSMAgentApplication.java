/*
 * Runs the agent's Wicket web UI inside a Spring context. `init` loads the config properties,
 * finds tab data providers through `ServiceLoader` and injects them with Guice, mounts the pages,
 * and installs a custom request cycle and session store. It then reads the version and probes for
 * RAID adapters. A failure partway through is recorded instead of thrown, and Wicket's own `init`
 * still runs. A static reference to the running instance is shared with the session store and
 * `releaseInstance`. Background jobs run on one executor and are tracked in application metadata.
 * Each request cycle maps exceptions to pages and can sign in a local browser during an
 * auto-executed flash.
 */
package com.velvera.ssm.agent.web;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.velvera.ssm.agent.web.tab.ITabDataProvider;
import com.velvera.ssm.agent.web.troubleshooting.DownloadAllLogPage;
import com.velvera.ssm.agent.web.troubleshooting.TroubleshootingPage;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.raid.IRaidControlDao;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.exception.InternalErrorException;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ThreadFactoryBuilder;
import com.velvera.ssm.tasks.CmdFutureTask;
import com.velvera.ssm.web.ErrorPage;
import com.velvera.ssm.web.I18nStringResourceLoader;
import com.velvera.ssm.web.resource.SSMJQueryResourceReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;

import org.apache.wicket.IRequestCycleProvider;
import org.apache.wicket.MetaDataKey;
import org.apache.wicket.Page;
import org.apache.wicket.Session;
import org.apache.wicket.authroles.authentication.AuthenticatedWebApplication;
import org.apache.wicket.authroles.authentication.AuthenticatedWebSession;
import org.apache.wicket.core.request.handler.PageProvider;
import org.apache.wicket.core.request.handler.RenderPageRequestHandler;
import org.apache.wicket.core.request.mapper.AbstractBookmarkableMapper;
import org.apache.wicket.core.request.mapper.MountedMapper;
import org.apache.wicket.core.request.mapper.StalePageException;
import org.apache.wicket.core.util.file.WebApplicationPath;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.protocol.http.PageExpiredException;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Response;
import org.apache.wicket.request.Url;
import org.apache.wicket.request.component.IRequestablePage;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.cycle.RequestCycleContext;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.session.HttpSessionStore;
import org.apache.wicket.session.ISessionStore;
import org.apache.wicket.settings.RequestCycleSettings;
import org.apache.wicket.spring.injection.annot.SpringComponentInjector;
import org.eclipse.jetty.http.BadMessageException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class SSMAgentApplication extends AuthenticatedWebApplication
        implements ApplicationContextAware {
    private static Logger logger = LoggerFactory.getLogger(SSMAgentApplication.class);
    public static String TMHEALTH_PROP = "config/tmhealth.properties";

    private ApplicationContext mApplicationContext;
    private Properties mConfigProperties;
    private final String I18N_RESOURCES = "resources";
    /**
     * Replaced by `loadVersion` when `version.properties` can be read; if that file lacks a
     * `version` key the field becomes null.
     */
    private String mAgentVersion = "Default " + Consts.SD5_NAME + " Version 1.0";
    /**
     * Seconds or other unit is not fixed here; the value is overwritten only when the first
     * `loadConfig` finds `healthInfo.interval`.
     */
    private int mHealthInfoInterval = 20;
    /**
     * Assigned at the start of `init` and read by the static session-store class and
     * `releaseInstance`; it stays null until `init` runs.
     */
    private static SSMAgentApplication mSSMAgentApplication = null;
    /**
     * Each add or `removeIf` call is synchronized on its own; `newSession` adds entries and the
     * session store's unbind hook removes them by id.
     */
    private List<SSMAgentWebSession> sessionList = Collections.synchronizedList(new ArrayList<>());
    private IAgentObject mSSMAgent;
    private IPluginExecutionContext mPEC;
    /**
     * Threads are created on demand and reused when idle; only `releaseInstance` closes this pool.
     */
    private ExecutorService executor = Executors.newCachedThreadPool(ThreadFactoryBuilder.get("agent_web_pool").deamon().build());
    /**
     * Stays null unless `setPluginExecutionContext` finds a `Map` under the agent's `autoExec`
     * data; keys are matched by substring to find the flash task.
     */
    private Map<String, CmdFutureTask> mAutoExeFutures;
    /**
     * Filled once by `setupTabDataProviders` during `init`; the getter hands out this same list,
     * so callers share and can change it.
     */
    private List<ITabDataProvider> tabDataProviders = new ArrayList<>();

    public List<ITabDataProvider> getTabDataProviders() {
        return tabDataProviders;
    }

    public Map<String, CmdFutureTask> getAutoExeFutures() {
        return mAutoExeFutures;
    }

    /**
     * `init` adds at most one exception per call, because its catch ends the whole setup sequence.
     */
    private List<Exception> mInitFailExceptions = new ArrayList<>();
    private IRaidControlDao mRaidControlDao;
    /**
     * Stays false unless a RAID DAO was set before `init` and `getAdapters(0)` returned a
     * non-empty list.
     */
    private boolean mHasRAID = false;

    public SSMAgentApplication() {
        logger.info("Agent Web Application create.");
    }

    public List<Exception> getInitFailExceptions() {
        return mInitFailExceptions;
    }

    public IRaidControlDao getRaidControlDao() {
        return mRaidControlDao;
    }

    public void setRaidControlDao(IRaidControlDao aRaidControlDao) {
        mRaidControlDao = aRaidControlDao;
    }

    public boolean hasRAID() {
        return mHasRAID;
    }

    /**
     * Checks three locations in order and returns the first that exists: the web plugin path, then
     * `config/` under the working directory, then the working directory itself. For example, if
     * only `./config/agentweb.properties` exists, its absolute path is returned. An empty string
     * means none was found.
     */
    public static String getConfigFilePath() {
        File f = SD5WebPath.getPath().resolve("config/agentweb.properties").toFile();
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        f = new File("config/agentweb.properties");
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        f = new File("agentweb.properties");
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        return ""; // default;
    }

    @Override
    public Class<? extends Page> getHomePage() {
        return HealthInfoPage.class;
    }

    @Override
    protected void init() {
        try {
            logger.info("Agent Web Application starting....");
            // Set before any step that can throw, so the unbind hook and `releaseInstance` can
            // reach the instance even after a partial init.
            mSSMAgentApplication = this;
            // Needs `mApplicationContext`, which Spring supplies through `setApplicationContext`
            // before `init`; from here on, new components get Spring beans injected.
            getComponentInstantiationListeners().add(new SpringComponentInjector(this, mApplicationContext, true));

            // Load the resource of sd5-web package. e.g. HealthImplPage.html
            getResourceSettings().getResourceFinders().add(new WebApplicationPath(getServletContext(), I18N_RESOURCES));
            // Throws `InternalErrorException` when no config file exists. Every step below is then
            // skipped, including the page mounts, but `super.init` still runs.
            loadConfig();

            setupTabDataProviders();

            getStoreSettings().setAsynchronous(false);
            // The pages carry their own inline scripts and styles, which a nonce-based policy would block.
            getCspSettings().blocking().disabled();
            getJavaScriptLibrarySettings().setJQueryReference(SSMJQueryResourceReference.getV3_5_1());
            mountPage("/systemInfo", SystemInfoPage.class);

            mountPage("/alertConfig", AlertConfigPage.class);
            mountPage("/MonitorItemConfig", MonitorItemConfigPage.class);
            mountPage("/AccountSetting", SetupAdminPwdPage.class);
            mountPage("/Report", ReportPage.class);
            // The login page uses a mapper that refuses query parameters containing a slash
            // instead of the plain `mountPage` mapper.
            MountedMapper m = new SecureMountedMapper("/login", LoginPage.class);
            mount(m);

            mountPage("/healthImpl", HealthImplPage.class);
            mountPage("/powercontrol", PowerControlPage.class);
            mountPage("/flashBIOS", FlashBIOSPage.class);
            mountPage("/troubleshooting", TroubleshootingPage.class);
            mountPage("/downloadalllog", DownloadAllLogPage.class);

            // Runs after the providers are loaded and the pages are mounted, so each provider can
            // rely on both.
            getTabDataProviders().forEach(tp -> tp.init(this));

            String pluginPath = SD5WebPath.getPathString();
            // Inserted at index 0 so strings from the plugin path win over Wicket's default string
            // resource loaders.
            getResourceSettings().getStringResourceLoaders().add(0, new I18nStringResourceLoader(pluginPath));

            // After each request Wicket redirects to a render URL, so reloading the page does not
            // repeat a form post.
            getRequestCycleSettings().setRenderStrategy(RequestCycleSettings.RenderStrategy.REDIRECT_TO_RENDER);
            getRequestCycleSettings().setGatherExtendedBrowserInfo(true);
            // Create request cycles with custom exception handling and request tracing
            setRequestCycleProvider(new IRequestCycleProvider() {
                @Override
                public RequestCycle apply(RequestCycleContext context) {
                    return newRequestCycle(context);
                }
            });
            // Add a custom session store strategy for log the session timeout event
            setSessionStoreProvider(new SSMSessionStorePrivoder());
            // Only called once config and mounting have succeeded, so a failed init leaves the
            // default version string.
            loadVersion();
            if (mRaidControlDao != null) {
                logger.debug("Detect RAID...");
                List<AdapterBean> adapters = mRaidControlDao.getAdapters(0);
                // Logs `null` instead of a count when the DAO returns no list.
                logger.info("Find RAID adpaters: {}", adapters != null ? adapters.size() : null);
                mHasRAID = (adapters != null && adapters.size() > 0) ? true : false;
            }
        } catch (Exception ex) {
            // The application still starts; callers can inspect what went wrong through
            // `getInitFailExceptions`.
            logger.error("Initial failure: ", ex);
            mInitFailExceptions.add(ex);
        } finally {
            logger.info(Consts.SD5_WEB + " init...");
            // Placed in `finally` so Wicket's own initialisation happens whether or not the custom
            // setup failed.
            super.init();
        }
    }

    /**
     * Builds a Guice injector whose only binding is this application, so providers can receive it
     * through injected members. Providers are loaded first through the default `ServiceLoader`
     * lookup and then through each plugin class loader. Nothing removes duplicates: a provider
     * found through two loaders is added twice.
     */
    private void setupTabDataProviders() {
        Injector injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(SSMAgentApplication.class).toInstance(SSMAgentApplication.this);
            }
        });

        for (ITabDataProvider tabProvider : ServiceLoader.load(ITabDataProvider.class)) {
            injector.injectMembers(tabProvider);
            tabDataProviders.add(tabProvider);
        }

        // Add tab data provider from plugin
        if (mPEC != null) {
            // `mPEC` is only non-null here if `setPluginExecutionContext` was called before
            // `init`.
            mPEC.getAllClassLoaders().forEach(cl -> {
                for (ITabDataProvider tabProvider : ServiceLoader.load(ITabDataProvider.class, cl)) {
                    injector.injectMembers(tabProvider);
                    tabDataProviders.add(tabProvider);
                }
            });
        }
    }

    private void loadVersion() {
        Properties p = FileUtil.getProperties(Consts.SD5_HOME + "version.properties");
        if (p != null) {
            mAgentVersion = p.getProperty("version");
        }
    }

    /**
     * Loads only once: after the first call, or after `setConfigProperties`, it returns at once.
     * In that case `mHealthInfoInterval` is not re-read from the new properties.
     */
    private void loadConfig() {
        if (mConfigProperties != null) {
            return;
        }
        mConfigProperties = new Properties();
        Resource res = new FileSystemResource(getConfigFilePath());
        // A filesystem file takes priority over the `agentweb.properties` bundled on the
        // classpath.
        if (res.exists() == false) {
            res = new ClassPathResource("agentweb.properties");
        }
        if (res.exists() == false) {
            throw new InternalErrorException("Can't find properties: " + getConfigFilePath());
        }
        try {
            mConfigProperties.load(res.getInputStream());
            if (mConfigProperties.containsKey("healthInfo.interval")) {
                // A non-numeric value throws `NumberFormatException`, which is not caught here and
                // so reaches `init`'s catch.
                mHealthInfoInterval = Integer.parseInt(mConfigProperties.getProperty("healthInfo.interval"));
            }
        } catch (FileNotFoundException e) {
            throw new InternalErrorException(e);
        } catch (IOException e) {
            throw new InternalErrorException(e);
        }
    }

    public String getAgentVersion() {
        return mAgentVersion;
    }

    @Override
    public final void setApplicationContext(ApplicationContext aApplicationContext) throws BeansException {
        mApplicationContext = aApplicationContext;
    }

    @Override
    public Session newSession(Request aRequest, Response aResponse) {
        SSMAgentWebSession s = new SSMAgentWebSession(aRequest);
        // Temporary sessions are dropped before the new one is added, so the list keeps mostly
        // bound sessions.
        sessionList.removeIf(Session::isTemporary);
        sessionList.add(s);
        return s;
    }

    /**
     * Installed through `setSessionStoreProvider`. The store's unbind hook fires when the HTTP
     * session goes away, for example on timeout, and removes the matching entry from
     * `sessionList`.
     */
    private static class SSMSessionStorePrivoder implements Supplier<ISessionStore> {

        @Override
        public ISessionStore get() {
            return new HttpSessionStore() {
                @Override
                protected void onUnbind(String aSessionId) {
                    logger.debug("......Session timeout.......({})", aSessionId);
                    // The nested class is static, so it reaches the session list only through the
                    // static instance, which is null before `init`.
                    if (mSSMAgentApplication != null) {
                        mSSMAgentApplication.sessionList.removeIf(s -> aSessionId.equals(s.getId()));
                    }
                    super.onUnbind(aSessionId);
                }
            };
        }
    }

    @Override
    protected Class<? extends WebPage> getSignInPageClass() {
        return LoginPage.class;
    }

    @Override
    protected Class<? extends AuthenticatedWebSession> getWebSessionClass() {
        return SSMAgentWebSession.class;
    }

    public Properties getConfigProperties() {
        // Can throw `InternalErrorException` on first use if no config file exists.
        loadConfig();
        return mConfigProperties;
    }

    public void setConfigProperties(Properties aConfigProperties) {
        mConfigProperties = aConfigProperties;
    }

    public int getHealthInfoInterval() {
        return mHealthInfoInterval;
    }

    public void setHealthInfoInterval(int aHealthInfoInterval) {
        mHealthInfoInterval = aHealthInfoInterval;
    }

    /**
     * Creates a request cycle for each request; it is wired in through the provider set in `init`.
     */
    public RequestCycle newRequestCycle(RequestCycleContext context) {
        return new RequestCycle(context) {
            private Date endDate;

            // Expired or stale pages, or any exception whose message names the login page class,
            // sign the user out and render a fresh login page. A Jetty `BadMessageException`
            // renders a 400 page, and everything else renders the generic error page with the
            // exception.
            protected IRequestHandler handleException(Exception e) {
                logger.error("Page exception:", e);
                if (e instanceof PageExpiredException || e instanceof StalePageException ||
                        (e.getMessage() != null && e.getMessage().contains(LoginPage.class.getName()))) {
                    // Expired or stale pages lead back to the login page
                    AuthenticatedWebSession session = AuthenticatedWebSession.get();
                    if (session.isSignedIn()) {
                        session.signOut();
                    }
                    PageParameters pars = new PageParameters();
                    return new RenderPageRequestHandler(new PageProvider(new LoginPage(pars)));
                } else if (e instanceof BadMessageException) {
                    logger.error("BadMessageException: {}", e.getMessage());
                    return new RenderPageRequestHandler(new PageProvider(new ErrorPage400()));
                } else {
                    return new RenderPageRequestHandler(new PageProvider(new ErrorPage(e)));
                }
            }

            @Override
            protected void onBeginRequest() {
                if (logger.isTraceEnabled()) {
                    logger.trace("Begin request time:{}-->{}",
                            new SimpleDateFormat("HH:mm:ss:SSS MM/dd ").format(getStartTime()),
                            getUrlRenderer().renderFullUrl(getRequest().getUrl()));
                }
                // The check happens before `super.onBeginRequest()`, so the session is already
                // signed in when the page is resolved. All three conditions must hold: the URL
                // contains `flashBIOS`, the flash task is not done, and the client address is
                // loopback.
                String url = getRequest().getUrl().toString();
                // Only a browser on this machine is signed in without a password while an
                // auto-executed flash runs.
                if (url.contains("flashBIOS") && isFDTRunning() && isLoopback(getRequest().getContainerRequest())) {
                    autoLogin();
                }
                super.onBeginRequest();
            }

            @Override
            protected void onEndRequest() {
                // The duration is the end time minus the request start, in milliseconds; for
                // example, a start at 1000 and an end at 1250 logs 250.
                super.onEndRequest();
                if (logger.isTraceEnabled()) {
                    endDate = new Date();
                    long duration = endDate.getTime() - getStartTime();
                    logger.trace("End request time:{} ({})-->{}", new SimpleDateFormat("HH:mm:ss:SSS MM/dd ").format(endDate), duration, getUrlRenderer().renderFullUrl(getRequest().getUrl()));
                }
            }
        };
    }

    public IAgentObject getSSMAgent() {
        return mSSMAgent;
    }

    public void setSSMAgent(IAgentObject aSSMAgent) {
        mSSMAgent = aSSMAgent;
    }

    public IPluginExecutionContext getPluginExecutionContext() {
        return mPEC;
    }

    /**
     * Dereferences `aPEC` and its agent, so neither may be null. If the `autoExec` data is not a
     * `Map`, the earlier future map is kept.
     */
    public void setPluginExecutionContext(IPluginExecutionContext aPEC) {
        mPEC = aPEC;
        Object obj = mPEC.getAgent().getData("autoExec");
        if (obj != null && (obj instanceof Map)) {
            mAutoExeFutures = (Map) obj;
        }
    }

    /**
     * Returns true only when the future map is non-empty, a key containing `SUMFlashBIOS` exists,
     * and that task is not yet done.
     */
    public boolean isFDTRunning() {
        if (mAutoExeFutures == null || mAutoExeFutures.size() == 0) {
            return false;
        }
        CmdFutureTask futureTask = findFlashBiosFutureTask();
        if (futureTask == null) {
            return false;
        } else {
            logger.debug("isFDTRunning = {}, {}", futureTask, futureTask.isDone());
            return !futureTask.isDone() ? true : false;
        }
    }

    /**
     * Returns the first key containing `SUMFlashBIOS` in the map's iteration order. It needs
     * `mAutoExeFutures` to be non-null, which `isFDTRunning` checks before calling it.
     */
    public CmdFutureTask findFlashBiosFutureTask() {
        for (Map.Entry<String, CmdFutureTask> entry : mAutoExeFutures.entrySet()) {
            logger.info("isFDTRunning ={}", entry.getKey());
            if (entry.getKey().contains("SUMFlashBIOS")) {
                logger.info("mAutoExeFutures.get(cmd).isDone() ={}", entry.getValue().isDone());
                return entry.getValue();
            }
        }
        logger.debug("findFlashBiosFutureTask NULL ");
        return null;
    }

    private void shutdownThreadPool() {
        Cleaner.close(executor);
    }

    /**
     * Does nothing if `init` never ran; otherwise it passes the job executor to `Cleaner.close`.
     */
    public static void releaseInstance() {
        if (mSSMAgentApplication == null) {
            return;
        }
        mSSMAgentApplication.shutdownThreadPool();
    }

    /**
     * The metadata is stored on the application, so each key holds one job for all sessions. A
     * previous job under the same key is cancelled with interrupt before the new one is submitted.
     * The returned value is the `FutureTask` itself, not the wrapper from `submit`, so cancelling
     * it stops the job.
     */
    public <T> Future<T> startJob(MetaDataKey<Future<T>> key, FutureTask<T> aJob) {
        Future<T> oldFuture = getMetaData(key);
        if (oldFuture != null) {
            oldFuture.cancel(true);
        }
        logger.debug("Start a SSMWebJob: {}", aJob);

        executor.submit(aJob);
        setMetaData(key, aJob);
        logger.debug("Starting a SSMWebJob....: {}", aJob.isDone());
        return aJob;
    }

    public <T> Future<T> getJob(MetaDataKey<Future<T>> key) {
        return getMetaData(key);
    }

    /**
     * Cancels the job but leaves it stored, so `getJob` still returns the cancelled future.
     */
    public <T> Future<T> stopJob(MetaDataKey<Future<T>> key) {
        Future<T> future = getMetaData(key);
        if (future != null) {
            future.cancel(true);
        }
        return future;
    }

    /**
     * Does nothing if the session is already signed in; otherwise it signs in with the `username`
     * and `password` from the config properties.
     */
    public void autoLogin() {
        AuthenticatedWebSession session = AuthenticatedWebSession.get();
        if (session.isSignedIn()) {
            return;
        }
        Properties prop = getConfigProperties();
        session.signIn(prop.getProperty("username"), prop.getProperty("password"));
    }

    private static boolean isLoopback(Object aContainerRequest) {
        try {
            return InetAddress.getByName(((HttpServletRequest) aContainerRequest).getRemoteAddr()).isLoopbackAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    private static class SecureMountedMapper extends MountedMapper {
        public SecureMountedMapper(String mountPath, Class<? extends IRequestablePage> pageClass) {
            super(mountPath, pageClass);
        }

        /**
         * A null URL counts as valid. For example, `/login?next=a/b` fails because the value
         * contains a slash.
         */
        private boolean isValidQueryParameters(Url url) {
            if (url == null)
                return true;
            for (Url.QueryParameter parameter : url.getQueryParameters()) {
                if (parameter.getName().contains("/") || parameter.getValue().contains("/")) {
                    logger.info("invalid name: {}, invalid value: {}", parameter.getName(), parameter.getValue());
                    return false;
                }
            }
            return true;
        }

        @Override
        protected AbstractBookmarkableMapper.UrlInfo parseRequest(Request request) {
            Url url = request.getUrl();
            //If wrong URL, return null
            if (!isValidQueryParameters(url)) {
                return null;
            }
            //Otherwise, just let the default code to resolve it.
            return super.parseRequest(request);
        }
    }
}
