package com.melnevo.core.migration;

/**
 * Versions of Melnevo command-line application.
 */
public enum EMelnevoVersion {

	/** The version of this release. */
	CURRENT_VERSION(8, 7, 0);

	private final int major;
	private final int minor;
	private final int patch;

	EMelnevoVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	/**
	 * Returns the version as "major.minor.patch", e.g. "8.7.0".
	 */
	@Override
	public String toString() {
		return major + "." + minor + "." + patch;
	}
}
