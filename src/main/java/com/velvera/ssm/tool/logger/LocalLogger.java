/*
 * Parses the command-line options and builds one platform-specific command that writes the event.
 * It runs that command and turns the exit code into a plugin state. A parse error, such as a
 * missing required option, gives UNKNOWN with the parser's message. A non-zero exit, an I/O
 * failure or an interrupt gives CRITICAL, and exit 0 gives OK.
 */
package com.velvera.ssm.tool.logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.IOUtils;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

/**
 * Writes one event to the operating system's log: syslog through the {@code logger} command on Linux, the
 * application event log through {@code eventcreate} on Windows. Options: -i event id, -s source, -m message,
 * -l level (0 information, otherwise error).
 */
public class LocalLogger {

    public IPluginState execute(String[] aArgs) {
        Options options = new Options();
        options.addRequiredOption("i", "id", true, "event id");
        options.addRequiredOption("s", "source", true, "event source");
        options.addRequiredOption("m", "message", true, "message");
        options.addOption("l", "level", true, "0 information, 1 error");
        CommandLine cmd;
        try {
            cmd = new DefaultParser().parse(options, aArgs);
        } catch (ParseException e) {
            return new PluginStateImpl(ExitCodeEnum.UNKNOWN, e.getMessage());
        }
        // Only the exact value "0", or no -l at all, logs as information; "1", "2" or "info" all
        // log as error.
        boolean info = "0".equals(cmd.getOptionValue("l", "0"));
        String id = cmd.getOptionValue("i");
        String source = cmd.getOptionValue("s");
        String message = cmd.getOptionValue("m");
        // Each argument is its own list element and no shell is involved, so spaces or quotes in
        // the source or message reach the tool unchanged. On Linux the id is folded into the text,
        // so id 7 with message "Fan low" becomes "[7] Fan low".
        List<String> command = PlatformUtil.isWindows()
                ? Arrays.asList("eventcreate", "/T", info ? "INFORMATION" : "ERROR", "/ID", id, "/L", "APPLICATION",
                        "/SO", source, "/D", message)
                : Arrays.asList("logger", "-t", source, "-p", info ? "user.info" : "user.err", "[" + id + "] " + message);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Stderr is merged into stdout, and the output is read to the end before waitFor, so
            // the tool cannot stall on a full pipe. The output is kept for the failure message.
            String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8).trim();
            int exit = process.waitFor();
            return exit == 0 ? new PluginStateImpl(ExitCodeEnum.OK, "Event written")
                    : new PluginStateImpl(ExitCodeEnum.CRITICAL, "Event log write failed (" + exit + "): " + output);
        } catch (IOException e) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Event log write failed: " + e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Event log write interrupted");
        }
    }
}
