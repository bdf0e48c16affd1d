package com.melnevo.ide.commons.vcs;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.Collection;
import java.util.Set;

/** The files created, modified and deleted in a working copy. */
public final class ChangeSet {

	/** The change set without any changes. */
	public static final ChangeSet EMPTY = new ChangeSet(ImmutableSet.of(), ImmutableSet.of(), ImmutableSet.of());

	private final ImmutableSet<ResourceReference> createdFiles;
	private final ImmutableSet<ResourceReference> modifiedFiles;
	private final ImmutableSet<ResourceReference> deletedFiles;

	public ChangeSet(Set<ResourceReference> createdFiles, Set<ResourceReference> modifiedFiles,
			Set<ResourceReference> deletedFiles) {
		this.createdFiles = ImmutableSet.copyOf(createdFiles);
		this.modifiedFiles = ImmutableSet.copyOf(modifiedFiles);
		this.deletedFiles = ImmutableSet.copyOf(deletedFiles);
	}

	public ImmutableSet<ResourceReference> getCreatedFiles() {
		return createdFiles;
	}

	public ImmutableSet<ResourceReference> getModifiedFiles() {
		return modifiedFiles;
	}

	public ImmutableSet<ResourceReference> getDeletedFiles() {
		return deletedFiles;
	}

	/** Returns the changes of the files that are selected or lie in a selected folder. */
	public ChangeSet filter(Collection<ResourceReference> selection) {
		return new ChangeSet(filter(createdFiles, selection), filter(modifiedFiles, selection),
				filter(deletedFiles, selection));
	}

	private static Set<ResourceReference> filter(Set<ResourceReference> files,
			Collection<ResourceReference> selection) {
		// A path starts with itself, so this covers selected files as well as files in selected folders.
		return Sets.filter(files, file -> selection.stream()
				.anyMatch(selected -> file.toPath().startsWith(selected.toPath())));
	}

	/** Returns the changes of this change set together with those of the other one, e.g. of another checkout. */
	public ChangeSet andThen(ChangeSet other) {
		return new ChangeSet(Sets.union(createdFiles, other.createdFiles), Sets.union(modifiedFiles, other.modifiedFiles),
				Sets.union(deletedFiles, other.deletedFiles));
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
