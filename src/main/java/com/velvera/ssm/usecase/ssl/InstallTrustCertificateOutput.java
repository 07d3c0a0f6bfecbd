/*
 * Empty result. The private constructor leaves NO_OUTPUT as the only instance callers can use.
 */
package com.velvera.ssm.usecase.ssl;

import com.velvera.ssm.domain.usecase.Output;

public class InstallTrustCertificateOutput implements Output {
	public static final InstallTrustCertificateOutput NO_OUTPUT = new InstallTrustCertificateOutput();

	private InstallTrustCertificateOutput() {
	}
}
