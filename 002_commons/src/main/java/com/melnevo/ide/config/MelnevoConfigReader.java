package com.melnevo.ide.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.toml.TomlMapper;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.config.path.CodePath;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Optional;

/**
 * Reads the {@code .melnevo.toml} that applies to a folder. Its format is:
 *
 * <pre>
 * version = 1.0
 * root = true
 *
 * [server]
 * url = "https://melnevo.example.com/"
 *
 * [project]
 * id = "my-project"
 * path = "src"        # optional, the project path of the folder holding the file
 * branch = "main"     # optional, overrides the checked-out branch
 * </pre>
 */
public class MelnevoConfigReader {

	/** The name of the configuration file. */
	private static final String MELNEVO_TOML = ".melnevo.toml";

	private final TomlMapper tomlMapper = new TomlMapper();

	/**
	 * Reads the nearest {@code .melnevo.toml} in the given folder or above. The folder holding it is the local base
	 * path of the configuration.
	 *
	 * @return the configuration, or empty if there is no {@code .melnevo.toml}.
	 * @throws InvalidConfigException if the file is no TOML or lacks the server URL or project ID.
	 */
	public Optional<MelnevoConfig> read(Path folder) throws IOException, InvalidConfigException {
		for (Path current = folder.toAbsolutePath(); current != null; current = current.getParent()) {
			Path tomlFile = current.resolve(MELNEVO_TOML);
			if (Files.isRegularFile(tomlFile)) {
				return Optional.of(readFile(tomlFile));
			}
		}
		return Optional.empty();
	}

	private MelnevoConfig readFile(Path tomlFile) throws IOException, InvalidConfigException {
		ResourceReference tomlReference = ResourceReference.forFile(tomlFile.toUri());
		JsonNode toml;
		try {
			toml = tomlMapper.readTree(tomlFile.toFile());
		} catch (JsonProcessingException e) {
			throw new InvalidConfigException(tomlReference, "Not a valid TOML file: " + e.getOriginalMessage(), e);
		}

		String serverUrl = toml.path("server").path("url").asText(null);
		if (serverUrl == null) {
			throw new InvalidConfigException(tomlReference, "The server url is missing ([server] url).");
		}
		String projectId = toml.path("project").path("id").asText(null);
		if (projectId == null) {
			throw new InvalidConfigException(tomlReference, "The project id is missing ([project] id).");
		}
		String branch = toml.path("project").path("branch").asText(null);
		String path = toml.path("project").path("path").asText("");

		try {
			return new MelnevoConfig(new URI(serverUrl), projectId, branch, CodePath.parse(path), tomlFile.getParent());
		} catch (URISyntaxException e) {
			throw new InvalidConfigException(tomlReference, "The server url is malformed: " + serverUrl, e);
		} catch (ParseException e) {
			throw new InvalidConfigException(tomlReference, "The project path is malformed: " + e.getMessage(), e);
		}
	}
}
