/*
 * Checks the mapping of local files and folders to remote resources by the nearest .melnevo.toml
 * above them. Each lookup goes through a fresh ServiceRegistry, as the CLI wires it. The tests
 * cover prefixing the configured project path, which branch wins, and reporting missing or invalid
 * configs with the offending file. They also cover finding mapping roots above a file and below a
 * folder. Every config written by toml points at the same server and differs only in its [project]
 * lines.
 */
package com.melnevo.ide.commons.mappings.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.ide.commons.mappings.MappingProblem.EMappingProblemType;
import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;
import com.melnevo.ide.commons.plugin.impl.ServiceRegistry;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MelnevoTomlResourceMappingServiceTest {

	@TempDir
	Path tmp;

	/**
	 * Appends the given lines under [project], so callers choose id, path and branch.
	 */
	private static void toml(Path folder, String project) throws IOException {
		Files.createDirectories(folder);
		Files.writeString(folder.resolve(".melnevo.toml"),
				"version = 1.0\nroot = true\n[server]\nurl = \"http://localhost:8080/\"\n[project]\n" + project);
	}

	/**
	 * Creates missing parent folders and returns the written file.
	 */
	private static Path file(Path file) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, "class B {}");
	}

	/**
	 * The constructor argument is the branch override, or null for none. The last argument is the
	 * checked-out branch of the VCS reference.
	 */
	private static ResourceMappingResult map(String branchOverride, ResourceReference resource, String vcsBranch) {
		// Wired as the CLI does: the service is looked up by its interface in the registry.
		ServiceRegistry registry = new ServiceRegistry();
		registry.registerService(new MelnevoTomlResourceMappingService(branchOverride));
		return registry.getService(IResourceMappingService.class).map(new VcsResourceReference(resource, vcsBranch));
	}

	@Test
	void mapsFileAndFolderBelowConfig() throws IOException {
		Path repo = tmp.resolve("repo");
		toml(repo, "id = \"p\"\npath = \"src\"");
		Path file = file(repo.resolve("a/B.java"));

		// The path relative to the toml's folder, a/B.java, is prefixed with the configured path
		// src. With no override or configured branch, the checked-out "feature" is used.
		RemoteResourceReference remoteFile = map(null, ResourceReference.forFile(file.toUri()), "feature")
				.getRemoteResource();
		assertEquals(URI.create("http://localhost:8080/"), remoteFile.getServerUrl());
		assertEquals("p", remoteFile.getMelnevoProject());
		assertEquals("feature", remoteFile.getBranch().orElseThrow());
		assertEquals("src/a/B.java", remoteFile.getUniformPath().toString());
		assertFalse(remoteFile.isFolder());

		// A folder maps the same way and keeps its folder flag. With no checked-out branch, the
		// remote branch is empty.
		RemoteResourceReference remoteFolder = map(null,
				ResourceReference.forFolder(file.getParent().toUri()), null).getRemoteResource();
		assertEquals("src/a", remoteFolder.getUniformPath().toString());
		assertTrue(remoteFolder.isFolder());
		assertTrue(remoteFolder.getBranch().isEmpty());
	}

	@Test
	void branchOverrideBeatsConfigBranchWhichBeatsCheckedOutBranch() throws IOException {
		toml(tmp, "id = \"p\"\nbranch = \"configured\"");
		ResourceReference file = ResourceReference.forFile(file(tmp.resolve("B.java")).toUri());

		// The configured branch beats the checked-out one, and the override beats both. Without a
		// configured path, files map relative to the project root.
		assertEquals("configured", map(null, file, "checked-out").getRemoteResource().getBranch().orElseThrow());
		assertEquals("override", map("override", file, "checked-out").getRemoteResource().getBranch().orElseThrow());
		assertEquals("B.java", map(null, file, null).getRemoteResource().getUniformPath().toString());
	}

	@Test
	void reportsMissingAndInvalidConfigs() throws IOException {
		// This relies on no .melnevo.toml existing above the temp folder, since the search climbs
		// upward.
		ResourceReference outside = ResourceReference.forFile(file(tmp.resolve("none/B.java")).toUri());
		assertEquals(EMappingProblemType.RESOURCE_OUTSIDE_MAPPING_ROOT,
				map(null, outside, null).getMappingFailure().getType());

		Path broken = tmp.resolve("broken");
		Files.createDirectories(broken);
		// One file is not TOML at all, and the other lacks the project ID. Both are reported as
		// TOML_CONFIG_INVALID pointing at that file.
		Files.writeString(broken.resolve(".melnevo.toml"), "[server\nurl = ");
		Path noProjectId = tmp.resolve("noId");
		toml(noProjectId, "path = \"src\"");
		for (Path folder : new Path[] { broken, noProjectId }) {
			ResourceMappingResult result = map(null, ResourceReference.forFile(file(folder.resolve("B.java")).toUri()),
					null);
			assertFalse(result.isSuccessful());
			assertEquals(EMappingProblemType.TOML_CONFIG_INVALID, result.getMappingFailure().getType());
			assertEquals(ResourceReference.forFile(folder.resolve(".melnevo.toml").toUri()),
					result.getMappingFailure().getInvalidTomlFile().orElseThrow());
		}
	}

	@Test
	void findsMappingRootsUpwardsAndDownwards() throws IOException {
		Path repo = tmp.resolve("repo");
		Path nested = repo.resolve("lib/nested");
		toml(repo, "id = \"p\"");
		toml(nested, "id = \"q\"");
		Path file = file(repo.resolve("a/B.java"));
		// Built with its no-argument constructor and called directly, not through the registry.
		MelnevoTomlResourceMappingService service = new MelnevoTomlResourceMappingService();

		// From a file, only the roots above it are found, so the nested config under lib is
		// missed. From a folder, roots below are found too, as well as any above it. A non-file
		// URI yields none.
		assertEquals(Set.of(folder(repo)), service.findPotentialMappingRoots(ResourceReference.forFile(file.toUri())));
		assertEquals(Set.of(folder(repo), folder(nested)), service.findPotentialMappingRoots(folder(tmp)));
		assertEquals(Set.of(folder(repo), folder(nested)), service.findPotentialMappingRoots(folder(repo.resolve("lib"))));
		assertEquals(Set.of(), service.findPotentialMappingRoots(ResourceReference.forFile(URI.create("http://localhost/B.java"))));
	}

	private static ResourceReference folder(Path path) {
		return ResourceReference.forFolder(path.toUri());
	}
}
