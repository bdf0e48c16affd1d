/*
 * Talks to a Melnevo server through its v6.7 REST API, using the Retrofit interface declared at
 * the end of the class, and turns the returned DTOs into IDE model objects. The static factory
 * first queries the version endpoint and then passes that supported API range into the base-class
 * constructor. Each public operation builds a call through the base-class request helper, checks
 * the response status, and converts the body. The three pre-commit operations also go through
 * executeWithLicenseCheck, which makes an extra health-check request unless the test flag set at
 * construction turns that off.
 */
package com.melnevo.ide.commons.client.impl.v67;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.client.IIdeServiceClient;
import com.melnevo.ide.commons.client.Uris;
import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.CheckDescriptionNotFoundException;
import com.melnevo.ide.commons.client.exceptions.LicenseExpiredException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.exceptions.SAPSystemNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClientBase;
import com.melnevo.ide.commons.client.impl.v67.dtos.BranchesInfo67Dto;
import com.melnevo.ide.commons.client.impl.v67.dtos.FindingBlacklistInfo67Dto;
import com.melnevo.ide.commons.client.impl.v67.dtos.FindingTypeDescription67Dto;
import com.melnevo.ide.commons.client.impl.v67.dtos.FindingsWithCount67Dto;
import com.melnevo.ide.commons.client.impl.v67.dtos.PreCommit3Result67Dto;
import com.melnevo.ide.commons.client.impl.v67.dtos.PreCommitUploadData67Dto;
import com.melnevo.ide.commons.client.impl.v67.dtos.ProjectInfo67Dto;
import com.melnevo.ide.commons.client.impl.v67.dtos.ProjectMapping67Dto;
import com.melnevo.ide.commons.client.impl.v67.dtos.ServiceApiInfo67Dto;
import com.melnevo.ide.commons.client.impl.v67.dtos.MelnevoVersion67Dto;
import com.melnevo.ide.commons.client.impl.v67.dtos.Version67DtoConversionUtils;
import com.melnevo.ide.commons.findings.IIdeIdentifiableFinding;
import com.melnevo.ide.commons.findings.IdeCheckDescription;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.model.ProjectMapping;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.util.ICheckedSupplier;
import com.melnevo.ide.commons.util.MelnevoVersion;
import com.melnevo.ide.commons.util.MelnevoVersionRange;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * This is the IDE client for TS 6.7. It expects the server to support the V6.7 API.
 */
public class Melnevo67IdeServiceClient extends MelnevoIdeServiceClientBase {

	/**
	 * Patch is zero, so this denotes exactly 6.7.0 and is the version the base class is told this
	 * client speaks.
	 */
	private static final MelnevoVersion VERSION_6_7 = new MelnevoVersion(6, 7, 0);
	/**
	 * When true, executeWithLicenseCheck runs the wrapped call without asking the health-check
	 * endpoint first; create always passes false, so only the protected constructor can set it.
	 */
	private final boolean disableLicenseCheckForTesting;

	/**
	 * Factory for creating a Melnevo67IdeServiceClient taking care of preliminary work
	 */
	public static IIdeServiceClient create(String melnevoServerUrl, AuthenticationInfo authenticationInfo,
			ImmutableList<String> userAgents, INotificationService notificationService) throws NetworkExceptionBase {
		// The range has to be known before construction because the base constructor takes it, so
		// this request goes through a static path with the raw URL and credentials instead of an
		// instance.
		MelnevoVersionRange serverSupportedApiVersions = queryServerSupportedApiVersions(melnevoServerUrl, authenticationInfo,
				userAgents, notificationService);
		// False here means every production client checks the license before pre-commit calls.
		return new Melnevo67IdeServiceClient(melnevoServerUrl, authenticationInfo, userAgents, serverSupportedApiVersions, false,
				notificationService);
	}

	/**
	 * Allows to disable the license check for tests. For production use please use
	 * {@link #create(String, AuthenticationInfo, ImmutableList, INotificationService)} instead.
	 */
	protected Melnevo67IdeServiceClient(String melnevoServerUrl, AuthenticationInfo authenticationInfo,
			ImmutableList<String> userAgents, MelnevoVersionRange serverSupportedApiVersions,
			boolean disableLicenseCheckForTesting, INotificationService notificationService) throws NetworkExceptionBase {
		super(melnevoServerUrl, authenticationInfo, userAgents, serverSupportedApiVersions, notificationService);
		this.disableLicenseCheckForTesting = disableLicenseCheckForTesting;
	}

	/**
	 * The version 6.7 already supports the version endpoint. This simply queries that endpoint to find out the Melnevo
	 * server's supported API versions.
	 */
	protected static MelnevoVersionRange queryServerSupportedApiVersions(String melnevoServerUrl,
			AuthenticationInfo authenticationInfo, ImmutableList<String> userAgents,
			INotificationService notificationService) throws NetworkExceptionBase {
		// Uses the static request overload that takes connection details explicitly, since no
		// client instance exists yet.
		Response<ServiceApiInfo67Dto> response = request(melnevoServerUrl, authenticationInfo, userAgents,
				IRetrofit67MelnevoApi.class,
				IRetrofit67MelnevoApi::getServiceApiInfo, notificationService);
		ServiceApiInfo67Dto serviceApiInfo = ensureResponseIsSuccessful(response, melnevoServerUrl);
		// Both bounds are copied field by field; for example a DTO reporting min 6.7.0 and max
		// 8.2.1 yields the range from 6.7.0 to 8.2.1.
		return new MelnevoVersionRange(convertVersion(serviceApiInfo.minApiVersion),
				convertVersion(serviceApiInfo.maxApiVersion));
	}

	/**
	 * Reads the three public fields directly, so a response missing either version object ends in
	 * a NullPointerException here.
	 */
	private static MelnevoVersion convertVersion(MelnevoVersion67Dto versionDto) {
		return new MelnevoVersion(versionDto.major, versionDto.minor, versionDto.patch);
	}

	@Override
	protected MelnevoVersion getUsedApiVersion() {
		// This must match the "api/v6.7" prefix used by every endpoint in IRetrofit67MelnevoApi.
		return VERSION_6_7;
	}

	/**
	 * Executes the given {@code serviceCall} unless the configured Melnevo server does not have a valid license. In
	 * this case a {@link LicenseExpiredException} is thrown.
	 */
	protected <R> Response<R> executeWithLicenseCheck(
			ICheckedSupplier<Response<R>, NetworkExceptionBase> serviceCall,
			String licenseErrorMessage) throws NetworkExceptionBase {
		// The flag is tested first, so when it is true hasValidLicense is never called and no
		// health-check request is sent; otherwise each wrapped call costs one extra round trip.
		if (disableLicenseCheckForTesting || hasValidLicense()) {
			return serviceCall.get();
		}
		// URI.create throws IllegalArgumentException if serverUrl is not a valid URI, which would
		// replace the license exception.
		throw new LicenseExpiredException(URI.create(serverUrl), licenseErrorMessage);
	}

	@Override
	public Set<String> getProjects() throws NetworkExceptionBase {
		Response<List<ProjectInfo67Dto>> response = request(IRetrofit67MelnevoApi.class,
				IRetrofit67MelnevoApi::getProjects);

		// A 404 on the project list counts as "no projects" rather than an error; any other
		// failure is handed to the base-class error mapping.
		if (!response.isSuccessful()) {
			if (response.code() == 404) {
				return Collections.emptySet();
			}
			throwExceptionForErrorCode(response, serverUrl);
		}

		List<ProjectInfo67Dto> projectInfos = response.body();
		// An empty body from a successful response also gives an empty set instead of a
		// NullPointerException.
		if (projectInfos == null) {
			return Collections.emptySet();
		}

		// Only the ids are kept, and collecting to a set drops duplicates and any server ordering.
		return projectInfos.stream().map(projectInfo -> projectInfo.id).collect(Collectors.toSet());
	}

	@Override
	public Set<String> getActiveBranches(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException {
		Response<BranchesInfo67Dto> response = request(IRetrofit67MelnevoApi.class,
				api -> api.getActiveBranches(publicProjectId));

		// A 404 is tied to a ProjectNotFoundException for this id; the body must also be present.
		BranchesInfo67Dto branchesInfo = ensureNotNull(ensureResponseIsSuccessfulWithGivenExceptionFor404(response,
				new ProjectNotFoundException(
						publicProjectId)));

		// Copying into a new HashSet gives the caller a mutable set and collapses any repeated
		// branch names.
		return new HashSet<>(branchesInfo.getLiveBranches());
	}

	@Override
	public String getDefaultBranch(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException {
		Response<String> response = request(IRetrofit67MelnevoApi.class,
				api -> api.getDefaultBranch(publicProjectId));

		// Same pattern as the branch list: 404 maps to the project being unknown, and the plain
		// string body is returned as is.
		return ensureNotNull(ensureResponseIsSuccessfulWithGivenExceptionFor404(response,
				new ProjectNotFoundException(
						publicProjectId)));
	}

	@Override
	public String resolveMelnevoIdToSapSystemID(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException {
		Response<String> response = request(IRetrofit67MelnevoApi.class,
				api -> api.resolveMelnevoIdToSapSystemID(publicProjectId));

		// The returned string is the SAP system id the server associates with this project.
		return ensureNotNull(ensureResponseIsSuccessfulWithGivenExceptionFor404(response,
				new ProjectNotFoundException(
						publicProjectId)));
	}

	@Override
	public String synchronizeAbapProjects(String sapSystemId) throws NetworkExceptionBase, SAPSystemNotFoundException {
		Response<String> response = request(IRetrofit67MelnevoApi.class,
				api -> api.synchronizeAbapProjects(sapSystemId));

		// Here the 404 case means the SAP system id is unknown, not the project.
		return ensureNotNull(ensureResponseIsSuccessfulWithGivenExceptionFor404(response,
				new SAPSystemNotFoundException(
						sapSystemId)));
	}

	@Override
	public boolean isSynchronizingAbapProjects(String sapSystemId, String updateId) throws NetworkExceptionBase {
		Response<Boolean> response = request(IRetrofit67MelnevoApi.class,
				api -> api.isSynchronizingAbapProjects(sapSystemId, updateId));

		// Unlike the other lookups there is no special 404 exception; the Boolean body is unboxed
		// on return.
		return ensureNotNull(ensureResponseIsSuccessful(response));
	}

	@Override
	public IdeFindingsWithCount getFindings(String publicProjectId, String uniformPath,
			boolean caseInsensitivePath,
			IdeCommit commit, boolean includeChangedCodeFindings)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException {
		// Single-path lookup: not recursive, but with the server's "all" flag set.
		return getFindings(publicProjectId, uniformPath, caseInsensitivePath, commit, includeChangedCodeFindings, false,
				true);
	}

	@Override
	public IdeFindingsWithCount getFindingsRecursive(String publicProjectId, String uniformPath,
			boolean caseInsensitivePath, IdeCommit commit,
			boolean includeChangedCodeFindings) throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException {
		// Recursive lookup over the path and its children, with "all" left off, the reverse
		// combination of the non-recursive variant.
		return getFindings(publicProjectId, uniformPath, caseInsensitivePath, commit, includeChangedCodeFindings, true,
				false);
	}

	private IdeFindingsWithCount getFindings(String publicProjectId, String uniformPath,
			boolean caseInsensitivePath,
			IdeCommit commit, boolean includeChangedCodeFindings, boolean recursive,
			boolean fetchAll)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException {

		// The commit is turned into the "t" timestamp query parameter; the two booleans map to the
		// "recursive" and "all" query parameters.
		Response<FindingsWithCount67Dto> response = request(IRetrofit67MelnevoApi.class,
				api -> api.getFindings(publicProjectId, Uris.asTimestampQueryParameter(commit), uniformPath,
						caseInsensitivePath,
						includeChangedCodeFindings, recursive, fetchAll));
		FindingsWithCount67Dto findings = ensureNotNull(ensureResponseIsSuccessfulWithGivenExceptionFor404(response,
				new ProjectNotFoundException(
						publicProjectId)));
		IdeFindingsWithCount ideFindings = Version67DtoConversionUtils.convertToIdeFindingsWithCount(findings);
		// The commit must not be null, since its branch name is read unconditionally.
		Optional<String> branch = commit.getBranchName();

		// If no findings were returned for a branch, check that the branch exists.
		if (branch.isPresent()) {
			if (ideFindings.findings.isEmpty()) {
				if (!getActiveBranches(publicProjectId).contains(branch.get())) {
					throw new BranchNotFoundException(branch.get());
				}
			}
		}

		return ideFindings;
	}

	@Override
	public IdeCheckDescription getCheckDescription(String publicProjectId, IdeFinding finding)
			throws NetworkExceptionBase, ProjectNotFoundException, CheckDescriptionNotFoundException {
		// Only the one type id of this finding is sent, as a single-element list in the request
		// body.
		Response<FindingTypeDescription67Dto[]> response = request(IRetrofit67MelnevoApi.class,
				api -> api.getCheckDescriptions(publicProjectId, Collections.singletonList(finding.getTypeId())));
		FindingTypeDescription67Dto[] descriptions = ensureNotNull(ensureResponseIsSuccessfulWithGivenExceptionFor404(
				response, new ProjectNotFoundException(
						publicProjectId)));
		// An empty array means the server knows the project but has no description for this type
		// id.
		if (descriptions.length == 0) {
			throw new CheckDescriptionNotFoundException(finding.getTypeId());
		}
		// Only the first entry is used, and the server URL is attached so the description can
		// refer back to it.
		return new IdeCheckDescription(descriptions[0].checkName, descriptions[0].description, URI.create(serverUrl));
	}

	@Override
	public boolean flagFindingAsFalsePositive(String publicProjectId, String user,
			IIdeIdentifiableFinding finding, long timestamp, String branchName,
			String comment) throws NetworkExceptionBase {
		// The finding, author, comment and timestamp travel in the body, marked as a false
		// positive.
		FindingBlacklistInfo67Dto blacklistInfo = new FindingBlacklistInfo67Dto(finding, timestamp, user, comment,
				FindingBlacklistInfo67Dto.EFindingBlacklistType.FALSE_POSITIVE);

		// The commit is always the head of the given branch; the timestamp argument only goes into
		// the body DTO.
		String commit = Uris.asTimestampQueryParameter(IdeCommit.head(branchName));
		// The "add" operation asks the server to add this entry rather than remove one.
		Response<Void> response = request(IRetrofit67MelnevoApi.class,
				api -> api.flagFindingAsFalsePositive(publicProjectId, commit, "add", blacklistInfo));

		// A 404 is reported as false instead of an exception, and a successful response returns
		// true.
		if (!response.isSuccessful()) {
			if (response.code() == 404) {
				return false;
			}
			throwExceptionForErrorCode(response, serverUrl);
		}

		return true;
	}

	@Override
	public boolean flagFindingAsTolerated(String publicProjectId, String user,
			IIdeIdentifiableFinding finding, long timestamp, String branchName, String comment) throws NetworkExceptionBase {
		// Identical to the false-positive path except that the entry is marked as a toleration and
		// sent to the tolerated endpoint.
		FindingBlacklistInfo67Dto blacklistInfo = new FindingBlacklistInfo67Dto(finding, timestamp, user, comment,
				FindingBlacklistInfo67Dto.EFindingBlacklistType.TOLERATION);

		String commit = Uris.asTimestampQueryParameter(IdeCommit.head(branchName));
		Response<Void> response = request(IRetrofit67MelnevoApi.class,
				api -> api.flagFindingAsTolerated(publicProjectId, commit, "add", blacklistInfo));

		if (!response.isSuccessful()) {
			if (response.code() == 404) {
				return false;
			}
			// Other failures are handed to the base-class error mapping, as in the false-positive
			// method.
			throwExceptionForErrorCode(response, serverUrl);
		}

		return true;
	}

	@Override
	public List<ProjectMapping> calculateProjectMappings(String publicProjectId, List<String> codeBaseRelativePaths, String branchName)
			throws NetworkExceptionBase, ProjectNotFoundException {
		// The branch goes as a query parameter and the list of code-base-relative paths as the
		// JSON body.
		Response<ProjectMapping67Dto[]> response = request(IRetrofit67MelnevoApi.class,
				api -> api.calculateProjectMappings(publicProjectId, branchName, codeBaseRelativePaths));
		ProjectMapping67Dto[] projectMappings = ensureNotNull(
				ensureResponseIsSuccessfulWithGivenExceptionFor404(response, new ProjectNotFoundException(
						publicProjectId)));
		// Each DTO becomes one ProjectMapping, and the stream keeps the server's array order.
		return Arrays.stream(projectMappings)
					 .map(dto -> new ProjectMapping(dto.fullFilePath, dto.projectId, dto.from, dto.to))
					 .collect(Collectors.toList());
	}

	@Override
	public IdePreCommitResult requestPreCommit3Result(String projectId, String branchName,
			PreCommitUploadData67Dto convertedUploadData) throws NetworkExceptionBase, ProjectNotFoundException {
		// Wrapping the request in a supplier delays it, so nothing is uploaded unless the license
		// check passes first.
		ICheckedSupplier<Response<PreCommit3Result67Dto>, NetworkExceptionBase> requestPreCommit3Result = () ->
				request(IRetrofit67MelnevoApi.class,
						api -> api.requestPreCommit3Result(projectId, branchName,
								convertedUploadData.uniformPathToContentMap));
		Response<PreCommit3Result67Dto> response = executeWithLicenseCheck(requestPreCommit3Result,
				"Pre-commit findings could not be retrieved due to an invalid license");
		PreCommit3Result67Dto result = ensureNotNull(
				ensureResponseIsSuccessfulWithGivenExceptionFor404(response,
						new ProjectNotFoundException(projectId)));
		// The conversion is given every touched path, deleted or uploaded; the set removes a path
		// that appears in both.
		Set<String> allUniformPaths = new HashSet<>();
		allUniformPaths.addAll(convertedUploadData.deletedUniformPaths);
		allUniformPaths.addAll(convertedUploadData.uniformPathToContentMap.keySet());
		return Version67DtoConversionUtils.convertPreCommitResultDto(result, allUniformPaths);
	}

	@Override
	public IdePreCommitResult pollPreCommit3Result(String projectId, String token,
			Collection<String> allUniformPaths) throws NetworkExceptionBase, ProjectNotFoundException {
		// Polling uses the token from an earlier request; the caller supplies the path collection
		// the conversion needs.
		ICheckedSupplier<Response<PreCommit3Result67Dto>, NetworkExceptionBase> pollPreCommit3Result = () ->
				request(IRetrofit67MelnevoApi.class,
						api -> api.pollPreCommit3Result(projectId, token));
		Response<PreCommit3Result67Dto> response = executeWithLicenseCheck(pollPreCommit3Result,
				"Pre-commit findings could not be retrieved due to an invalid license");
		// The result is checked for a 404, which maps to the project being unknown, and for a
		// missing body before conversion.
		return Version67DtoConversionUtils.convertPreCommitResultDto(
				ensureNotNull(
						ensureResponseIsSuccessfulWithGivenExceptionFor404(
								response,
								new ProjectNotFoundException(projectId))),
				allUniformPaths
		);
	}

	@Override
	public boolean clearPreCommitBranch(String projectId, String commit,
			String branchName) throws NetworkExceptionBase, ProjectNotFoundException {
		ICheckedSupplier<Response<Void>, NetworkExceptionBase> clearPreCommit3Branch = () ->
				request(IRetrofit67MelnevoApi.class,
						api -> api.clearPreCommitBranch(projectId, commit, branchName));
		Response<Void> response = executeWithLicenseCheck(clearPreCommit3Branch,
				"Pre-commit findings could not be retrieved due to an invalid license");
		// Status handling differs from the other calls: success gives true, 404 throws, and any
		// other failure returns false without the base-class error mapping.
		if (response.isSuccessful()) {
			return true;
		}
		if (response.code() == 404) {
			throw new ProjectNotFoundException(projectId);
		}
		return false;
	}

	@Override
	public boolean hasValidLicense() throws NetworkExceptionBase {
		// This request is not itself wrapped in the license check, so it cannot recurse through
		// executeWithLicenseCheck.
		Response<String> response = request(IRetrofit67MelnevoApi.class, IRetrofit67MelnevoApi::getHealthStatus);
		String healthStatus = ensureNotNull(ensureResponseIsSuccessful(response));
		// The health text is matched case-insensitively against two phrases; for example "License
		// Warning: License will expire in less than 30 days" counts as valid, while text
		// containing neither phrase returns false.
		return StringUtils.containsAnyIgnoreCase(healthStatus, "LICENSE OK",
				"License Warning: License will expire in less than");
	}

	/**
	 * The Retrofit service definition of the Melnevo REST API.
	 */
	private interface IRetrofit67MelnevoApi {

		/**
		 * Unauthenticated clients reach this through the static query; every path below shares the
		 * "api/v6.7" prefix.
		 */
		@GET("api/v6.7/version")
		Call<ServiceApiInfo67Dto> getServiceApiInfo();

		@GET("api/v6.7/projects")
		Call<List<ProjectInfo67Dto>> getProjects();

		@GET("api/v6.7/projects/{projectId}/branches")
		Call<BranchesInfo67Dto> getActiveBranches(@Path("projectId") String publicProjectId);

		@GET("api/v6.7/projects/{projectId}/default-branch")
		Call<String> getDefaultBranch(@Path("projectId") String publicProjectId);

		@GET("api/v6.7/sap-system-id-by-project/{publicProjectId}")
		Call<String> resolveMelnevoIdToSapSystemID(@Path("publicProjectId") String publicProjectId);

		@POST("api/v6.7/sap-sysid-projects/{sapSystemId}/update")
		Call<String> synchronizeAbapProjects(@Path("sapSystemId") String sapSystemId);

		@GET("api/v6.7/sap-sysid-projects/{sapSystemId}/is-updating/{updateId}")
		Call<Boolean> isSynchronizingAbapProjects(@Path("sapSystemId") String sapSystemId,
				@Path("updateId") String updateId);

		@GET("api/v6.7/projects/{publicProjectId}/findings/list/with-count")
		Call<FindingsWithCount67Dto> getFindings(
				@Path("publicProjectId") String publicProjectId,
				@Query("t") String timestamp,
				@Query("uniform-path") String uniformPath,
				@Query("case-insensitive-path") boolean caseInsensitivePath,
				@Query("include-changed-code-findings") boolean includeChangedCodeFindings,
				@Query("recursive") boolean includeChildren,
				@Query("all") boolean fetchAll
		);

		/**
		 * POST is used so the list of check ids can travel as a JSON body.
		 */
		@POST("api/v6.7/projects/{projectId}/finding-type-descriptors")
		Call<FindingTypeDescription67Dto[]> getCheckDescriptions(
				@Path("projectId") String projectId,
				@Body List<String> checkIds
		);

		/**
		 * The "t" parameter carries the head-of-branch commit and "operation" the literal "add".
		 */
		@PUT("api/v6.7/projects/{publicProjectId}/findings/false-positive")
		Call<Void> flagFindingAsFalsePositive(
				@Path("publicProjectId") String publicProjectId,
				@Query("t") String commit,
				@Query("operation") String operation,
				@Body FindingBlacklistInfo67Dto blacklistInfo
		);

		@PUT("api/v6.7/projects/{publicProjectId}/findings/tolerated")
		Call<Void> flagFindingAsTolerated(
				@Path("publicProjectId") String publicProjectId,
				@Query("t") String commit,
				@Query("operation") String operation,
				@Body FindingBlacklistInfo67Dto blacklistInfo
		);

		/**
		 * The body holds the local paths the server should map onto project paths for the branch.
		 */
		@POST("api/v6.7/projects/{publicProjectId}/auto-prefix-mappings")
		Call<ProjectMapping67Dto[]> calculateProjectMappings(
				@Path("publicProjectId") String publicProjectId,
				@Query("branch") String branchName,
				@Body List<String> codeBaseRelativePaths);

		/**
		 * The body maps each uniform path to its file content; the response may carry a token that
		 * pollPreCommit3Result later uses.
		 */
		@PUT("api/v6.7/projects/{publicProjectId}/pre-commit3")
		Call<PreCommit3Result67Dto> requestPreCommit3Result(
				@Path("publicProjectId") String projectId,
				@Query("branch") String branchName,
				@Body Map<String, String> uploadData
		);

		@GET("api/v6.7/projects/{publicProjectId}/pre-commit3/{token}")
		Call<PreCommit3Result67Dto> pollPreCommit3Result(
				@Path("publicProjectId") String projectId,
				@Path("token") String token
		);

		/**
		 * DELETE on the pre-commit resource, scoped by the commit and branch query parameters.
		 */
		@DELETE("api/v6.7/projects/{publicProjectId}/pre-commit3")
		Call<Void> clearPreCommitBranch(
				@Path("publicProjectId") String projectId,
				@Query("commit") String commit,
				@Query("branch") String branchName
		);

		/**
		 * The health status comes back as plain text, which hasValidLicense searches for the
		 * license phrases.
		 */
		@GET("api/v6.7/health-check")
		Call<String> getHealthStatus();
	}
}
