/*
 * Turns legacy IDE project settings into MelnevoConfig objects and writes each one as a
 * .melnevo.toml file in its local base folder. Callers first run convertLegacySettings, which
 * checks the shared server, project and mapping settings. It then converts each prefix mapping on
 * its own through convertPrefixMapping and drops any mapping that cannot be parsed. The resulting
 * list goes to writeMelnevoTomls, which skips folders that already hold a .melnevo.toml. Settings
 * that fail a check are logged at debug level through earlyExit rather than thrown, so a caller
 * only sees a shorter or empty list.
 */
package com.melnevo.ide.commons.mappings;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.model.PrefixMapping;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.ResourceReferenceUtils;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.config.MelnevoConfig;
import com.melnevo.ide.config.path.CodePath;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.lib.commons.uniformpath.RelativeUniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/**
 * Utility class for converting legacy settings to the new {@code .melnevo.toml} format
 */
public class SettingsMigrationUtils {

	private static final Logger LOGGER = LogManager.getLogger(SettingsMigrationUtils.class);

	/**
	 * Written into the header comment of each generated .melnevo.toml so that readers of the file
	 * can find the format reference.
	 */
	public static final URI MELNEVO_TOML_DOCS = URI.create("https://docs.melnevo.com/reference/melnevo-toml/");

	/**
	 * Converts the passed legacy settings to {@link MelnevoConfig}s.
	 */
	public static List<MelnevoConfig> convertLegacySettings(IDEProjectSettings legacySettings,
			ResourceReference projectRoot, IMelnevoServerManager serverManager) {
		// The checks run in order, and the first missing piece ends the migration with an empty
		// list. For example, a server name that the server manager does not know yields an empty
		// list even when mappings exist.
		if (!legacySettings.isMelnevoEnabled()) {
			return earlyExit(Collections.emptyList(), "Incomplete settings won't be migrated (Melnevo disabled).");
		}
		String serverName = legacySettings.getMelnevoServer();
		if (serverName == null) {
			return earlyExit(Collections.emptyList(), "Incomplete settings won't be migrated (no server name set).");
		}
		NamedServerDetails server = serverManager.getNamedServerDetails(serverName);
		if (server == null) {
			return earlyExit(Collections.emptyList(), "Incomplete settings won't be migrated (unknown server name).");
		}
		String serverUrl = server.getUrl();
		if (serverUrl == null) {
			return earlyExit(Collections.emptyList(), "Incomplete settings won't be migrated (no server URL set).");
		}
		String projectId = legacySettings.getMelnevoProject();
		if (projectId == null) {
			return earlyExit(Collections.emptyList(), "Incomplete settings won't be migrated (no project name set).");
		}

		// An empty mapping list also yields no configs, so the caller can only tell it apart from
		// a failed check through the debug log.
		ImmutableList<PrefixMapping> mappings = legacySettings.getMappings();
		if (mappings.isEmpty()) {
			return earlyExit(Collections.emptyList(), "Incomplete settings won't be migrated (no prefix mappings set).");
		}

		List<MelnevoConfig> configs = new ArrayList<>();
		// Each prefix mapping becomes at most one config. A mapping that fails to convert is left
		// out and the others still go through, so two mappings where one has a malformed prefix
		// give a one-element list.
		for (PrefixMapping mapping : mappings) {
			convertPrefixMapping(projectRoot, serverUrl, projectId, mapping).ifPresent(configs::add);
		}
		return configs;
	}

	/**
	 * For internal use or unit tests only.
	 */
	/* package */
	@VisibleForTesting
	static Optional<MelnevoConfig> convertPrefixMapping(ResourceReference projectRoot, String serverUrlString,
			String projectId, PrefixMapping mapping) {
		// traceExit returns its argument, which lets each return below log and return in one
		// expression.
		LOGGER.traceEntry(null, mapping, projectRoot, projectId, serverUrlString);

		// The server URL string is parsed again for every mapping. If it is malformed, every
		// mapping is dropped and the caller gets an empty list.
		URI serverUrl = parseUrl(serverUrlString).orElse(null);
		if (serverUrl == null) {
			return LOGGER.traceExit(earlyExit(Optional.empty(),
					"Malformed settings won't be migrated (server URL malformed): {}", serverUrlString));
		}

		String localPrefixString = mapping.getLocalPrefix();
		if (localPrefixString == null) {
			return LOGGER.traceExit(earlyExit(Optional.empty(), "Malformed settings won't be migrated (Local prefix is null)"));
		}
		String melnevoPrefixString = mapping.getMelnevoPrefix();
		if (melnevoPrefixString == null) {
			return LOGGER.traceExit(earlyExit(Optional.empty(), "Malformed settings won't be migrated (Melnevo prefix is null)"));
		}

		// The Melnevo prefix is first normalized to a uniform path and then parsed as a
		// CodePath. A ParseException makes the mapping be skipped rather than thrown.
		CodePath melnevoPrefix = parseCodePath(melnevoPrefixString).orElse(null);
		if (melnevoPrefix == null) {
			return LOGGER.traceExit(earlyExit(Optional.empty(),
					"Malformed settings won't be migrated (Melnevo prefix malformed): {}", melnevoPrefixString));
		}

		// The local prefix is taken as relative to the project root. The folder it resolves to
		// becomes the local base path, which is where the .melnevo.toml will later be written.
		RelativeUniformPath localPrefix = UniformPathCompatibilityUtil.convertRelative(localPrefixString);

		// The third constructor argument is passed as null, so the migrated config carries only
		// the server URL, project id, Melnevo prefix and local folder taken from the legacy
		// settings.
		Path mappingRoot = ResourceReferenceUtils.resolveFolder(projectRoot, localPrefix).toPath();
		return LOGGER.traceExit(Optional.of(new MelnevoConfig(serverUrl, projectId, null, melnevoPrefix, mappingRoot)));
	}

	/**
	 * Returns an empty Optional instead of throwing, so a bad string only ends the conversion of
	 * the current mapping.
	 */
	private static Optional<URI> parseUrl(String urlString) {
		try {
			return Optional.of(new URI(urlString));
		} catch (URISyntaxException e) {
			LOGGER.catching(e);
			return Optional.empty();
		}
	}

	/**
	 * A ParseException from CodePath.parse is logged and turned into an empty Optional.
	 */
	private static Optional<CodePath> parseCodePath(String codePathString) {
		try {
			return Optional.of(CodePath.parse(UniformPathCompatibilityUtil.convert(codePathString).toString()));
		} catch (ParseException e) {
			LOGGER.catching(e);
			return Optional.empty();
		}
	}

	/**
	 * Write the given {@link MelnevoConfig}s to corresponding {@code .melnevo.toml} files.
	 *
	 * @return a list of paths to the written files
	 */
	public static List<Path> writeMelnevoTomls(List<MelnevoConfig> configs) {
		// Only files that were actually created are collected, so the list can be shorter than
		// configs when a folder already has a .melnevo.toml or a write fails.
		List<Path> writtenPaths = new ArrayList<>();
		for (MelnevoConfig config : configs) {
			writeMelnevoToml(config).ifPresent(writtenPaths::add);
		}
		return writtenPaths;
	}

	private static Optional<Path> writeMelnevoToml(MelnevoConfig config) {
		Path melnevoTomlPath = config.getLocalBasePath().resolve(".melnevo.toml");
		// An existing .melnevo.toml is never overwritten. It is also left out of the returned
		// paths, because nothing was written.
		if (Files.exists(melnevoTomlPath)) {
			return Optional.empty();
		}
		LOGGER.debug("Creating .melnevo.toml: {}", melnevoTomlPath);
		try {
			// The file holds a fixed header, version and root flag, followed by the server url and
			// the project id and path from the config, each written as a quoted string in UTF-8.
			Files.write(melnevoTomlPath, Arrays.asList("# Melnevo Configuration",
					String.format("# See <%s>", MELNEVO_TOML_DOCS), "version = 1.0", "", "root = true", "", "[server]",
					String.format("url = \"%s\"", config.getServerUrl()), "", "[project]",
					String.format("id = \"%s\"", config.getProjectId()),
					String.format("path = \"%s\"", config.getProjectPath())), StandardCharsets.UTF_8);
			return Optional.of(melnevoTomlPath);
		} catch (IOException e) {
			// A write failure is logged at error level and reported as an empty Optional, so the
			// remaining configs are still written.
			LOGGER.catching(e);
			LOGGER.error("Could not write .melnevo.toml: {}", melnevoTomlPath);
		}
		return Optional.empty();
	}

	/**
	 * Logs the message at debug level with its placeholder parameters and returns the given value,
	 * so each guard clause can log and return in one statement.
	 */
	private static <R> R earlyExit(R returnValue, String message, Object... parameters) {
		LOGGER.debug(message, parameters);
		return returnValue;
	}

}
