package com.melnevo.ide.commons.findings;

import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.Collections;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Utility methods for {@link IdeFinding}s.
 */
public class IdeFindingUtils {

	private static final Logger LOGGER = LogManager.getLogger(IdeFindingUtils.class);

	/**
	 * Creates the {@link IdeFinding} for the given finding of the server, lying in the given local and remote
	 * resource. Findings without assessment or location cannot be shown and give an empty result.
	 */
	public static Optional<IdeFinding> extractFinding(IdeTrackedFinding finding, @Nullable String findingFlaggingBranch,
			ResourceReference localResource, RemoteResourceReference remoteResource) {
		if (finding.assessment == null || finding.locationLineRange == null) {
			LOGGER.debug("Ignoring finding {} without assessment or location.", finding.id);
			return Optional.empty();
		}
		return Optional.of(new IdeFinding(finding.id, finding.assessment, finding.message, finding.groupName,
				finding.categoryName, finding.typeId, finding.locationLineRange,
				finding.secondaryLocations != null ? finding.secondaryLocations : Collections.emptyList(),
				findingFlaggingBranch, localResource, remoteResource));
	}
}
