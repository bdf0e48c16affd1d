/*
 * Checks the natural order of IdeCommit. The expected order puts the commit at timestamp 5 first,
 * then both branchless heads (the duplicate is kept), then the head on "main".
 */
package com.melnevo.ide.commons.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class IdeCommitTest {

	@Test
	void sortsByTimestampThenBranchWithMissingBranchesFirst() {
		List<IdeCommit> commits = new ArrayList<>(List.of(IdeCommit.head("main"), IdeCommit.head(null),
				IdeCommit.atTimestamp("main", 5), IdeCommit.head(null)));
		// Collections.sort uses IdeCommit's own compareTo, so this checks the compareTo that the
		// class defines.
		Collections.sort(commits);
		assertEquals(List.of(IdeCommit.atTimestamp("main", 5), IdeCommit.head(null), IdeCommit.head(null),
				IdeCommit.head("main")), commits);
	}
}
