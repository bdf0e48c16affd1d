package com.melnevo.ide.commons.mappings.services;

import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;
import com.melnevo.ide.commons.plugin.IPluginService;

import java.util.Set;

/**
 * Describes a service which maps local resources to a remote Melnevo project.
 */
public interface IResourceMappingService extends IPluginService {

	/**
	 * Returns a result for the mapping of the passed resource.
	 */
	public ResourceMappingResult map(VcsResourceReference resource);

	/**
	 * Returns all potential mapping roots that are above, below or contain the passed resource.
	 */
	public Set<ResourceReference> findPotentialMappingRoots(ResourceReference resource);

}
