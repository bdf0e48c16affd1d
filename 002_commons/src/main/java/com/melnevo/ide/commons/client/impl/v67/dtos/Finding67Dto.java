package com.melnevo.ide.commons.client.impl.v67.dtos;

import java.util.ArrayList;
import java.util.List;

/**
 * A finding as the Melnevo 6.7 API gives it within {@link FindingsWithCount67Dto} and
 * {@link PreCommit3Result67Dto}, e.g.
 * {@code {"id": "F1", "assessment": "RED", "message": "Long method", "groupName": "Structure", "categoryName":
 * "Code Anomalies", "typeId": "long-method", "birthBranchName": "main", "birthTimestamp": 1700000000000,
 * "uniformPath": "src/A.java", "startLine": 3, "endLine": 40, "secondaryLocations": [{"startLine": 50,
 * "endLine": 52}]}}. The assessment is GREEN, YELLOW, RED or absent; lines start at 1, a missing start line leaves
 * the location without lines.
 */
public class Finding67Dto {

	public String id;

	public String assessment;

	public String message;

	public String groupName;

	public String categoryName;

	public String typeId;

	/** The branch of the commit that introduced the finding. */
	public String birthBranchName;

	/** The timestamp of the commit that introduced the finding. */
	public long birthTimestamp;

	/** The uniform path of the file the finding lies in. */
	public String uniformPath;

	public int startLine;

	public int endLine;

	public List<LineRange67Dto> secondaryLocations = new ArrayList<>();

	/** Lines of a secondary location in the finding's file, e.g. {@code {"startLine": 50, "endLine": 52}}. */
	public static class LineRange67Dto {

		public int startLine;

		public int endLine;
	}
}
