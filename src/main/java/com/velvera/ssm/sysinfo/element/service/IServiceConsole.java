/*
 * Contract for a per-family service source: one call lists all services as text blocks, and
 * another returns status text that createStatusMap turns into a map.
 */
package com.velvera.ssm.sysinfo.element.service;

import java.util.Map;

/**
 * Service listing of one Linux family.
 */
public interface IServiceConsole {
    /**
     * Blocks "start: name;description", path line, status lines, "end".
     */
    String getAllServices();

    /**
     * Raw status text, in the form that createStatusMap of the same implementation parses.
     */
    String getServiceStatus();

    /**
     * Service name to running (true) or stopped (false), read from getServiceStatus().
     */
    Map<String, Boolean> createStatusMap(String aContent);
}
