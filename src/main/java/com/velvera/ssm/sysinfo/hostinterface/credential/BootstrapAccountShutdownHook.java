/*
 * Removes the bootstrap BMC account when the agent process exits. Loading the class in a process
 * whose launch command contains SSMAgentMain creates an empty credential cache file and registers
 * the singleton as a shutdown hook; other processes only get the singleton. At shutdown, run reads
 * the cached credential through a file provider whose validator accepts anything and whose
 * fallback throws. It then finds the account by BMC user name over Redfish and deletes it. Finally
 * it deletes the cache, key lock and key files whatever happened before.
 */
package com.velvera.ssm.sysinfo.hostinterface.credential;

import com.intel.podm.client.resources.redfish.AccountResource;
import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.bmc.credential.IBMCCredentialProvider;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.redfish.user.AccountServiceResourceController;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.SystemSupportImpl;
import com.velvera.ssm.sysinfo.hostinterface.IRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.ProxyRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.RedfishHostInterface;
import com.velvera.ssm.sysinfo.hostinterface.RedfishResourceControllerProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootstrapAccountShutdownHook extends Thread {
    private static Logger logger = LoggerFactory.getLogger(BootstrapAccountShutdownHook.class);

    static {
        // Runs once, when the class is first initialised; FileAccountCredentialProvider triggers
        // this through initialize().
        if (isCalledByAgentService()) {
            logger.info("Started to create BMC credential cache.");
            File cacheFile = new File(Consts.BMC_CREDENTIAL_CACHE);
            if (!cacheFile.exists()) {
                try {
                    // The file provider reads this file before writing to it, and a missing file
                    // would make that read fail.
                    FileUtil.create("", Consts.BMC_CREDENTIAL_CACHE);
                } catch (IOException e) {
                    logger.warn("Failed to create BMC credential cache. ", e);
                }
            }

            // Registered only in the agent process, so the cleanup in run happens only there.
            Runtime.getRuntime().addShutdownHook(getInstance());
        }
    }

    private BootstrapAccountShutdownHook() {
    }

    // Only the agent service process sets up the credential cache and registers the hook.
    private static boolean isCalledByAgentService() {
        // This is a substring test on the launch command, so any command containing SSMAgentMain
        // counts.
        if (System.getProperty("sun.java.command").contains("SSMAgentMain")) {
            return true;
        }
        return false;
    }

    private static class InstanceHolder {
        private static final BootstrapAccountShutdownHook INSTANCE = new BootstrapAccountShutdownHook();
    }

    public static BootstrapAccountShutdownHook getInstance() {
        return BootstrapAccountShutdownHook.InstanceHolder.INSTANCE;
    }

    /**
     * Adds nothing beyond getInstance; calling it forces this class, and so the static block
     * above, to initialise.
     */
    public static BootstrapAccountShutdownHook initialize() {
        return BootstrapAccountShutdownHook.getInstance();
    }

    /**
     * Each file is deleted in its own try, so a failure on one still lets the others be removed;
     * absent files are only logged.
     */
    private static void clearBootstrapCredentialCache() {
        logger.info("Started to teardown BMC credential cache.");
        try {
            if (!Files.deleteIfExists(Paths.get(Consts.BMC_CREDENTIAL_CACHE))) {
                logger.info("No BMC credential cache existed.");
            }
        } catch (IOException e) {
            logger.warn("Failed to delete BMC credential cache. ", e);
        }
        try {
            if (!Files.deleteIfExists(Paths.get(Consts.BMC_CREDENTIAL_CACHE_KEY_LOCK))) {
                logger.info("No BMC credential key lock file.");
            }
        } catch (IOException e) {
            logger.warn("Failed to delete BMC credential key lock file. ", e);
        }
        try {
            if (!Files.deleteIfExists(Paths.get(Consts.BMC_CREDENTIAL_CACHE_KEY))) {
                logger.info("No BMC credential key file.");
            }
        } catch (IOException e) {
            logger.warn("Failed to delete BMC credential key file. ", e);
        }
    }

    @Override
    public void run() {
        try {
            IRedfishHostInterfaceProvider hostInterfaceProvider = ProxyRedfishHostInterfaceProvider.getInstance();
            ISysInfoSupport sysInfoSupport = new SystemSupportImpl();
            // Accepting any credential makes the file provider return the cached one without first
            // logging in with it.
            AccountCredentialValidator validator = new AccountCredentialValidator(hostInterfaceProvider, sysInfoSupport) {
                @Override
                public boolean isValidCredential(BMCCredential credential) {
                    return true;
                }
            };
            // With no usable cache entry the file provider falls back to this one, which throws.
            // The catch below logs it and only the cleanup runs, so shutdown never creates an
            // account.
            IBMCCredentialProvider doNothingProvider = new IBMCCredentialProvider() {
                @Override
                public BMCCredential getBMCCredential() throws InvalidCredentialException {
                    throw new InvalidCredentialException();
                }
            };
            FileAccountCredentialProvider credentialProvider = new FileAccountCredentialProvider(doNothingProvider, validator);
            // Decryption needs the on-disk key, so this must happen before the finally block
            // deletes the key file.
            BMCCredential credentialOpt = credentialProvider.getBMCCredential();
            // No interface means nothing to delete, but the finally block still clears the cache.
            Optional<RedfishHostInterface> hostInterfaceOpt = hostInterfaceProvider.getHostInterface(sysInfoSupport.getSmBiosProvider());
            if (!hostInterfaceOpt.isPresent()) {
                return;
            }
            // The shared controller takes this credential only if no
            // AccountServiceResourceController was created earlier in the process.
            AccountServiceResourceController accountService = RedfishResourceControllerProvider.provide(AccountServiceResourceController.class, hostInterfaceOpt.get(), credentialOpt);
            Optional<AccountResource> account = accountService.getUserModelByBMCUserName();
            // An empty result skips deletion.
            if (account.isPresent()) {
                // The account id is parsed as an integer; a non-numeric id throws
                // NumberFormatException, which the catch below logs.
                accountService.deleteAccount(Integer.valueOf(account.get().getId()));
            }
        } catch (Exception e) {
            // Failures are only logged, so shutdown goes on to the cleanup.
            logger.error("", e);
        } finally {
            // Runs even after an early return or a failure, so the cache and key files do not
            // outlive the process.
            clearBootstrapCredentialCache();
        }
    }
}
