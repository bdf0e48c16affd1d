package org.solmerio.lib.commons.test;

import org.junit.jupiter.api.extension.ConditionEvaluationResult;
import org.junit.jupiter.api.extension.ExecutionCondition;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Enables a test only on a CI server, i.e. where the environment variable {@code CI} is {@code true}. */
public class AssumeExecutionOnCiServerCondition implements ExecutionCondition {

	@Override
	public ConditionEvaluationResult evaluateExecutionCondition(ExtensionContext context) {
		if (isCiServer()) {
			return ConditionEvaluationResult.enabled("Running on a CI server");
		}
		return ConditionEvaluationResult.disabled("Not running on a CI server (CI is not true)");
	}

	/** Whether the environment variable {@code CI} is {@code true}. */
	public static boolean isCiServer() {
		return "true".equalsIgnoreCase(System.getenv("CI"));
	}
}
