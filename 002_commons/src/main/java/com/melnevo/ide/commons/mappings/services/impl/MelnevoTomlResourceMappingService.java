/*
 * Maps a local file or folder to a remote Melnevo resource by reading the .melnevo.toml
 * configuration that applies to it, and finds the folders that can serve as configuration roots.
 * map walks from the resource to its nearest existing folder and reads the config there through
 * the shared MelnevoConfigReader. It then turns the resource's position under the config's local
 * base path into a path inside the remote project, together with the server, project id and
 * branch. Root search looks upwards from a file, and both upwards and downwards from a folder. A
 * folder counts as a root only when the config read for it names that folder as its local base
 * path. Read and parse errors become failure results or empty sets instead of exceptions.
 */
package com.melnevo.ide.commons.mappings.services.impl;

import com.google.common.collect.Sets;
import com.melnevo.ide.commons.mappings.MappingProblem;
import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.ResourceReferenceUtils;
import com.melnevo.ide.commons.model.VcsResourceReference;
import com.melnevo.ide.config.InvalidConfigException;
import com.melnevo.ide.config.MelnevoConfig;
import com.melnevo.ide.config.MelnevoConfigReader;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.solmerio.lib.commons.uniformpath.RelativeUniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/**
 * Implementation of {@link IResourceMappingService}. Assumes that each relevant project has a {@code .melnevo.toml}
 * file which configures the connection to Melnevo.
 */
public class MelnevoTomlResourceMappingService implements IResourceMappingService {

	private static final Logger LOGGER = LogManager.getLogger(MelnevoTomlResourceMappingService.class);

	/**
	 * When set through the second constructor, this branch is used for every mapped resource and
	 * takes precedence over both the config file and the VCS branch.
	 */
	@Nullable
	private final String branchOverride;

	/**
	 * Shared by map, the upward search and the downward visitor, so every config lookup in this
	 * instance goes through the same reader.
	 */
	private final MelnevoConfigReader configReader = new MelnevoConfigReader();

	public MelnevoTomlResourceMappingService() {
		this(null);
	}

	public MelnevoTomlResourceMappingService(@Nullable String branchOverride) {
		this.branchOverride = branchOverride;
	}

	@Override
	public ResourceMappingResult map(VcsResourceReference vcsResource) {
		LOGGER.traceEntry(null, vcsResource);
		ResourceReference resource = vcsResource.getResource();
		// A resource without a local path cannot be placed under any folder, so it is reported as
		// having no mapping.
		if (!resource.hasPath()) {
			return LOGGER.traceExit(ResourceMappingResult.failure(MappingProblem.noMappingFound()));
		}

		MelnevoConfig config;
		try {
			// folderOf returns null when no ancestor of the path is an existing directory, and
			// that case is treated like a folder without a config.
			Path folder = folderOf(resource);
			if (folder != null) {
				config = configReader.read(folder).orElse(null);
			} else {
				config = null;
			}
			if (config == null) {
				return LOGGER.traceExit(ResourceMappingResult.failure(MappingProblem.resourceOutsideMappingRoot()));
			}
		} catch (InvalidConfigException e) {
			// An invalid TOML file is reported with the file and the parser message, while any
			// other I/O error only yields the generic no-mapping failure.
			LOGGER.catching(e);
			return LOGGER.traceExit(ResourceMappingResult.failure(MappingProblem.tomlConfigInvalid(e.getInvalidTomlFile(), e.getMessage())));
		} catch (IOException e) {
			LOGGER.catching(e);
			return LOGGER.traceExit(ResourceMappingResult.failure(MappingProblem.noMappingFound()));
		}
		LOGGER.debug("Mapping using Melnevo config {}.", config);
		// The config's local base path becomes the mapping root from which the resource's relative
		// path is computed.
		URI mappingRootUri = config.getLocalBasePath().toUri();
		ResourceReference projectRoot = ResourceReference.forFolder(mappingRootUri);

		// Branch precedence is the constructor override, then the branch in the config file, then
		// the branch from the VCS reference. If none of these is set, null is passed on.
		String branch = getProjectBranchOverride(config).orElse(vcsResource.getBranch().orElse(null));

		// For example, with local base path /work/repo, project path src and resource
		// /work/repo/app/Main.java, the relative path app/Main.java is joined onto src, giving
		// src/app/Main.java.
		UniformPath path = computePath(projectRoot,
				UniformPathCompatibilityUtil.convert(config.getProjectPath().toString()), resource);
		RemoteResourceReference remoteResource = createRemoteResource(config.getServerUrl(), config.getProjectId(), branch,
				path, resource);
		return LOGGER.traceExit(ResourceMappingResult.success(vcsResource, remoteResource));
	}

	private Optional<String> getProjectBranchOverride(MelnevoConfig config) {
		if (branchOverride != null) {
			// Explicit branch override field is prioritized over branches set in the config file
			return Optional.of(branchOverride);
		} else {
			// Return optional that is empty if there is no branch specified
			return config.getProjectBranchOverride();
		}
	}

	private static RemoteResourceReference createRemoteResource(URI serverUrl, String projectId, String branch,
																UniformPath path, ResourceReference localResource) {
		// Whether the remote reference is a file or a folder follows the local resource.
		if (localResource.isFolder()) {
			return RemoteResourceReference.forFolder(serverUrl, projectId, branch, path);
		} else {
			return RemoteResourceReference.forFile(serverUrl, projectId, branch, path);
		}
	}

	private static UniformPath computePath(ResourceReference mappingRoot, UniformPath mappingRootPath,
			ResourceReference localResource) {
		RelativeUniformPath relativePath = ResourceReferenceUtils.computeRelativeUniformPath(mappingRoot, localResource);
		return mappingRootPath.resolve(relativePath);
	}

	@Override
	public Set<ResourceReference> findPotentialMappingRoots(ResourceReference resource) {
		// Resources without a path have no roots. Folders are searched in both directions, and
		// files only upwards.
		if (!resource.hasPath()) {
			return Collections.emptySet();
		}
		if (resource.isFolder()) {
			return findPotentialMappingRootsForFolder(resource);
		} else {
			return findPotentialMappingRootsUpwards(resource);
		}
	}

	private static boolean isPotentialMappingRoot(MelnevoConfig config, Path path) {
		// A folder counts as a root only when it is exactly the local base path of the config read
		// for it.
		return config.getLocalBasePath().equals(path);
	}

	private static Path folderOf(ResourceReference resource) {
		LOGGER.traceEntry(null, resource);
		Path currentPath = resource.toPath();
		// Files.isDirectory is false for paths that do not exist, so a missing file still resolves
		// to its nearest existing parent folder. The loop ends with null once it passes the file
		// system root.
		while (currentPath != null && !Files.isDirectory(currentPath)) {
			currentPath = currentPath.getParent();
		}
		return LOGGER.traceExit(currentPath);
	}

	/**
	 * Finds all folders above or below the passed folder that might be the root of some Melnevo config.
	 */
	private Set<ResourceReference> findPotentialMappingRootsForFolder(ResourceReference folder) {
		// Sets.union gives an unmodifiable view of both results, so a folder found by both
		// searches appears once.
		return Sets.union(findPotentialMappingRootsDownwards(folder), findPotentialMappingRootsUpwards(folder));
	}

	/**
	 * Walks upwards from the passed resource until a folder is the base path of its Melnevo config and returns it,
	 * or returns an empty set.
	 */
	private Set<ResourceReference> findPotentialMappingRootsUpwards(ResourceReference resource) {
		Path currentPath = folderOf(resource);
		// The walk stops at the first folder whose config names that folder as its base path. It
		// gives up as soon as a folder has no config or the config cannot be read. A folder whose
		// config belongs to another base path moves the search one level up.
		while (currentPath != null) {
			try {
				MelnevoConfig config = configReader.read(currentPath).orElse(null);
				if (config == null) {
					return Collections.emptySet();
				}
				if (isPotentialMappingRoot(config, currentPath)) {
					return Collections.singleton(ResourceReference.forFolder(currentPath.toUri()));
				}
			} catch (InvalidConfigException | IOException e) {
				return Collections.emptySet();
			}
			currentPath = currentPath.getParent();
		}
		return Collections.emptySet();
	}

	private Set<ResourceReference> findPotentialMappingRootsDownwards(ResourceReference folder) {
		try {
			MelnevoConfigVisitor melnevoConfigVisitor = new MelnevoConfigVisitor();
			// walkFileTree also calls preVisitDirectory for the start folder itself, so a folder
			// that is its own root is found here as well. An I/O failure anywhere in the walk
			// discards all roots found so far.
			Files.walkFileTree(folder.toPath(), melnevoConfigVisitor);
			return melnevoConfigVisitor.getPotentialMappingRoots();
		} catch (IOException e) {
			return Collections.emptySet();
		}
	}

	/**
	 * Non-static so that it can use the enclosing service's config reader. It collects every
	 * visited directory that passes the root test.
	 */
	private final class MelnevoConfigVisitor extends SimpleFileVisitor<Path> {

		private final Set<ResourceReference> potentialMappingRoots = new HashSet<>();

		@Override
		public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attrs) {
			if (isPotentialMappingRoot(directory)) {
				potentialMappingRoots.add(ResourceReference.forFolder(directory.toUri()));
			}
			// The walk continues below a root, so roots nested inside one another are all
			// collected.
			return FileVisitResult.CONTINUE;
		}

		private Set<ResourceReference> getPotentialMappingRoots() {
			// Returns a copy, so later changes to the visitor's set do not show in the result.
			return new HashSet<>(potentialMappingRoots);
		}

		private boolean isPotentialMappingRoot(Path directory) {
			try {
				// Unlike the upward search, a missing or unreadable config here only rejects this
				// directory, and the walk goes on.
				MelnevoConfig config = configReader.read(directory).orElse(null);
				if (config == null) {
					return false;
				}
				return MelnevoTomlResourceMappingService.isPotentialMappingRoot(config, directory);
			} catch (InvalidConfigException | IOException e) {
				return false;
			}
		}
	}
}
