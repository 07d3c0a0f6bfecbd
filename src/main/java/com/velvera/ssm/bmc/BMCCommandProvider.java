/*
 * Singleton factory that builds a BMC command object by reflection from the command's class and a
 * config.
 */
package com.velvera.ssm.bmc;

import com.velvera.ssm.exception.UnhandledException;

/**
 * Makes BMC commands: each command class has a constructor taking the BmcInterfaceConfig it
 * connects with.
 */
public class BMCCommandProvider {
	private static final BMCCommandProvider INSTANCE = new BMCCommandProvider();

	private BMCCommandProvider() {
	}

	public static BMCCommandProvider get() {
		return INSTANCE;
	}

	/**
	 * Looks up the public constructor that takes exactly a BmcInterfaceConfig. A missing
	 * constructor, an abstract class or an exception thrown inside the constructor all end as
	 * UnhandledException. The result is untyped, so the caller must cast it.
	 */
	public Object createCommand( BmcInterfaceConfig aConfig, Class<?> aCommandType ) {
		try {
			return aCommandType.getConstructor( BmcInterfaceConfig.class ).newInstance( aConfig );
		} catch( ReflectiveOperationException e ) {
			throw new UnhandledException( e );
		}
	}
}
