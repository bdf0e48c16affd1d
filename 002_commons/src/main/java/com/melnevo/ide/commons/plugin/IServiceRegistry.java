package com.melnevo.ide.commons.plugin;

/**
 * Gives access to the services registered for the plugin.
 */
public interface IServiceRegistry {

	/**
	 * Returns the registered service that is an instance of the given class, or null if there is none.
	 */
	<T> T getService(Class<T> serviceClass);
}
