/*
 * Encrypts and decrypts BMC credential strings with AES-GCM under a per-installation key. The key
 * is a random UUID created on first use and kept on disk, itself encrypted with a key read from a
 * classpath properties file. Encrypt and decrypt both fetch the key afresh on every call.
 * Ciphertext travels as text: decrypt and getKey Base64-decode it before handing the bytes on, so
 * the utility's encrypt output must be Base64.
 */
package com.velvera.ssm.sysinfo.hostinterface.credential;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.common.UniqueIdUtil;
import com.velvera.ssm.common.bmc.BmcEncryptorUtil;
import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

public class BMCCredentialEncryptor {

    public String encrypt(String plainText) throws BMCCredentialEncryptorException {
        // The key is fetched before the try, so a key failure surfaces with its own message rather
        // than as an encryption failure.
        String key = getKey();
        try {
            // The plain text is encoded as UTF-8; a null plainText throws here and is wrapped.
            return BmcEncryptorUtil.encryptStringByCipherAESGCM(key, plainText.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new BMCCredentialEncryptorException("Failed to encrypt credential.", e);
        }
    }

    public String decrypt(String encryptedContent) throws BMCCredentialEncryptorException {
        String key = getKey();
        try {
            // Malformed Base64 throws IllegalArgumentException, which is wrapped like any
            // decryption failure.
            return BmcEncryptorUtil.decryptStringByCipherAESGCM(key, Base64.getDecoder().decode(encryptedContent));
        } catch (Exception e) {
            throw new BMCCredentialEncryptorException("Failed to decrypt credential.", e);
        }
    }

    /**
     * The exclusive file lock serialises key creation across processes, so two processes starting
     * together cannot write different keys; within one process the class lock does (a second
     * FileLock of the same JVM would throw).
     */
    private static synchronized String getKey() throws BMCCredentialEncryptorException {
        try (
                RandomAccessFile file = new RandomAccessFile(new File(Consts.BMC_CREDENTIAL_CACHE_KEY_LOCK), "rw");
                FileLock nioLock = file.getChannel().lock()
        ) {
            // The properties file is loaded from the classpath on each call, and its TOKEN_GEN_KEY
            // entry is decoded before use.
            Properties prop = FileUtil.loadPropertiesFromClasspath(BMCCredentialEncryptor.class, "KeyToken.properties");
            String tokenGenKey = EncryptorUtil.decode(prop.getProperty("TOKEN_GEN_KEY"));

            File f = new File(Consts.BMC_CREDENTIAL_CACHE_KEY);
            // An existing key file is reused as is; if it cannot be decrypted with the current
            // token key, getKey throws and never replaces it.
            if (f.exists()) {
                String encodeStr = FileUtil.getContent(f);
                return BmcEncryptorUtil.decryptStringByCipherAESGCM(tokenGenKey, Base64.getDecoder().decode(encodeStr));
            } else {
                // First use: a fresh UUID becomes the key. It is written to disk only in encrypted
                // form and returned in plain form.
                String uuid = UniqueIdUtil.getUUID();
                String encodeStr = BmcEncryptorUtil.encryptStringByCipherAESGCM(tokenGenKey, uuid.getBytes(StandardCharsets.UTF_8));
                FileUtil.create(encodeStr, Consts.BMC_CREDENTIAL_CACHE_KEY);
                return uuid;
            }
        } catch (Exception e) {
            throw new BMCCredentialEncryptorException("Failed to get credential key.", e);
        }
    }
}
