/*
 * Checks how PrefixMapping rewrites local paths into uniform paths, and that a list of mappings
 * survives a serialize/deserialize round trip. It also checks that deserialize accepts two wrapped
 * XML layouts.
 */
package com.melnevo.ide.commons.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class PrefixMappingTest {

	@Test
	void makesUniformPath() {
		// The spaces around " src " are trimmed, the leading slash is ignored and the backslash
		// becomes a slash, giving "backend/src/a/B.java".
		assertEquals("backend/src/a/B.java",
				new PrefixMapping(" src ", "backend/src/").makeUniformPath("/src/a\\B.java").toString());
		// A doubled slash collapses, and an empty target prefix only strips "src/".
		assertEquals("a/B.java", new PrefixMapping("src/", "").makeUniformPath("src/a//B.java").toString());
		// Here the path does not start with the local prefix, yet the target prefix "x" is still
		// put in front.
		assertEquals("x/lib/C.java", new PrefixMapping("src", "x").makeUniformPath("lib/C.java").toString());
	}

	@Test
	void serializesAndDeserializesMappings() throws IOException {
		List<PrefixMapping> mappings = List.of(new PrefixMapping("src", "backend", "p"),
				new PrefixMapping("test", "", "p"));
		assertEquals(mappings, PrefixMapping.deserialize(PrefixMapping.serialize(mappings)));
	}

	@Test
	void deserializesLegacyWrapper() throws IOException {
		// This layout wraps one element per mapping inside a "mappings" root.
		String legacy = "<mappings><a><localPrefix>src</localPrefix><melnevoPrefix>backend</melnevoPrefix>"
				+ "<projectId>p</projectId></a><a><localPrefix>test</localPrefix><melnevoPrefix>t</melnevoPrefix>"
				+ "<projectId>p</projectId></a></mappings>";
		assertEquals(List.of(new PrefixMapping("src", "backend", "p"), new PrefixMapping("test", "t", "p")),
				PrefixMapping.deserialize(legacy));

		// This layout adds an "item" level under an "ArrayList" root; the single mapping inside
		// must still come out.
		String nested = "<ArrayList><item><a><localPrefix>src</localPrefix><melnevoPrefix>backend</melnevoPrefix>"
				+ "<projectId>p</projectId></a></item></ArrayList>";
		assertEquals(List.of(new PrefixMapping("src", "backend", "p")), PrefixMapping.deserialize(nested));
	}
}
