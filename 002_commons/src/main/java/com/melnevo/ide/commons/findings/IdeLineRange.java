package com.melnevo.ide.commons.findings;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Comparator;
import java.util.Objects;

/**
 * A range of lines in a file, or the unspecified range if no lines are known. Lines start at 1 and both ends belong
 * to the range.
 */
public final class IdeLineRange implements Comparable<IdeLineRange> {

	/** Ordered by first line, then by last line; the unspecified range (line 0) comes first. */
	private static final Comparator<IdeLineRange> COMPARATOR = Comparator.comparingInt(IdeLineRange::getFirstLine)
			.thenComparingInt(IdeLineRange::getLastLine);

	private static final IdeLineRange UNSPECIFIED = new IdeLineRange(0, 0);

	private final int firstLine;
	private final int lastLine;

	private IdeLineRange(int firstLine, int lastLine) {
		this.firstLine = firstLine;
		this.lastLine = lastLine;
	}

	/** Returns the range from the first to the last line. */
	public static IdeLineRange specified(int firstLine, int lastLine) {
		return new IdeLineRange(firstLine, lastLine);
	}

	/** Returns the range that stands for no lines at all. */
	public static IdeLineRange unspecified() {
		return UNSPECIFIED;
	}

	/** Whether this range names lines, i.e. is not {@link #unspecified()}. */
	@JsonIgnore
	public boolean isSpecified() {
		return firstLine > 0;
	}

	public int getFirstLine() {
		return firstLine;
	}

	public int getLastLine() {
		return lastLine;
	}

	@Override
	public int compareTo(IdeLineRange that) {
		return COMPARATOR.compare(this, that);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		IdeLineRange that = (IdeLineRange) other;
		return firstLine == that.firstLine && lastLine == that.lastLine;
	}

	@Override
	public int hashCode() {
		return Objects.hash(firstLine, lastLine);
	}

	@Override
	public String toString() {
		return firstLine + "-" + lastLine;
	}
}
