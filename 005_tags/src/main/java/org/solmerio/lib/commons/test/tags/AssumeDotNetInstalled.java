package org.solmerio.lib.commons.test.tags;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.solmerio.lib.commons.test.AssumeDotNetInstalledCondition;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Annotation that makes the annotated test (class) only execute if .NET is
 * installed on the system. If this is not the case then the test will be
 * skipped rather than failing.
 */
@Retention(RetentionPolicy.RUNTIME)
@ExtendWith(AssumeDotNetInstalledCondition.class)
public @interface AssumeDotNetInstalled {
	// This is an annotation for techincally grouping tests so it is allowed to
	// be empty
}
