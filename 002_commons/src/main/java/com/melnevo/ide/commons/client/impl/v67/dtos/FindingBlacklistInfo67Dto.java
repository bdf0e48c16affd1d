package com.melnevo.ide.commons.client.impl.v67.dtos;

import com.melnevo.ide.commons.findings.IIdeIdentifiableFinding;

/**
 * The flag of a finding, sent as body of {@code PUT api/v6.7/projects/{projectId}/findings/false-positive} and
 * {@code .../findings/tolerated}, e.g. {@code {"findingId": "F1", "timestamp": 1700000000000, "user": "alice",
 * "comment": "Intended", "type": "FALSE_POSITIVE"}}.
 */
public class FindingBlacklistInfo67Dto {

	/** The id of the flagged finding. */
	public final String findingId;

	/** Since when the flag holds. */
	public final long timestamp;

	/** The user who flagged the finding. */
	public final String user;

	/** The reason for the flag. */
	public final String comment;

	public final EFindingBlacklistType type;

	public FindingBlacklistInfo67Dto(IIdeIdentifiableFinding finding, long timestamp, String user, String comment,
			EFindingBlacklistType type) {
		this.findingId = finding.getId();
		this.timestamp = timestamp;
		this.user = user;
		this.comment = comment;
		this.type = type;
	}

	/** How a finding is flagged. */
	public enum EFindingBlacklistType {

		/** The finding is wrong. */
		FALSE_POSITIVE,

		/** The finding is right, but accepted. */
		TOLERATION
	}
}
