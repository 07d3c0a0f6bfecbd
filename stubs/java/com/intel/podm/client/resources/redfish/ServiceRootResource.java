/* Stand-in for the Redfish client library (com.intel.podm), not served by any registry: not the real library. */
package com.intel.podm.client.resources.redfish;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The library's service root resource; only the members this project reads.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class ServiceRootResource {
	@JsonProperty( "RedfishVersion" )
	private String redfishVersion;

	public String getRedfishVersion() {
		return redfishVersion;
	}
}
