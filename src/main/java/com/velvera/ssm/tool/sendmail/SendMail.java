/*
 * Mail settings are set through setters first, then send builds JavaMail session properties from
 * them, composes one message and delivers it over an explicitly connected SMTP transport. The port
 * starts at 25 and every other field starts null. Failures are logged at debug level and returned
 * as a CRITICAL state, never thrown. This includes runtime ones, such as a null recipient string.
 */
package com.velvera.ssm.tool.sendmail;

import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

/**
 * Sends one alert mail over SMTP. The password is given as stored (encoded); the encryption is the name of an
 * EncryptionType (NONE, SSL for SMTPS, TLS/STARTTLS for STARTTLS); recipients are separated by ',' or ';'.
 */
public class SendMail {

    private static final Logger logger = LoggerFactory.getLogger(SendMail.class);

    /**
     * Used for both the connect and the read timeout, in milliseconds, as the string JavaMail
     * properties take.
     */
    private static final String TIMEOUT_MS = "30000";

    private String mSMTP;
    private int mPort = 25;
    private String mTo;
    private String mFrom;
    private String mUserName;
    private String mPassword;
    private String mTitle;
    private String mBody;
    private String mEncryption;
    private String mDestBodyType;

    public IPluginState send(boolean aIsAuthentic) {
        Properties p = new Properties();
        p.put("mail.smtp.host", mSMTP);
        p.put("mail.smtp.port", String.valueOf(mPort));
        p.put("mail.smtp.auth", String.valueOf(aIsAuthentic));
        p.put("mail.smtp.connectiontimeout", TIMEOUT_MS);
        p.put("mail.smtp.timeout", TIMEOUT_MS);
        // The name is compared upper-cased. "ssl" or "SSL" turns on SMTPS, and any name containing
        // "TLS", such as "TLS" or "STARTTLS", demands STARTTLS. Anything else, null included,
        // sends without encryption.
        String encryption = mEncryption == null ? "" : mEncryption.toUpperCase(Locale.ENGLISH);
        if (encryption.equals("SSL")) {
            p.put("mail.smtp.ssl.enable", "true");
        } else if (encryption.contains("TLS")) {
            p.put("mail.smtp.starttls.enable", "true");
            // With starttls.required, the send fails instead of falling back to plain text when
            // the server offers no STARTTLS.
            p.put("mail.smtp.starttls.required", "true");
        }
        try {
            Session session = Session.getInstance(p);
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(mFrom));
            // Semicolons become commas, so a list split by ';' parses the same as one split by
            // ','.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mTo.replace(';', ',')));
            message.setSubject(mTitle, "UTF-8");
            // A body type containing "html" in any case, such as "text/HTML", is sent as UTF-8
            // HTML. Anything else, null included, goes as plain UTF-8 text.
            if (mDestBodyType != null && mDestBodyType.toLowerCase(Locale.ENGLISH).contains("html")) {
                message.setContent(mBody, "text/html; charset=UTF-8");
            } else {
                message.setText(mBody, "UTF-8");
            }
            message.setSentDate(new Date());
            // try-with-resources closes the transport even when connecting or sending fails.
            try (Transport transport = session.getTransport("smtp")) {
                if (aIsAuthentic) {
                    // The stored password is decoded only here, and host and port are passed
                    // explicitly. Without authentication, connect() takes the host and port from
                    // the session properties.
                    transport.connect(mSMTP, mPort, mUserName, EncryptorUtil.decode(mPassword));
                } else {
                    transport.connect();
                }
                transport.sendMessage(message, message.getAllRecipients());
            }
            return new PluginStateImpl(ExitCodeEnum.OK, "Mail sent to " + mTo);
        } catch (MessagingException | RuntimeException e) {
            logger.debug("Send mail failed", e);
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Send mail failed: " + e);
        }
    }

    public void setSMTP(String aSMTP) {
        mSMTP = aSMTP;
    }

    public void setPort(int aPort) {
        mPort = aPort;
    }

    public void setTo(String aTo) {
        mTo = aTo;
    }

    public void setFrom(String aFrom) {
        mFrom = aFrom;
    }

    public void setUserName(String aUserName) {
        mUserName = aUserName;
    }

    public void setPassword(String aPassword) {
        mPassword = aPassword;
    }

    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    public void setBody(String aBody) {
        mBody = aBody;
    }

    public void setEncryption(String aEncryption) {
        mEncryption = aEncryption;
    }

    public void setDestBodyType(String aDestBodyType) {
        mDestBodyType = aDestBodyType;
    }
}
