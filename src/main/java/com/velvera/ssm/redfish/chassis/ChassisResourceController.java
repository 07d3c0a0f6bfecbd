/*
 * Reads the chassis at /redfish/v1/Chassis/1 as a ChassisResource. The id is fixed, so no other
 * chassis member is read.
 */
package com.velvera.ssm.redfish.chassis;

import com.intel.podm.client.resources.redfish.ChassisResource;
import com.velvera.ssm.redfish.AbstractResourceController;
import com.velvera.ssm.redfish.exceptions.ResourceRequestException;

/**
 * The server's own chassis, Chassis/1 (needs a valid credential).
 */
public class ChassisResourceController extends AbstractResourceController<ChassisResource> {
	public ChassisResource getChassisResource() throws ResourceRequestException {
		return get( REDFISH_ROOT + "/Chassis/1", ChassisResource.class );
	}
}
