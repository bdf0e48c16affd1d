/*
 * Checks that legacy IDE project settings convert to MelnevoConfig values, one per usable prefix
 * mapping. The configs are written as .melnevo.toml files and read back with MelnevoConfigReader.
 * The in-memory server manager knows credentials only for SERVER, and conversion depends on that.
 */
package com.melnevo.ide.commons.mappings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.ide.commons.model.PrefixMapping;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.servers.services.impl.InMemoryMelnevoServerManager;
import com.melnevo.ide.config.MelnevoConfig;
import com.melnevo.ide.config.MelnevoConfigReader;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsMigrationUtilsTest {

	private static final String SERVER = "http://localhost:8080/";

	@TempDir
	Path tmp;

	private final InMemoryMelnevoServerManager serverManager = new InMemoryMelnevoServerManager();

	{
		// Runs for each test instance, so every test starts with exactly this one known server.
		serverManager.storeCredentials(URI.create(SERVER), new AuthenticationInfo("alice", "key", false));
	}

	/**
	 * The first mapping argument is the local folder below tmp, and the second is the project
	 * path.
	 */
	private List<MelnevoConfig> convert(boolean enabled, String server, String project, PrefixMapping... mappings) {
		return SettingsMigrationUtils.convertLegacySettings(
				new IDEProjectSettings(enabled, server, project, List.of(mappings)),
				ResourceReference.forFolder(tmp.toUri()), serverManager);
	}

	@Test
	void migratesLegacySettingsToMelnevoToml() throws Exception {
		Path module = Files.createDirectories(tmp.resolve("module"));
		// The settings' URL lacks the trailing slash that the stored server has, and the project
		// path uses a backslash.
		List<MelnevoConfig> configs = convert(true, "http://localhost:8080", "proj",
				new PrefixMapping("module", "backend\\src"));

		Path toml = module.resolve(".melnevo.toml");
		assertEquals(List.of(toml), SettingsMigrationUtils.writeMelnevoTomls(configs));
		// The reader walks up from module/a, which need not exist, and finds the toml in module.
		MelnevoConfig read = new MelnevoConfigReader().read(module.resolve("a")).orElseThrow();
		// The server is known under its URL; a trailing slash does not matter.
		assertEquals(URI.create("http://localhost:8080"), read.getServerUrl());
		assertEquals("proj", read.getProjectId());
		// The backslash in backend\src came back as a slash.
		assertEquals("backend/src", read.getProjectPath().toString());
		assertEquals(module, read.getLocalBasePath());
		assertTrue(read.getProjectBranchOverride().isEmpty());

		// An existing file is kept as it is.
		Files.writeString(toml, "# mine");
		// An empty list means nothing was written because the file already existed.
		assertEquals(List.of(), SettingsMigrationUtils.writeMelnevoTomls(configs));
		assertEquals("# mine", Files.readString(toml));
	}

	@Test
	void incompleteOrMalformedSettingsGiveNoConfig() {
		PrefixMapping mapping = new PrefixMapping("", "src");
		// Each case yields no config: disabled settings, no server, a server without stored
		// credentials (port 9999), no project, or no mappings.
		assertEquals(List.of(), convert(false, SERVER, "proj", mapping));
		assertEquals(List.of(), convert(true, null, "proj", mapping));
		assertEquals(List.of(), convert(true, "http://localhost:9999/", "proj", mapping));
		assertEquals(List.of(), convert(true, SERVER, null, mapping));
		assertEquals(List.of(), convert(true, SERVER, "proj"));

		// A malformed mapping is skipped, the others are kept.
		List<MelnevoConfig> configs = convert(true, SERVER, "proj", new PrefixMapping("a", "../up"),
				new PrefixMapping("b", "-architectures-/x"), mapping);
		assertEquals(1, configs.size());
		assertEquals(tmp, configs.get(0).getLocalBasePath());
	}
}
