/*
 * Starts an agent process with no saved storage configuration and no SMART cache, sends
 * smart_check!2!1, and expects WARNING with two physical disks and a SMART warning naming
 * /dev/sdb. Deleting the SMART cache as well keeps results saved by an earlier run out of the
 * reply.
 */
package com.velvera.ssm.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.protocol.nrpe.INrpePlusPacket;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * The two plain disks of the stand-in tools (udisks, fdisk, smartctl; sdb with an attribute
 * failing now) as the agent finds them for its SMART check.
 */
class DiskJobsTest {

    @Test
    void smartCheckFindsThePlainDisksAndTheWarningOfOne() throws Exception {
        // no storage configuration saved before: the disks found now are the monitored ones
        Files.deleteIfExists(Paths.get("config/storageconfig.xml"));
        Files.deleteIfExists(Paths.get("cache/smartcache.properties"));
        try (AgentProcess agent = AgentProcess.start(AgentProcess.plainCfg("127.0.0.1"))) {
            // the storage DAO comes with the agent's Spring context, a moment after the port opens
            INrpePlusPacket reply = agent.queryWhile("smart_check!2!1", t -> t.contains("NullPointerException"));
            String text = AgentProcess.text(reply);
            // The reply text is passed as the assertion message, so a failing run shows what the
            // agent answered.
            assertEquals(ExitCodeEnum.WARNING.ordinal(), AgentProcess.code(reply), text);
            assertTrue(text.contains("-- 2 physical disk(s)\n-- SMART warning: /dev/sdb(WD-WCC4N0000002)"), text);
        }
    }
}
