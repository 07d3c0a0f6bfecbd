/*
 * Finds and deletes BMC accounts by walking the Accounts collection: the member links are read
 * first, then each account in turn.
 */
package com.velvera.ssm.redfish.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.intel.podm.client.resources.redfish.AccountResource;
import com.velvera.ssm.redfish.AbstractResourceController;
import com.velvera.ssm.redfish.exceptions.ResourceRequestException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * BMC accounts under AccountService/Accounts.
 */
public class AccountServiceResourceController extends AbstractResourceController<AccountResource> {
	private static final String ACCOUNTS = REDFISH_ROOT + "/AccountService/Accounts";

	/**
	 * The account whose user name is the one this controller logs in with.
	 */
	public Optional<AccountResource> getUserModelByBMCUserName() throws ResourceRequestException {
		// Stops at the first account whose user name equals getUsername() exactly; an account
		// without a user name never matches.
		for( Map<String, String> member : get( ACCOUNTS, Members.class ).members ) {
			String path = member.get( "@odata.id" );
			// Links already under /redfish/v1 are used as given. Others are taken as ids relative
			// to the collection, so 2 becomes /redfish/v1/AccountService/Accounts/2.
			AccountResource account = get( path.startsWith( REDFISH_ROOT ) ? path : ACCOUNTS + "/" + path, AccountResource.class );
			if( account.getUserName() != null && account.getUserName().equals( getUsername() ) ) {
				return Optional.of( account );
			}
		}
		return Optional.empty();
	}

	public void deleteAccount( int aId ) throws ResourceRequestException {
		// Goes through send, so the cache is cleared before the DELETE.
		send( "DELETE", ACCOUNTS + "/" + aId, null );
	}

	@JsonIgnoreProperties( ignoreUnknown = true )
	static class Members {
		@JsonProperty( "Members" )
		List<Map<String, String>> members = new ArrayList<>();
	}
}
