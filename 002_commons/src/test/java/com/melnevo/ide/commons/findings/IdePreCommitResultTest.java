/*
 * Checks how IdePreCommitResult's builder sorts analyzed paths into those with errors and those
 * with findings. It checks when a result counts as successful, and which error details it accepts
 * as global or local. It also checks the order in which Notifications.preCommitError reports the
 * errors. withPaths gives every test the same base: two general paths, one finding and one
 * invalidating local error.
 */
package com.melnevo.ide.commons.findings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.ide.commons.findings.IdePreCommitResult.PreCommitErrorDetail;
import com.melnevo.ide.commons.findings.IdePreCommitResult.PreCommitResultBuilder;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.notification.Notifications;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class IdePreCommitResultTest {

	/**
	 * The finding's path is "C", the eighth argument, which getFindings("C") returns it under.
	 */
	private static final IdeTrackedFinding FINDING = new IdeTrackedFinding("1", null, "Long method", "Structure",
			"Code", "type", IdeCommit.head("main"), "C", IdeLineRange.specified(1, 2), List.of());

	/**
	 * The error on B is invalidating (true), yet it stays local.
	 */
	private static PreCommitResultBuilder withPaths(PreCommitResultBuilder builder) {
		return builder.addGeneralPaths(List.of("A", "B")).addFinding(FINDING)
				.addLocalError("PARSE", "cannot parse B", "B", true);
	}

	@Test
	void builderSortsPathsByErrorsAndFindings() {
		IdePreCommitResult result = withPaths(IdePreCommitResult.finished()).build();
		// B, with an error, lands only in the error set. A, a general path without errors, lands
		// with the findings next to C.
		assertEquals(Set.of("B"), Set.copyOf(result.getAnalyzedPathsWithErrors()));
		assertEquals(Set.of("A", "C"), Set.copyOf(result.getAnalyzedPathsWithFindings()));
		assertEquals(Set.of("A", "B", "C"), Set.copyOf(result.getAllAnalyzedPaths()));
		assertEquals(List.of(FINDING), List.copyOf(result.getFindings("C")));
		assertTrue(result.hasErrors());
		assertFalse(result.hasGlobalErrors());
		// A local error, even an invalidating one, sets hasErrors but keeps the result successful.
		assertTrue(result.isSuccessful());

		IdePreCommitResult pending = withPaths(IdePreCommitResult.pending("token")).build();
		assertEquals("token", pending.getToken());
		// A pending result carries a token and is never successful. A finished one throws on
		// getToken, and a finished one with nothing added is not successful either.
		assertFalse(pending.isSuccessful());
		assertThrows(IllegalStateException.class, result::getToken);
		assertFalse(IdePreCommitResult.finished().build().isSuccessful());
	}

	@Test
	void globalErrorsInvalidateOnlyWhenFlagged() {
		// A global error that does not invalidate is ignored by hasGlobalErrors and isSuccessful.
		IdePreCommitResult warned = withPaths(IdePreCommitResult.finished())
				.addGlobalError("INFO", "note", false).build();
		assertFalse(warned.hasGlobalErrors());
		assertTrue(warned.isSuccessful());

		IdePreCommitResult failed = withPaths(IdePreCommitResult.finished())
				.addErrors(List.of(new PreCommitErrorDetail("LIMIT", "too many", null, true),
						new PreCommitErrorDetail("LIMIT", "too big", null, true)))
				.build();
		assertTrue(failed.hasGlobalErrors());
		assertFalse(failed.isSuccessful());
		// Invalidating global messages are joined by newlines in the order they were added.
		assertEquals("too many\ntoo big", failed.getSquashedGlobalErrors());

		PreCommitResultBuilder builder = IdePreCommitResult.finished();
		// A global error must have a null path, and a local one must have a path. The two mistakes
		// fail with different exception types.
		assertThrows(IllegalArgumentException.class,
				() -> builder.addGlobalErrors(List.of(new PreCommitErrorDetail("T", "m", "A", true))));
		assertThrows(NullPointerException.class,
				() -> builder.addLocalErrors(List.of(new PreCommitErrorDetail("T", "m", null, true))));
	}

	@Test
	void notifiesOncePerGlobalAndLocalError() {
		IdePreCommitResult result = withPaths(IdePreCommitResult.finished())
				.addLocalError("EXCLUDED", "A is excluded", "A", false)
				.addGlobalError("LICENSE", "no licence", true).build();

		// Global errors first, then those of each analyzed path; only invalidating ones are errors.
		assertEquals(List.of("LICENSE:no licence:true", "EXCLUDED:A is excluded:false", "PARSE:cannot parse B:true"),
				Notifications.preCommitError(result).stream()
						.map(n -> n.getType() + ":" + n.getMessage() + ":" + n.isError()).collect(Collectors.toList()));
	}
}
