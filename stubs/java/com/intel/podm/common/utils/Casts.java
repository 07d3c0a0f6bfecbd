/* Stand-in for the Redfish client library (com.intel.podm), not served by any registry: not the real library. */
package com.intel.podm.common.utils;

/**
 * The library's cast helper; only the member this project calls.
 */
public final class Casts {
	private Casts() {
	}

	/** The object as the type, or null when it is not one. */
	public static <T> T tryCast( Object aObj, Class<T> aType ) {
		return aType.isInstance( aObj ) ? aType.cast( aObj ) : null;
	}
}
