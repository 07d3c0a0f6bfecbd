/*
 * Installs a trusted certificate: execute wraps the input bytes in a stream, parses them as one
 * X.509 certificate and stores it in the injected store under the input alias. Parse failures
 * become InvalidCertificateFileException with a fixed message, while stream, missing-keystore and
 * save failures become InstallTrustCertificateException with the original message.
 */
package com.velvera.ssm.usecase.ssl.impl;

import com.velvera.ssm.common.net.ssl.CertificateStore;
import com.velvera.ssm.common.net.ssl.KeyStoreNotFoundException;
import com.velvera.ssm.common.net.ssl.KeyStoreSaveException;
import com.velvera.ssm.usecase.ssl.InstallTrustCertificateException;
import com.velvera.ssm.usecase.ssl.InstallTrustCertificateInput;
import com.velvera.ssm.usecase.ssl.InstallTrustCertificateInteractor;
import com.velvera.ssm.usecase.ssl.InstallTrustCertificateOutput;
import com.velvera.ssm.usecase.ssl.InvalidCertificateFileException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class InstallTrustCertificateInteractorImpl implements InstallTrustCertificateInteractor {
	
	private final CertificateStore trustedCertificateStore;
	
	public InstallTrustCertificateInteractorImpl(CertificateStore trustedCertificateStore) {
		
		this.trustedCertificateStore = trustedCertificateStore;
	}
	
	@Override
	public void execute(InstallTrustCertificateInput input, InstallTrustCertificateOutput output)
			throws InstallTrustCertificateException {

		
		// The IOException catch is needed because InputStream.close is declared to throw it, even
		// though closing a byte-array stream does nothing.
		try (InputStream inputStream = new ByteArrayInputStream(input.getCertificate())) {
			
			final X509Certificate cert = generateCertificate(inputStream);
			
			// Storing runs only after parsing succeeds, so unparseable bytes never reach the
			// store.
			trustedCertificateStore.storeCert(cert, input.getAlias());
		} catch(CertificateException e) {
			throw new InvalidCertificateFileException("The certificate is invalid.", e);
		} catch(IOException | KeyStoreNotFoundException | KeyStoreSaveException e) {
			throw new InstallTrustCertificateException(e.getMessage(), e);
		}
	}
	
	private X509Certificate generateCertificate(InputStream inputStream) throws CertificateException {
		final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
		
		// The cast holds because an X.509 factory produces X509Certificate instances.
		return (X509Certificate)certFactory.generateCertificate(inputStream);
	}

}
