package com.melnevo.ide.commons.util;

import java.util.Comparator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A version of Melnevo (server, API or plug-in) as major, minor and patch number. */
public final class MelnevoVersion implements Comparable<MelnevoVersion> {

	private static final Comparator<MelnevoVersion> COMPARATOR = Comparator.comparingInt((MelnevoVersion v) -> v.major)
			.thenComparingInt(v -> v.minor).thenComparingInt(v -> v.patch);

	/** Major, then optional minor and patch number, at the start of a version string. */
	private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");

	public final int major;
	public final int minor;
	public final int patch;

	public MelnevoVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	/**
	 * Parses a version like "9.2.1". Missing minor or patch numbers count as 0 and anything after the numbers, like
	 * "-SNAPSHOT", is ignored.
	 *
	 * @throws IllegalArgumentException if the string does not start with a number.
	 */
	public static MelnevoVersion fromString(String version) {
		Matcher matcher = VERSION_PATTERN.matcher(version.trim());
		if (!matcher.lookingAt()) {
			throw new IllegalArgumentException("Not a version: " + version);
		}
		return new MelnevoVersion(parseNumber(matcher.group(1)), parseNumber(matcher.group(2)),
				parseNumber(matcher.group(3)));
	}

	private static int parseNumber(String number) {
		if (number == null) {
			return 0;
		}
		return Integer.parseInt(number);
	}

	@Override
	public int compareTo(MelnevoVersion other) {
		return COMPARATOR.compare(this, other);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		MelnevoVersion that = (MelnevoVersion) other;
		return major == that.major && minor == that.minor && patch == that.patch;
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, patch);
	}

	/** Returns the version as "major.minor.patch", e.g. "9.2.1". */
	@Override
	public String toString() {
		return major + "." + minor + "." + patch;
	}
}
