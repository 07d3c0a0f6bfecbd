/* Stand-in for the Redfish client library (com.intel.podm), not served by any registry: not the real library. */
package com.intel.podm.client.resources.redfish;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The library's Chassis resource; only the members this project reads.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class ChassisResource {
	@JsonProperty( "Id" )
	private String id;

	public String getId() {
		return id;
	}
}
