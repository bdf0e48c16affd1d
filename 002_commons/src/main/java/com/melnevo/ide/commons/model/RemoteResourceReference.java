/*
 * Immutable, JSON-mapped address of a file or folder on a server: server URL, project, optional
 * branch and uniform path. Instances come from the forFile and forFolder factories or from
 * Jackson, and every path leads through the private constructor. That constructor rejects a null
 * URL, project or path, and any path that is not a code path. The String overloads convert the
 * path with UniformPathCompatibilityUtil before that check. withNewBranch copies everything but
 * the branch and keeps the file or folder kind.
 */
package com.melnevo.ide.commons.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.ide.commons.lang.IdeToStringHelpers;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

public final class RemoteResourceReference {

	/**
	 * Shared by the field annotations and the constructor parameters, so serialized and
	 * deserialized property names match.
	 */
	protected static final String SERVER_URL_PROPERTY = "serverUrl";
	protected static final String MELNEVO_PROJECT_PROPERTY = "melnevoProject";
	protected static final String BRANCH_PROPERTY = "branch";
	protected static final String UNIFORM_PATH_PROPERTY = "uniformPath";
	protected static final String IS_FOLDER_PROPERTY = "isFolder";

	@JsonProperty(SERVER_URL_PROPERTY)
	private final URI serverUrl;
	@JsonProperty(MELNEVO_PROJECT_PROPERTY)
	private final String melnevoProject;
	@JsonProperty(BRANCH_PROPERTY)
	private final @Nullable String branch;
	@JsonProperty(UNIFORM_PATH_PROPERTY)
	private final UniformPath uniformPath;
	@JsonProperty(IS_FOLDER_PROPERTY)
	private final boolean isFolder;

	public static RemoteResourceReference forFile(
			URI serverUrl,
			String melnevoProject,
			@Nullable String branch,
			UniformPath uniformPath) {
		return new RemoteResourceReference(serverUrl, melnevoProject, branch, uniformPath , false);
	}

	/**
	 * Offers usability in Java by converting the String uniformPath to the UniformPath object.
	 */
	public static RemoteResourceReference forFile(
			URI serverUrl,
			String melnevoProject,
			@Nullable String branch,
			String uniformPath) {
		return new RemoteResourceReference(serverUrl, melnevoProject, branch, UniformPathCompatibilityUtil.convert(uniformPath), false);
	}

	public static RemoteResourceReference forFolder(
			URI serverUrl,
			String melnevoProject,
			@Nullable String branch,
			UniformPath uniformPath) {
		return new RemoteResourceReference(serverUrl, melnevoProject, branch, uniformPath, true);
	}

	/**
	 * Offers usability in Java by converting the String uniformPath to the UniformPath object.
	 */
	public static RemoteResourceReference forFolder(
			URI serverUrl,
			String melnevoProject,
			@Nullable String branch,
			String uniformPath) {
		return new RemoteResourceReference(serverUrl, melnevoProject, branch, UniformPathCompatibilityUtil.convert(uniformPath), true);
	}

	/**
	 * Jackson also builds through this constructor, so deserialized data gets the same null and
	 * code-path checks as the factories.
	 */
	@JsonCreator
	private RemoteResourceReference(
			@JsonProperty(SERVER_URL_PROPERTY) URI serverUrl,
			@JsonProperty(MELNEVO_PROJECT_PROPERTY) String melnevoProject,
			@JsonProperty(BRANCH_PROPERTY) @Nullable String branch,
			@JsonProperty(UNIFORM_PATH_PROPERTY) UniformPath uniformPath,
			@JsonProperty(IS_FOLDER_PROPERTY) boolean isFolder) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.melnevoProject = Objects.requireNonNull(melnevoProject);
		this.branch = branch;
		this.uniformPath = Objects.requireNonNull(uniformPath);
		this.isFolder = isFolder;
		// Runs after the requireNonNull calls, so a null path fails with NullPointerException
		// before this check is reached.
		if (!uniformPath.isCodePath()) {
			throw new IllegalArgumentException("Not a code resource");
		}
	}

	/**
	 * Branches on isFolder so the copy keeps its kind; the copy passes through the constructor
	 * checks again with the same already-accepted path.
	 */
	public RemoteResourceReference withNewBranch(String newBranchName) {
		if (isFolder()) {
			return RemoteResourceReference.forFolder(getServerUrl(), getMelnevoProject(), newBranchName,
					getUniformPath());
		} else {
			return RemoteResourceReference.forFile(getServerUrl(), getMelnevoProject(), newBranchName,
					getUniformPath());
		}
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getMelnevoProject() {
		return melnevoProject;
	}

	/**
	 * Empty when the reference was created with a null branch.
	 */
	public Optional<String> getBranch() {
		return Optional.ofNullable(branch);
	}

	public UniformPath getUniformPath() {
		return uniformPath;
	}

	public boolean isFolder() {
		return isFolder;
	}

	@Override
	public int hashCode() {
		return Objects.hash(serverUrl, melnevoProject, branch, uniformPath, isFolder);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		if (other == null) {
			return false;
		}

		if (getClass() != other.getClass()) {
			return false;
		}

		RemoteResourceReference that = (RemoteResourceReference) other;
		// isFolder is part of identity, so the same path held as a file and as a folder is not
		// equal.
		return Objects.equals(serverUrl, that.serverUrl)
				&& Objects.equals(melnevoProject, that.melnevoProject)
				&& Objects.equals(branch, that.branch)
				&& Objects.equals(uniformPath, that.uniformPath)
				&& isFolder == that.isFolder;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
