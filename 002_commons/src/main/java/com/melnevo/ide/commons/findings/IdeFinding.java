/*
 * Holds one server finding in the form the IDE shows it: its text, its kind, its place, the local
 * resource it appears in and the remote resource that identifies it on the server.
 * IdeFindingUtils.extractFinding builds it only when the server gave an assessment and a primary
 * line range. The only field declared nullable is the flagging branch. FindingUris reads the id
 * and the remote resource to build the finding's web address.
 */
package com.melnevo.ide.commons.findings;

import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A finding as shown in the IDE: a {@link IdeTrackedFinding} together with the local and the remote resource it lies
 * in. Created by {@link IdeFindingUtils#extractFinding}.
 */
public class IdeFinding implements IIdeIdentifiableFinding {

	private final String id;
	private final EAssessment assessment;
	private final String message;
	private final String group;
	private final String category;
	private final String typeId;
	/**
	 * The main location; extractFinding passes the server's location line range here and skips
	 * findings where it is null.
	 */
	private final IdeLineRange primaryLineRange;
	/**
	 * Stored as passed; extractFinding passes an empty list, not null, when the server gives no
	 * secondary locations.
	 */
	private final List<IdeLineRange> secondaryLineRanges;

	/** The branch on which the finding is flagged, e.g. the base branch of a pre-commit finding. */
	private final @Nullable String findingFlaggingBranch;

	/**
	 * The resource in the IDE the finding is shown in; for a folder fetch, ServerFindingsFetcher
	 * sets this to the file below the folder, not the folder itself.
	 */
	private final ResourceReference localResource;
	/**
	 * The matching resource on the server, through which the finding is identified by server,
	 * project and branch.
	 */
	private final RemoteResourceReference remoteResource;

	public IdeFinding(String id, EAssessment assessment, String message, String group, String category,
			String typeId, IdeLineRange primaryLineRange, List<IdeLineRange> secondaryLineRanges,
			@Nullable String findingFlaggingBranch, ResourceReference localResource,
			RemoteResourceReference remoteResource) {
		this.id = id;
		this.assessment = assessment;
		this.message = message;
		this.group = group;
		this.category = category;
		this.typeId = typeId;
		this.primaryLineRange = primaryLineRange;
		this.secondaryLineRanges = secondaryLineRanges;
		this.findingFlaggingBranch = findingFlaggingBranch;
		this.localResource = localResource;
		this.remoteResource = remoteResource;
	}

	@Override
	public String getId() {
		return id;
	}

	public EAssessment getAssessment() {
		return assessment;
	}

	public String getMessage() {
		return message;
	}

	public String getGroup() {
		return group;
	}

	public String getCategory() {
		return category;
	}

	public String getTypeId() {
		return typeId;
	}

	public IdeLineRange getPrimaryLineRange() {
		return primaryLineRange;
	}

	public List<IdeLineRange> getSecondaryLineRanges() {
		return secondaryLineRanges;
	}

	/**
	 * ServerFindingsFetcher passes the remote resource's branch here, which is null when the
	 * mapping names none, so callers must handle the empty case.
	 */
	public Optional<String> getFindingFlaggingBranch() {
		return Optional.ofNullable(findingFlaggingBranch);
	}

	public ResourceReference getLocalResource() {
		return localResource;
	}

	@Override
	public RemoteResourceReference getRemoteResource() {
		return remoteResource;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
