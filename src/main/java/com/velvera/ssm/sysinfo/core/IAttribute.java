/*
 * A field of an element record, identified by the display name that serves as its key in records.
 */
package com.velvera.ssm.sysinfo.core;

/**
 * A record field of a system information element.
 */
public interface IAttribute {
    String getDisplayName();
}
