package com.melnevo.ide.commons.model;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/** Immutable reference to a local file or folder, identified by its URI. */
public final class ResourceReference {

	private static final String FILE_SCHEME = "file";

	private final URI uri;
	private final boolean isFolder;

	private ResourceReference(URI uri, boolean isFolder) {
		this.uri = Objects.requireNonNull(uri);
		this.isFolder = isFolder;
	}

	/** Creates a reference to the file with the given URI. */
	public static ResourceReference forFile(URI uri) {
		return new ResourceReference(uri, false);
	}

	/** Creates a reference to the folder with the given URI. */
	public static ResourceReference forFolder(URI uri) {
		return new ResourceReference(uri, true);
	}

	public URI toUri() {
		return uri;
	}

	/** Whether the resource lies in the local file system, so that {@link #toPath()} can be called. */
	public boolean hasPath() {
		return FILE_SCHEME.equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * Returns the local path of the resource.
	 *
	 * @throws IllegalArgumentException if it has no local path (see {@link #hasPath()}).
	 */
	public Path toPath() {
		return Paths.get(uri);
	}

	public boolean isFile() {
		return !isFolder;
	}

	public boolean isFolder() {
		return isFolder;
	}

	/** Returns the local path, or the URI if there is none, for showing to the user. */
	public String toDisplayString() {
		if (hasPath()) {
			return toPath().toString();
		}
		return uri.toString();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		ResourceReference that = (ResourceReference) other;
		return uri.equals(that.uri) && isFolder == that.isFolder;
	}

	@Override
	public int hashCode() {
		return Objects.hash(uri, isFolder);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
