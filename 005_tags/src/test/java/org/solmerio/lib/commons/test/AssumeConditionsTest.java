package org.solmerio.lib.commons.test;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import org.junit.jupiter.api.Test;
import org.junit.platform.testkit.engine.EngineTestKit;
import org.junit.platform.testkit.engine.Events;
import org.solmerio.lib.commons.test.tags.AssumeDotNetInstalled;
import org.solmerio.lib.commons.test.tags.AssumeExecutionOnCiServer;

/** Runs small annotated test classes through the JUnit Platform and checks they ran or were skipped as their condition decides. */
class AssumeConditionsTest {

	@Test
	void dotNetTestRunsOnlyWithDotNet() {
		assertRunOrSkipped(DotNetTests.class, AssumeDotNetInstalledCondition.isDotNetInstalled());
	}

	@Test
	void ciTestRunsOnlyOnCiServer() {
		assertRunOrSkipped(CiServerTests.class, AssumeExecutionOnCiServerCondition.isCiServer());
	}

	private static void assertRunOrSkipped(Class<?> testClass, boolean shouldRun) {
		Events tests = EngineTestKit.engine("junit-jupiter").selectors(selectClass(testClass)).execute()
				.testEvents();
		tests.assertStatistics(stats -> stats.started(shouldRun ? 1 : 0).succeeded(shouldRun ? 1 : 0)
				.skipped(shouldRun ? 0 : 1).failed(0));
	}

	static class DotNetTests {
		@Test
		@AssumeDotNetInstalled
		void test() {
			// runs only where .NET is installed
		}
	}

	static class CiServerTests {
		@Test
		@AssumeExecutionOnCiServer
		void test() {
			// runs only on a CI server
		}
	}
}
