package org.solmerio.lib.commons.test;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.extension.ConditionEvaluationResult;
import org.junit.jupiter.api.extension.ExecutionCondition;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Enables a test only if {@code dotnet --version} runs and exits with 0, so tests that need .NET are
 * skipped on machines without it.
 */
public class AssumeDotNetInstalledCondition implements ExecutionCondition {

	@Override
	public ConditionEvaluationResult evaluateExecutionCondition(ExtensionContext context) {
		if (isDotNetInstalled()) {
			return ConditionEvaluationResult.enabled(".NET is installed");
		}
		return ConditionEvaluationResult.disabled(".NET is not installed (dotnet --version failed)");
	}

	/** Whether {@code dotnet --version} can be run and exits with 0. */
	public static boolean isDotNetInstalled() {
		try {
			Process process = new ProcessBuilder("dotnet", "--version").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (!process.waitFor(60, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				return false;
			}
			return process.exitValue() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
