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
	 * Only the first decoded character is compared with these; U+FEFF is the mark read in matching
	 * byte order, U+FFFE the same mark read in swapped order.
	 */
	private static final Set<Character> BOMS = Set.of(
			(char) 65279, // UTF-16, UTF-8 (Keine Endian-Konvertierung)
			(char) 65534 // UTF-16 (Endian-Konvertierung notwendig)
	);

	/**
	 * If provided, this overrides the autodetection of the file encoding.
	 */
	private final @Nullable Charset fileEncodingOverride;

	/**
	 * Constructor.
	 *
	 * @param fileEncodingOverride The charset that is to be used for reading the file explicitly. If this is
	 *                                  <code>null</code>, we will attempt to autodetect the charset.
	 */
	public MelnevoCliResourceResolutionService(
			@Nullable Charset fileEncodingOverride) {
		this.fileEncodingOverride = fileEncodingOverride;
	}

	@Override
	public Optional<String> readContents(ResourceReference resource) throws UnsupportedTypeException {
		LOGGER.traceEntry(null, resource);
		Path path = resource.toPath();
		// A missing file yields no contents rather than an error, just like a file that cannot be
		// read.
		if (!Files.exists(path)) {
			return LOGGER.traceExit(Optional.empty());
		}
		try {
			String contents = readStringWithoutBOM(path, determineCharset(path));
			LOGGER.traceExit(contents.length());
			return Optional.of(contents);
		} catch (MalformedInputException | UnsupportedCharsetException e) {
			throw new UnsupportedTypeException(
					"The file " + path + " is encoded in a different charset as specified.", e);
		} catch (IOException | NegativeArraySizeException e) {
			LOGGER.catching(e);

			// Files that cannot be read yield no contents
			return LOGGER.traceExit(Optional.empty());
		}
	}

	@Override
	public long determineSize(ResourceReference reference) {
		LOGGER.traceEntry(null, reference);
		try {
			Path path = reference.toPath();
			if (Files.isRegularFile(path)) {
				return LOGGER.traceExit(Files.size(path));
			}
			// -1 stands for a directory, a missing path or a size that could not be read.
			return LOGGER.traceExit(-1L);
		} catch (IOException e) {
			LOGGER.catching(e);
			return LOGGER.traceExit(-1L);
		}
	}

	/**
	 * The Team Scale CLI does not expose information about IDE projects. That feature has been obsoleted by the
	 * introduction of .melnevo.toml files.
	 *
	 * @see com.melnevo.ide.commons.mappings.services.impl.MelnevoTomlResourceMappingService
	 */
	@Override
	public Optional<IIDEProject> getContainingProject(ResourceReference reference) {
		throw new UnsupportedOperationException("Obsoleted by .melnevo.toml support");
	}

	/**
	 * Determines the charset based on fileEncodingOverride, if it exists, or autodetection.
	 */
	private Charset determineCharset(Path path) throws UnsupportedTypeException {
		if (fileEncodingOverride != null) {
			return fileEncodingOverride;
		}

		// Autodetection is empty only when the detected charset is unknown to this JVM; then the
		// platform default is used.
		return detectCharset(path).orElse(Charset.defaultCharset());
	}

	/**
	 * Detects the charset for the given file using ICU4J.
	 */
	protected static Optional<Charset> detectCharset(Path filePath) throws UnsupportedTypeException {
		LOGGER.traceEntry(null, filePath);
		CharsetDetector detector = new CharsetDetector();
		// CharsetDetector peeks at the start of an InputStream with mark and reset, which the
		// buffered stream provides.
		try (InputStream is = new BufferedInputStream(Files.newInputStream(filePath))) {
			detector.setText(is);
			CharsetMatch match = detector.detect();
			// No candidate charset matched, so the file is rejected instead of being read with the
			// default charset.
			if (match == null) {
				throw LOGGER.throwing(new UnsupportedTypeException(filePath + " has an unknown file type, which is not supported"));
			}
			return LOGGER.traceExit(Optional.of(Charset.forName(match.getName())));
		} catch (IOException e) {
			throw LOGGER.throwing(new UnsupportedTypeException("Unknown error while reading file " + filePath, e));
		} catch (UnsupportedCharsetException e) {
			LOGGER.catching(e);
			return LOGGER.traceExit(Optional.empty());
		}
	}

	/**
	 * Reads the content of the path with the given charset, skipping a leading BOM if it exists.
	 */
	private String readStringWithoutBOM(Path path, Charset charset) throws IOException {
		try (BufferedReader reader = Files.newBufferedReader(path, charset)) {
			try (StringWriter writer = new StringWriter()) {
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

}
