package com.melnevo.ide.cli.plugin.services;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.services.IResourceResolutionService;
import com.melnevo.ide.commons.plugin.services.UnsupportedTypeException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;

public class MelnevoCliResourceResolutionService implements IResourceResolutionService {

	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * U+FEFF is the byte order mark; U+FFFE is how it decodes when read with the opposite byte
	 * order, so both count as a leading mark.
	 */
	private static final Set<Character> BOMS = Set.of('\uFEFF', '\uFFFE');
	/**
	 * When null, each file's charset is detected from its content instead.
	 */
	private final @Nullable Charset fileEncodingOverride;

	/**
	 * Constructor.
	 *
	 * @param fileEncodingOverride The charset that is to be used for reading the file explicitly. If this is
	 *                                  <code>null</code>, we will attempt to autodetect the charset.
	 */
	public MelnevoCliResourceResolutionService(@Nullable Charset fileEncodingOverride) {
		this.fileEncodingOverride = fileEncodingOverride;
	}

	@Override
	public Optional<String> readContents(ResourceReference resource) throws UnsupportedTypeException {
		LOGGER.traceEntry(null, resource);
		Path path = resource.toPath();
		// A missing file yields an empty result rather than an error.
		if (!Files.exists(path)) {
			return LOGGER.traceExit(Optional.empty());
		}
		try {
			String contents = readStringWithoutBOM(path, determineCharset(path));
			LOGGER.traceExit(contents.length());
			return Optional.of(contents);
		} catch (MalformedInputException | UnsupportedCharsetException e) {
			// Decoding failures under the chosen charset become an unsupported type, so callers
			// can tell them apart from plain read errors, which give an empty result.
			throw new UnsupportedTypeException("The file " + path + " is encoded in a different charset as specified.",
					e);
		} catch (IOException | NegativeArraySizeException e) {
			// Other read failures are logged and reported as no content.
			LOGGER.catching(e);
			return LOGGER.traceExit(Optional.empty());
		}
	}

	@Override
	public long determineSize(ResourceReference reference) {
		LOGGER.traceEntry(null, reference);
		try {
			Path path = reference.toPath();
			// Directories, missing files and other non-regular paths report -1, as do I/O failures
			// below.
			if (Files.isRegularFile(path)) {
				return LOGGER.traceExit(Files.size(path));
			}
			return LOGGER.traceExit(-1L);
		} catch (IOException e) {
			LOGGER.catching(e);
			return LOGGER.traceExit(-1L);
		}
	}

	@Override
	public Optional<IIDEProject> getContainingProject(ResourceReference reference) {
		throw new UnsupportedOperationException("Obsoleted by .melnevo.toml support");
	}

	private Charset determineCharset(Path path) throws UnsupportedTypeException {
		// An explicit encoding always wins, and detection is then never run.
		if (fileEncodingOverride != null) {
			return fileEncodingOverride;
		}
		// The default charset is used only when detection names a charset this JVM does not
		// support; a file with no match at all throws instead.
		return detectCharset(path).orElse(Charset.defaultCharset());
	}

	/**
	 * Uses ICU4J character detector to detect a file's charset.
	 *
	 * @return The detected charset of the file at the given path or empty {@link Optional} in case of errors.
	 * @throws UnsupportedTypeException if the charset is unknown which means that the file is no text file.
	 */
	protected static Optional<Charset> detectCharset(Path filePath) throws UnsupportedTypeException {
		LOGGER.traceEntry(null, filePath);
		CharsetDetector detector = new CharsetDetector();
		// The detector reads a prefix and then resets the stream, which needs mark support; the
		// buffered wrapper provides it.
		try (InputStream is = new BufferedInputStream(Files.newInputStream(filePath))) {
			detector.setText(is);
			CharsetMatch match = detector.detect();
			// No match means the content does not look like text in any known charset.
			if (match == null) {
				throw LOGGER.throwing(
						new UnsupportedTypeException(filePath + " has an unknown file type, which is not supported"));
			}
			return LOGGER.traceExit(Optional.of(Charset.forName(match.getName())));
		} catch (IOException e) {
			throw LOGGER
					.throwing(new UnsupportedTypeException("Unknown error while reading file " + filePath, e));
		} catch (UnsupportedCharsetException e) {
			LOGGER.catching(e);
			return LOGGER.traceExit(Optional.empty());
		}
	}

	/** Reads the file with the given charset and strips a leading byte order mark. */
	private String readStringWithoutBOM(Path path, Charset charset) throws IOException {
		try (BufferedReader reader = Files.newBufferedReader(path, charset);
				StringWriter writer = new StringWriter()) {
			// A read-ahead limit of one character is enough to go back when the first
			// character is not a BOM.
			reader.mark(1);
			int firstChar = reader.read();
			// An empty file yields an empty string and skips the BOM check.
			if (firstChar == -1) {
				return "";
			}
			// Only a BOM is dropped, all other characters including line breaks are kept
			if (BOMS.stream().noneMatch(bom -> firstChar == bom)) {
				reader.reset();
			}
			reader.transferTo(writer);
			return writer.toString();
		}
	}
}
