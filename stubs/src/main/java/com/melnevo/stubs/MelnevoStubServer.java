/*
 * Serves JSON and plain-text answers on the loopback address from a JSON data file, for paths
 * under "/api/v6.7/". Every request needs Basic credentials that match a user in the data. The
 * path is split into decoded segments after the HTTP method and matched against fixed patterns,
 * where "*" stands for any segment. Flagged findings and synchronisation end times live only in
 * concurrent maps in memory, shared by all requests. The health check always answers with a
 * licence error text.
 */
package com.melnevo.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for a Melnevo server: answers the calls of the IDE client's v6.7 REST API (002_commons'
 * Melnevo67IdeServiceClient) on localhost from a JSON data file (see stubs/sample-data.json). The health check never
 * says that the licence is OK, so the client's licence check refuses the calls that need a licence.
 */
public class MelnevoStubServer {

	/** The answer of the health check: the licence is not OK. */
	private static final String HEALTH_STATUS = "License Error: No valid license installed";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final JsonNode data;

	private final HttpServer server;

	/** Project id -> ids of its findings flagged as false positive or tolerated. */
	private final Map<String, Set<String>> flaggedFindings = new ConcurrentHashMap<>();

	/** SAP system id and synchronisation id, joined by "/" -> the time the synchronisation ends. */
	private final Map<String, Long> synchronisationEnds = new ConcurrentHashMap<>();

	private final AtomicInteger synchronisationCount = new AtomicInteger();

	/** Starts the server with the data of the given file at the given port of localhost; 0 picks a free port. */
	public MelnevoStubServer(int port, Path dataFile) throws IOException {
		data = MAPPER.readTree(dataFile.toFile());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Usage: {@code MelnevoStubServer <port> <data.json>}. */
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Usage: MelnevoStubServer <port> <data.json>");
			System.exit(2);
		}
		MelnevoStubServer stub = new MelnevoStubServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Melnevo stand-in server listening at " + stub.getUrl());
	}

	/** The URL of the server, e.g. {@code http://localhost:8080}. */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!isKnownUser(exchange.getRequestHeaders().getFirst("Authorization"))) {
				respond(exchange, 401, "Invalid credentials");
				return;
			}
			String rawPath = exchange.getRequestURI().getRawPath();
			if (!rawPath.startsWith("/api/v6.7/")) {
				respond(exchange, 404, "Not found");
				return;
			}
			String[] segments = rawPath.substring("/api/v6.7/".length()).split("/");
			String[] route = new String[segments.length + 1];
			route[0] = exchange.getRequestMethod();
			for (int i = 0; i < segments.length; i++) {
				route[i + 1] = decode(segments[i]);
			}
			answer(exchange, route, parseQuery(exchange.getRequestURI().getRawQuery()));
		} catch (RuntimeException e) {
			respond(exchange, 500, String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	private void answer(HttpExchange exchange, String[] route, Map<String, String> query) throws IOException {
		if (matches(route, "GET", "version")) {
			respond(exchange, data.get("version"));
		} else if (matches(route, "GET", "health-check")) {
			respond(exchange, 200, HEALTH_STATUS);
		} else if (matches(route, "GET", "projects")) {
			ArrayNode projects = MAPPER.createArrayNode();
			data.get("projects").forEach(project -> projects.addObject().put("id", project.get("id").asText()));
			respond(exchange, projects);
		} else if (matches(route, "GET", "sap-system-id-by-project", "*")) {
			JsonNode project = findProject(route[2]);
			if (project == null || !project.hasNonNull("sapSystemId")) {
				respond(exchange, 404, "No SAP system for project " + route[2]);
			} else {
				respond(exchange, 200, project.get("sapSystemId").asText());
			}
		} else if (matches(route, "POST", "sap-sysid-projects", "*", "update")) {
			startSynchronisation(exchange, route[2]);
		} else if (matches(route, "GET", "sap-sysid-projects", "*", "is-updating", "*")) {
			Long end = synchronisationEnds.get(route[2] + "/" + route[4]);
			respond(exchange, 200, String.valueOf(end != null && end > System.currentTimeMillis()));
		} else if (route.length > 3 && route[1].equals("projects")) {
			JsonNode project = findProject(route[2]);
			if (project == null) {
				respond(exchange, 404, "Project not found: " + route[2]);
			} else {
				answerForProject(exchange, route, query, project);
			}
		} else {
			respond(exchange, 404, "Not found");
		}
	}

	private void answerForProject(HttpExchange exchange, String[] route, Map<String, String> query,
			JsonNode project) throws IOException {
		if (matches(route, "GET", "projects", "*", "branches")) {
			ObjectNode branches = MAPPER.createObjectNode();
			branches.set("liveBranches", project.get("liveBranches"));
			respond(exchange, branches);
		} else if (matches(route, "GET", "projects", "*", "default-branch")) {
			respond(exchange, 200, project.get("defaultBranch").asText());
		} else if (matches(route, "GET", "projects", "*", "findings", "list", "with-count")) {
			respond(exchange, listFindings(project, query));
		} else if (matches(route, "POST", "projects", "*", "finding-type-descriptors")) {
			ArrayNode descriptions = MAPPER.createArrayNode();
			readBody(exchange).forEach(typeId -> {
				JsonNode description = data.path("checkDescriptions").get(typeId.asText());
				if (description != null) {
					descriptions.add(description);
				}
			});
			respond(exchange, descriptions);
		} else if (matches(route, "PUT", "projects", "*", "findings", "false-positive")
				|| matches(route, "PUT", "projects", "*", "findings", "tolerated")) {
			String findingId = readBody(exchange).path("findingId").asText();
			if (project.get("findings").findValues("id").stream().noneMatch(id -> id.asText().equals(findingId))) {
				respond(exchange, 404, "Finding not found: " + findingId);
				return;
			}
			flaggedFindings.computeIfAbsent(route[2], id -> ConcurrentHashMap.newKeySet()).add(findingId);
			respond(exchange, 204, null);
		} else if (matches(route, "POST", "projects", "*", "auto-prefix-mappings")) {
			respond(exchange, calculatePrefixMappings(project, readBody(exchange)));
		} else {
			respond(exchange, 404, "Not found");
		}
	}

	/**
	 * The unflagged findings on the branch of the commit in {@code t} (the default branch if it names none) whose
	 * uniform path is the given one or, with {@code recursive}, lies below it.
	 */
	private ObjectNode listFindings(JsonNode project, Map<String, String> query) {
		String commit = query.get("t");
		String branch = project.get("defaultBranch").asText();
		if (commit != null && commit.contains(":")) {
			branch = commit.substring(0, commit.lastIndexOf(':'));
		}
		boolean caseInsensitive = Boolean.parseBoolean(query.get("case-insensitive-path"));
		String path = normalize(query.get("uniform-path"), caseInsensitive);
		boolean recursive = Boolean.parseBoolean(query.get("recursive"));
		Set<String> flagged = flaggedFindings.getOrDefault(project.get("id").asText(), Set.of());

		ArrayNode findings = MAPPER.createArrayNode();
		for (JsonNode finding : project.get("findings").path(branch)) {
			String findingPath = normalize(finding.get("uniformPath").asText(), caseInsensitive);
			boolean pathMatches = path == null || findingPath.equals(path)
					|| (recursive && (path.isEmpty() || findingPath.startsWith(path + "/")));
			if (pathMatches && !flagged.contains(finding.get("id").asText())) {
				findings.add(finding);
			}
		}
		ObjectNode result = MAPPER.createObjectNode();
		result.set("findings", findings);
		result.put("totalCount", findings.size());
		return result;
	}

	private static String normalize(String path, boolean lowerCase) {
		if (path == null) {
			return null;
		}
		path = path.replaceAll("/+$", "");
		if (lowerCase) {
			return path.toLowerCase(Locale.ROOT);
		}
		return path;
	}

	/**
	 * Matches each given local path to the project's uniform path with the longest common suffix of path segments,
	 * and answers the local and remote prefixes in front of that suffix. Paths with no common suffix get no mapping.
	 */
	private static ArrayNode calculatePrefixMappings(JsonNode project, JsonNode localPaths) {
		ArrayNode mappings = MAPPER.createArrayNode();
		for (JsonNode localPath : localPaths) {
			String[] local = localPath.asText().replace('\\', '/').split("/");
			String[] bestRemote = null;
			int bestLength = 0;
			for (JsonNode uniformPath : project.get("findings").findValues("uniformPath")) {
				String[] remote = uniformPath.asText().split("/");
				int length = 0;
				while (length < local.length && length < remote.length
						&& local[local.length - 1 - length].equals(remote[remote.length - 1 - length])) {
					length++;
				}
				if (length > bestLength) {
					bestLength = length;
					bestRemote = remote;
				}
			}
			if (bestRemote != null) {
				mappings.addObject().put("fullFilePath", localPath.asText())
						.put("projectId", project.get("id").asText())
						.put("from", String.join("/", Arrays.copyOf(local, local.length - bestLength)))
						.put("to", String.join("/", Arrays.copyOf(bestRemote, bestRemote.length - bestLength)));
			}
		}
		return mappings;
	}

	/** Starts a synchronisation of the projects of the given SAP system, which runs for "sapSyncMillis". */
	private void startSynchronisation(HttpExchange exchange, String sapSystemId) throws IOException {
		boolean known = data.get("projects").findValues("sapSystemId").stream()
				.anyMatch(id -> id.asText().equals(sapSystemId));
		if (!known) {
			respond(exchange, 404, "SAP system not found: " + sapSystemId);
			return;
		}
		String synchronisationId = "sync-" + synchronisationCount.incrementAndGet();
		synchronisationEnds.put(sapSystemId + "/" + synchronisationId,
				System.currentTimeMillis() + data.path("sapSyncMillis").asLong(1000));
		respond(exchange, 200, synchronisationId);
	}

	private JsonNode findProject(String projectId) {
		for (JsonNode project : data.get("projects")) {
			if (project.get("id").asText().equals(projectId)) {
				return project;
			}
		}
		return null;
	}

	private boolean isKnownUser(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return false;
		}
		String credentials = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())),
				StandardCharsets.UTF_8);
		for (JsonNode user : data.get("users")) {
			if (credentials.equals(user.get("name").asText() + ":" + user.get("accessKey").asText())) {
				return true;
			}
		}
		return false;
	}

	/** Whether the route (method and path segments) matches the given pattern, in which "*" matches any segment. */
	private static boolean matches(String[] route, String... pattern) {
		if (route.length != pattern.length) {
			return false;
		}
		for (int i = 0; i < pattern.length; i++) {
			if (!pattern[i].equals("*") && !pattern[i].equals(route[i])) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String parameter : rawQuery.split("&")) {
				String[] nameAndValue = parameter.split("=", 2);
				query.put(decode(nameAndValue[0]), nameAndValue.length > 1 ? decode(nameAndValue[1]) : "");
			}
		}
		return query;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static JsonNode readBody(HttpExchange exchange) throws IOException {
		return MAPPER.readTree(exchange.getRequestBody());
	}

	private static void respond(HttpExchange exchange, JsonNode body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, 200, MAPPER.writeValueAsBytes(body));
	}

	/** Answers the given status with the given text, or with no body if it is null. */
	private static void respond(HttpExchange exchange, int status, String text) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		send(exchange, status, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
	}
}
