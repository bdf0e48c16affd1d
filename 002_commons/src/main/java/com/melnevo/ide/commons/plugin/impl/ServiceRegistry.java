package com.melnevo.ide.commons.plugin.impl;

import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple {@link IServiceRegistry} holding the services registered with it.
 */
public class ServiceRegistry implements IServiceRegistry {

	private final List<IPluginService> services = new ArrayList<>();

	/**
	 * Registers the given service.
	 */
	public void registerService(IPluginService service) {
		services.add(service);
	}

	/**
	 * Looks services up by type, so one service answers for each of its interfaces. If several services match, the
	 * one registered first wins.
	 */
	@Override
	public <T> T getService(Class<T> serviceClass) {
		for (IPluginService service : services) {
			if (serviceClass.isInstance(service)) {
				return serviceClass.cast(service);
			}
		}
		return null;
	}
}
