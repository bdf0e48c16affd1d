package com.melnevo.ide.commons.findings;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

/** Prepared data of a resource for upload for analyzing a commit. */
public final class PreCommitUploadItem {

	/** Resource in the IDE. */
	private final ResourceReference localResource;

	private final RemoteResourceReference remoteResource;

	/** Hash of the resources file contents. */
	private final String contentHash;

	public PreCommitUploadItem(ResourceReference localResource, RemoteResourceReference remoteResource,
			String contentHash) {
		// Every component is required. Null is rejected here with a NullPointerException, so the
		// getters never return null.
		this.localResource = Objects.requireNonNull(localResource);
		this.remoteResource = Objects.requireNonNull(remoteResource);
		this.contentHash = Objects.requireNonNull(contentHash);
	}

	public ResourceReference getLocalResource() {
		return localResource;
	}

	public RemoteResourceReference getRemoteResource() {
		return remoteResource;
	}

	public String getContentHash() {
		return contentHash;
	}

	/**
	 * Returns the target server where the resource should be uploaded to
	 */
	public URI getServer() {
		// Server, project and branch are all read from the remote resource. No copy of them is
		// stored here.
		return remoteResource.getServerUrl();
	}

	/**
	 * Returns the target project id where this element should analyzed in
	 */
	public String getMelnevoProject() {
		return remoteResource.getMelnevoProject();
	}

	/**
	 * Returns the target branch name the elements should be analyzed in from a commit POV.
	 */
	public Optional<String> getRemoteBranch() {
		return remoteResource.getBranch();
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
		PreCommitUploadItem that = (PreCommitUploadItem) other;
		return Objects.equals(localResource, that.localResource) &&
				Objects.equals(remoteResource, that.remoteResource) &&
				Objects.equals(contentHash, that.contentHash);
	}

	@Override
	public int hashCode() {
		// Only the local resource is hashed. This stays consistent with equals, but items that
		// differ only in remote resource or content hash share a hash code.
		return Objects.hash(localResource);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
