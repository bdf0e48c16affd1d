package com.melnevo.ide.commons.findings;

import java.util.List;

/**
 * Findings as returned by the Melnevo server, together with the total number of findings.
 */
public class IdeFindingsWithCount {

	/** The returned findings. */
	public final List<IdeTrackedFinding> findings;

	/** The total number of findings, which may be more than returned. */
	public final long totalCount;

	public IdeFindingsWithCount(List<IdeTrackedFinding> findings, long totalCount) {
		this.findings = findings;
		this.totalCount = totalCount;
	}
}
