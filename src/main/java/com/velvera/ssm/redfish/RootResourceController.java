/*
 * Reads the service root at /redfish/v1 through the inherited get, so the read is cached when
 * cacheable is set.
 */
package com.velvera.ssm.redfish;

import com.intel.podm.client.resources.redfish.ServiceRootResource;
import com.velvera.ssm.redfish.exceptions.ResourceRequestException;

/**
 * The service root (readable without credentials).
 */
public class RootResourceController extends AbstractResourceController<ServiceRootResource> {
	public ServiceRootResource getServiceRootResource() throws ResourceRequestException {
		return get( REDFISH_ROOT, ServiceRootResource.class );
	}
}
