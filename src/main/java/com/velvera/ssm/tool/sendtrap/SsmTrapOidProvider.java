/*
 * Keeps the trap table in a concurrent map keyed by trap name and answers lookups from it. The
 * eager singleton fills the map when the class is initialized. A later call to buildTable reloads
 * the map in place, so getTrap keeps working on the same object throughout.
 */
package com.velvera.ssm.tool.sendtrap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The trap table, read from the classpath resource trapoid.properties: {@code <trapName>=<enterpriseOID>,<specificType>}.
 */
public class SsmTrapOidProvider implements ITrapOidProvider {

    private static final Logger logger = LoggerFactory.getLogger(SsmTrapOidProvider.class);

    private static final String TABLE = "trapoid.properties";

    private static final SsmTrapOidProvider INSTANCE = new SsmTrapOidProvider();

    private final Map<String, SsmTrap> mTable = new ConcurrentHashMap<>();

    private SsmTrapOidProvider() {
        buildTable();
    }

    public static SsmTrapOidProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void buildTable() {
        Properties p = new Properties();
        try (InputStream in = SsmTrapOidProvider.class.getClassLoader().getResourceAsStream(TABLE)) {
            // A missing resource leaves p empty, so the table ends up empty instead of failing.
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            logger.error("Cannot read the trap table {}", TABLE, e);
        }
        // The map is cleared after the read, so a read error also empties the table. A concurrent
        // getTrap may see the map partly refilled.
        mTable.clear();
        for (String name : p.stringPropertyNames()) {
            // A value is kept only if it splits into exactly two comma-separated parts. For
            // example "a, b" gives enterprise "a" and type "b". A value with no comma, or with
            // three parts, is skipped without a log.
            String[] parts = p.getProperty(name).split(",");
            if (parts.length == 2) {
                mTable.put(name, new SsmTrap(name, parts[0].trim(), parts[1].trim()));
            }
        }
    }

    @Override
    public SsmTrap getTrap(String aName) {
        // ConcurrentHashMap rejects null keys, so a null name is answered with null here instead
        // of throwing a NullPointerException.
        return aName == null ? null : mTable.get(aName);
    }
}
