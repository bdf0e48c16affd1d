package com.melnevo.ide.commons.vcs.services;

import com.google.common.base.Splitter;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.vcs.ChangeSet;
import com.melnevo.ide.commons.vcs.CheckoutException;
import com.melnevo.ide.commons.vcs.ICheckout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The working copies of git and svn, read through the {@code git} and {@code svn} command-line tools, which must be
 * on the PATH.
 */
public enum GenericSupportedCheckouts implements ISupportedCheckout {

	/** A git working copy, found by its {@code .git} folder (or file, for worktrees and submodules). */
	GENERIC_GIT(".git") {
		@Override
		public ICheckout open(Path root) {
			return new GitCheckout(root);
		}
	},

	/** An svn working copy, found by its {@code .svn} folder. */
	GENERIC_SVN(".svn") {
		@Override
		public ICheckout open(Path root) {
			return new SvnCheckout(root);
		}
	};

	/** The name of the administrative folder in the root of the working copy. */
	private final String adminFolder;

	GenericSupportedCheckouts(String adminFolder) {
		this.adminFolder = adminFolder;
	}

	@Override
	public Optional<Path> findCheckoutRoot(Path path) {
		for (Path current = path.toAbsolutePath(); current != null; current = current.getParent()) {
			if (Files.exists(current.resolve(adminFolder))) {
				return Optional.of(current);
			}
		}
		return Optional.empty();
	}

	/** Runs the command in the given folder and returns its output. */
	private static String run(Path folder, String... command) throws CheckoutException {
		return runWithExitCode(folder, 0, command).orElseThrow();
	}

	/**
	 * Runs the command in the given folder and returns its output, or empty if it ends with the given other exit
	 * code.
	 *
	 * @throws CheckoutException if the command cannot be run or ends with another exit code than 0 or the given one.
	 */
	private static Optional<String> runWithExitCode(Path folder, int allowedExitCode, String... command)
			throws CheckoutException {
		try {
			Process process = new ProcessBuilder(command).directory(folder.toFile()).start();
			process.getOutputStream().close();
			String output = readFully(process.getInputStream());
			String error = readFully(process.getErrorStream());
			int exitCode = process.waitFor();
			if (exitCode == 0) {
				return Optional.of(output);
			}
			if (exitCode == allowedExitCode) {
				return Optional.empty();
			}
			throw new CheckoutException(
					String.join(" ", command) + " failed in " + folder + " with exit code " + exitCode + ": " + error);
		} catch (IOException e) {
			throw new CheckoutException("Could not run " + String.join(" ", command) + " in " + folder, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CheckoutException("Interrupted while running " + String.join(" ", command), e);
		}
	}

	private static String readFully(InputStream stream) throws IOException {
		try (stream) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static ResourceReference file(Path path) {
		return ResourceReference.forFile(path.toUri());
	}

	/** A git working copy. */
	private static final class GitCheckout implements ICheckout {

		private final Path root;

		private GitCheckout(Path root) {
			this.root = root;
		}

		@Override
		public ChangeSet getUncommittedChanges() throws CheckoutException {
			// Entries are "XY path", separated by NUL; renames and copies are followed by the original path.
			String status = run(root, "git", "status", "--porcelain=v1", "-z", "--untracked-files=all");
			Set<ResourceReference> created = new HashSet<>();
			Set<ResourceReference> modified = new HashSet<>();
			Set<ResourceReference> deleted = new HashSet<>();
			List<String> entries = Splitter.on('\0').omitEmptyStrings().splitToList(status);
			for (int i = 0; i < entries.size(); i++) {
				String entry = entries.get(i);
				char index = entry.charAt(0);
				char workTree = entry.charAt(1);
				ResourceReference file = file(root.resolve(entry.substring(3)));
				if (index == 'R' || index == 'C') {
					String originalPath = entries.get(++i);
					if (index == 'R') {
						deleted.add(file(root.resolve(originalPath)));
					}
					created.add(file);
				} else if (index == 'D' || workTree == 'D') {
					deleted.add(file);
				} else if (index == '?' || index == 'A') {
					created.add(file);
				} else {
					modified.add(file);
				}
			}
			return new ChangeSet(created, modified, deleted);
		}

		@Override
		public Optional<String> getCheckedOutBranch() throws CheckoutException {
			// Exit code 1 means a detached head.
			return runWithExitCode(root, 1, "git", "symbolic-ref", "--quiet", "--short", "HEAD").map(String::trim);
		}

		@Override
		public void close() {
			// Nothing is held open between commands.
		}
	}

	/** An svn working copy. */
	private static final class SvnCheckout implements ICheckout {

		/** Status lines have seven status columns and a space before the path. */
		private static final int PATH_COLUMN = 8;

		private final Path root;

		private SvnCheckout(Path root) {
			this.root = root;
		}

		@Override
		public ChangeSet getUncommittedChanges() throws CheckoutException {
			String status = run(root, "svn", "status", "--non-interactive");
			Set<ResourceReference> created = new HashSet<>();
			Set<ResourceReference> modified = new HashSet<>();
			Set<ResourceReference> deleted = new HashSet<>();
			for (String line : status.split("\\R")) {
				if (line.length() <= PATH_COLUMN) {
					continue;
				}
				Path path = root.resolve(line.substring(PATH_COLUMN));
				switch (line.charAt(0)) {
				case '?':
					// An unversioned folder is listed alone, so its files are collected here.
					created.addAll(filesIn(path));
					break;
				case 'A':
					addIfFile(created, path);
					break;
				case 'M':
				case 'R':
				case 'C':
				case '~':
					addIfFile(modified, path);
					break;
				case 'D':
				case '!':
					deleted.add(file(path));
					break;
				default:
					// Unchanged contents, ignored or external items and additional info lines.
					break;
				}
			}
			return new ChangeSet(created, modified, deleted);
		}

		private static void addIfFile(Set<ResourceReference> files, Path path) {
			if (Files.isRegularFile(path)) {
				files.add(file(path));
			}
		}

		private static List<ResourceReference> filesIn(Path path) throws CheckoutException {
			List<ResourceReference> files = new ArrayList<>();
			try (Stream<Path> stream = Files.walk(path)) {
				stream.filter(Files::isRegularFile).forEach(regularFile -> files.add(file(regularFile)));
			} catch (IOException e) {
				throw new CheckoutException("Could not list the files in " + path, e);
			}
			return files;
		}

		/**
		 * Returns the branch of the URL of the working copy: "trunk", or the name after "branches" or "tags". Empty for
		 * other layouts.
		 */
		@Override
		public Optional<String> getCheckedOutBranch() throws CheckoutException {
			String relativeUrl = run(root, "svn", "info", "--non-interactive", "--show-item", "relative-url").trim();
			List<String> segments = Splitter.on('/').omitEmptyStrings().splitToList(relativeUrl);
			for (int i = 0; i < segments.size(); i++) {
				String segment = segments.get(i);
				if ("trunk".equals(segment)) {
					return Optional.of(segment);
				}
				if (("branches".equals(segment) || "tags".equals(segment)) && i + 1 < segments.size()) {
					return Optional.of(segments.get(i + 1));
				}
			}
			return Optional.empty();
		}

		@Override
		public void close() {
			// Nothing is held open between commands.
		}
	}
}
