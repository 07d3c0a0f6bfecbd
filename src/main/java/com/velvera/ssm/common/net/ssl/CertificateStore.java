/*
 * Adds a trusted certificate to a key store file. storeCert loads the whole store with the
 * password, sets the entry in memory, and writes the store back to the same path with the same
 * password. A failure while loading raises KeyStoreNotFoundException; a failure while setting or
 * saving raises KeyStoreSaveException.
 */
package com.velvera.ssm.common.net.ssl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * A key store file holding trusted certificates.
 */
public class CertificateStore {

    private final String mPath;
    /**
     * The array is kept as given, not copied, so clearing it elsewhere affects later storeCert
     * calls.
     */
    private final char[] mPassword;

    public CertificateStore(String aPath, char[] aPassword) {
        mPath = aPath;
        mPassword = aPassword;
    }

    /** Adds the certificate under the alias (replacing one of the same alias) and saves the store. */
    public void storeCert(X509Certificate aCert, String aAlias) throws KeyStoreNotFoundException, KeyStoreSaveException {
        KeyStore ks;
        try (InputStream is = new FileInputStream(mPath)) {
            // The JVM's default key store type must match the file's format, or load fails and
            // ends up in KeyStoreNotFoundException.
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(is, mPassword);
        } catch (IOException | GeneralSecurityException e) {
            // A missing file, a wrong password and an unreadable format all end up here.
            throw new KeyStoreNotFoundException("Cannot open the key store " + mPath, e);
        }
        try {
            // An existing entry with the same alias is replaced in memory before the store is
            // written.
            ks.setCertificateEntry(aAlias, aCert);
            try (OutputStream os = new FileOutputStream(mPath)) {
                ks.store(os, mPassword);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new KeyStoreSaveException("Cannot save the key store " + mPath, e);
        }
    }
}
