package com.melnevo.ide.commons.util;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;

/** A range of versions, both ends included, e.g. the API versions a server supports. */
public final class MelnevoVersionRange {

	private final MelnevoVersion minVersion;
	private final MelnevoVersion maxVersion;

	public MelnevoVersionRange(MelnevoVersion minVersion, MelnevoVersion maxVersion) {
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
	}

	public MelnevoVersion getMinVersion() {
		return minVersion;
	}

	public MelnevoVersion getMaxVersion() {
		return maxVersion;
	}

	/** Whether the given version lies in this range. */
	public boolean contains(MelnevoVersion version) {
		return minVersion.compareTo(version) <= 0 && version.compareTo(maxVersion) <= 0;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
