package com.melnevo.ide.config;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.config.path.CodePath;

import java.net.URI;
import java.nio.file.Path;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The connection of a local folder to a Melnevo project, as configured in a {@code .melnevo.toml}.
 */
public final class MelnevoConfig {

	private final URI serverUrl;
	private final String projectId;
	private final @Nullable String projectBranchOverride;
	private final CodePath projectPath;
	private final Path localBasePath;

	/**
	 * @param projectBranchOverride the branch to use instead of the checked-out one, or null.
	 * @param projectPath           the path in the project that the local base path corresponds to.
	 * @param localBasePath         the local folder the configuration applies to.
	 */
	public MelnevoConfig(URI serverUrl, String projectId, @Nullable String projectBranchOverride,
			CodePath projectPath, Path localBasePath) {
		this.serverUrl = serverUrl;
		this.projectId = projectId;
		this.projectBranchOverride = projectBranchOverride;
		this.projectPath = projectPath;
		this.localBasePath = localBasePath;
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	public Optional<String> getProjectBranchOverride() {
		return Optional.ofNullable(projectBranchOverride);
	}

	public CodePath getProjectPath() {
		return projectPath;
	}

	public Path getLocalBasePath() {
		return localBasePath;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
