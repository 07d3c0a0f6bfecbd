/*
 * Three modes for the SMTP connection; the constants carry no data.
 */
package com.velvera.ssm.common.net.ssl;

/**
 * How mail is sent to the SMTP server: plain, over SSL, or upgraded with STARTTLS.
 */
public enum EncryptionType {
    NONE, SSL, TLS
}
