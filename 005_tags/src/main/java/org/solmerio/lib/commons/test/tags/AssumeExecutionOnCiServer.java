package org.solmerio.lib.commons.test.tags;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.solmerio.lib.commons.test.AssumeExecutionOnCiServerCondition;
import org.junit.jupiter.api.extension.ExtendWith;

/** Marker annotation for tests. Test cases tagged with this annotation only run on a CI server. */
@Retention(RetentionPolicy.RUNTIME)
@ExtendWith(AssumeExecutionOnCiServerCondition.class)
public @interface AssumeExecutionOnCiServer {
	// This is an annotation for techincally grouping tests so it is allowed to
	// be empty
}
