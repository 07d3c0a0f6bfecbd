package com.intel.podm.client.resources.redfish;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Stand-in for the Redfish client library's service root resource (not served by any registry);
 * only the members this project reads.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class ServiceRootResource {
	@JsonProperty( "RedfishVersion" )
	private String redfishVersion;

	public String getRedfishVersion() {
		return redfishVersion;
	}
}
