package com.melnevo.ide.commons.plugin;

/**
 * Marker interface of all services that can be registered in an {@link IServiceRegistry}.
 */
public interface IPluginService {
}
