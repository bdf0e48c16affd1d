package com.melnevo.ide.commons.findings;

import com.melnevo.ide.commons.model.IdeCommit;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A finding displayed in the IDE. This class contains the data required by the IDEs for displaying the location and
 * message of a finding.
 */
public class IdeTrackedFinding {

	/** The Melnevo finding id. */
	public final String id;

	/**
	 * This may be null, so readers must handle a finding without an assessment.
	 */
	public final @Nullable EAssessment assessment;

	/** The message of the finding. */
	public final String message;

	/**
	 * The finding's group in Melnevo.
	 */
	public final String groupName;

	/**
	 * The finding's category in Melnevo.
	 */
	public final String categoryName;

	/**
	 * The finding's type in Melnevo.
	 */
	public final String typeId;

	/**
	 * Information about when the finding was introduced.
	 */
	public final IdeCommit birthCommit;

	/** The uniform path of the findings location. */
	public final String locationUniformPath;

	/** The line range for the location of the finding. */
	public final IdeLineRange locationLineRange;

	/** Information about secondary locations belonging to this finding. */
	public final List<IdeLineRange> secondaryLocations;

	public IdeTrackedFinding(String id, @Nullable EAssessment assessment, String message, String groupName,
			String categoryName, String typeId, IdeCommit birthCommit, String locationUniformPath,
			IdeLineRange locationLineRange, List<IdeLineRange> secondaryLocations) {
		this.id = id;
		this.assessment = assessment;
		this.message = message;
		this.groupName = groupName;
		this.categoryName = categoryName;
		this.typeId = typeId;
		this.birthCommit = birthCommit;
		this.locationUniformPath = locationUniformPath;
		this.locationLineRange = locationLineRange;
		this.secondaryLocations = secondaryLocations;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		IdeTrackedFinding that = (IdeTrackedFinding) o;
		// Identity is the finding id alone. Two findings with the same id but a different message
		// or location are equal and collapse in sets and maps.
		return id.equals(that.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		// Shows the first and last line of the primary location only. Secondary locations are left
		// out.
		return message + " (" + groupName + ") @ " + locationUniformPath + ':' +
				locationLineRange.getFirstLine() + '-' + locationLineRange.getLastLine();
	}
}
