package com.melnevo.ide.commons.plugin.services;

import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.IPluginService;

import java.util.Optional;

/**
 * Gives access to the contents and properties of local resources.
 */
public interface IResourceResolutionService extends IPluginService {

	/**
	 * Returns the text contents of the given resource, or empty if they cannot be read.
	 *
	 * @throws UnsupportedTypeException if the resource is of a type that cannot be read as text.
	 */
	Optional<String> readContents(ResourceReference resource) throws UnsupportedTypeException;

	/**
	 * Returns the size of the given resource in bytes, or -1 if it is unknown.
	 */
	long determineSize(ResourceReference resource);

	/**
	 * Returns the IDE project containing the given resource.
	 */
	Optional<IIDEProject> getContainingProject(ResourceReference resource);
}
