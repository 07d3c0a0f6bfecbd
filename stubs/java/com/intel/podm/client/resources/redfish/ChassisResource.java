package com.intel.podm.client.resources.redfish;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Stand-in for the Redfish client library's Chassis resource (not served by any registry); only
 * the members this project reads.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class ChassisResource {
	@JsonProperty( "Id" )
	private String id;

	public String getId() {
		return id;
	}
}
