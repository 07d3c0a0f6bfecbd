/*
 * Writes polling notifications to a dedicated rolling log file after each Quartz job run.
 * jobWasExecuted reads a PollingInfo from the scheduler context and, when logging is enabled,
 * rebuilds the file appender from that info through initLogging, buildFrom and buildStrategyFrom.
 * It then writes the header if needed and logs the body. The header decision depends on two fields
 * that persist across runs: oldHeader remembers the last header, and flag records that initFile
 * has just created the file with the header already in it.
 */
package com.velvera.ssm.agent.plugin.notification;

import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.CompositeTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.appender.rolling.action.DeleteAction;
import org.apache.logging.log4j.core.appender.rolling.action.IfAccumulatedFileCount;
import org.apache.logging.log4j.core.appender.rolling.action.IfFileName;
import org.apache.logging.log4j.core.appender.rolling.action.PathCondition;
import org.apache.logging.log4j.core.appender.rolling.action.PathSorter;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

public class LoggingJobListener implements JobListener {

    private static Logger logger = (Logger) LogManager
            .getLogger(LoggingJobListener.class);

    /**
     * The appender is looked up and replaced by this name on every run, so it must match the name
     * set in buildFrom.
     */
    private static final String FILE_APPENDER = "logger_fileappender";
    /**
     * Empty until the first logged run. After that it holds the header to compare against, so a
     * repeated header is not written again.
     */
    private String oldHeader = "";
    /**
     * Set by initFile when it creates the file with the header. Cleared by the first header check
     * so the header is not logged a second time.
     */
    private boolean flag = false;
    /**
     * Depth 1 limits deletion to files directly inside the archive directory, not its
     * subdirectories.
     */
    private static final int DELETE_ACTION_MAX_VISIT_DEPTH = 1;
    private static final boolean NO_TEST_MODE = false;
    private static final boolean NO_FOLLOW_SYMBOLIC_LINK = false;
    private static final PathSorter USE_DEFAULT_SORTER = null;
    /**
     * In log4j, "nomax" leaves rollover indexes uncapped, so the delete action is what bounds the
     * number of kept files.
     */
    private static final String LOG_FILE_NAME_NO_MAXIMUM_INDEX = "nomax";

    /**
     * Quartz identifies listeners by this name, so two instances of this class would report the
     * same name.
     */
    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
    }

    /**
     * Gives the shared class logger exactly one file appender built from the current settings. Any
     * appender from a previous run is dropped first, so changed paths or sizes take effect on the
     * next run.
     */
    public RollingFileAppender initLogging(PollingInfo aPollingInfo) {

        Map<?, ?> appenders = logger.getAppenders();
        if (appenders.containsKey(FILE_APPENDER)) {
            Appender originalAppender = (Appender) appenders
                    .get(FILE_APPENDER);
            // Stopping before removal closes the old appender's file, so no stale handle stays
            // open.
            originalAppender.stop();
            logger.removeAppender(originalAppender);
        }

        RollingFileAppender newAppender = buildFrom(aPollingInfo);
        
        Objects.requireNonNull(newAppender, "newAppender must not be null.");

        logger.addAppender(newAppender);
        // INFO is required because the header and body are logged at info level. A stricter
        // inherited level would drop them.
        logger.setLevel(Level.INFO);

        newAppender.start();

        return newAppender;
    }

    /**
     * The archive directory is the parent of the date pattern's absolute path. Files there whose
     * names start with the log file name are deleted once their count exceeds getMaxBackupIndex.
     * For example, log file "poll.log" and pattern "arch/poll.log.%i" give directory "<cwd>/arch"
     * and glob "glob:poll.log*".
     */
    private RolloverStrategy buildStrategyFrom(PollingInfo aPollingInfo) {

        File archivedLogFile = new File(aPollingInfo.getDatePattern());
        String baseArchivedFilePath = Paths.get(
                archivedLogFile.getAbsolutePath()).getParent().toString();

        File logFile = new File(aPollingInfo.getLogFile());
        String deleteFileNamePattern = String.format("glob:%s*",
                logFile.getName());
        String dontCareRegex = null;

        // IfFileName narrows the candidates to names matching the glob. The nested
        // IfAccumulatedFileCount then selects them only after the running count passes the limit.
        PathCondition[] conditions = new PathCondition[] { IfFileName
                .createNameCondition(deleteFileNamePattern, dontCareRegex,
                        new PathCondition[] { IfAccumulatedFileCount
                                .createFileCountCondition(
                                        aPollingInfo.getMaxBackupIndex(),
                                        new PathCondition[0]) }) };

        LoggerContext ctx = logger.getContext();
        Configuration config = ctx.getConfiguration();

        Action[] customActions = new Action[] { DeleteAction.createDeleteAction(
                baseArchivedFilePath, NO_TEST_MODE,
                DELETE_ACTION_MAX_VISIT_DEPTH, NO_FOLLOW_SYMBOLIC_LINK,
                USE_DEFAULT_SORTER, conditions, null, config) };

        return DefaultRolloverStrategy.newBuilder()
                .withFileIndex(LOG_FILE_NAME_NO_MAXIMUM_INDEX)
                .withCustomActions(customActions).build();
    }

    /**
     * The file rolls when either limit is reached: the size cap from getMaxFileSize, or one
     * interval of the date pattern's time unit, aligned to interval boundaries by modulate.
     */
    private RollingFileAppender buildFrom(PollingInfo aPollingInfo) {

        TriggeringPolicy timePolicy = TimeBasedTriggeringPolicy.newBuilder()
                .withInterval(1).withModulate(true).build();
        SizeBasedTriggeringPolicy sizePolicy = SizeBasedTriggeringPolicy
                .createPolicy(aPollingInfo.getMaxFileSize());
        CompositeTriggeringPolicy policy = CompositeTriggeringPolicy
                .createPolicy(sizePolicy, timePolicy);

        // Creates the file first, so initFile can tell whether it was new and record that in flag
        // before the appender opens it.
        initFile(aPollingInfo);

        return RollingFileAppender
                .newBuilder()
                .setName(FILE_APPENDER)
                .setLayout(
                        PatternLayout.newBuilder()
                                .withHeader(aPollingInfo.getHeader())
                                .withPattern(aPollingInfo.getLayout()).build())
                .withFileName(aPollingInfo.getLogFile())
                .withFilePattern(aPollingInfo.getDatePattern())
                .withAppend(true).withImmediateFlush(true)
                .withStrategy(buildStrategyFrom(aPollingInfo))
                .withPolicy(policy).build();
    }

    /**
     * Runs only when the file is missing. It creates the file containing the header and sets flag.
     * On IOException it only warns, so flag stays false and the appender creates the file itself.
     */
    private void initFile(PollingInfo aPollingInfo)  {

        if (!new File(aPollingInfo.getLogFile()).exists()) {
            try {
                FileUtil.create(aPollingInfo.getHeader(),
                        aPollingInfo.getLogFile());
                flag = true;
            } catch (IOException e) {
                logger.warn("Internal error: fails to init log file: "
                        + aPollingInfo.getLogFile());
            }
        }
    }

    /**
     * All failures are caught and logged, including a missing scheduler context or a value of the
     * wrong type, so nothing propagates back to the scheduler.
     */
    @Override
    public void jobWasExecuted(JobExecutionContext aContext,
            JobExecutionException aJobException) {

        logger.debug("Notification - LoggingJobListener starts!");

        PollingInfo pollingInfo = null;
        try {
            pollingInfo = (PollingInfo)aContext.getScheduler()
                    .getContext().get("notification_info_logging");

             // Nothing is written without a PollingInfo, a non-null title and the log switch on.
             if (null != pollingInfo && null != pollingInfo.getTitle() && pollingInfo.isLog()) {

                 logger.debug("Notification - LoggingJobListener writes logs!");
                 
                 // The appender must be in place before the header and body are logged, or they
                 // would go only to other appenders.
                 initLogging(pollingInfo);
                 writeNewHeaderIfChange(pollingInfo);
                 logger.info(pollingInfo.getBody());
             }
        } catch (Exception e) {
            logger.error("Fails to get polling info from Scheduler context", e);
        }

    }

    /**
     * On the first call, the header is recorded and written only if the file already existed (flag
     * false); a freshly created file already holds it. Later calls write the header only when it
     * differs. Example: runs with headers "A", "A", "B" on a new file write nothing, nothing, then
     * "B". An empty or null header keeps the first branch active on every run.
     */
    private void writeNewHeaderIfChange(PollingInfo pollingInfo) {

        if (StringUtils.isEmpty(oldHeader)) {
            oldHeader = pollingInfo.getHeader();
            if (new File(pollingInfo.getLogFile()).exists() && flag == false) {
                logger.info(pollingInfo.getHeader());
            }
            flag = false;
        } else if (!oldHeader.equals(pollingInfo.getHeader())) {
            logger.info(pollingInfo.getHeader());
            oldHeader = pollingInfo.getHeader();
        }
    }
}
