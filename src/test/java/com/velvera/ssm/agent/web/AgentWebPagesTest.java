/*
 * Drives the agent's Wicket pages in-process through WicketTester, with one Spring context built
 * from SSMAgentWeb.xml for the whole class. Before the context is built, a temporary copy of
 * bmc-standin.properties with the chassis intrusion sensor set to 1 and "cr" is named by the
 * ssm.bmc.standin system property, so the health page shows an open chassis and its reset can be
 * seen in that file. Each test gets a fresh application and tester wired to the shared context.
 * After each test the tester is destroyed and agentweb.properties is written back from the bytes
 * saved at start, since the login and account tests change it.
 */
package com.velvera.ssm.agent.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.raid.IRaidControlDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import javax.servlet.http.Cookie;

import org.apache.wicket.authroles.authentication.AuthenticatedWebSession;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Login, health, system information, account and tab pages through WicketTester over the application of
 * SSMAgentWeb.xml, with a copy of the BMC stand-in description whose chassis is open.
 */
class AgentWebPagesTest {
    /**
     * Login settings file read by the application and rewritten by the account page and by
     * wrongPasswordAndDefaultAdminRefused.
     */
    static final Path CONFIG = Paths.get("config/agentweb.properties");
    static ClassPathXmlApplicationContext sContext;
    /**
     * Original bytes of CONFIG, written back after every test.
     */
    static byte[] sConfig;
    /**
     * Temporary BMC file whose chassis line the reset on the health page rewrites.
     */
    static Path sBmc;
    WicketTester mTester;

    @BeforeAll
    static void start() throws Exception {
        sConfig = Files.readAllBytes(CONFIG);
        sBmc = Files.createTempFile("bmc", ".properties");
        String bmc = new String(Files.readAllBytes(Paths.get("config/bmc-standin.properties")), StandardCharsets.UTF_8);
        Files.write(sBmc, bmc.replace("Chassis Intru|CHASSIS|0|0|0|ok", "Chassis Intru|CHASSIS|1|0|0|cr").getBytes(StandardCharsets.UTF_8));
        // Set before the context is built, so it is already in place when the context starts.
        System.setProperty("ssm.bmc.standin", sBmc.toString());
        sContext = new ClassPathXmlApplicationContext("SSMAgentWeb.xml");
    }

    @AfterAll
    static void stop() {
        sContext.close();
        System.clearProperty("ssm.bmc.standin");
    }

    @BeforeEach
    void tester() {
        // A new application per test, sharing the one context and its RAID DAO; WebContent
        // supplies the markup and resources.
        SSMAgentApplication app = new SSMAgentApplication();
        app.setApplicationContext(sContext);
        app.setRaidControlDao(sContext.getBean("raidControlDao", IRaidControlDao.class));
        mTester = new WicketTester(app, new File("WebContent").getAbsolutePath());
        // Turned off so requests render the requested page directly instead of first collecting
        // browser details.
        app.getRequestCycleSettings().setGatherExtendedBrowserInfo(false);
    }

    @AfterEach
    void restore() throws Exception {
        mTester.destroy();
        // Runs after destroy, so the next test's application reads the original login settings.
        Files.write(CONFIG, sConfig);
    }

    /**
     * Submits through the signIn button; the page rendered afterwards depends on the credentials
     * and on the page first asked for.
     */
    void login(String aUser, String aPassword) {
        mTester.startPage(LoginPage.class);
        FormTester form = mTester.newFormTester("loginform");
        form.setValue("username", aUser);
        form.setValue("password", aPassword);
        form.submit("signIn");
    }

    int size(String aPath) {
        // Rows the list view rendered on the last page.
        return ((ListView<?>) mTester.getComponentFromLastRenderedPage(aPath)).getViewSize();
    }

    @Test
    void loginVersionAndLogout() {
        // Without a session the health page sends the browser to login, and a good login continues
        // to the page first asked for.
        mTester.startPage(HealthInfoPage.class);
        mTester.assertRenderedPage(LoginPage.class);
        login("ADMIN", "ADMIN2");
        mTester.assertRenderedPage(HealthInfoPage.class);
        mTester.assertLabel("userInfo", "ADMIN");
        mTester.clickLink("versionLink");
        // The version link opens a modal window, seen here only as its window script.
        mTester.assertContains("Wicket.Window.create");
        mTester.startPage(VersionPage.class);
        mTester.assertLabel("agentVersion", "3.0.0 build.1-20261215");
        mTester.startPage(HealthInfoPage.class);
        mTester.clickLink("logout");
        mTester.assertRenderedPage(LoginPage.class);
        assertFalse(AuthenticatedWebSession.get().isSignedIn());
    }

    @Test
    void adminLinkSignsInWithoutPuttingThePasswordInThePage() {
        // Stored as a Boolean object, not a string; removed in finally so other tests never see
        // the admin link.
        System.getProperties().put("showAdminLogin", true);
        try {
            mTester.startPage(LoginPage.class);
            mTester.clickLink("loginform:adminLogin", true);
            // The whole response must not contain the password text, while the click still signs
            // the session in.
            assertFalse(mTester.getLastResponseAsString().contains("ADMIN2"), mTester.getLastResponseAsString());
            assertTrue(AuthenticatedWebSession.get().isSignedIn());
        } finally {
            System.getProperties().remove("showAdminLogin");
        }
    }

    @Test
    void wrongPasswordAndDefaultAdminRefused() throws Exception {
        login("ADMIN", "nope");
        mTester.assertRenderedPage(LoginPage.class);
        mTester.assertErrorMessages("Invalid user name or password.");
        // Rewrites the settings with a username and stored password value, then rebuilds the
        // tester so a new application reads the file before the login that must be refused as the
        // default account.
        Files.write(CONFIG, "username=ADMIN\npassword=QURNSU4=\n".getBytes(StandardCharsets.UTF_8));
        mTester.destroy();
        tester();
        login("ADMIN", "ADMIN");
        mTester.assertErrorMessages("The default ADMIN account can't log in; change its password first.");
    }

    @Test
    void languageChoicePersists() {
        mTester.startPage(LoginPage.class);
        // The chosen language goes in as a post parameter before the ajax change event; the
        // response must set the ssm_locale_country cookie.
        mTester.getRequest().getPostParameters().setParameterValue("sellanguage", "zh_TW");
        mTester.executeAjaxEvent("sellanguage", "change");
        Cookie cookie = mTester.getLastResponse().getCookies().stream().filter(c -> c.getName().equals("ssm_locale_country")).findFirst().get();
        assertEquals("TW", cookie.getValue());
        // With the session dropped, the next session takes its locale from the cookie alone, and
        // the login page renders the expected localised text.
        mTester.getSession().invalidateNow();
        mTester.startPage(LoginPage.class);
        assertEquals(Locale.TAIWAN, mTester.getSession().getLocale());
        mTester.assertContains("\u767b\u5165");
    }

    @Test
    void healthPageAndChassisReset() throws Exception {
        login("ADMIN", "ADMIN2");
        // Each health list must render at least one row on the sample data.
        for (String list : new String[] { "hiddenBlock:fanList", "hiddenBlock:voltageList", "hiddenBlock:temperatureList",
                "switchContainer:switchList", "blockContainer:memoryItems", "blockContainer:powerList", "blockContainer:raidBlock:raidList" }) {
            assertTrue(size(list) > 0, list);
        }
        mTester.assertContains("chassis_open");
        // Resetting the first switch row writes the ok state back into the temporary BMC file.
        mTester.executeAjaxEvent("switchContainer:switchList:0:form:resetChassis", "click");
        assertTrue(new String(Files.readAllBytes(sBmc), StandardCharsets.UTF_8).contains("Chassis Intru|CHASSIS|0|0|0|ok"));
    }

    @Test
    void systemInformationPage() {
        login("ADMIN", "ADMIN2");
        // The device parameter picks which system information section the panel shows.
        mTester.startPage(SystemInfoPage.class, new PageParameters().add("device", "BIOS"));
        mTester.assertLabel("systemInfoPanel:title", "BIOS");
        assertTrue(size("systemInfoPanel:records") > 0);
        mTester.assertContains("Release Date");
    }

    @Test
    void healthImplementationAndTabs() {
        // The implementation page renders before any login.
        mTester.startPage(HealthImplPage.class);
        mTester.assertLabel("healthImpl", "IPMI via KCS (127.0.0.1)");
        login("ADMIN", "ADMIN2");
        // Five tabs, first Health Info and last Power Control.
        assertEquals(5, size("tabs"));
        mTester.assertLabel("tabs:0:tabLink:tabText", "Health Info");
        mTester.assertLabel("tabs:4:tabLink:tabText", "Power Control");
    }

    /**
     * Fills the four fields of the account form, saves, and checks that the error-level feedback
     * equals aMessages exactly.
     */
    void savePassword(String aUser, String aOld, String aNew, String aConfirm, String... aMessages) {
        mTester.startPage(SetupAdminPwdPage.class);
        FormTester form = mTester.newFormTester("form");
        form.setValue("ousername", aUser);
        form.setValue("opassword", aOld);
        form.setValue("npassword", aNew);
        form.setValue("cpassword", aConfirm);
        form.submit("save");
        mTester.assertErrorMessages(aMessages);
    }

    @Test
    void accountSettingRules() throws Exception {
        login("ADMIN", "ADMIN2");
        // In turn: both new fields blank, wrong current password, mismatched confirmation and the
        // default pair are each refused; renaming to ops with Secret1 is saved.
        savePassword("ADMIN", "ADMIN2", "", "", "'New password' is required.", "'Confirm password' is required.");
        savePassword("ADMIN", "bad", "Secret1", "Secret1", "The current password is wrong.");
        savePassword("ADMIN", "ADMIN2", "Secret1", "Other1", "The new passwords don't match.");
        savePassword("ADMIN", "ADMIN2", "admin", "admin", "The default ADMIN account and password can't be used.");
        savePassword("ops", "ADMIN2", "Secret1", "Secret1", "User name and password saved.");
        // The stored password property must equal the value expected for Secret1; restore puts the
        // original file back afterwards.
        assertEquals("U2VjcmV0MQ==", FileUtil.getProperties(CONFIG.toString()).getProperty("password"));
        mTester.clickLink("logout");
        // The renamed account signs in straight away with the new password.
        login("ops", "Secret1");
        mTester.assertRenderedPage(HealthInfoPage.class);
    }
}
