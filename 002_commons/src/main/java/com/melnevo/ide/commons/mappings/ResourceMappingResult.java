package com.melnevo.ide.commons.mappings;

import com.google.common.base.Preconditions;
import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;

import java.net.URI;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;

/** The result of mapping a local resource: either the remote resource or the problem that prevented it. */
public final class ResourceMappingResult {

	private final @Nullable VcsResourceReference localResource;
	private final @Nullable RemoteResourceReference remoteResource;
	private final @Nullable MappingProblem mappingFailure;

	private ResourceMappingResult(@Nullable VcsResourceReference localResource,
			@Nullable RemoteResourceReference remoteResource, @Nullable MappingProblem mappingFailure) {
		this.localResource = localResource;
		this.remoteResource = remoteResource;
		this.mappingFailure = mappingFailure;
	}

	/** The local resource was mapped to the given remote resource. */
	public static ResourceMappingResult success(VcsResourceReference localResource,
			RemoteResourceReference remoteResource) {
		return new ResourceMappingResult(Objects.requireNonNull(localResource), Objects.requireNonNull(remoteResource),
				null);
	}

	/** The mapping failed for the given reason. */
	public static ResourceMappingResult failure(MappingProblem mappingFailure) {
		return new ResourceMappingResult(null, null, Objects.requireNonNull(mappingFailure));
	}

	public boolean isSuccessful() {
		return remoteResource != null;
	}

	/**
	 * The remote resource of a successful mapping.
	 *
	 * @throws IllegalStateException if the mapping failed.
	 */
	public RemoteResourceReference getRemoteResource() {
		Preconditions.checkState(remoteResource != null, "Mapping failed: %s", mappingFailure);
		return remoteResource;
	}

	/**
	 * The URL of the server of a successful mapping.
	 *
	 * @throws IllegalStateException if the mapping failed.
	 */
	public URI getServerUrl() {
		return getRemoteResource().getServerUrl();
	}

	/**
	 * The problem of a failed mapping.
	 *
	 * @throws IllegalStateException if the mapping succeeded.
	 */
	public MappingProblem getMappingFailure() {
		Preconditions.checkState(mappingFailure != null, "Mapping succeeded: %s", remoteResource);
		return mappingFailure;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
