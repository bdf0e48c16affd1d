package com.melnevo.ide.commons.client;

import com.melnevo.ide.commons.client.exceptions.ApiNotSupportedException;
import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.CheckDescriptionNotFoundException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.exceptions.SAPSystemNotFoundException;
import com.melnevo.ide.commons.client.impl.v67.dtos.PreCommitUploadData67Dto;
import com.melnevo.ide.commons.findings.IIdeIdentifiableFinding;
import com.melnevo.ide.commons.findings.IdeCheckDescription;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.model.ProjectMapping;
import com.melnevo.ide.commons.util.MelnevoVersion;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Client for the REST API of one Melnevo server. Implementations exist per API version.
 */
public interface IIdeServiceClient {

	/** The version of the server, as far as the client knows it. */
	MelnevoVersion getServerVersion();

	/** Returns the ids of the projects the user can see. */
	Set<String> getProjects() throws NetworkExceptionBase;

	/** Returns the names of the live branches of the given project. */
	Set<String> getActiveBranches(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException;

	/** Returns the name of the default branch of the given project. */
	String getDefaultBranch(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException;

	/** Returns the id of the SAP system the given project analyzes. */
	String resolveMelnevoIdToSapSystemID(String publicProjectId)
			throws NetworkExceptionBase, ProjectNotFoundException;

	/** Starts synchronizing the ABAP projects of the given SAP system and returns the id of that update. */
	String synchronizeAbapProjects(String sapSystemId) throws NetworkExceptionBase, SAPSystemNotFoundException;

	/** Whether the update with the given id still synchronizes the ABAP projects of the given SAP system. */
	boolean isSynchronizingAbapProjects(String sapSystemId, String updateId) throws NetworkExceptionBase;

	/** Returns the findings at the given uniform path at the given commit. */
	IdeFindingsWithCount getFindings(String publicProjectId, String uniformPath, boolean caseInsensitivePath,
			IdeCommit commit, boolean includeChangedCodeFindings)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;

	/** Returns the findings at and below the given uniform path at the given commit. */
	IdeFindingsWithCount getFindingsRecursive(String publicProjectId, String uniformPath,
			boolean caseInsensitivePath, IdeCommit commit, boolean includeChangedCodeFindings)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;

	/** Returns the description of the check that created the given finding. */
	IdeCheckDescription getCheckDescription(String publicProjectId, IdeFinding finding)
			throws NetworkExceptionBase, ApiNotSupportedException, ProjectNotFoundException,
			CheckDescriptionNotFoundException;

	/** Flags the finding as false positive on the head of the given branch; false if that failed. */
	boolean flagFindingAsFalsePositive(String publicProjectId, String user, IIdeIdentifiableFinding finding,
			long timestamp, String branchName, String comment) throws NetworkExceptionBase;

	/** Flags the finding as tolerated on the head of the given branch; false if that failed. */
	boolean flagFindingAsTolerated(String publicProjectId, String user, IIdeIdentifiableFinding finding,
			long timestamp, String branchName, String comment) throws NetworkExceptionBase;

	/** Lets the server calculate the project mappings for the given code base relative paths. */
	List<ProjectMapping> calculateProjectMappings(String publicProjectId, List<String> codeBaseRelativePaths,
			String branchName) throws NetworkExceptionBase, ProjectNotFoundException;

	/** Uploads the given changes for a pre-commit analysis on the given branch. */
	IdePreCommitResult requestPreCommit3Result(String projectId, String branchName,
			PreCommitUploadData67Dto convertedUploadData)
			throws NetworkExceptionBase, ApiNotSupportedException, ProjectNotFoundException;

	/** Polls the result of the pre-commit analysis with the given token. */
	IdePreCommitResult pollPreCommit3Result(String projectId, String token, Collection<String> allUniformPaths)
			throws NetworkExceptionBase, ApiNotSupportedException, ProjectNotFoundException;

	/** Clears the given pre-commit branch; false if that failed. */
	boolean clearPreCommitBranch(String projectId, String commit, String branchName)
			throws NetworkExceptionBase, ApiNotSupportedException, ProjectNotFoundException;

	/** Whether the server's license is valid. */
	boolean hasValidLicense() throws NetworkExceptionBase;
}
