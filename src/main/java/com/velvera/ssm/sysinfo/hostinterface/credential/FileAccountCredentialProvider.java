/*
 * Supplies a BMC credential from an encrypted properties cache on disk, falling back to another
 * provider. A cached id and password are decrypted and returned if the injected validator accepts
 * them. Otherwise the fallback credential is fetched, encrypted and written back over the cache.
 * Calls are serialised on the class lock. Loading this class also initialises the shutdown hook
 * class, which in the agent process prepares the cache file and later deletes it.
 */
package com.velvera.ssm.sysinfo.hostinterface.credential;

import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;
import com.velvera.ssm.bmc.credential.IBMCCredentialProvider;
import com.velvera.ssm.common.Consts;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class FileAccountCredentialProvider implements IBMCCredentialProvider {
    /**
     * Shared by every instance; it keeps no key itself, since the key is read from disk on each
     * call.
     */
    private static BMCCredentialEncryptor credentialEncryptor = new BMCCredentialEncryptor();

    private final IBMCCredentialProvider credentialProvider;
    private final AccountCredentialValidator credentialValidator;

    /**
     * Property names in the cache file; both values are stored encrypted.
     */
    private static final String BMC_ID = "bmcId";
    private static final String BMC_PASSWORD = "bmcPassword";

    /**
     * The cache file must exist: createProperties throws on a missing file, and that becomes
     * LoadCredentialFileException.
     */
    private String cacheFileSrc = Consts.BMC_CREDENTIAL_CACHE;

    static {
        BootstrapAccountShutdownHook.initialize();
    }

    public FileAccountCredentialProvider(IBMCCredentialProvider credentialProvider, AccountCredentialValidator validator) {
        this.credentialProvider = credentialProvider;
        this.credentialValidator = validator;
    }

    private static Properties createProperties(String path) throws IOException {
        Properties prop = new Properties();
        try (FileInputStream fileInputStream = new FileInputStream(path)) {
            prop.load(fileInputStream);
        }
        return prop;
    }

    private static void saveProperties(Properties prop, String path) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            // Overwrites the whole file; every property loaded earlier is written back too, since
            // the same Properties object is saved.
            prop.store(fileOutputStream, "");
        }
    }

    @Override
    public BMCCredential getBMCCredential() throws BMCCredentialProviderException {
        // One caller at a time: a second caller finds the credential the first has cached instead of
        // making a second bootstrap account, which the shutdown hook would not delete.
        synchronized (FileAccountCredentialProvider.class) {
            return getCachedOrNewCredential();
        }
    }

    private BMCCredential getCachedOrNewCredential() throws BMCCredentialProviderException {
        Properties credentialProperties;
        try {
            // An empty file gives empty properties, so both lookups below return null and the
            // fallback is used.
            credentialProperties = createProperties(cacheFileSrc);
        } catch (IOException e) {
            throw new LoadCredentialFileException("Failed to loading credential cache.", e);
        }
        String bmcId = credentialProperties.getProperty(BMC_ID);
        String bmcPassword = credentialProperties.getProperty(BMC_PASSWORD);

        // Both values are required; with only one present the cache counts as missing and is
        // overwritten.
        if ((null != bmcId) && (null != bmcPassword)) {
            BMCCredential newCredential = new BMCCredential();
            try {
                // A decryption failure is thrown rather than treated as a cache miss, so the
                // fallback is not reached in that case.
                newCredential.setUsername(credentialEncryptor.decrypt(bmcId));
                newCredential.setPassword(credentialEncryptor.decrypt(bmcPassword));
            } catch (BMCCredentialEncryptorException e) {
                throw new BMCCredentialProviderException("Failed to decrypt properties from credential cache.", e);
            }
            // A rejected credential falls through to the fallback, and the new credential replaces
            // it in the file.
            if (credentialValidator.isValidCredential(newCredential)) {
                return newCredential;
            }
        }

        // A failure in the fallback propagates before anything is written, leaving the cache
        // unchanged.
        BMCCredential credential = credentialProvider.getBMCCredential();
        try {
            credentialProperties.setProperty(BMC_ID, credentialEncryptor.encrypt(credential.getUsername()));
            credentialProperties.setProperty(BMC_PASSWORD, credentialEncryptor.encrypt(credential.getPassword()));
        } catch (BMCCredentialEncryptorException e) {
            throw new BMCCredentialProviderException("Failed to encrypt properties from credential cache.", e);
        }
        try {
            // If saving fails, the fallback credential is not cached, and the exception is thrown
            // instead of returning it.
            saveProperties(credentialProperties, cacheFileSrc);
        } catch (IOException e) {
            throw new SaveCredentialFileException("Failed to saving credential cache.", e);
        }
        return credential;
    }
}
