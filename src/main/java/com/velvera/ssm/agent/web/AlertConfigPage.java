/*
 * Serves a Wicket page, open to ADMIN and USER roles, that edits the alert settings in the polling
 * properties file and sends test alerts. The constructor loads those settings into mProp, keeps a
 * snapshot in mOrigProp and loads the agent web properties; the nested ConfigForm then binds each
 * widget to an mProp key through map models. Saving stops the file-watcher plugin, reverts the
 * keys of disabled channels to their snapshot values, writes mProp to disk, runs the change_alerts
 * plugin and restarts the watcher. The other Ajax buttons send a test mail, tray message, SNMP
 * trap or local event log entry from the current mProp values and report the result in a browser
 * alert.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.agent.AdminUtil;
import com.velvera.ssm.agent.SNMPTrapVersionEnum;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.common.net.ssl.EncryptionType;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.tool.logger.LocalLogger;
import com.velvera.ssm.tool.sendmail.SendMail;
import com.velvera.ssm.tool.sendtrap.AuthProtocolEnum;
import com.velvera.ssm.tool.sendtrap.PrivProtocolEnum;
import com.velvera.ssm.tool.sendtrap.SendTrapFactory;
import com.velvera.ssm.tool.sendtrap.SsmTrap;
import com.velvera.ssm.tool.sendtrap.SsmTrapOidProvider;
import com.velvera.ssm.tool.sendtray.SendTray;
import com.velvera.ssm.web.model.Base64MapModel;
import com.velvera.ssm.web.model.MapModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.RadioChoice;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.util.string.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Wicket's role strategy refuses to instantiate this page unless the session has the ADMIN or USER
 * role.
 */
@AuthorizeInstantiation({"ADMIN", "USER"})
public class AlertConfigPage extends ConfigPage {

    private static final long serialVersionUID = 1L;
    // Specific trap type used for v1 test traps and as the event id of the syslog test; it is set
    // once, when the class loads.
    private static String TRAP_GENERIC_TYPE;

    static {
        // Looks up the trap registered as "trapGenericNormal"; when the provider has no such trap,
        // the literal in the else branch is used instead.
        SsmTrap trap = SsmTrapOidProvider.getInstance().getTrap("trapGenericNormal");
        if(trap != null) {
            TRAP_GENERIC_TYPE = trap.getSpecificType();
        } else {
            TRAP_GENERIC_TYPE = "1001";
        }
    }

    private static Logger logger = LoggerFactory.getLogger(AlertConfigPage.class);
    // Relative path, so it resolves against the process working directory; despite the name, the
    // file holds the polling, log, mail, trap, tray and syslog settings.
    private static String DEFAULT_MAIL_CONFIG = "config/polling.properties";
    private static String DEFAULT_WEB_CONFIG = "config/agentweb.properties";

    // Live settings that every ConfigForm widget is bound to; the models keep a reference to this
    // object, so it must not be replaced after the form is built.
    private Properties mProp;
    // Snapshot of the settings as loaded when the page was built; setProperties reads from it to
    // undo edits, and it stays null if loading failed before the copy.
    private Properties mOrigProp;
    // Agent web settings; this page only reads and, if missing, writes the enableTray flag.
    private Properties mAgentWebProp;

    // Both property sets must be loaded before ConfigForm is created, because its models capture
    // mProp and isEnableTray reads mAgentWebProp during form construction.
    public AlertConfigPage() {
        mProp = createPollingProperties(DEFAULT_MAIL_CONFIG);
        mAgentWebProp = createAgentWebProperties(DEFAULT_WEB_CONFIG);

        // Dumps the loaded settings at debug level; the password is replaced by asterisks (or null
        // when absent) so its value never reaches the log.
        if(logger.isDebugEnabled()) {
            logger.debug("########### INITIAL ###########");
            logger.debug("polling={}", mProp.getProperty("polling"));
            logger.debug("pollinginterval={}", mProp.getProperty("pollinginterval"));
            logger.debug("from={}", mProp.getProperty("from"));
            logger.debug("smtp={}", mProp.getProperty("smtp"));
            logger.debug("to={}", mProp.getProperty("to"));
            logger.debug("log={}", mProp.getProperty("log"));
            logger.debug("mail={}", mProp.getProperty("mail"));
            logger.debug("maxbackupindex={}", mProp.getProperty("maxbackupindex"));
            logger.debug("port={}", mProp.getProperty("port"));
            logger.debug("authentic={}", mProp.getProperty("authentic"));
            logger.debug("username={}", mProp.getProperty("username"));
            logger.debug("password={}", mProp.getProperty("password") == null ? null : "******");
            logger.debug("dest_body_type={}", mProp.getProperty("dest_body_type"));
            logger.debug("syslog={}", mProp.getProperty("syslog"));
        }
        add(new ConfigForm("form"));
    }

    // Has two paths: when the file is missing, it loads the bundled polling_default.properties,
    // snapshots it and writes it to path so later loads read from disk; otherwise it loads the
    // existing file and snapshots it. On an IO error it logs and returns whatever prop holds,
    // which is an empty Properties if loading itself failed.
    private Properties createPollingProperties(String path) {
        Properties prop = new Properties();
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            if(!FileUtil.isExist(path)) {
                ClassPathResource res = new ClassPathResource("polling_default.properties");
                prop = PropertiesLoaderUtils.loadProperties(res);
                // mOrigProp holds its own copy of the loaded entries, so later edits to prop, the
                // same object returned and held as mProp, do not change it. If loading fails
                // before this line, mOrigProp stays null.
                mOrigProp = new Properties();
                mOrigProp.putAll(prop);
                // Writes the defaults to disk; if this write fails, the IOException catch logs it
                // and the loaded defaults are still returned by the final return.
                fos = new FileOutputStream(path);
                prop.store(fos, null);
                return prop;
            }
            // Existing file: its entries are loaded into the fresh Properties, which is then
            // copied so mOrigProp is independent of later edits.
            fis = new FileInputStream(path);
            prop.load(fis);
            mOrigProp = new Properties();
            mOrigProp.putAll(prop);
        } catch(FileNotFoundException e) {
            logger.error("File not found:", e);
        } catch (IOException e) {
            logger.error("IO exception:", e);
        } finally {
            // Closes both streams in finally whichever branch opened one, so neither file handle
            // stays open on the early return.
            Cleaner.close(fos);
            Cleaner.close(fis);
        }
        return prop;
    }

    // Loads the agent web file; a missing or unreadable file is logged and an empty Properties is
    // returned, which makes isEnableTray treat the flag as absent.
    private Properties createAgentWebProperties(String path) {
        Properties prop = new Properties();
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            prop.load(fis);
        } catch(FileNotFoundException e) {
            logger.error("File not found:", e);
        } catch (IOException e) {
            logger.error("IO exception:", e);
        } finally {
            Cleaner.close(fos);
            Cleaner.close(fis);
        }
        return prop;
    }

    // Returns true only when enableTray is exactly "true" (so "TRUE" gives false). When the key is
    // absent, it adds enableTray=false and rewrites the whole agent web file with all loaded
    // entries, then returns false.
    private boolean isEnableTray() {
        boolean enableTray = false;
        if(!mAgentWebProp.containsKey("enableTray")) {
            mAgentWebProp.setProperty("enableTray", "false");
            OutputStream out = null;
            try {
                // Truncates and rewrites the file; Properties.store also writes a timestamp line
                // under the empty comment line.
                out = new FileOutputStream(DEFAULT_WEB_CONFIG);
                mAgentWebProp.store(out, "");
            } catch(FileNotFoundException e) {
                logger.error("File not found:", e);
            } catch (IOException e) {
                logger.error("IO exception:", e);
            } finally {
                Cleaner.close(out);
            }
        } else {
            // Hashtable.get returns Object, hence the cast; equals("true") is case-sensitive.
            String temp = (String)mAgentWebProp.get("enableTray");
            enableTray = Boolean.valueOf(temp.equals("true"));
        }
        return enableTray;
    }

    // Non-static inner class, so its widgets and handlers read and write the page's mProp and
    // mOrigProp directly.
    private final class ConfigForm extends Form<Void> {

        private static final long serialVersionUID = 1121202088349210418L;

        public ConfigForm(String id) {
            super(id);
            // Renders the form's id so Ajax responses can refer to it.
            setOutputMarkupId(true);

            FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
            feedbackPanel.setOutputMarkupId(true);
            add(feedbackPanel);

            // Each checkbox is bound to the mProp key of the same name and converted as Boolean.
            CheckBox pollingCheckBox = new CheckBox("polling", new MapModel<Boolean>(mProp, "polling", Boolean.class));
            TextField<Integer> pollingintervalField = new TextField<Integer>("pollinginterval", new MapModel<Integer>(mProp, "pollinginterval"));
            CheckBox logCheckBox = new CheckBox("log", new MapModel<Boolean>(mProp, "log", Boolean.class));
            CheckBox mailCheckBox = new CheckBox("mail", new MapModel<Boolean>(mProp, "mail", Boolean.class));
            CheckBox trapCheckBox = new CheckBox("trap", new MapModel<Boolean>(mProp, "trap", Boolean.class));
            CheckBox trayCheckBox = new CheckBox("tray", new MapModel<Boolean>(mProp, "tray", Boolean.class));
            CheckBox syslogCheckBox = new CheckBox("syslog", new MapModel<Boolean>(mProp, "syslog", Boolean.class));
            TextField<String> maxbackupindexField = new TextField<String>("maxbackupindex", new MapModel<String>(mProp, "maxbackupindex"));
            TextField<String> toField = new TextField<String>("to", new MapModel<String>(mProp, "to"));
            TextField<String> smtpField = new TextField<String>("smtp", new MapModel<String>(mProp, "smtp"));
            TextField<String> portField = new TextField<String>("port", new MapModel<String>(mProp, "port"));
            TextField<String> fromField = new TextField<String>("from", new MapModel<String>(mProp, "from"));
            // Bound to the "encryption" key with EncryptionType.NONE as default;
            // localizeDisplayValues returning true makes Wicket use each option's display value as
            // a resource key for its label.
            RadioChoice<EncryptionType> encryption = new RadioChoice<EncryptionType>("encryption", new MapModel<EncryptionType>(mProp, "encryption", EncryptionType.class, EncryptionType.NONE), Arrays.asList(EncryptionType.values())) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean localizeDisplayValues() {
                    return true;
                }
            };
            // An empty suffix means nothing is appended after each radio option.
            encryption.setSuffix("");
            add(encryption);
            CheckBox authenticCheckBox = new CheckBox("authentic", new MapModel<Boolean>(mProp, "authentic", Boolean.class));
            TextField<String> usernameField = new TextField<String>("username", new MapModel<String>(mProp, "username"));
            // Bound through Base64MapModel rather than the plain MapModel used for the other text
            // fields.
            PasswordTextField passwordField = new PasswordTextField("password",
                    new Base64MapModel(mProp, "password"));
            // Not required, so a blank field passes validation; setResetPassword(false) stops
            // Wicket from clearing the field on each render, so the current value is submitted
            // again unless the user changes it.
            passwordField.setRequired(false);
            passwordField.setResetPassword(false);

            TextField<String> trapreceiverField = new TextField<String>("trapreceiver", new MapModel<String>(mProp, "trapreceiver"));

            // Passing this form makes the button submit every widget, updating mProp before
            // onSubmit runs.
            AjaxButton saveButton = new AjaxButton("save", this) {

                private static final long serialVersionUID = 1L;

                // overrideことによって、on click時に呼び出される関数を変えられる。
                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    logger.info("on submit...");
                    // Paired with startWatcher in finally, so the watcher is restarted even when
                    // writing the file fails.
                    stopWatcher();
                    OutputStream os = null;
                    try{
                        // polling
                        if(!Boolean.valueOf(mProp.getProperty("polling"))) {
                            mProp.setProperty("polling", Boolean.FALSE.toString());
                            // Each listed key must exist in mOrigProp, because Properties refuses
                            // null values and setProperty would throw NullPointerException.
                            setProperties(Arrays.asList("log", "maxbackupindex", "mail", "to", "smtp", "port", "from",
                                    "encryption", "authentic",
                                    "username", "password", "trap","trapreceiver"));
                        }
                        // log
                        if(!Boolean.valueOf(mProp.getProperty("log"))) {
                            // Disabled file logging reverts only the backup count.
                            mProp.setProperty("log", Boolean.FALSE.toString());
                            setProperties(Arrays.asList("maxbackupindex"));
                        }
                        // mail
                        if(!Boolean.valueOf(mProp.getProperty("mail"))) {
                            // Disabled mail reverts every mail field, authentic included; the
                            // credential-only revert below applies only while mail stays enabled.
                            mProp.setProperty("mail", Boolean.FALSE.toString());
                            setProperties(Arrays.asList("to", "smtp", "port", "from", "encryption", "authentic",
                                    "username", "password"));
                        }
                        else {
                            // authentic
                            if(!Boolean.valueOf(mProp.getProperty("authentic"))) {
                                // Mail is on but authentication off, so only the credentials are
                                // reverted to their loaded values.
                                mProp.setProperty("authentic", Boolean.FALSE.toString());
                                setProperties(Arrays.asList("username", "password"));
                            }
                        }
                        // trap
                        if(!Boolean.valueOf(mProp.getProperty("trap"))) {
                            // Disabled trap reverts only the receiver; the v3 credentials and
                            // engine id are saved as edited.
                            mProp.setProperty("trap", Boolean.FALSE.toString());
                            setProperties(Arrays.asList("trapreceiver"));
                        }
                        // trap protocol
                        if(mProp.getProperty("trapversion") == null || mProp.getProperty("trapversion").isEmpty()) {
                            mProp.setProperty("trapversion", SNMPTrapVersionEnum.v1.toString());
                        }
                        // FileOutputStream truncates the file, and store writes every key of mProp
                        // plus a timestamp line.
                        os = new FileOutputStream(DEFAULT_MAIL_CONFIG);
                        // save the properties
                        mProp.store(os, null);
                        // notify the agent that the alert settings changed
                        sendNotification();
                    } catch (FileNotFoundException e) {
                        // Only IO failures are caught here, and the page is told the save failed. A
                        // RuntimeException from setProperties still runs finally and then propagates.
                        e.printStackTrace();
                        // Calls the page's client-side saveFormFail with the localized failure
                        // text inside a single-quoted string literal.
                        target.appendJavaScript("saveFormFail('" + getString("ConfigPage.msg.save.failure") + "')");
                    } catch (IOException e) {
                        // FileNotFoundException is a subclass of IOException, so its catch must
                        // stay first for this code to compile; both branches produce the same
                        // message.
                        e.printStackTrace();
                        target.appendJavaScript("saveFormFail('" + getString("ConfigPage.msg.save.failure") + "')");
                    } finally {
                        Cleaner.close(os);
                        // Runs after Cleaner.close, so the file is closed before the watcher is
                        // restarted.
                        startWatcher();
                    }
                }

                @Override
                protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
                    super.updateAjaxAttributes(attributes);
                    AjaxCallListener ajaxCallListener = new AjaxCallListener() {

                        private static final long serialVersionUID = 1L;

                        @Override
                        public CharSequence getPrecondition(Component component) {
                            // The request is sent only when the page's configFormValidate()
                            // returns true.
                            return "return (configFormValidate());" + super.getPrecondition(component);
                        }

                        @Override
                        public CharSequence getBeforeSendHandler(Component component) {
                            // saveFormSuccess() runs in the browser before the request is sent, so
                            // it runs before the server reports any result; a save failure then
                            // arrives as saveFormFail in the response.
                            StringBuffer sb = new StringBuffer();
                            sb.append("saveFormSuccess();");
                            return sb.toString();
                        }

                        @Override
                        public CharSequence getCompleteHandler(Component component) {
                            StringBuffer sb = new StringBuffer();
                            sb.append("checkFieldStatus();");
                            // Runs the parent's completion script first, then checkFieldStatus(),
                            // after every response, success or failure.
                            return super.getCompleteHandler(component) + ";" + sb.toString();
                        }
                    };

                    attributes.getAjaxCallListeners().add(ajaxCallListener);
                }
            };

            // Sends a test mail from the values currently in mProp, which the submit has already
            // updated from the form.
            AjaxButton sendTestMailButton = new AjaxButton("sendTestMail", this) {

                private static final long serialVersionUID = 1L;

                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    logger.debug("properties={}",mProp.keySet());
                    // The port must be a decimal integer; a null or non-numeric value makes
                    // Integer.parseInt throw. When encryption is absent or empty, the name of
                    // EncryptionType.NONE, "NONE", is sent instead.
                    IPluginState state = testMail(mProp.getProperty("smtp"),
                            Integer.parseInt(mProp.getProperty("port")),
                            mProp.getProperty("from"),
                            Boolean.parseBoolean(mProp.getProperty("authentic")),
                            mProp.getProperty("username"),
                            mProp.getProperty("password"),
                            mProp.getProperty("to"),
                            Strings.isEmpty(mProp.getProperty("encryption")) ? EncryptionType.NONE.name() : mProp.getProperty("encryption"),
                            mProp.getProperty("dest_body_type"));

                    logger.debug("test email return code={}", state);
                    String msg = "";
                    // Only ExitCodeEnum.OK counts as success; any other exit code shows the
                    // failure text with the mailer's summary.
                    if(state.getExitCode() == ExitCodeEnum.OK) {
                        msg = getString("ConfigPage.msg.sendtestingmail.success");
                    } else {
                        logger.warn("Send mail fail: {}", state.getSummary());
                        msg = getString("ConfigPage.msg.sendtestingmail.failure");
                        // escapeEcmaScript escapes quotes and newlines so the summary cannot end
                        // the alert's string literal; the Java "\\n" puts a backslash-n into the
                        // script, which the browser shows as a line break.
                        msg = msg + "\\n" + StringEscapeUtils.escapeEcmaScript(state.getSummary());
                    }
                    // java script
                    target.appendJavaScript("alert('"+msg+"')");
                }

                @Override
                protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
                    super.updateAjaxAttributes(attributes);
                    AjaxCallListener ajaxCallListener = new AjaxCallListener() {

                        private static final long serialVersionUID = 1L;

                        @Override
                        public CharSequence getPrecondition(Component component) {
                            // The test mail is sent only when the page's testMailValidate()
                            // returns true.
                            return "return (testMailValidate());" + super.getPrecondition(component);
                        }
                    };

                    attributes.getAjaxCallListeners().add(ajaxCallListener);
                }
            };
            // Fixes the rendered DOM id to "sendTestMail" instead of a generated one.
            sendTestMailButton.setMarkupId("sendTestMail");

            AjaxButton sendTray = new AjaxButton("sendTray", this) {
                private static final long serialVersionUID = 1L;

                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    // Sends a tray message with a localized title, fixed text and an empty third
                    // argument; this button has no client-side precondition.
                    ExitCodeEnum state = SendTray.sendSystemTray(getString("ConfigPage.alertConfig.tray.message.test"),
                            "This is a test tray.", "");

                    String msg = state == ExitCodeEnum.OK ? getString("ConfigPage.msg.sendtestingtray") : getString("ConfigPage.msg.sendtestingtray.fail");
                    target.appendJavaScript("alert('"+msg+"')");
                }
            };
            sendTray.setOutputMarkupId(true);

            // Groups the tray checkbox and its test button so both are hidden together; they are
            // shown only on Windows when enableTray is "true", and this check may create the flag
            // in the agent web file on first view.
            WebMarkupContainer trayContainer = new WebMarkupContainer("trayContainer");
            trayContainer.add(trayCheckBox);
            trayContainer.add(sendTray);
            trayContainer.setVisible(PlatformUtil.isWindows() && isEnableTray());

            AjaxButton sendTrap = new AjaxButton("sendTrap", this) {
                private static final long serialVersionUID = 1L;
                private static final String TEST_MSG_CONTENT = "This is a test trap.";

                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    // Read before the try block, so the catch below does not cover a failure here.
                    String trapreceiver = mProp.get("trapreceiver").toString();
                    // The same fixed OID is passed for both v1 and v3 test traps.
                    String oid = "1.3.6.1.4.1.10876.100.3";
                    logger.debug("trapreceiver={}", trapreceiver);

                    String msg;
                    try {
                        // A missing trap version falls back to v1, matching the save handler's
                        // default.
                        String trapVersion = mProp.get("trapversion") == null ? SNMPTrapVersionEnum.v1.toString() :
                                mProp.get("trapversion").toString();
                        // The v3 path needs trapuser, authprotocol, authpassword, privprotocol,
                        // privpassword and trapengineid; a failure reading any of them is caught
                        // below and reported like a send failure.
                        if(trapVersion.equals(SNMPTrapVersionEnum.v3.toString())){
                            String trapUser = mProp.get("trapuser").toString();
                            String trapAuthProtocol = mProp.get("authprotocol").toString();
                            String trapAuthPassword = mProp.get("authpassword").toString();
                            String trapPrivProtocol = mProp.get("privprotocol").toString();
                            String trapPrivPassword = mProp.get("privpassword").toString();
                            String trapEngineID = mProp.getProperty("trapengineid").toString();
                            // Builds the SNMP user from the protocol names stored by the auth and
                            // priv radio groups.
                            UsmUser user = SendTrapFactory.createUsmUser(trapUser, AuthProtocolEnum.get(trapAuthProtocol),
                                                                    trapAuthPassword, PrivProtocolEnum.get(trapPrivProtocol),
                                                                    trapPrivPassword);
                            SendTrapFactory.sendV3TrapMessage(user, trapreceiver, oid, TEST_MSG_CONTENT, trapEngineID);
                        } else {
                            // v1 traps carry TRAP_GENERIC_TYPE as their specific type.
                            SendTrapFactory.sendV1TrapMessage(trapreceiver, oid,
                                    TRAP_GENERIC_TYPE, TEST_MSG_CONTENT);
                        }
                        msg = getString("ConfigPage.msg.sendtestingtrap");
                    } catch (Throwable e) {
                        logger.error("Test Snmp Trap fail:", e);
                        msg = getString("ConfigPage.msg.sendtestingtrap.fail");
                        String detailMsg = e.getMessage() != null ?
                                StringEscapeUtils.escapeEcmaScript(e.getMessage()) :
                                getString("ConfigPage.msg.sendtestingtrap.fail.network");
                        msg = msg + "\\n" + detailMsg;
                    }

                    target.appendJavaScript("alert('"+msg+"')");
                }

                @Override
                protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
                    super.updateAjaxAttributes(attributes);
                    AjaxCallListener ajaxCallListener = new AjaxCallListener() {

                        private static final long serialVersionUID = 1L;

                        @Override
                        public CharSequence getPrecondition(Component component) {
                            // The trap is sent only when the page's trapValidate() returns true.
                            return "return (trapValidate());" + super.getPrecondition(component);
                        }
                    };

                    attributes.getAjaxCallListeners().add(ajaxCallListener);
                }
            };
            sendTrap.setOutputMarkupId(true);

            AjaxButton sendSyslog = new AjaxButton("sendSyslog", this) {
                private static final long serialVersionUID = 1L;

                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    // Runs the local logger in-process with command-line style arguments: event id
                    // TRAP_GENERIC_TYPE, source SD5_SHORTNAME, a fixed message and "-l" "0".
                    LocalLogger localLogger = new LocalLogger();

                    String source = Consts.SD5_SHORTNAME;
                    String[] args = new String[] {
                            "-i", TRAP_GENERIC_TYPE,
                            "-s", source,
                            "-m", "This is a test event log.",
                            "-l", "0"};
                    IPluginState state = localLogger.execute(args);

                    // Only ExitCodeEnum.OK counts as success; no detail text is added on failure.
                    String msg = state.getExitCode() == ExitCodeEnum.OK ? getString("ConfigPage.msg.sendtestingsyslog") : getString("ConfigPage.msg.sendtestingsyslog.fail");
                    target.appendJavaScript("alert('"+msg+"')");
                }
            };
            sendSyslog.setOutputMarkupId(true);

            // Bound to the "trapversion" key with v1 as default, the key the save handler and
            // sendTrap read.
            RadioChoice<SNMPTrapVersionEnum> rgSNMPTrapProtocol = new RadioChoice<SNMPTrapVersionEnum>("trapprotocol",
                    new MapModel<SNMPTrapVersionEnum>(mProp, "trapversion", SNMPTrapVersionEnum.class, SNMPTrapVersionEnum.v1), Arrays.asList(SNMPTrapVersionEnum.values())) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean localizeDisplayValues() {
                    return true;
                }
            };
            rgSNMPTrapProtocol.setSuffix("");

            TextField<String> SNMPTrapV3UserName = new TextField<String>("trapusername", new MapModel<String>(mProp, "trapuser"));
            // Not backed by mProp, so this value is never saved. LoadableDetachableModel calls
            // load on first access in a request and drops the result on detach, so each render
            // shows a newly generated local engine id, taken from OctetString's text form with the
            // colons removed.
            IModel<String> mapModel = new LoadableDetachableModel<String>() {
                private static final long serialVersionUID = 1L;

                @Override
                protected String load() {
                    return new OctetString(MPv3.createLocalEngineID()).toString().replace(":", "");
                }

            };
            TextField<String> SNMPTrapV3GenEngineId = new TextField<String>("gentrapengineid", mapModel);
            // Bound to the "trapengineid" key that the v3 test trap passes to SendTrapFactory.
            TextField<String> SNMPTrapV3EngineId = new TextField<String>("trapengineid", new MapModel<String>(mProp, "trapengineid"));

            // Bound to "authprotocol" with AuthProtocolEnum.NONE as default; sendTrap converts the
            // stored name back with AuthProtocolEnum.get.
            RadioChoice<AuthProtocolEnum> rgSNMPTrapAuthProtocol = new RadioChoice<AuthProtocolEnum>("authprotocol",
                    new MapModel<AuthProtocolEnum>(mProp, "authprotocol", AuthProtocolEnum.class, AuthProtocolEnum.NONE), Arrays.asList(AuthProtocolEnum.values())) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean localizeDisplayValues() {
                    return true;
                }
            };
            rgSNMPTrapAuthProtocol.setSuffix("");

            // Configured like the mail password: optional, and kept across renders.
            PasswordTextField SNMPTrapAuthPassword =  new PasswordTextField("authpassword", new Base64MapModel(mProp, "authpassword"));
            SNMPTrapAuthPassword.setRequired(false);
            SNMPTrapAuthPassword.setResetPassword(false);

            // Bound to "privprotocol" with PrivProtocolEnum.NONE as default; sendTrap converts it
            // back with PrivProtocolEnum.get.
            RadioChoice<PrivProtocolEnum> rgSNMPTrapPrivProtocol = new RadioChoice<PrivProtocolEnum>("privprotocol",
                    new MapModel<PrivProtocolEnum>(mProp, "privprotocol", PrivProtocolEnum.class, PrivProtocolEnum.NONE), Arrays.asList(PrivProtocolEnum.values())) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean localizeDisplayValues() {
                    return true;
                }
            };
            rgSNMPTrapPrivProtocol.setSuffix("");

            PasswordTextField SNMPTrapPrivPassword =  new PasswordTextField("privpassword", new Base64MapModel(mProp, "privpassword"));
            SNMPTrapPrivPassword.setRequired(false);
            SNMPTrapPrivPassword.setResetPassword(false);

            // Every component id added here must match a wicket:id in the page markup; encryption
            // was added earlier, and the tray checkbox and its button are added through
            // trayContainer.
            add(pollingCheckBox);
            add(pollingintervalField);
            add(maxbackupindexField);
            add(logCheckBox);
            add(mailCheckBox);
            add(smtpField);
            add(fromField);
            add(toField);
            add(portField);
            add(saveButton);
            add(sendTestMailButton);
            add(sendTrap);
            add(authenticCheckBox);
            add(usernameField);
            add(passwordField);
            add(trapCheckBox);
            add(trapreceiverField);
            add(rgSNMPTrapProtocol);
            add(SNMPTrapV3UserName);
            add(SNMPTrapV3GenEngineId);
            add(SNMPTrapV3EngineId);
            add(rgSNMPTrapAuthProtocol);
            add(SNMPTrapAuthPassword);
            add(rgSNMPTrapPrivProtocol);
            add(SNMPTrapPrivPassword);
            add(trayContainer);
            add(syslogCheckBox);
            add(sendSyslog);
        }

        /**
         * Copies each listed key from the snapshot into mProp, undoing edits to those keys made
         * since the page was built.
         */
        private void setProperties(List<String> list){
            for(String key: list) {
                mProp.setProperty(key, mOrigProp.getProperty(key));
            }
        }

        /**
         * Replaces the request thread's context class loader with the one that loaded this class
         * before SendMail is created. The subject is localized, the body is fixed text, and
         * whether to authenticate is passed only at send time.
         */
        private IPluginState testMail(String aSmtpHost, int aPort, String aFrom, boolean aIsAuthentic, String aUsername,
                String aPassword, String aTo, String aEncryption, String destBodyType) {
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            SendMail mailer = new SendMail();
            mailer.setSMTP(aSmtpHost);
            mailer.setPort(aPort);
            mailer.setTo(aTo);
            mailer.setFrom(aFrom);
            mailer.setUserName(aUsername);
            mailer.setPassword(aPassword);
            mailer.setTitle(getString("ConfigPage.alertConfig.sendEmail.message.test"));
            mailer.setBody("This is a test email.");
            mailer.setEncryption(aEncryption);
            mailer.setDestBodyType(destBodyType);
            return mailer.send(aIsAuthentic);
        }

        /**
         * Runs the change_alerts plugin with no arguments; any exception, including a failed cast
         * of the application, is printed and swallowed, so the save still completes.
         */
        private void sendNotification() {
            try {
                IPluginExecutionContext context = ((SSMAgentApplication) getApplication()).getPluginExecutionContext();
                IPluginState result = AdminUtil.executePlugin(context, "change_alerts", new String []{});
                logger.debug("notification result.getExitCode()={}",result.getExitCode().getFullName());
                logger.debug("notification result.getSummary()={}",result.getSummary());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs stop_filewatcher before the file is written; a failure is printed and swallowed,
         * and the save continues.
         */
        private void stopWatcher() {
            try {
                IPluginExecutionContext context = ((SSMAgentApplication) getApplication()).getPluginExecutionContext();
                IPluginState result = AdminUtil.executePlugin(context, "stop_filewatcher", new String []{});
                logger.debug("stop watcher result.getExitCode()={}",result.getExitCode().getFullName());
                logger.debug("stop watcher result.getSummary()={}",result.getSummary());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs start_filewatcher from the save handler's finally block; exceptions are printed and
         * not rethrown.
         */
        private void startWatcher() {
            try {
                IPluginExecutionContext context = ((SSMAgentApplication) getApplication()).getPluginExecutionContext();
                IPluginState result = AdminUtil.executePlugin(context, "start_filewatcher", new String []{});
                logger.debug("start watcher result.getExitCode()={}",result.getExitCode().getFullName());
                logger.debug("start watcher result.getSummary()={}",result.getSummary());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
