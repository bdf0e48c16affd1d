/*
 * Hands out API clients for Melnevo servers, creates each one by trying the 87, 71 and 67 client
 * creators in that order, and caches it per URL, user name, password and certificate flag. Every
 * public query checks its project id, then goes through a tryCall overload, which loads the cached
 * client, runs the call, and records the resulting server state in the broadcast service. Network
 * failures write the exception's state to the broadcast and are rethrown. API failures are either
 * rethrown as one of the subtypes the caller declared or turned into an AssertionError. Static
 * helpers also build user agent strings.
 */
package com.melnevo.ide.commons.client.services.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.client.IIdeServiceClient;
import com.melnevo.ide.commons.client.IServiceCallFunction;
import com.melnevo.ide.commons.client.IServiceClientCreator;
import com.melnevo.ide.commons.client.exceptions.ApiExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ApiNotSupportedException;
import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.CheckDescriptionNotFoundException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.exceptions.MelnevoUnreachableException;
import com.melnevo.ide.commons.client.impl.v67.Melnevo67IdeServiceClient;
import com.melnevo.ide.commons.client.impl.v67.dtos.PreCommitUploadData67Dto;
import com.melnevo.ide.commons.client.impl.v71.Melnevo71IdeServiceClient;
import com.melnevo.ide.commons.client.impl.v87.Melnevo87IdeServiceClient;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.findings.IIdeIdentifiableFinding;
import com.melnevo.ide.commons.findings.IdeCheckDescription;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.findings.IdePreCommitUploadData;
import com.melnevo.ide.commons.lang.IdeToStringHelpers;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.model.ProjectMapping;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.Notifications;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.util.MelnevoVersion;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.solmerio.lib.commons.uniformpath.UniformPath;

/**
 * Orchestrates access to the Melnevo server for services and the {@link IIdeServiceClient client
 * implementations}.
 */
public class MelnevoConnectorService implements IMelnevoConnectorService {

    private static final Logger LOGGER = LogManager.getLogger(MelnevoConnectorService.class);
    /**
     * Message for the IllegalArgumentException that every project-scoped method throws when the
     * project id is null or empty.
     */
    private static final String PROJECT_ID_NULL_ERROR_MESSAGE = "Project ID cannot be empty";

    /**
     * Not null-checked; when null, createServiceClient skips the check for a newer server version.
     */
    private final MelnevoVersion pluginVersion;
    private final IServerStateBroadcastService stateBroadcast;
    private final INotificationService notificationService;

    /**
     * Passed unchanged to every client creator, so all clients made by this service send the same
     * agents.
     */
    private final ImmutableList<String> userAgents;

    public MelnevoConnectorService(MelnevoVersion pluginVersion,
                                     IServerStateBroadcastService stateBroadcast,
                                     INotificationService notificationService,
                                     String... userAgents) {
        this.pluginVersion = pluginVersion;
        this.stateBroadcast = Objects.requireNonNull(stateBroadcast);
        this.notificationService = Objects.requireNonNull(notificationService);

        // Guava's copyOf rejects null elements, so a null user agent fails here at construction
        // rather than at the first request.
        this.userAgents = ImmutableList.copyOf(userAgents);
    }


    /**
     * Has no size or expiry bound, so a client stays for the life of this service once made for a
     * key. Guava does not cache a failed load, so a server that was unreachable is tried again on
     * the next get.
     */
    private final LoadingCache<CacheKey, IIdeServiceClient> serviceClientCache = CacheBuilder.newBuilder().build(new CacheLoader<CacheKey, IIdeServiceClient>() {
        @Override
        public IIdeServiceClient load(CacheKey key) throws NetworkExceptionBase {
            // Checked exceptions thrown here reach callers of get wrapped in ExecutionException;
            // loadServiceClientFromCache unwraps that case.
            return createServiceClient(key.server);
        }
    });

    /**
     * Cache key wrapping server details, with equality limited to the fields that affect the
     * connection.
     */
    @VisibleForTesting
    static final class CacheKey {

        private final NamedServerDetails server;

        private CacheKey(NamedServerDetails server) {
            // A null server would otherwise fail later inside hashCode or equals; here it fails
            // when the key is built.
            this.server = Objects.requireNonNull(server);
        }

        @Override
        public int hashCode() {
            // URL, user name, password and the trust-all-certificates flag define identity. Two server
            // details that differ only in anything else, such as the display name, share one cached
            // client.
            return Objects.hash(server.getUrl(), server.getPassword(), server.getUsername(),
                    server.isTrustAllCertificates());
        }

        /**
         * Compares the same four fields that hashCode hashes, so keys that are equal always land
         * in the same bucket.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CacheKey)) {
                return false;
            }

            CacheKey that = (CacheKey) other;
            return Objects.equals(server.getUrl(), that.server.getUrl()) &&
                    Objects.equals(server.getUsername(), that.server.getUsername()) &&
                    Objects.equals(server.getPassword(), that.server.getPassword()) &&
                    server.isTrustAllCertificates() == that.server.isTrustAllCertificates();
        }

        @Override
        public String toString() {
            return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
        }
    }

    /**
     * Returns the first client that can be created and whose server version can be read; a
     * NetworkExceptionBase from either step moves on to the next creator.
     */
    @VisibleForTesting
    IIdeServiceClient createServiceClient(NamedServerDetails server) throws NetworkExceptionBase {
        // The order matters: the loop stops at the first success, so the 87 creator is tried first
        // and the 67 creator only when both others failed.
        ImmutableList<IServiceClientCreator> creators = ImmutableList.of(
                Melnevo87IdeServiceClient::create,
                Melnevo71IdeServiceClient::create,
                Melnevo67IdeServiceClient::create
        );
        AuthenticationInfo authenticationInfo = new AuthenticationInfo(server.getUsername(), server.getPassword(),
                server.isTrustAllCertificates());
        // Built before the loop so that each creator's failure can be attached to it as
        // suppressed; URI.create throws IllegalArgumentException on a malformed URL before any
        // creator runs.
        NetworkExceptionBase exception = new MelnevoUnreachableException(URI.create(server.getUrl()));
        for (IServiceClientCreator creator : creators) {
            try {
                IIdeServiceClient serviceClient = creator.create(server.getUrl(), authenticationInfo, userAgents, notificationService);
                // Reading the version is also what proves the connection works; if it throws, the
                // partly built client is dropped and the next creator is tried.
                MelnevoVersion serverVersion = serviceClient.getServerVersion();
                // For example, with plugin 8.7 and server 8.9 a warning is reported, yet the
                // client is still returned and used.
                if (pluginVersion != null && shouldRecommendPluginUpdate(serverVersion, pluginVersion)) {
                    notificationService.reportNotification(ENotificationCause.INDIRECT,
                            Notifications.higherServerVersionWarning(URI.create(server.getUrl()), serverVersion, pluginVersion));
                }
                return serviceClient;
            } catch (NetworkExceptionBase e) {
                // Keeps every attempt's cause so that the final exception shows why each of the
                // three creators failed.
                exception.addSuppressed(e);
            }
        }
        // Reached only when all three creators failed; the thrown exception carries the server URL
        // and three suppressed causes.
        throw exception;
    }

    /**
     * Compares only major and minor, so a patch-level difference never triggers. Examples: plugin
     * 8.7 with server 9.0 gives true, with server 8.9 gives true, with server 8.7 gives false, and
     * with server 7.9 gives false.
     */
    @VisibleForTesting
    static boolean shouldRecommendPluginUpdate(MelnevoVersion serverVersion,
                                               MelnevoVersion pluginVersion) {
        int pluginMajor = pluginVersion.major;
        int pluginMinor = pluginVersion.minor;
        // A plugin version of 0.0 turns the check off completely, whatever the server reports.
        if (pluginMajor == 0 && pluginMinor == 0) {
            return false;
        }

        int serverMajor = serverVersion.major;
        int serverMinor = serverVersion.minor;

        return (serverMajor > pluginMajor) || (serverMajor == pluginMajor && serverMinor > pluginMinor);
    }

    /**
     * Any checked failure during client creation, whatever its subtype, reaches callers as
     * MelnevoUnreachableException with the original ExecutionException suppressed.
     */
    private IIdeServiceClient loadServiceClientFromCache(NamedServerDetails server)
            throws NetworkExceptionBase {
        try {
            // Key equality means servers with the same URL and credentials but different other
            // details reuse one client.
            return serviceClientCache.get(new CacheKey(server));
        } catch (ExecutionException e) {
            NetworkExceptionBase unreachableException = new MelnevoUnreachableException(URI.create(server.getUrl()));
            unreachableException.addSuppressed(e);
            throw unreachableException;
        }
    }

    /**
     * Tries to establish a connection to given server and broadcasts the change of the server state
     * to the relevant components.
     */
    @Override
    public EMelnevoServerState getAndBroadcastServerState(NamedServerDetails server) {
        // Returns the state found by two calls; the state written to the broadcast comes from
        // callAndBroadcastServerState, not from the value returned here.
        LOGGER.traceEntry(null, server);

        try {
            // Project listing serves only as a reachability probe and its result is thrown away; a
            // network failure here skips the license check and jumps to the catch.
            tryCall(false, server, IIdeServiceClient::getProjects);
            // Passing false keeps an earlier LICENSE_INVALID in the broadcast service. The
            // returned state, by contrast, depends only on this answer.
            boolean licenseValid = tryCall(false, server, IIdeServiceClient::hasValidLicense);
            if (!licenseValid) {
                return LOGGER.traceExit(EMelnevoServerState.LICENSE_INVALID);
            }
            return LOGGER.traceExit(EMelnevoServerState.REACHABLE);
        } catch (NetworkExceptionBase e) {
            LOGGER.catching(e);
            // The broadcast service already holds this state, since callAndBroadcastServerState
            // wrote it before rethrowing.
            return LOGGER.traceExit(e.getServerState());
        }
    }

    @Override
    public IdeFindingsWithCount getFindings(NamedServerDetails server,
                                            String publicProjectId,
                                            UniformPath uniformPath, boolean caseInsensitivePath,
                                            IdeCommit commit,
                                            boolean includeSubpaths)
            throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException {
        // Checked before logging or contacting the server, so an empty id never reaches the
        // network.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        LOGGER.traceEntry(null, server, publicProjectId, uniformPath, caseInsensitivePath, commit, includeSubpaths);

        IdeFindingsWithCount result;
        // Chooses between the recursive and the single-path server query; both map only
        // project-not-found and branch-not-found to checked exceptions.
        if (includeSubpaths) {
            // uniformPath is turned into a string inside the lambda, so a null path throws a
            // NullPointerException only once the client call runs.
            result = tryCall(false, server,
                    client -> client.getFindingsRecursive(publicProjectId, uniformPath.toString(),
                            caseInsensitivePath,
                            commit, false), ProjectNotFoundException.class, BranchNotFoundException.class);
        } else {
            result = tryCall(false, server,
                    client -> client.getFindings(publicProjectId, uniformPath.toString(), caseInsensitivePath,
                            commit, false), ProjectNotFoundException.class, BranchNotFoundException.class);
        }
        return LOGGER.traceExit(result);
    }

    @Override
    public IdeCheckDescription getCheckDescription(NamedServerDetails server,
                                                   String publicProjectId,
                                                   IdeFinding finding)
            throws NetworkExceptionBase, ApiNotSupportedException, ProjectNotFoundException, CheckDescriptionNotFoundException {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        LOGGER.traceEntry(null, server, publicProjectId, finding);

        // Three declared failures are narrowed here, so this call uses the overload with three
        // exception classes.
        IdeCheckDescription result = tryCall(false, server,
                client -> client.getCheckDescription(publicProjectId, finding),
                ProjectNotFoundException.class, ApiNotSupportedException.class, CheckDescriptionNotFoundException.class);
        return LOGGER.traceExit(result);
    }

    @Override
    public List<ProjectMapping> getProjectMappings(NamedServerDetails server,
                                                   String publicProjectId, String branchName, List<String> relativePaths)
            throws NetworkExceptionBase {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        LOGGER.traceEntry(null, server, publicProjectId, branchName, relativePaths);
        // The argument order differs from this method's own signature: paths come before the
        // branch name.
        List<ProjectMapping> result = tryCall(false, server,
                client -> client.calculateProjectMappings(publicProjectId, relativePaths, branchName));
        return LOGGER.traceExit(result);
    }

    @Override
    public boolean flagFindingAsFalsePositive(NamedServerDetails server,
                                              String publicProjectId,
                                              IIdeIdentifiableFinding finding, long timestamp, String branchName,
                                              String rationale)
            throws NetworkExceptionBase {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        LOGGER.traceEntry(null, server, publicProjectId, finding, timestamp, branchName, rationale);
        // The acting user sent to the server is the user name stored in the server details, not a
        // separate parameter.
        boolean wasSuccessful = tryCall(false, server,
                client -> client.flagFindingAsFalsePositive(publicProjectId, server.getUsername(), finding, timestamp, branchName, rationale));
        return LOGGER.traceExit(wasSuccessful);
    }

    @Override
    public boolean flagFindingAsTolerated(NamedServerDetails server, String publicProjectId,
                                          IIdeIdentifiableFinding finding,
                                          long timestamp, String branchName, String rationale) throws NetworkExceptionBase {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        LOGGER.traceEntry(null, server, publicProjectId, finding, timestamp, branchName, rationale);
        // Same pattern as the false-positive flag: the server details' user name is sent as the
        // acting user.
        boolean wasSuccessful = tryCall(false,
                server, client -> client.flagFindingAsTolerated(publicProjectId, server.getUsername(), finding,
                        timestamp, branchName, rationale));
        return LOGGER.traceExit(wasSuccessful);
    }

    @Override
    public Set<String> getProjects(NamedServerDetails server) throws NetworkExceptionBase {
        LOGGER.traceEntry(null, server);
        // No project id, so no precondition; a network failure still updates the broadcast state.
        Set<String> result = tryCall(false, server, IIdeServiceClient::getProjects);
        return LOGGER.traceExit(result);
    }

    @Override
    public Set<String> getBranches(NamedServerDetails server, String publicProjectId) throws NetworkExceptionBase {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        LOGGER.traceEntry(null, server, publicProjectId);
        // Returns only what the client reports as active branches.
        Set<String> result = tryCall(false, server, client -> client.getActiveBranches(publicProjectId));
        return LOGGER.traceExit(result);
    }

    @Override
    public String getDefaultBranch(NamedServerDetails server, String publicProjectId) throws NetworkExceptionBase {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        LOGGER.traceEntry(null, server, publicProjectId);
        String result = tryCall(false, server, client -> client.getDefaultBranch(publicProjectId));
        return LOGGER.traceExit(result);
    }

    @Override
    public IdePreCommitResult requestPreCommit3Result(NamedServerDetails server,
                                                      String publicProjectId, String branch,
                                                      IdePreCommitUploadData uploadData)
            throws NetworkExceptionBase, ApiNotSupportedException, ProjectNotFoundException {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        // Converted before the trace entry, so a conversion failure is thrown before anything is
        // logged or sent; the upload data itself is left out of the trace.
        PreCommitUploadData67Dto uploadDataDto = PreCommitUploadData67Dto.convertFrom(uploadData);
        LOGGER.traceEntry(null, server, publicProjectId, branch);
        // Pre-commit calls pass true, so a success here clears an earlier LICENSE_INVALID state to
        // REACHABLE.
        IdePreCommitResult result = tryCall(true, server,
                client -> client.requestPreCommit3Result(publicProjectId, branch, uploadDataDto),
                ApiNotSupportedException.class, ProjectNotFoundException.class);
        return LOGGER.traceExit(result);
    }

    @Override
    public IdePreCommitResult pollPreCommit3Result(NamedServerDetails server, String publicProjectId, String token,
                                                   Collection<String> allUniformPaths)
            throws NetworkExceptionBase, ApiNotSupportedException {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        LOGGER.traceEntry(null, server, publicProjectId, token);
        // Also requires a license; only ApiNotSupportedException is passed through, and any other
        // API failure becomes an AssertionError.
        IdePreCommitResult result = tryCall(true, server,
                client -> client.pollPreCommit3Result(publicProjectId, token, allUniformPaths),
                ApiNotSupportedException.class);
        return LOGGER.traceExit(result);
    }

    @Override
    public boolean clearPreCommitBranch(NamedServerDetails server, String publicProjectId, String commit,
                                        String branch) throws NetworkExceptionBase, ApiNotSupportedException,
            ProjectNotFoundException {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        // The project id is left out of this trace entry, unlike the other methods.
        LOGGER.traceEntry(null, server, commit, branch);
        boolean successful = tryCall(true, server, client -> client.clearPreCommitBranch(publicProjectId, commit,
                branch), ApiNotSupportedException.class, ProjectNotFoundException.class);
        return LOGGER.traceExit(successful);
    }

    @Override
    public String resolveMelnevoIdToSapSystemID(NamedServerDetails server, String publicProjectId)
            throws NetworkExceptionBase {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(publicProjectId), PROJECT_ID_NULL_ERROR_MESSAGE);
        LOGGER.traceEntry(null, server, publicProjectId);
        // Uses the overload without exception classes, so any API failure other than a network
        // failure ends as an AssertionError.
        String result = tryCall(false, server, client -> client.resolveMelnevoIdToSapSystemID(publicProjectId));
        return LOGGER.traceExit(result);
    }

    @Override
    public String synchronizeAbapProjects(NamedServerDetails server, String sapSystemId)
            throws NetworkExceptionBase {
        LOGGER.traceEntry(null, server, sapSystemId);
        // Returns the id the client gives back; isSynchronizingAbapProjects takes that id as its
        // syncId to ask whether the run is still going.
        String result = tryCall(false, server, client -> client.synchronizeAbapProjects(sapSystemId));
        return LOGGER.traceExit(result);
    }

    @Override
    public boolean isSynchronizingAbapProjects(NamedServerDetails server, String sapSystemId, String syncId)
            throws NetworkExceptionBase {
        LOGGER.traceEntry(null, server, sapSystemId, syncId);
        boolean result = tryCall(false, server, client -> client.isSynchronizingAbapProjects(sapSystemId, syncId));
        return LOGGER.traceExit(result);
    }

    /**
     * If the status of the server is unknown/unreachable, we take the risk that the client call will fail with a
     * {@link NetworkExceptionBase} which means that the server is unreachable. However, this is the only way of
     * updating the {@link IServerStateBroadcastService server state}.
     *
     * @param <T>          the return type of the function. can be {@link Void} for calls without return value.
     * @param serviceCall  the service call on the client.
     * @param callRequiresLicense if {@code true}, the call requires a valid license. Set to {@code false}
     *                            for calls
     *                            that do not require a license. This is used to determine whether a server state
     *                            {@link EMelnevoServerState#LICENSE_INVALID} should be communicated to the system.
     */
    private <T> T tryCall(boolean callRequiresLicense, NamedServerDetails server,
                          IServiceCallFunction<IIdeServiceClient, T, ApiExceptionBase> serviceCall)
            throws NetworkExceptionBase {
        // Only NetworkExceptionBase passes through unchanged; every other ApiExceptionBase is a
        // programming error for these callers and becomes an unchecked AssertionError.
        try {
            return callAndBroadcastServerState(callRequiresLicense, server, serviceCall);
        } catch (NetworkExceptionBase e) {
            throw LOGGER.throwing(e);
        } catch (ApiExceptionBase e) {
            throw LOGGER.throwing(new AssertionError("Unexpected subtype of ApiExceptionBase:" + e.getClass(), e));
        }
    }

    /**
     * Rethrows a failure of the one declared type with its static type, so callers only need to
     * declare E1.
     */
    private <T, E1 extends ApiExceptionBase> T tryCall(boolean callRequiresLicense,
                                                       NamedServerDetails server,
                                                       IServiceCallFunction<IIdeServiceClient, T, ApiExceptionBase> serviceCall,
                                                       Class<E1> possibleException1)
            throws NetworkExceptionBase, E1 {
        try {
            return callAndBroadcastServerState(callRequiresLicense, server, serviceCall);
        } catch (NetworkExceptionBase e) {
            throw LOGGER.throwing(e);
        } catch (ApiExceptionBase e) {
            // isInstance also matches subclasses, so a subtype of the declared class is rethrown
            // as that class.
            if (possibleException1.isInstance(e)) {
                throw LOGGER.throwing(possibleException1.cast(e));
            }
            throw LOGGER.throwing(new AssertionError("Unexpected subtype of ApiExceptionBase:" + e.getClass(), e));
        }
    }

    /**
     * Checks the classes in argument order; if one class extends the other, the first one that
     * matches wins.
     */
    private <T, E1 extends ApiExceptionBase, E2 extends ApiExceptionBase> T tryCall(
            boolean callRequiresLicense,
            NamedServerDetails server,
            IServiceCallFunction<IIdeServiceClient, T, ApiExceptionBase> serviceCall,
            Class<E1> possibleException1,
            Class<E2> possibleException2) throws NetworkExceptionBase, E1, E2 {
        try {
            return callAndBroadcastServerState(callRequiresLicense, server, serviceCall);
        } catch (NetworkExceptionBase e) {
            throw LOGGER.throwing(e);
        } catch (ApiExceptionBase e) {
            if (possibleException1.isInstance(e)) {
                throw LOGGER.throwing(possibleException1.cast(e));
            } else if (possibleException2.isInstance(e)) {
                throw LOGGER.throwing(possibleException2.cast(e));
            }
            throw LOGGER.throwing(new AssertionError("Unexpected subtype of ApiExceptionBase:" + e.getClass(), e));
        }
    }

    /**
     * Same narrowing with three candidate classes, tested in argument order before falling back to
     * AssertionError.
     */
    private <T, E1 extends ApiExceptionBase, E2 extends ApiExceptionBase, E3 extends ApiExceptionBase> T tryCall(
            boolean callRequiresLicense,
            NamedServerDetails
                    server,
            IServiceCallFunction<IIdeServiceClient, T, ApiExceptionBase> serviceCall,
            Class<E1> possibleException1, Class<E2> possibleException2, Class<E3> possibleException3)
            throws NetworkExceptionBase, E1, E2, E3 {
        try {
            return callAndBroadcastServerState(callRequiresLicense, server, serviceCall);
        } catch (NetworkExceptionBase e) {
            throw LOGGER.throwing(e);
        } catch (ApiExceptionBase e) {
            if (possibleException1.isInstance(e)) {
                throw LOGGER.throwing(possibleException1.cast(e));
            } else if (possibleException2.isInstance(e)) {
                throw LOGGER.throwing(possibleException2.cast(e));
            } else if (possibleException3.isInstance(e)) {
                throw LOGGER.throwing(possibleException3.cast(e));
            }
            throw LOGGER.throwing(new AssertionError("Unexpected subtype of ApiExceptionBase:" + e.getClass(), e));
        }
    }

    /**
     * Writes the broadcast state only on success or on a network failure; any other API exception
     * leaves it as it was.
     */
    private <T, E extends ApiExceptionBase> T callAndBroadcastServerState(boolean callRequiresLicense,
                                                                          NamedServerDetails server,
                                                                          IServiceCallFunction<IIdeServiceClient, T, E> serviceCall)
            throws NetworkExceptionBase, E {
        try {
            // A failed client creation surfaces here as MelnevoUnreachableException, so it also
            // updates the broadcast state below.
            IIdeServiceClient client = loadServiceClientFromCache(server);
            // The call runs before the state is read and written, so a successful result is what
            // moves the server to REACHABLE.
            T result = serviceCall.apply(client);
            // A server with no recorded state is treated as UNREACHABLE, which
            // deduceNextServerState maps to REACHABLE after this success.
            EMelnevoServerState currentState = stateBroadcast.getServerState(server).orElse(EMelnevoServerState.UNREACHABLE);
            EMelnevoServerState newState = deduceNextServerState(currentState, callRequiresLicense);
            stateBroadcast.updateServerState(server, newState);
            return result;
        } catch (NetworkExceptionBase e) {
            // Each network exception carries its own state, so the broadcast shows the reason for
            // the failure, not just a generic one.
            stateBroadcast.updateServerState(server, e.getServerState());
            throw e;
        }
    }

    /**
     * Worked cases: a call that does not need a license keeps LICENSE_INVALID; a call that needs
     * one turns LICENSE_INVALID into REACHABLE; from any other previous state, REACHABLE.
     */
    private static EMelnevoServerState deduceNextServerState(EMelnevoServerState previousState,
                                                               boolean callRequiresLicense) {
        if (!callRequiresLicense && previousState == EMelnevoServerState.LICENSE_INVALID) {
            return EMelnevoServerState.LICENSE_INVALID;
        }
        return EMelnevoServerState.REACHABLE;
    }

    /**
     * Generates a user agent string with the following structure:
     * &lt;product&gt;/&lt;version&gt; (&lt;comment&gt;)
     */
    public static String buildUserAgent(@Nullable String product, @Nullable String version, @Nullable String comment) {
        // Null and empty are handled alike for all three parts. Examples: ("Foo", "1.2", null)
        // gives "Foo/1.2", and (null, "", "x") gives "unknown/unknown (x)".
        if (Strings.isNullOrEmpty(product)) {
            product = "unknown";
        }
        if (Strings.isNullOrEmpty(version)) {
            version = "unknown";
        }

        // With no comment the parentheses are left out entirely, rather than written around an
        // empty string.
        if (Strings.isNullOrEmpty(comment)) {
            return String.format("%s/%s", product, version);
        }

        return String.format("%s/%s (%s)", product, version, comment);
    }

    public static String buildJavaUserAgent() {
        // Yields, for example, "Java/17 (VM name)"; if a system property is missing, the version
        // becomes unknown or the comment part is dropped.
        return buildUserAgent("Java", System.getProperty("java.version"), System.getProperty("java.vm.name"));
    }

}
