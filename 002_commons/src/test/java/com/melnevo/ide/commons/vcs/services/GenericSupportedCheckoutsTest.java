/*
 * Runs end-to-end checks against real git and svn working copies built in a temporary folder with
 * the command-line tools, so git, svn and svnadmin must be on the path. Each repository test
 * commits files, then changes files both inside and outside folder "a". It then asks the factory
 * for the uncommitted changes below "a" and for the checked-out branch. The factory is wired with
 * the generic git and svn support and shared by all helpers.
 */
package com.melnevo.ide.commons.vcs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.impl.ServiceRegistry;
import com.melnevo.ide.commons.vcs.ChangeSet;
import com.melnevo.ide.commons.vcs.CheckoutUtils;
import com.melnevo.ide.commons.vcs.ICheckout;
import com.melnevo.ide.commons.vcs.services.impl.CheckoutFactoryImpl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericSupportedCheckoutsTest {

	@TempDir
	Path tmp;

	/**
	 * Built per test instance through the service registry, so each lookup goes through the same
	 * wiring the command-line tool uses.
	 */
	private final ICheckoutFactory factory = createFactory();

	/** Wired as the CLI does. */
	private static ICheckoutFactory createFactory() {
		ServiceRegistry registry = new ServiceRegistry();
		registry.registerService(new CheckoutFactoryImpl(GenericSupportedCheckouts.GENERIC_GIT,
				GenericSupportedCheckouts.GENERIC_SVN));
		return registry.getService(ICheckoutFactory.class);
	}

	private static void run(Path folder, String... command) throws Exception {
		// Output is merged and discarded, so a chatty tool cannot fill a pipe and stall waitFor.
		Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// A non-zero exit fails the test and names the command that failed.
		assertEquals(0, process.waitFor(), String.join(" ", command));
	}

	private static Path write(Path file) throws IOException {
		Files.createDirectories(file.getParent());
		// The nanoTime suffix gives each write different content, so rewriting a committed file
		// makes it count as modified.
		return Files.writeString(file, "content " + System.nanoTime());
	}

	private static ResourceReference ref(Path file) {
		return ResourceReference.forFile(file.toUri());
	}

	/** The uncommitted changes below the selected folder "a" of the working copy. */
	private ChangeSet changesIn(Path selection) throws IOException {
		List<ResourceReference> selected = List.of(ResourceReference.forFolder(selection.toUri()));
		Set<ICheckout> checkouts = factory.openCheckouts(selected);
		// Exactly one working copy must be found for the selected folder; otherwise
		// iterator().next() would pick an arbitrary one.
		assertEquals(1, checkouts.size());
		// Try-with-resources closes the checkout after the change set has been read and filtered.
		try (ICheckout checkout = checkouts.iterator().next()) {
			return checkout.getUncommittedChanges().filter(selected);
		}
	}

	@Test
	void readsGitWorkingCopy() throws Exception {
		Path wc = tmp.resolve("git");
		Files.createDirectories(wc);
		run(wc, "git", "init", "-q", "-b", "main");
		Path modified = write(wc.resolve("a/Old.java"));
		Path deleted = write(wc.resolve("a/Gone.java"));
		write(wc.resolve("b/Other.java"));
		run(wc, "git", "add", ".");
		// The identity is passed per command, so the commit works on machines without a global git
		// user.
		run(wc, "git", "-c", "user.name=t", "-c", "user.email=t@localhost", "commit", "-q", "-m", "init");
		write(modified);
		Files.delete(deleted);
		// An untracked file in a new subfolder of "a" must be reported as created.
		Path created = write(wc.resolve("a/sub/New.java"));
		// The changes below "b" must be dropped by the filter to folder "a".
		write(wc.resolve("b/Other.java"));
		write(wc.resolve("b/New.java"));

		ChangeSet changes = changesIn(wc.resolve("a"));
		assertEquals(Set.of(ref(created)), changes.getCreatedFiles());
		assertEquals(Set.of(ref(modified)), changes.getModifiedFiles());
		assertEquals(Set.of(ref(deleted)), changes.getDeletedFiles());
		assertEquals(Optional.of("main"), CheckoutUtils.getCheckedOutBranch(factory, ref(modified)));

		// With a detached HEAD there is no branch name, so the lookup must be empty.
		run(wc, "git", "checkout", "-q", "--detach");
		assertEquals(Optional.empty(), CheckoutUtils.getCheckedOutBranch(factory, ref(modified)));
	}

	@Test
	void readsSvnWorkingCopy() throws Exception {
		Path repo = tmp.resolve("repo");
		Path wc = tmp.resolve("svn");
		run(tmp, "svnadmin", "create", repo.toString());
		// The file URI is rewritten to the triple-slash form that svn accepts, and "trunk" is
		// appended as the folder to create.
		String trunk = repo.toUri().toString().replaceFirst("^file:/+", "file:///") + "trunk";
		run(tmp, "svn", "mkdir", "--non-interactive", "-q", "-m", "trunk", trunk);
		run(tmp, "svn", "checkout", "--non-interactive", "-q", trunk, wc.toString());
		Path modified = write(wc.resolve("a/Old.java"));
		Path deleted = write(wc.resolve("a/Gone.java"));
		write(wc.resolve("b/Other.java"));
		run(wc, "svn", "add", "-q", "a", "b");
		run(wc, "svn", "commit", "--non-interactive", "-q", "-m", "init");
		write(modified);
		// svn rm removes the file and schedules its deletion, so it must show up as deleted.
		run(wc, "svn", "rm", "-q", "a/Gone.java");
		Path added = write(wc.resolve("a/Added.java"));
		run(wc, "svn", "add", "-q", "a/Added.java");
		// Both the scheduled addition and this unversioned file are expected among the created
		// files.
		Path unversioned = write(wc.resolve("a/sub/New.java"));
		write(wc.resolve("b/Other.java"));

		ChangeSet changes = changesIn(wc.resolve("a"));
		assertEquals(Set.of(ref(added), ref(unversioned)), changes.getCreatedFiles());
		assertEquals(Set.of(ref(modified)), changes.getModifiedFiles());
		assertEquals(Set.of(ref(deleted)), changes.getDeletedFiles());
		// The branch name comes from the working copy's URL, which ends in "trunk".
		assertEquals(Optional.of("trunk"), CheckoutUtils.getCheckedOutBranch(factory, ref(modified)));
	}

	@Test
	void resourceOutsideWorkingCopyHasNoBranch() throws IOException {
		Path file = write(tmp.resolve("plain/A.java"));
		// A file outside any working copy yields no checkout, and then no branch either.
		assertEquals(Set.of(), factory.openCheckouts(List.of(ref(file))));
		assertEquals(Optional.empty(), CheckoutUtils.getCheckedOutBranch(factory, ref(file)));
	}
}
