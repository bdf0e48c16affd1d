package com.melnevo.ide.commons.client.services;

import com.melnevo.ide.commons.client.exceptions.ApiNotSupportedException;
import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.CheckDescriptionNotFoundException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.findings.IIdeIdentifiableFinding;
import com.melnevo.ide.commons.findings.IdeCheckDescription;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.findings.IdePreCommitUploadData;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.model.ProjectMapping;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.solmerio.lib.commons.uniformpath.UniformPath;

/**
 * Service to fetch data from a melnevo server
 */
public interface IMelnevoConnectorService extends IPluginService {
    /**
     * asks the given melnevo instance for its server state and broadcasts it.
     * @param serverDetails the server details
     * @return the server state
     */
    EMelnevoServerState getAndBroadcastServerState(NamedServerDetails serverDetails);

    /**
     * retrieves the list of findings given the request parameters
     */
    IdeFindingsWithCount getFindings(NamedServerDetails serverDetails,
                                     String publicProjectId,
                                     UniformPath uniformPath,
                                     boolean caseInsensitivePath,
                                     IdeCommit commit,
                                     boolean includeSubpaths) throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;

    /**
     * Retrieves the check description for the given finding
     */
    IdeCheckDescription getCheckDescription(NamedServerDetails serverDetails, String projectId, IdeFinding finding) throws
            NetworkExceptionBase, ApiNotSupportedException, ProjectNotFoundException, CheckDescriptionNotFoundException;

    /**
     * Retrieves and checks project mappings.
     *
     * @param serverDetails       Server details
     * @param projectId           Melnevo ID of the project
     * @param branchName          The branch to calculate the mappings on
     * @param relativePaths       Relative paths to project files
     * @return {@link ProjectMapping}
     */
    List<ProjectMapping> getProjectMappings(NamedServerDetails serverDetails, String projectId, String branchName,
                                            List<String> relativePaths) throws NetworkExceptionBase;

    /**
     * Flags the finding identified by the given parameters as false positive
     *
     * @param serverDetails   Server details
     * @param projectId       Melnevo ID of the project to which the finding to flag belongs
     * @param finding         {@link IIdeIdentifiableFinding}
     * @param timestampMillis Timestamp since when the flag should start
     * @param branchName      Branch on which the finding is flagged
     * @param rationale       Rationale for the flag
     * @return Returns true when the flag was successfully set, otherwise false
     */
    boolean flagFindingAsFalsePositive(NamedServerDetails serverDetails, String projectId,
                                       IIdeIdentifiableFinding finding, long timestampMillis, String branchName,
                                       String rationale) throws
            NetworkExceptionBase;

    /**
     * Flags the finding identified by the given parameters as tolerated
     *
     * @param serverDetails   Server details
     * @param projectId       Melnevo ID of the project to which the finding to flag belongs
     * @param finding         {@link IIdeIdentifiableFinding}
     * @param timestampMillis Timestamp since when the flag should start
     * @param branchName      Branch on which the finding is flagged
     * @param rationale       Rationale for the flag
     * @return Returns true when the flag was successfully set, otherwise false
     */
    boolean flagFindingAsTolerated(NamedServerDetails serverDetails, String projectId,
                                   IIdeIdentifiableFinding finding, long timestampMillis,
                                   String branchName, String rationale) throws NetworkExceptionBase;

    /**
     * Fetches the projects from the server
     */
    Set<String> getProjects(NamedServerDetails serverDetails) throws NetworkExceptionBase;

    /**
     * Fetches the branches of the given project
     */
    Set<String> getBranches(NamedServerDetails serverDetails, String publicProjectId) throws NetworkExceptionBase;

    /**
     * Fetches the default branch of the given project
     */
    String getDefaultBranch(NamedServerDetails serverDetails, String publicProjectId) throws NetworkExceptionBase;

    /**
     * Posts the given pre-commit data to the server
     */
    IdePreCommitResult requestPreCommit3Result(NamedServerDetails serverDetails, String publicProjectId, String branch, IdePreCommitUploadData data)
            throws NetworkExceptionBase, ApiNotSupportedException, ProjectNotFoundException;

    /**
     * Polls for the result of the given IDs
     */
    IdePreCommitResult pollPreCommit3Result(NamedServerDetails serverDetails, String publicProjectId, String token, Collection<String> allUniformPaths) throws NetworkExceptionBase, ApiNotSupportedException;

    /**
     * Clears the whole branch for precommit runs
     */
    boolean clearPreCommitBranch(NamedServerDetails serverDetails, String publicProjectId, String commit, String branch)
            throws NetworkExceptionBase, ApiNotSupportedException, ProjectNotFoundException;

    /**
     * Resolves the given melnevo id to the SAP system ID
     */
    String resolveMelnevoIdToSapSystemID(NamedServerDetails serverDetails, String publicProjectId) throws NetworkExceptionBase;

    /**
     * Synchronizes the ABAP projects
     */
    String synchronizeAbapProjects(NamedServerDetails serverDetails, String sapSystemId) throws NetworkExceptionBase;

    /**
     * Checks if ABAP projects are currently being synchronized
     */
    boolean isSynchronizingAbapProjects(NamedServerDetails serverDetails, String sapSystemId, String syncId) throws NetworkExceptionBase;
}
