package com.intel.podm.client.resources.redfish;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Stand-in for the Redfish client library's ManagerAccount resource (not served by any
 * registry); only the members this project reads.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class AccountResource {
	@JsonProperty( "Id" )
	private String id;
	@JsonProperty( "UserName" )
	private String userName;

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}
}
