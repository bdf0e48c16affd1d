package com.melnevo.ide.config.path;

import java.text.ParseException;

import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** The path of code inside a Melnevo project, as given in a {@code .melnevo.toml}. The empty path is the root. */
public final class CodePath {

	private final UniformPath path;

	private CodePath(UniformPath path) {
		this.path = path;
	}

	/**
	 * Parses the given path.
	 *
	 * @throws ParseException if it contains ".." segments or is no code path.
	 */
	public static CodePath parse(String codePath) throws ParseException {
		UniformPath path = UniformPathCompatibilityUtil.convert(codePath);
		int parentSegment = ("/" + path + "/").indexOf("/../");
		if (parentSegment >= 0) {
			throw new ParseException("Code path must not contain '..': " + codePath, parentSegment);
		}
		if (!path.isCodePath()) {
			throw new ParseException("Not a code path: " + codePath, 0);
		}
		return new CodePath(path);
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
