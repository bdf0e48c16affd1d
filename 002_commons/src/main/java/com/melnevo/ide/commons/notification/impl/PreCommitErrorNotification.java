/*
 * Wraps one error or message from a pre-commit response as a type string, a message text and an
 * error flag, and dispatches it through reportPreCommitError. Whether a report is subsumed depends
 * on its type. isSubsumedBy consults two fixed sets to decide whether reports of that type count
 * once per type, once per distinct message, or every time.
 */
package com.melnevo.ide.commons.notification.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.melnevo.ide.commons.client.impl.v87.PreCommit3Result87Dto;
import com.melnevo.ide.commons.findings.IdePreCommitResult.PreCommitErrorDetail;
import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/** Notification which handles all errors and messages from a precommit response */
public final class PreCommitErrorNotification implements INotification<PreCommitErrorNotification> {

	/** Message types that should be displayed only once. */
	@VisibleForTesting
	static final ImmutableSet<String> SHOW_ONLY_ONE_PER_TYPE = ImmutableSet.of(
			PreCommit3Result87Dto.EPrecommit3ErrorType.PRECOMMIT_COMMIT_ANALYSIS_DISABLED_ON_SERVER.toString(),
			PreCommit3Result87Dto.EPrecommit3ErrorType.FILE_COUNT_LIMIT.toString(),
			PreCommit3Result87Dto.EPrecommit3ErrorType.FILE_SIZE_LIMIT.toString(),
			PreCommit3Result87Dto.EPrecommit3ErrorType.USER_TIME_LIMIT.toString(),
			PreCommit3Result87Dto.EPrecommit3ErrorType.MELNEVO_LICENSE_ERROR.toString(),
			PreCommit3Result87Dto.EPrecommit3ErrorType.NO_VALID_CONNECTOR.toString(),
			PreCommit3Result87Dto.EPrecommit3ErrorType.ANALYSIS_NOT_LIVE.toString(),
			PreCommitErrorDetail.PRE_COMMIT_API_NOT_SUPPORTED);

	/** Message types that should be displayed once per unique message. */
	@VisibleForTesting
	static final ImmutableSet<String> SHOW_ONLY_ONE_PER_MESSAGE = ImmutableSet.of(
			PreCommit3Result87Dto.EPrecommit3ErrorType.PRECOMMIT_BRANCH_NOT_AVAILABLE_DURING_POLL.toString(),
			PreCommit3Result87Dto.EPrecommit3ErrorType.FILE_EXCLUDED_BY_PROJECT_CONFIGURATION.toString(),
			PreCommit3Result87Dto.EPrecommit3ErrorType.BRANCH_UNKNOWN.toString(), PreCommitErrorDetail.POLLING_TIME_OUT);

	/**
	 * The type key is a string matched against the string forms of the error-type values and the
	 * detail constants in the two sets above; a type listed in neither set is never subsumed.
	 */
	private final String type;
	private final String message;
	private final boolean error;

	public PreCommitErrorNotification(String type, String message, boolean isError) {
		this.type = Objects.requireNonNull(type);
		// A null message becomes the empty string, so getMessage never returns null and the
		// per-message comparison treats a missing message like an empty one.
		this.message = message != null ? message : "";
		this.error = isError;
	}

	@Override
	public boolean isSubsumedBy(PreCommitErrorNotification that) {
		// Reports of different types never subsume each other, whatever the sets contain.
		if (!Objects.equals(type, that.getType())) {
			return false;
		}
		// For a per-type entry such as FILE_SIZE_LIMIT, a second report of that type is subsumed
		// even when its message differs.
		if (SHOW_ONLY_ONE_PER_TYPE.contains(type)) {
			return true;
		}
		// For a per-message entry such as BRANCH_UNKNOWN, reports with the texts "x" and "y" both
		// stay distinct, while a repeat of "x" is subsumed.
		if (SHOW_ONLY_ONE_PER_MESSAGE.contains(type)) {
			return Objects.equals(message, that.getMessage()); // only show unique messages
		}
		// For types in neither set, every report counts as new.
		return false;
	}

	@Override
	public void accept(INotificationVisitor visitor) {
		visitor.reportPreCommitError(this);
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public boolean isError() {
		return error;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
