package org.solmerio.lib.commons.assertion;

/**
 * Assertions that hold regardless of the JVM's -ea flag: a failed assertion throws an {@link AssertionError}.
 */
public class CCSMAssert {

	/** Throws if the condition is false. */
	public static void isTrue(boolean condition, String message) {
		if (!condition) {
			fail(message);
		}
	}

	/** Throws if the condition is true. */
	public static void isFalse(boolean condition, String message) {
		isTrue(!condition, message);
	}

	/** Throws. */
	public static void fail(String message) {
		throw new AssertionError(message);
	}
}
