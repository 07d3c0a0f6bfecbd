/* Stand-in for the Redfish client library (com.intel.podm), not served by any registry: not the real library. */
package com.intel.podm.client.resources.redfish;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The library's ManagerAccount resource; only the members this project reads.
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
