package com.intel.podm.common.utils;

/**
 * Stand-in for the Redfish client library's cast helper (the library is not served by any
 * registry); only the member this project calls.
 */
public final class Casts {
	private Casts() {
	}

	/** The object as the type, or null when it is not one. */
	public static <T> T tryCast( Object aObj, Class<T> aType ) {
		return aType.isInstance( aObj ) ? aType.cast( aObj ) : null;
	}
}
