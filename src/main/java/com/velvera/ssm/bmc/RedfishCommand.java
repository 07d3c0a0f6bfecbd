/*
 * Base class for BMC commands sent through AbstractResourceController; subclasses call request
 * with an HTTP method, a path and a body. request checks the protocol, picks the target address,
 * fills in a credential when the config has no id, points the controller at https plus that
 * address and sends. Request failures come out as one of the two BMC exceptions.
 */
package com.velvera.ssm.bmc;

import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;
import com.velvera.ssm.bmc.exception.BMCCommandRequestException;
import com.velvera.ssm.bmc.exception.UnsupportedBMCException;
import com.velvera.ssm.redfish.AbstractResourceController;
import com.velvera.ssm.redfish.exceptions.ResourceRequestException;
import com.velvera.ssm.sysinfo.core.impl.SD5InjectModule;
import com.velvera.ssm.sysinfo.core.impl.SystemSupportImpl;
import com.velvera.ssm.sysinfo.hostinterface.ProxyRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.RedfishHostInterface;

import java.net.URI;
import java.util.Optional;

/**
 * Base of BMC commands sent over Redfish: to the ip (host[:port]) of the config, or with an
 * empty ip to the local BMC's host interface; with an empty id it logs in with the credential
 * the program keeps for the local BMC. Other protocols are unsupported.
 */
public abstract class RedfishCommand extends AbstractResourceController<Void> {
	private final BmcInterfaceConfig mConfig;

	protected RedfishCommand( BmcInterfaceConfig aConfig ) {
		mConfig = aConfig;
		// The config's account is set now; request replaces it when the id is null or empty.
		setUsername( aConfig.getId() );
		setPassword( aConfig.getPasswd() );
	}

	/**
	 * A 404 or 405 answer means the BMC lacks the resource or action: UnsupportedBMCException.
	 */
	protected void request( String aMethod, String aPath, Object aBody ) throws UnsupportedBMCException, BMCCommandRequestException {
		if( mConfig.getProtocol() != BmcProtocol.REDFISH ) {
			throw new UnsupportedBMCException( "Command is supported over Redfish only, not " + mConfig.getProtocol() + "." );
		}
		String ip = mConfig.getIp();
		// With a null or empty ip, the address is the Redfish host interface found through the
		// SMBIOS provider, written as address:port.
		if( ip == null || ip.isEmpty() ) {
			Optional<RedfishHostInterface> hostInterface = ProxyRedfishHostInterfaceProvider.getInstance()
					.getHostInterface( new SystemSupportImpl().getSmBiosProvider() );
			if( !hostInterface.isPresent() ) {
				throw new BMCCommandRequestException( "No Redfish host interface found." );
			}
			ip = hostInterface.get().getAddress() + ":" + hostInterface.get().getPort();
		}
		// With no id, the credential provider is asked again on every call. A provider failure
		// becomes BMCCommandRequestException, keeping the provider's message.
		if( mConfig.getId() == null || mConfig.getId().isEmpty() ) {
			try {
				BMCCredential credential = SD5InjectModule.credentialProvider( new SystemSupportImpl() ).getBMCCredential();
				setUsername( credential.getUsername() );
				setPassword( credential.getPassword() );
			} catch( BMCCredentialProviderException e ) {
				throw new BMCCommandRequestException( "No BMC credential: " + e.getMessage(), e );
			}
		}
		// The root is set on every call, so the address chosen above is always the one used.
		setRootService( URI.create( "https://" + ip ) );
		try {
			send( aMethod, aPath, aBody );
		} catch( ResourceRequestException e ) {
			// Only 404 and 405 become UnsupportedBMCException, and that exception drops the cause.
			// Every other status keeps its cause in BMCCommandRequestException.
			if( e.getStatus() == 404 || e.getStatus() == 405 ) {
				throw new UnsupportedBMCException( e.getMessage() );
			}
			throw new BMCCommandRequestException( e.getMessage(), e );
		}
	}
}
