/*
 * A missing controller, a null result or any exception each give an all-N/A FwVersions; the
 * exception is logged as a warning.
 */
package com.velvera.ssm.redfish.utils;

import com.velvera.ssm.redfish.firmware.FwVersions;
import com.velvera.ssm.redfish.firmware.UpdateFwServiceResourceController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Redfish reads for the system information elements; they never fail, an unknown value reads
 * "N/A".
 */
public class RedfishSysinfoHelper {
	private static final Logger logger = LoggerFactory.getLogger( RedfishSysinfoHelper.class );
	public static final String NOT_AVAILABLE = "N/A";

	private RedfishSysinfoHelper() {
	}

	public static FwVersions getFwVersions( UpdateFwServiceResourceController aController ) {
		if( aController == null ) {
			return new FwVersions( NOT_AVAILABLE );
		}
		try {
			FwVersions versions = aController.getFwVersions();
			return versions == null ? new FwVersions( NOT_AVAILABLE ) : versions;
		} catch( Exception e ) {
			logger.warn( "Failed to read firmware versions: {}", e.getMessage() );
			return new FwVersions( NOT_AVAILABLE );
		}
	}
}
