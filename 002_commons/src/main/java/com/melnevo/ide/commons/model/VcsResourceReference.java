package com.melnevo.ide.commons.model;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;

import java.util.Objects;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/** A local resource together with the branch checked out for it in version control, if known. */
public final class VcsResourceReference {

	private final ResourceReference resource;
	private final @Nullable String branch;

	public VcsResourceReference(ResourceReference resource, @Nullable String branch) {
		this.resource = Objects.requireNonNull(resource);
		this.branch = branch;
	}

	public ResourceReference getResource() {
		return resource;
	}

	/** The checked-out branch, empty if unknown. */
	public Optional<String> getBranch() {
		return Optional.ofNullable(branch);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
