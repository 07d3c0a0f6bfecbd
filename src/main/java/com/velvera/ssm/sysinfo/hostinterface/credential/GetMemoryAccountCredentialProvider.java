/*
 * Keeps the last BMC credential in memory and hands it out while the injected validator accepts
 * it. Otherwise it fetches a credential from the wrapped provider and stores that one.
 */
package com.velvera.ssm.sysinfo.hostinterface.credential;

import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;
import com.velvera.ssm.bmc.credential.IBMCCredentialProvider;

import java.util.concurrent.atomic.AtomicReference;

public class GetMemoryAccountCredentialProvider implements IBMCCredentialProvider {
    private final IBMCCredentialProvider credentialProvider;
    private final AccountCredentialValidator credentialValidator;
    /**
     * Static, so one cached credential is shared by all instances, whatever wrapped provider or
     * validator each uses.
     */
    private static final AtomicReference<BMCCredential> cache = new AtomicReference<>();

    public GetMemoryAccountCredentialProvider(IBMCCredentialProvider credentialProvider, AccountCredentialValidator validator) {
        this.credentialProvider = credentialProvider;
        this.credentialValidator = validator;
    }

    @Override
    public BMCCredential getBMCCredential() throws BMCCredentialProviderException {
        BMCCredential credentialInMemory = cache.get();
        // A cached value is validated again on every call before it is returned.
        if ((credentialInMemory != null) && (credentialValidator.isValidCredential(credentialInMemory))) {
            return credentialInMemory;
        }

        BMCCredential newCredential = credentialProvider.getBMCCredential();
        // The check and the set are separate steps, so concurrent callers can each fetch from the
        // wrapped provider; the last one stored is kept.
        cache.set(newCredential);
        return newCredential;
    }
}
