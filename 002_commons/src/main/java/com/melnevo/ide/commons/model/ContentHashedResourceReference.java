/*
 * Immutable value pairing a required ResourceReference with an optional branch and content hash.
 * The constructor rejects a null resource but accepts null for the other two, which the getters
 * expose as empty Optionals. equals and hashCode use all three fields through null-safe Objects
 * methods, so two instances with the same resource and both other fields null are equal.
 */
package com.melnevo.ide.commons.model;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;

import java.util.Objects;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A version of {@link ResourceReference} with the added specification of a content hash, that specifies exactly which
 * version of the file should be addressed through VCS/branch instead of newest.
 */
public class ContentHashedResourceReference {

	private final ResourceReference resource;
	private final @Nullable String branch;
	private final @Nullable String contentHash;

	public ContentHashedResourceReference(ResourceReference resource, @Nullable String branch,
			@Nullable String contentHash) {
		this.resource = Objects.requireNonNull(resource);
		this.branch = branch;
		this.contentHash = contentHash;
	}

	public ResourceReference getResource() {
		return resource;
	}

	public Optional<String> getBranch() {
		return Optional.ofNullable(branch);
	}

	public Optional<String> getContentHash() {
		return Optional.ofNullable(contentHash);
	}

	@Override
	public int hashCode() {
		return Objects.hash(resource, branch, contentHash);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		// Requires the exact same class, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != other.getClass()) {
			return false;
		}
		ContentHashedResourceReference that = (ContentHashedResourceReference) other;
		return Objects.equals(resource, that.resource) && Objects.equals(branch, that.branch) &&
				Objects.equals(contentHash, that.contentHash);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
