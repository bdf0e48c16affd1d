package com.melnevo.ide.commons.client.impl.v87;

/**
 * The pre-commit result of the Melnevo 8.7 API. Its errors have the same shape as in
 * {@link com.melnevo.ide.commons.client.impl.v67.dtos.PreCommit3Result67Dto}; their type names one of the
 * {@link EPrecommit3ErrorType error types}.
 */
public class PreCommit3Result87Dto {

	/** The types of the errors and messages of a pre-commit analysis. */
	public enum EPrecommit3ErrorType {

		/** The server does not run pre-commit analyses. */
		PRECOMMIT_COMMIT_ANALYSIS_DISABLED_ON_SERVER,

		/** Too many files were uploaded. */
		FILE_COUNT_LIMIT,

		/** An uploaded file is too large. */
		FILE_SIZE_LIMIT,

		/** The user ran too many pre-commit analyses in a given time. */
		USER_TIME_LIMIT,

		/** The server's license does not allow pre-commit analyses. */
		MELNEVO_LICENSE_ERROR,

		/** The project has no connector the pre-commit analysis can use. */
		NO_VALID_CONNECTOR,

		/** The project's analysis has not yet caught up with its history. */
		ANALYSIS_NOT_LIVE,

		/** The pre-commit branch disappeared while its result was polled. */
		PRECOMMIT_BRANCH_NOT_AVAILABLE_DURING_POLL,

		/** An uploaded file is excluded from analysis by the project configuration. */
		FILE_EXCLUDED_BY_PROJECT_CONFIGURATION,

		/** The base branch is unknown to the server. */
		BRANCH_UNKNOWN
	}
}
