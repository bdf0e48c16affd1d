package com.melnevo.ide.commons.mappings;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.PrefixMapping;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The legacy per-project settings, from before {@code .melnevo.toml} files: the server by name, the project and the
 * prefix mappings of local to remote paths.
 */
public final class IDEProjectSettings {

	private final boolean melnevoEnabled;
	private final @Nullable String melnevoServer;
	private final @Nullable String melnevoProject;
	private final ImmutableList<PrefixMapping> mappings;

	public IDEProjectSettings(boolean melnevoEnabled, @Nullable String melnevoServer, @Nullable String melnevoProject,
			List<PrefixMapping> mappings) {
		this.melnevoEnabled = melnevoEnabled;
		this.melnevoServer = melnevoServer;
		this.melnevoProject = melnevoProject;
		this.mappings = ImmutableList.copyOf(mappings);
	}

	public boolean isMelnevoEnabled() {
		return melnevoEnabled;
	}

	/** The name of the server, as known by the server manager, or null if none is set. */
	public @Nullable String getMelnevoServer() {
		return melnevoServer;
	}

	/** The project ID, or null if none is set. */
	public @Nullable String getMelnevoProject() {
		return melnevoProject;
	}

	public ImmutableList<PrefixMapping> getMappings() {
		return mappings;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
