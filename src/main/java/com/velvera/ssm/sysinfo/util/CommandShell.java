/*
 * Runs external commands and reduces their output to one string under several policies. Every
 * public method goes through run, which starts the process, drains standard and error output side
 * by side and waits for the exit code. Each variant then chooses which of those three parts to
 * return. The string builders compose sh conditionals that callers pass back in as a single
 * command line.
 */
package com.velvera.ssm.sysinfo.util;

import com.velvera.ssm.common.PlatformUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the commands of the system information readers and returns their output. A single string
 * is a shell command line (/bin/sh -c, or cmd /c on Windows); an array is run as given.
 */
public class CommandShell {
    private static Logger logger = LoggerFactory.getLogger(CommandShell.class);

    private CommandShell() {
    }

    /**
     * Standard output; when that is empty, the error output (e.g. "not found" of a missing tool).
     * "" when the command cannot start.
     */
    public static String execute(String aCommand) {
        // Wrapped in the platform shell, so that pipes and redirection in the line work.
        return execute(toShell(aCommand));
    }

    public static String execute(String... aCommand) {
        String[] out = run(aCommand);
        // A command that writes to both streams yields only its standard output.
        return out[0].isEmpty() ? out[1] : out[0];
    }

    /**
     * Standard output, then on its own lines the error output, whatever the exit code.
     */
    public static String executeIgnoreWarn(String[] aCommand) {
        String[] out = run(aCommand);
        // The newline goes in only when both parts have text, so an empty part leaves no stray
        // line.
        return (out[0].isEmpty() || out[1].isEmpty()) ? out[0] + out[1] : out[0] + "\n" + out[1];
    }

    /**
     * Standard output, whatever the exit code.
     */
    public static String forceExecute(String aCommand) {
        return run(toShell(aCommand))[0];
    }

    /**
     * Standard output when the command exits with 0, else "".
     */
    public static String smartExecute(String aCommand) {
        String[] out = run(toShell(aCommand));
        // A command that did not start has the exit code "", so it also yields "".
        return "0".equals(out[2]) ? out[0] : "";
    }

    public static String smartExecuteIgnoreExitCode(String aCommand) {
        return forceExecute(aCommand);
    }

    /**
     * Standard output when it contains aContent, else "".
     */
    public static String smartExecuteIfMatchContent(String aCommand, String aContent) {
        String out = forceExecute(aCommand);
        // A plain substring test; an empty aContent matches any output, "" included.
        return out.contains(aContent) ? out : "";
    }

    public static String getIfElseifThenElseStmt(String aCondition, String aThen, String aElseifCondition,
            String aElseifThen, String aElse) {
        // E.g. ("-f a", "x", "-f b", "y", "z") gives: if [ -f a ] ; then x ; elif [ -f b ] ; then
        // y ; else z ; fi. Conditions go inside [ ], so pass test operands such as "-s file".
        return "if [ " + aCondition + " ] ; then " + aThen + " ; elif [ " + aElseifCondition + " ] ; then "
                + aElseifThen + " ; else " + aElse + " ; fi";
    }

    /**
     * The then branch runs when the condition file exists and is not empty.
     */
    public static String getIfFileEmptyThenElseStmt(String aConditionFile, String aThen, String aElse) {
        // The elif repeats the if test, so in effect this is if-else: aThen runs when -s passes
        // and aElse runs otherwise.
        return getIfElseifThenElseStmt("-s " + aConditionFile, aThen, "-s " + aConditionFile, aThen, aElse);
    }

    public static String getIfFileEmptyElseifThenElseStmt(String aConditionFile, String aThen,
            String aElseifConditionFile, String aElseifThen, String aElse) {
        // Both files get the -s test: aThen runs when the first file is non-empty, aElseifThen
        // when only the second is, and aElse when neither is.
        return getIfElseifThenElseStmt("-s " + aConditionFile, aThen, "-s " + aElseifConditionFile, aElseifThen,
                aElse);
    }

    private static String[] toShell(String aCommand) {
        return PlatformUtil.isLinux() ? new String[] { "/bin/sh", "-c", aCommand }
                : new String[] { "cmd", "/c", aCommand };
    }

    /**
     * Standard output, error output and exit code (as text; "" when the command did not start).
     */
    private static String[] run(String[] aCommand) {
        try {
            Process process = new ProcessBuilder(aCommand).start();
            // Closing stdin gives the command end-of-input at once, so a command that waits for
            // input does not hang.
            process.getOutputStream().close();
            // Error output is read on another thread while this one reads standard output; reading
            // them one after the other could stall a command that fills the pipe nobody is
            // reading.
            CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
            String out = read(process.getInputStream());
            // Standard output has reached its end by now, so this wait is normally short.
            int code = process.waitFor();
            // join waits for the error reader, so all three parts are complete when returned.
            return new String[] { out, err.join(), String.valueOf(code) };
        } catch (IOException e) {
            logger.debug("Cannot run {}: {}", String.join(" ", aCommand), e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the result is then all empty strings,
            // the same as for a command that failed to start.
            Thread.currentThread().interrupt();
        }
        return new String[] { "", "", "" };
    }

    /**
     * The lines joined by "\n", so the output has no line end after its last line.
     */
    private static String read(InputStream aStream) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(aStream, Charset.defaultCharset()))) {
            // lines() wraps read errors in UncheckedIOException, which is why both exceptions are
            // caught; either one gives "" and drops any text already read.
            return in.lines().collect(Collectors.joining("\n"));
        } catch (IOException | UncheckedIOException e) {
            return "";
        }
    }
}
