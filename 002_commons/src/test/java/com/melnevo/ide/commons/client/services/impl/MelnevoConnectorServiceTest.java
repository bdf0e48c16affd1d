/*
 * Runs the connector service end to end against a MelnevoStubServer loaded with sample-data.json,
 * and each test gets a new stub server. The service is an anonymous subclass whose
 * createServiceClient records each server's trust-all-certificates flag before delegating, so
 * tests can check how clients are cached. Its notification service collects every reported
 * notification in a list, so tests can check for warnings. Tests call the public operations
 * directly: projects, branches, findings, check descriptions, flagging, project mappings, ABAP
 * synchronisation, licence state and credential errors.
 */
package com.melnevo.ide.commons.client.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.ide.commons.client.IIdeServiceClient;
import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.CheckDescriptionNotFoundException;
import com.melnevo.ide.commons.client.exceptions.InvalidCredentialsException;
import com.melnevo.ide.commons.client.exceptions.LicenseExpiredException;
import com.melnevo.ide.commons.client.exceptions.MelnevoUnreachableException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.v67.Melnevo67IdeServiceClient;
import com.melnevo.ide.commons.findings.EAssessment;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeLineRange;
import com.melnevo.ide.commons.findings.IdePreCommitUploadData;
import com.melnevo.ide.commons.findings.IdeTrackedFinding;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.model.ProjectMapping;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.impl.ServerStateBroadcastService;
import com.melnevo.ide.commons.util.MelnevoVersion;
import com.melnevo.stubs.MelnevoStubServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** Runs the connector's calls, set up as the CLI does, against the stand-in server with stubs/sample-data.json. */
class MelnevoConnectorServiceTest {

	/**
	 * SHOP is the project most tests query, and CART is a file in it that has findings on main.
	 */
	private static final String SHOP = "shop-backend";
	private static final String CART = "src/main/java/com/example/shop/CartService.java";

	/**
	 * Filled by the notification service below, in reporting order.
	 */
	private final List<INotification<?>> notifications = new ArrayList<>();
	private final ServerStateBroadcastService stateBroadcast = new ServerStateBroadcastService();
	/** The trust-all-certificates flag of each server that a client was created for. */
	private final List<Boolean> clientsCreated = new ArrayList<>();
	/**
	 * The service reports itself as 8.7.0 and uses a CLI user agent built from the same version.
	 */
	private final MelnevoConnectorService service = new MelnevoConnectorService(MelnevoVersion.fromString("8.7.0"),
			stateBroadcast, new INotificationService() {
				@Override
				public void reportNotification(ENotificationCause cause, INotification<?> notification) {
					notifications.add(notification);
				}

				@Override
				public void reportNotifications(ENotificationCause cause,
						Collection<? extends INotification<?>> all) {
					notifications.addAll(all);
				}
			}, MelnevoConnectorService.buildUserAgent("com.melnevo.ide.cli", "8.7.0", null),
			MelnevoConnectorService.buildJavaUserAgent()) {
		// Only records the flag; real client creation still runs through super, so caching and
		// fallbacks are exercised.
		@Override
		IIdeServiceClient createServiceClient(NamedServerDetails server) throws NetworkExceptionBase {
			clientsCreated.add(server.isTrustAllCertificates());
			return super.createServiceClient(server);
		}
	};

	private MelnevoStubServer stub;
	private NamedServerDetails server;

	@BeforeEach
	void startStub() throws Exception {
		// A relative path resolves against the working directory, so tests must run from a folder
		// whose sibling is stubs.
		stub = new MelnevoStubServer(0, Path.of("../stubs/sample-data.json"));
		server = details("alice-access-key-123");
	}

	@AfterEach
	void stopStub() {
		stub.stop();
	}

	/**
	 * The last argument is the trust-all-certificates flag, false here; a test passes true
	 * directly to get a separate client.
	 */
	private NamedServerDetails details(String accessKey) {
		return new NamedServerDetails("stub", stub.getUrl(), "alice", accessKey, false);
	}

	/**
	 * Collects only IDs, so callers compare sets and ignore order. The recursive flag is passed
	 * through to the service.
	 */
	private Set<String> findingIds(String path, String branch, boolean recursive) throws Exception {
		return service.getFindings(server, SHOP, UniformPathCompatibilityUtil.convert(path), false,
				IdeCommit.head(branch), recursive).findings.stream().map(finding -> finding.id)
				.collect(Collectors.toSet());
	}

	/**
	 * Builds a yellow finding with only its ID and type set; flagging and check descriptions look
	 * it up by these.
	 */
	private static IdeFinding finding(String id, String typeId) {
		return new IdeFinding(id, EAssessment.YELLOW, "", "", "", typeId, IdeLineRange.unspecified(), List.of(), null,
				null, null);
	}

	@Test
	void createServiceClientFallsThroughToThe67Client() throws Exception {
		// The stub answers as a 6.7 server, so creation falls through to the 6.7 client. No update
		// notification may be reported for that server version.
		IIdeServiceClient client = service.createServiceClient(server);
		assertSame(Melnevo67IdeServiceClient.class, client.getClass());
		assertEquals(new MelnevoVersion(6, 7, 0), client.getServerVersion());
		assertTrue(notifications.isEmpty(), "no update warning: " + notifications);
	}

	@Test
	void projectsAndBranches() throws Exception {
		assertEquals(Set.of(SHOP, "erp-abap"), service.getProjects(server));
		assertEquals(Set.of("main", "feature/checkout"), service.getBranches(server, SHOP));
		assertEquals("main", service.getDefaultBranch(server, SHOP));
		// The cached client is reused, but not for the same server with certificate checks turned off.
		service.getProjects(new NamedServerDetails("stub", stub.getUrl(), "alice", "alice-access-key-123", true));
		// Four calls created only two clients: the first three reused the cached one, and the
		// fourth differed only in its certificate flag.
		assertEquals(List.of(false, true), clientsCreated);
	}

	@Test
	void findings() throws Exception {
		List<IdeTrackedFinding> inFile = service.getFindings(server, SHOP, UniformPathCompatibilityUtil.convert(CART),
				false, IdeCommit.head("main"), false).findings;
		assertEquals(List.of("F-1001", "F-1002"), inFile.stream().map(finding -> finding.id).toList());
		assertEquals(IdeLineRange.specified(42, 153), inFile.get(0).locationLineRange);
		assertEquals(EAssessment.RED, inFile.get(1).assessment);
		// A recursive query from a folder collects findings of the files below it. On
		// feature/checkout, src holds only F-2001.
		assertEquals(Set.of("F-1003", "F-1004", "F-1005"),
				findingIds("src/main/java/com/example/shop/order", "main", true));
		assertEquals(Set.of("F-2001"), findingIds("src", "feature/checkout", true));
		assertThrows(ProjectNotFoundException.class, () -> service.getFindings(server, "no-such-project",
				UniformPathCompatibilityUtil.convert(CART), false, IdeCommit.head("main"), false));
		// Both an unknown project and an unknown branch surface as typed exceptions, not as empty
		// results.
		assertThrows(BranchNotFoundException.class, () -> findingIds(CART, "no-such-branch", false));
	}

	@Test
	void checkDescriptions() throws Exception {
		assertEquals("Long Method", service.getCheckDescription(server, SHOP, finding("F-1001", "long-method")).checkName);
		assertThrows(CheckDescriptionNotFoundException.class,
				() -> service.getCheckDescription(server, SHOP, finding("F-1005", "todo-comment")));
	}

	@Test
	void flaggedFindingsAreGoneFromTheNextList() throws Exception {
		// Each successful flag returns true, and both CART findings then vanish from the next
		// list. An unknown finding ID returns false rather than throwing.
		assertTrue(service.flagFindingAsFalsePositive(server, SHOP, finding("F-1001", "long-method"), 1L, "main", "ok"));
		assertTrue(service.flagFindingAsTolerated(server, SHOP, finding("F-1002", "empty-catch"), 1L, "main", "ok"));
		assertEquals(Set.of(), findingIds(CART, "main", false));
		assertFalse(service.flagFindingAsTolerated(server, SHOP, finding("F-9999", "naming"), 1L, "main", "ok"));
	}

	@Test
	void projectMappingsByLongestCommonSuffix() throws Exception {
		// Only the backend file matches a project file. Its mapping says the local prefix
		// "backend" corresponds to the project root "".
		List<ProjectMapping> mappings = service.getProjectMappings(server, SHOP, "main",
				List.of("backend/" + CART, "docs/notes.txt"));
		assertEquals(1, mappings.size());
		assertEquals(List.of("backend/" + CART, SHOP, "backend", ""), List.of(mappings.get(0).fullFilePath,
				mappings.get(0).projectId, mappings.get(0).from, mappings.get(0).to));
	}

	@Test
	void sapSynchronisation() throws Exception {
		String sapSystemId = service.resolveMelnevoIdToSapSystemID(server, "erp-abap");
		assertEquals("S4H", sapSystemId);
		// The synchronisation ID returned here is needed to poll. Polling every 100 ms, the job
		// must finish within 10 seconds or the test fails.
		String syncId = service.synchronizeAbapProjects(server, sapSystemId);
		assertTrue(service.isSynchronizingAbapProjects(server, sapSystemId, syncId));
		long deadline = System.currentTimeMillis() + 10_000;
		while (service.isSynchronizingAbapProjects(server, sapSystemId, syncId)) {
			assertTrue(System.currentTimeMillis() < deadline, "synchronisation never ends");
			Thread.sleep(100);
		}
	}

	@Test
	void licenceCheckRefusesPreCommit() {
		// The stub's licence is invalid. The pre-commit request is refused, and the broadcast
		// service keeps that state for the server afterwards.
		assertEquals(EMelnevoServerState.LICENSE_INVALID, service.getAndBroadcastServerState(server));
		assertThrows(LicenseExpiredException.class, () -> service.requestPreCommit3Result(server, SHOP, "main",
				new IdePreCommitUploadData(Map.of(UniformPathCompatibilityUtil.convert(CART), "class A {}"),
						List.of())));
		assertEquals(EMelnevoServerState.LICENSE_INVALID, stateBroadcast.getServerState(server).orElseThrow());
	}

	@Test
	void wrongCredentials() {
		NamedServerDetails wrong = details("wrong-key");
		MelnevoUnreachableException e = assertThrows(MelnevoUnreachableException.class,
				() -> service.getProjects(wrong));
		// Every client creation was refused with 401; the creation failure is the cache's suppressed cause.
		Throwable[] refusals = e.getSuppressed()[0].getCause().getSuppressed();
		// Three refusals means three client creations were tried before giving up, and each failed
		// on credentials.
		assertEquals(3, refusals.length);
		assertTrue(Arrays.stream(refusals).allMatch(InvalidCredentialsException.class::isInstance));
		// A credential failure is reported as the server being unreachable, not as a separate
		// state.
		assertEquals(EMelnevoServerState.UNREACHABLE, service.getAndBroadcastServerState(wrong));
	}
}
