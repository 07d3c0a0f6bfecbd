/*
 * Reads FwVersions at the OEM update-service path through the inherited get, cached when cacheable
 * is set.
 */
package com.velvera.ssm.redfish.firmware;

import com.velvera.ssm.redfish.AbstractResourceController;
import com.velvera.ssm.redfish.exceptions.ResourceRequestException;

/**
 * Firmware versions kept by the update service (OEM part of UpdateService).
 */
public class UpdateFwServiceResourceController extends AbstractResourceController<FwVersions> {
	public FwVersions getFwVersions() throws ResourceRequestException {
		return get( REDFISH_ROOT + "/UpdateService/Oem/Velvera/FwVersions", FwVersions.class );
	}
}
