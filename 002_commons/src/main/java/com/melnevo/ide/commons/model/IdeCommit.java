package com.melnevo.ide.commons.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.ide.commons.lang.IdeToStringHelpers;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A reference to a commit by its timestamp and branch name. If the timestamp is {@link Long#MAX_VALUE} this commit is
 * regarded as the head commit and no specific time point must be used.
 */
public final class IdeCommit implements Comparable<IdeCommit> {

	/**
	 * Ordered by timestamp, then by branch name. Head commits use Long.MAX_VALUE, so they sort
	 * after every timestamped commit. A null IdeCommit, and a missing branch name, sort first.
	 */
	private static final Comparator<IdeCommit> COMPARATOR =
			Comparator.nullsFirst(Comparator.comparingLong((IdeCommit c) -> c.timestamp).thenComparing(c -> c.getBranchName().orElse(null),
					Comparator.nullsFirst(Comparator.naturalOrder())));

	private static final String BRANCH_NAME_PROPERTY = "branchName";
	private static final String TIMESTAMP_PROPERTY = "timestamp";

	@JsonProperty(BRANCH_NAME_PROPERTY)
	private final @Nullable String branchName;
	@JsonProperty(TIMESTAMP_PROPERTY)
	private final long timestamp;

	/**
	 * Private: instances come from head, atTimestamp or Jackson deserialization.
	 */
	@JsonCreator
	private IdeCommit(
			@JsonProperty(BRANCH_NAME_PROPERTY) @Nullable String branchName,
			@JsonProperty(TIMESTAMP_PROPERTY) long timestamp) {
		this.branchName = branchName;
		this.timestamp = timestamp;
	}

	/**
	 * Creates a commit reference for the head commit on the given branch name.
	 */
	public static IdeCommit head(@Nullable String branchName) {
		// Long.MAX_VALUE is the marker for the head rather than a real time point.
		return new IdeCommit(branchName, Long.MAX_VALUE);
	}

	/**
	 * Creates a commit reference with the given timestamp on the given branch name.
	 */
	public static IdeCommit atTimestamp(@Nullable String branchName, long timestamp) {
		return new IdeCommit(branchName, timestamp);
	}

	public Optional<String> getBranchName() {
		return Optional.ofNullable(branchName);
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int compareTo(IdeCommit that) {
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
		IdeCommit that = (IdeCommit) other;
		// A head reference and a timestamped one on the same branch are never equal, since the
		// timestamps differ.
		return Objects.equals(branchName, that.branchName) && timestamp == that.timestamp;
	}

	@Override
	public int hashCode() {
		return Objects.hash(branchName, timestamp);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
