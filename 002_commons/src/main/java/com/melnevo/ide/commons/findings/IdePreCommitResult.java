package com.melnevo.ide.commons.findings;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.melnevo.ide.commons.lang.IdeToStringHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Represents the detailed results of an IDE pre-commit operation.
 * <p>
 * Pre-commit operations can be in two states: while they are still "pending", rerunning the operation with the
 * contained "token" might return results for those analyzed pre-commit elements. Once they are "finished", no further
 * operations are needed (i.e. if the contained token was "null", this is a finished result).
 * </p>
 */
public class IdePreCommitResult {

	/**
	 * If this is not null, this pre-commit is still waiting for the server to complete - we call that an "open"
	 * pre-commit run.
	 */
	private final @Nullable String token;

	/**
	 * Whether the pre-commit check run has already completed (i.e. the token was removed) of if it still has a token
	 * and might require additional processing.
	 */
	public boolean isFinished() {
		return token == null;
	}

	/**
	 * This is always the exact opposite of isFinished().
	 */
	public boolean isPending() {
		return token != null;
	}

	/**
	 * A result is successful only when it is finished, has no result-invalidating global error and
	 * has at least one finding path. Finding paths also include general paths without invalidating
	 * errors, so a run with zero findings can still succeed. An empty result never does.
	 */
	public boolean isSuccessful() {
		return !hasGlobalErrors() && token == null && !findingPaths.isEmpty();
	}

	/**
	 * {@link PreCommitErrorDetail Errors} which could not be attributed to a specific path.
	 */
	private final ImmutableSet<PreCommitErrorDetail> globalErrors;

	/**
	 * The uniform paths for which {@link IdePreCommitResult} contains relevant information, either about analyzed
	 * findings, local or global errors.
	 */
	private final ImmutableSet<String> allPaths;

	/**
	 * Paths with errors that invalidate the results.
	 */
	private final ImmutableSet<String> errorPaths;

	/**
	 * Paths with valid findings.
	 */
	private final ImmutableSet<String> findingPaths;

	/**
	 * {@link PreCommitErrorDetail Errors} for the analyzed elements.
	 */
	private final ImmutableMultimap<String, PreCommitErrorDetail> pathToErrors;

	/**
	 * Findings for the analyzed elements.
	 */
	private final ImmutableMultimap<String, IdeTrackedFinding> pathToFindings;

	private IdePreCommitResult(@Nullable String token, ImmutableSet<PreCommitErrorDetail> globalErrors,
			ImmutableSet<String> allPaths, ImmutableSet<String> errorPaths, ImmutableSet<String> findingsPaths,
			ImmutableMultimap<String, PreCommitErrorDetail> pathToErrors,
			ImmutableMultimap<String, IdeTrackedFinding> pathToFindings) {
		this.token = token;
		this.globalErrors = globalErrors;
		this.allPaths = allPaths;
		this.errorPaths = errorPaths;
		this.findingPaths = findingsPaths;
		this.pathToErrors = pathToErrors;
		this.pathToFindings = pathToFindings;
	}

	/**
	 * Throws IllegalStateException on a finished result, so callers must check isPending() first.
	 */
	public String getToken() {
		Preconditions.checkState(!isFinished(), "A finished result can not have a token.");
		return token;
	}

	/**
	 * Returns all uniform paths that were analyzed, includes error and findings paths.
	 */
	public ImmutableCollection<String> getAllAnalyzedPaths() {
		return allPaths;
	}

	/**
	 * Returns true if at least one element was analyzed that had an {@link PreCommitErrorDetail error} and the
	 * {@link PreCommitErrorDetail#invalidatesResults()} flag is set.
	 */
	public boolean hasGlobalErrors() {
		// Only global errors count here, and only those that invalidate results. An invalidating
		// local error leaves this false.
		return globalErrors.stream().anyMatch(PreCommitErrorDetail::invalidatesResults);
	}

	/**
	 * Returns true if at least one element was analyzed that had an {@link PreCommitErrorDetail error}.
	 */
	public boolean hasErrors() {
		// Any global error counts, even one that does not invalidate results. Local errors count
		// only through errorPaths, which holds just invalidating ones.
		return !globalErrors.isEmpty() || !errorPaths.isEmpty();
	}

	/**
	 * Returns the {@link PreCommitErrorDetail errors} which could not be attributed to a specific path see
	 * {@link IdePreCommitResult#getAnalyzedPathsWithErrors()} for the paths that had errors.
	 */
	public ImmutableCollection<PreCommitErrorDetail> getGlobalErrorDetails() {
		return globalErrors;
	}

	/**
	 * Returns the (uniform) analyzed paths the analysis had local errors for which invalidate their results. See
	 * {@link IdePreCommitResult#getErrors(String)}} for a list of errors to display to the user for a given path.
	 */
	public ImmutableCollection<String> getAnalyzedPathsWithErrors() {
		return errorPaths;
	}

	/**
	 * Returns all {@link PreCommitErrorDetail errors} that the server generated for the given uniform {@code
	 * analyzedPath} included in the pre-commit operation.
	 *
	 * @return Can be empty if the given path did not have errors. Never null.
	 */
	public ImmutableCollection<PreCommitErrorDetail> getErrors(String analyzedPath) {
		// Returns an empty collection for unknown paths. It also includes errors that do not
		// invalidate results, unlike getAnalyzedPathsWithErrors().
		return pathToErrors.get(analyzedPath);
	}

	/**
	 * Returns the (uniform) analyzed paths the analysis had new issues in for which the {@link #getFindings(String)}
	 * method will return the findings.
	 */
	public ImmutableCollection<String> getAnalyzedPathsWithFindings() {
		return findingPaths;
	}

	/**
	 * Returns all {@link IdeTrackedFinding findings} for the given uniform {@code analyzedPath} included in the
	 * pre-commit operation that the server generated.
	 *
	 * @return Can be empty if the given path did not have findings. Never null.
	 */
	public ImmutableCollection<IdeTrackedFinding> getFindings(String analyzedPath) {
		// Returns an empty collection for paths without findings.
		return pathToFindings.get(analyzedPath);
	}

	public ImmutableCollection<IdeTrackedFinding> getAllFindings() {
		// The builder is a list multimap, so a finding added twice is returned twice.
		return pathToFindings.values();
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}

	/**
	 * Concatenates all the {@link PreCommitErrorDetail global error} messages.
	 */
	public String getSquashedGlobalErrors() {
		// Messages are joined with line breaks. The result is the empty string when there are no
		// global errors.
		return globalErrors.stream().map(PreCommitErrorDetail::getMessage).collect(Collectors.joining("\n"));
	}

	/**
	 * Concatenates all the {@link PreCommitErrorDetail error} messages.
	 */
	public String getSquashedErrors(String analyzedPath) {
		// This covers every error for the path, including ones that do not invalidate results. An
		// unknown path yields the empty string.
		return getErrors(analyzedPath).stream().map(PreCommitErrorDetail::getMessage).collect(Collectors.joining("\n"));
	}

	/**
	 * Contains information about something that happened during analysis, usually either information ("we detected
	 * format X instead of Y") or an error ("could not resolve source node Z"). Which category a entry belongs to is not
	 * super clear, so we deliberately leave we open: information might tell you why toggle {@link #invalidatesResults}
	 * returns true, and other "errors" might be perfectly fine for the results (e.g. when some element could not be
	 * uploaded, but that's not a big deal to you).
	 */
	public static class PreCommitErrorDetail {
		public static final String LEGACY_ERROR_TYPE = "LEGACY_PRE_COMMIT_ERRORS";

		public static final String SERVER_NOT_REACHABLE = "SERVER_NOT_REACHABLE";
		public static final String PRE_COMMIT_API_NOT_SUPPORTED = "PRE_COMMIT_NOT_SUPPORTED";

		/**
		 * To identify when a token could not be used for long running pre commit processes
		 */
		public static final String POLLING_TIME_OUT = "POLLING_TIME_OUT";

		/** The type of error. */
		private final String type;
		/** A user friendly message explaining what happened. */
		private final String message;
		/** The analyzed path (usually source code element) that this item corresponds to. */
		private final @Nullable String affectedUniformPath;
		/**
		 * If this is true, the error in this detail invalidates the results and they can no longer be used safely. If
		 * false, exception happened that you might or might not care about, but it does not invalidate any of the
		 * results.
		 */
		private final boolean resultsInvalid;

		/**
		 * A null path marks a global error. addErrors routes on exactly this.
		 */
		public PreCommitErrorDetail(String type, String message, @Nullable String affectedUniformPath,
				boolean resultsInvalid) {
			this.type = type;
			this.message = message;
			this.affectedUniformPath = affectedUniformPath;
			this.resultsInvalid = resultsInvalid;
		}

		public String getType() {
			return type;
		}

		public String getMessage() {
			return message;
		}

		public @Nullable String getAffectedUniformPath() {
			return affectedUniformPath;
		}

		public boolean invalidatesResults() {
			return resultsInvalid;
		}
	}

	/**
	 * Passing a null token produces a finished result, the same as finished().
	 */
	public static PreCommitResultBuilder pending(@Nullable String token) {
		return new PreCommitResultBuilder(token);
	}

	public static PreCommitResultBuilder finished() {
		return new PreCommitResultBuilder(null);
	}

	public static class PreCommitResultBuilder {
		private final @Nullable String token;
		private final ImmutableSet.Builder<String> allPaths;
		private final ImmutableSet.Builder<PreCommitErrorDetail> globalErrors;
		private final ImmutableMultimap.Builder<String, IdeTrackedFinding> pathToFindings;
		private final ImmutableMultimap.Builder<String, PreCommitErrorDetail> pathToErrors;

		private PreCommitResultBuilder(@Nullable String token) {
			this.token = token;
			this.allPaths = new ImmutableSet.Builder<>();
			this.globalErrors = new ImmutableSet.Builder<>();
			this.pathToFindings = new ImmutableMultimap.Builder<>();
			this.pathToErrors = new ImmutableMultimap.Builder<>();
		}

		/**
		 * Each error is routed by its path: null goes to the global errors, anything else to the
		 * local ones. A null collection is ignored.
		 */
		public PreCommitResultBuilder addErrors(@Nullable Collection<PreCommitErrorDetail> errors) {
			if(errors == null) {
				return this;
			}

			for (PreCommitErrorDetail error : errors) {
				if (error.getAffectedUniformPath() == null) {
					addGlobalError(error);
				} else {
					addLocalError(error);
				}
			}
			return this;
		}

		public PreCommitResultBuilder addGlobalError(String type, String message, boolean resultsInvalid) {
			return addGlobalError(new PreCommitErrorDetail(type, message, null, resultsInvalid));
		}

		public PreCommitResultBuilder addGlobalError(PreCommitErrorDetail errorDetail) {
			return addGlobalErrors(Collections.singleton(errorDetail));
		}

		public PreCommitResultBuilder addGlobalErrors(@Nullable Collection<PreCommitErrorDetail> errors) {
			if(errors == null) {
				return this;
			}

			// The whole collection is checked before anything is added, so a rejected call leaves
			// the builder unchanged.
			Preconditions.checkArgument(errors.stream().allMatch(error -> error.getAffectedUniformPath() == null),
					"Global errors can not have a affected uniform path.");
			// The set builder drops entries equal to earlier ones. PreCommitErrorDetail does not
			// override equals, so only the same instance is dropped.
			globalErrors.addAll(errors);
			return this;
		}

		public PreCommitResultBuilder addLocalError(String type, String message, String affectedUniformPath,
				boolean resultsInvalid) {
			return addLocalError(new PreCommitErrorDetail(type, message, affectedUniformPath, resultsInvalid));
		}

		public PreCommitResultBuilder addLocalError(PreCommitErrorDetail errorDetail) {
			return addLocalErrors(Collections.singleton(errorDetail));
		}

		public PreCommitResultBuilder addLocalErrors(@Nullable Collection<PreCommitErrorDetail> errors) {
			if(errors == null) {
				return this;
			}

			// Errors before a null-path entry are already added when the NullPointerException is
			// thrown, leaving the builder partly filled.
			for (PreCommitErrorDetail error : errors) {
				Preconditions.checkNotNull(error.getAffectedUniformPath(),
						"Local errors need to have a affected uniform path.");
				pathToErrors.put(error.getAffectedUniformPath(), error);
			}
			return this;
		}

		public PreCommitResultBuilder addFinding(IdeTrackedFinding finding) {
			return addFindings(Collections.singleton(finding));
		}

		public PreCommitResultBuilder addFindings(@Nullable Collection<IdeTrackedFinding> findings) {
			if(findings == null) {
				return this;
			}

			for (IdeTrackedFinding finding : findings) {
				// Findings are grouped by their own location path, not by any path passed in
				// separately.
				pathToFindings.put(finding.locationUniformPath, finding);
			}
			return this;
		}

		public PreCommitResultBuilder addGeneralPaths(@Nullable Collection<String> paths) {
			if(paths == null) {
				return this;
			}
			allPaths.addAll(paths);
			return this;
		}

		/**
		 * The order matters: errorPaths must exist before findingsPaths can exclude them. Example:
		 * general paths {A, B}, a finding on C and an invalidating error on B give errorPaths {B},
		 * findingsPaths {C, A} and allPaths {A, B, C}.
		 */
		public IdePreCommitResult build() {
			ImmutableMultimap<String, IdeTrackedFinding> pathToFindings = this.pathToFindings.build();
			ImmutableMultimap<String, PreCommitErrorDetail> pathToErrors = this.pathToErrors.build();
			ImmutableSet<String> errorPaths = pathToErrors.entries().stream()
					.filter(entry -> entry.getValue().invalidatesResults()).map(Map.Entry::getKey)
					.collect(ImmutableSet.toImmutableSet());
			// The error filter applies only to general paths. A path with findings stays a finding
			// path even if it also has an invalidating error.
			ImmutableSet<String> findingsPaths = new ImmutableSet.Builder<String>().addAll(pathToFindings.keySet())
					.addAll(Sets.filter(allPaths.build(), path -> !errorPaths.contains(path))).build();
			// A path whose only errors do not invalidate results enters allPaths only if it was
			// also added as a general path.
			allPaths.addAll(errorPaths).addAll(findingsPaths);
			return new IdePreCommitResult(token, globalErrors.build(), allPaths.build(), errorPaths, findingsPaths,
					pathToErrors, pathToFindings);
		}
	}
}
