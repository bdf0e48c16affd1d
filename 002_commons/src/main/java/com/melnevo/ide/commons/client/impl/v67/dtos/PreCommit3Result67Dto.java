package com.melnevo.ide.commons.client.impl.v67.dtos;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a pre-commit analysis as answered by {@code PUT api/v6.7/projects/{projectId}/pre-commit3} and
 * {@code GET api/v6.7/projects/{projectId}/pre-commit3/{token}}, e.g.
 * {@code {"token": "abc", "findings": [...], "errors": [{"type": "FILE_SIZE_LIMIT", "message": "File too large",
 * "uniformPath": "src/A.java", "invalidatesResults": true}]}}. The findings are shaped as {@link Finding67Dto}; a
 * missing token marks a finished analysis, and an error without uniform path concerns the whole analysis.
 */
public class PreCommit3Result67Dto {

	/** The token to poll the result with while the analysis is running; null once it is finished. */
	public String token;

	/** The findings in the uploaded files. */
	public List<Finding67Dto> findings = new ArrayList<>();

	/** The errors and messages of the analysis. */
	public List<PreCommitError67Dto> errors = new ArrayList<>();

	/**
	 * An error or message of a pre-commit analysis. The type is one of
	 * {@link com.melnevo.ide.commons.client.impl.v87.PreCommit3Result87Dto.EPrecommit3ErrorType} or another type
	 * name.
	 */
	public static class PreCommitError67Dto {

		public String type;

		public String message;

		/** The uniform path the error concerns, or null for an error of the whole analysis. */
		public String uniformPath;

		/** Whether the error makes the results unusable. */
		public boolean invalidatesResults;
	}
}
