/*
 * Fixes the generic UseCase types to the certificate-install input, output and exception.
 */
package com.velvera.ssm.usecase.ssl;

import com.velvera.ssm.domain.usecase.UseCase;

public interface InstallTrustCertificateInteractor
		extends UseCase<InstallTrustCertificateInput, InstallTrustCertificateOutput, InstallTrustCertificateException> {
}
