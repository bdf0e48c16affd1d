package com.melnevo.ide.cli.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.stubs.MelnevoStubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the built melnevo-dev (target/melnevo-dev.jar) against the stand-in server in a folder whose .melnevo.toml maps
 * it to the sample project shop-backend, with the stand-in browser (stubs/bin/xdg-open) on the PATH.
 */
class MelnevoDevTest {

	private static final String CART = "com/example/shop/CartService.java";
	private static final String ORDER = "com/example/shop/order/Order.java";

	@TempDir
	private Path tempDir;

	private Path project;
	private MelnevoStubServer stub;
	/** The server URL in the .melnevo.toml, and the same with the credentials of alice. */
	private String url;
	private String server;

	private record Result(int code, String out, String err) {
	}

	@BeforeEach
	void setUp() throws Exception {
		stub = new MelnevoStubServer(0, Path.of("../stubs/sample-data.json"));
		url = stub.getUrl() + "/";
		server = url.replace("http://", "http://alice:alice-access-key-123@");
		project = Files.createDirectories(tempDir.resolve("project")).toRealPath();
		Files.createDirectories(project.resolve("com/example/shop/order"));
		Files.writeString(project.resolve(".melnevo.toml"), "version = 1.0\nroot = true\n\n[server]\nurl = \"" + url
				+ "\"\n\n[project]\nid = \"shop-backend\"\npath = \"src/main/java\"\n");
		for (String file : List.of(CART, ORDER, "com/example/shop/order/OrderMapper.java")) {
			Files.writeString(project.resolve(file), "class A {\n}\n");
		}
	}

	@AfterEach
	void tearDown() {
		stub.stop();
	}

	@Test
	void versionAndHelp() throws Exception {
		List<String> version = run("--version").out.lines().toList();
		assertEquals(List.of("melnevo-dev 8.7.0", "Java " + System.getProperty("java.version"),
				System.getProperty("os.name") + " " + System.getProperty("os.version")), version.stream().map(line -> line.replaceAll(" \\(.*", "")).toList());
		Result help = run("--help");
		assertEquals(0, help.code);
		for (String command : List.of("pre-commit", "fetch-findings", "open-in-browser", "generate-completion")) {
			assertTrue(help.out.contains("\n  " + command), command);
		}
		assertFalse(help.out.contains("flag-finding"));
	}

	@Test
	void fetchFindings() throws Exception {
		String cart = project.resolve(CART) + ":";
		Result cartFindings = new Result(0, cart + "42:1: warning: Method 'checkout' has 112 lines (limit 75)\n" + cart
				+ "170:1: error: Empty catch block\n", "");
		assertEquals(cartFindings, run("fetch-findings", "--server", server, CART));
		// A server given without credentials gets those of --user and --access-key.
		assertEquals(cartFindings, run("fetch-findings", "--server", url, "--user", "alice", "--access-key",
				"alice-access-key-123", CART));
		String order = project.resolve(ORDER) + ":";
		String mapper = project.resolve("com/example/shop/order/OrderMapper.java") + ":";
		assertEquals(new Result(0, order + "8:1: warning: Field 'Total_Price' does not match camelCase\n" + order
				+ "21:1: warning: TODO comment\n" + mapper + "10:1: warning: Clone with 1 instance\n" + mapper
				+ "55:1: note: ... Clone with 1 instance\n", ""), run("fetch-findings", "--server", server,
				"com/example/shop/order"));

		String link = url + "findings.html#details/shop-backend/?id=F-1005&t=HEAD";
		Result links = run("fetch-findings", "--server", server, "--show-links-to-findings", ORDER);
		assertTrue(links.out.lines().toList().get(1).matches("\\Q" + order + "\\E21:1: warning: TODO comment +\\| \\(\\Q" + link
				+ "\\E\\)"), links.out);
		Result json = run("fetch-findings", "--server", server, "--output-format", "INTERNAL_VSCODE", ORDER);
		assertTrue(json.out.startsWith("[{\"id\":\"F-1004\",\"assessment\":\"YELLOW\""), json.out);
		assertTrue(json.out.contains(",{\"id\":\"F-1005\","), json.out);
		assertTrue(json.out.contains("\"findingURL\":\"" + link + "\"}]"), json.out);

		Path lonely = Files.writeString(tempDir.resolve("lonely.txt"), "x").toRealPath();
		Result unmapped = run("fetch-findings", "--server", server, lonely.toString());
		assertEquals(1, unmapped.code);
		assertTrue(unmapped.err.contains("No .melnevo.toml configuration file found in the path hierarchy of '"
				+ lonely + "'."), unmapped.err);
		Result mixed = run("fetch-findings", "--server", server, CART, "com/example/shop/order");
		assertEquals(2, mixed.code);
		assertTrue(mixed.err.startsWith("A mixture of files and directories is not supported."), mixed.err);
	}

	@Test
	void flagFinding() throws Exception {
		assertEquals(new Result(0, "", ""), run("flag-finding", "--server", server, "--branch", "main", "--path",
				ORDER, "--finding-id", "F-1004", "--flag-type", "TOLERATION", "--rationale", "legacy name"));
		assertEquals(new Result(0, "", ""), run("flag-finding", "--server", server, "--branch", "main", "--path",
				ORDER, "--finding-id", "F-1005", "--flag-type", "FALSE_POSITIVE", "--rationale", "done"));
		Result remaining = run("fetch-findings", "--server", server, "com/example/shop/order");
		assertEquals(List.of("10:1: warning: Clone with 1 instance", "55:1: note: ... Clone with 1 instance"),
				remaining.out.lines().map(line -> line.replace(project.resolve("com/example/shop/order/OrderMapper.java")
						+ ":", "")).toList());

		Result noCredentials = run("flag-finding", "--branch", "main", "--path", ORDER, "--finding-id", "F-1001",
				"--flag-type", "TOLERATION", "--rationale", "x");
		assertEquals(1, noCredentials.code);
		assertTrue(noCredentials.err.contains("No credentials known for Melnevo Server <" + url + ">."),
				noCredentials.err);
	}

	@Test
	void preCommit() throws Exception {
		String licenceRefusal = "Failed to connect with Melnevo server: " + url
				+ ": Server license is invalid or expired.";
		Result all = run("--debug", "FINDINGS,MAPPINGS", "pre-commit", "--server", server, "com");
		assertEquals(1, all.code);
		assertEquals("", all.out);
		assertTrue(all.err.contains("Uploading 3 files for pre-commit analysis."), all.err);
		assertEquals(3, all.err.split("DEBUG MelnevoTomlResourceMappingService Mapping using").length - 1);
		assertTrue(all.err.contains(licenceRefusal), all.err);

		git("init", "-q");
		git("add", ".");
		git("-c", "user.name=test", "-c", "user.email=test@localhost", "commit", "-qm", "initial");
		assertEquals(new Result(0, "", ""), run("pre-commit", "--server", server, "--only-uncommitted-changes", "."));
		Files.writeString(project.resolve(ORDER), "class B {\n}\n");
		Files.writeString(project.resolve("com/example/shop/New.java"), "class New {\n}\n");
		// Not UTF-8, so it cannot be read for upload.
		Files.write(project.resolve("com/example/shop/Latin.java"), new byte[] { 'c', (byte) 0xE9, '\n' });
		Result uncommitted = run("--debug", "FINDINGS", "pre-commit", "--server", server,
				"--only-uncommitted-changes", "--file-encoding", "UTF-8", ".");
		assertEquals(1, uncommitted.code);
		assertTrue(uncommitted.err.contains("Uploading 3 files for pre-commit analysis."), uncommitted.err);
		assertTrue(uncommitted.err.contains("/shop/Latin.java, isFolder=false} failed (MAPPING)"), uncommitted.err);
		assertTrue(uncommitted.err.contains("/shop/New.java, isFolder=false} failed (NETWORK)"), uncommitted.err);
		assertTrue(uncommitted.err.contains("/order/Order.java, isFolder=false} failed (NETWORK)"), uncommitted.err);
		assertTrue(uncommitted.err.contains(licenceRefusal), uncommitted.err);
	}

	@Test
	void openInBrowser() throws Exception {
		assertEquals(0, run("open-in-browser", "--server", server, CART, ORDER).code);
		assertEquals(0, run("browse", "--server", server, "--line", "42", CART, "com/example/shop/order").code);
		assertEquals(0, run("open-in-browser", "--server", server, "--branch", "main", "--open-on-pre-commit-branch",
				CART).code);
		String code = url + "code.html#shop-backend/src/main/java/com/example/shop/";
		assertEquals(List.of(code + "CartService.java?t=HEAD", code + "order/Order.java?t=HEAD",
				code + "CartService.java?t=HEAD&lines=42-42", code + "order?t=HEAD",
				code + "CartService.java?t=__precommit__alice__main%3AHEAD"),
				Files.readAllLines(tempDir.resolve("browser.log")));

		Result missing = run("open-in-browser", "--server", server, "Missing.java");
		assertEquals(2, missing.code);
		assertTrue(missing.err.startsWith("Path 'Missing.java' does not exist."), missing.err);
	}

	@Test
	void generateCompletion() throws Exception {
		Result completion = run("generate-completion");
		assertEquals(0, completion.code);
		assertTrue(completion.out.startsWith("#!/usr/bin/env bash"));
		assertTrue(completion.out.contains("\ncomplete -F _complete_melnevo-dev "));
	}

	@Test
	void logging() throws Exception {
		// --debug CLIENT logs the client's requests and responses, and nothing of other categories.
		List<String> clientDebug = run("--debug", "CLIENT", "fetch-findings", "--server", server, CART).err.lines()
				.toList();
		assertTrue(clientDebug.contains("DEBUG MelnevoIdeServiceClientBase Request: GET " + server.replaceFirst(
				"//alice:[^@]*@", "//") + "api/v6.7/version"), clientDebug::toString);
		assertTrue(clientDebug.stream().allMatch(line -> line.startsWith("DEBUG MelnevoIdeServiceClientBase ")),
				clientDebug::toString);

		String all = run("--trace", "ALL", "fetch-findings", "--server", server, CART).err;
		for (String line : List.of("TRACE MelnevoConnectorService Enter", "DEBUG FetchFindingsSubcommand Executing",
				"TRACE MelnevoTomlResourceMappingService Enter", "DEBUG MelnevoCliTaskExecutor Executing")) {
			assertTrue(all.contains(line), line);
		}
	}

	/** Runs melnevo-dev in the project folder. */
	private Result run(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java")
				.toString(), "-Djava.awt.headless=true", "-jar", Path.of("target/melnevo-dev.jar").toAbsolutePath()
				.toString()));
		command.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(project.toFile());
		builder.environment().put("PATH", Path.of("../stubs/bin").toAbsolutePath().normalize() + File.pathSeparator
				+ System.getenv("PATH"));
		builder.environment().put("MELNEVO_BROWSER_LOG", tempDir.resolve("browser.log").toString());
		builder.environment().remove("JAVA_TOOL_OPTIONS");
		Path out = tempDir.resolve("out.txt");
		Path err = tempDir.resolve("err.txt");
		int code = builder.redirectOutput(out.toFile()).redirectError(err.toFile()).start().waitFor();
		return new Result(code, Files.readString(out), Files.readString(err));
	}

	private void git(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("git"));
		command.addAll(List.of(args));
		assertEquals(0, new ProcessBuilder(command).directory(project.toFile()).inheritIO().start().waitFor());
	}
}
