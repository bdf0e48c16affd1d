package com.melnevo.ide.commons.plugin.services.impl;

import com.melnevo.ide.commons.plugin.services.IWebBrowserService;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Opens URIs with {@link Desktop} where it supports browsing, and with the platform's opener command otherwise.
 */
public class GenericWebBrowserService implements IWebBrowserService {

	private static final Logger LOGGER = LogManager.getLogger(GenericWebBrowserService.class);

	@Override
	public Collection<URI> openUris(Collection<URI> uris) {
		List<URI> failedUris = new ArrayList<>();
		for (URI uri : uris) {
			if (!openUri(uri)) {
				failedUris.add(uri);
			}
		}
		return failedUris;
	}

	/**
	 * Returns whether the URI could be opened. For the opener command this means that it exited with 0.
	 */
	private static boolean openUri(URI uri) {
		LOGGER.traceEntry(null, uri);
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
				return LOGGER.traceExit(true);
			}
			// The opener's own output is dropped, so it does not mix with the command's output.
			Process process = new ProcessBuilder(getOpenerCommand(uri))
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			return LOGGER.traceExit(process.waitFor() == 0);
		} catch (IOException | UnsupportedOperationException | SecurityException e) {
			LOGGER.catching(e);
			return LOGGER.traceExit(false);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return LOGGER.traceExit(false);
		}
	}

	/** Returns the command that opens the URI in the default browser of this platform. */
	private static List<String> getOpenerCommand(URI uri) {
		String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (osName.contains("win")) {
			return List.of("rundll32", "url.dll,FileProtocolHandler", uri.toString());
		}
		if (osName.contains("mac")) {
			return List.of("open", uri.toString());
		}
		return List.of("xdg-open", uri.toString());
	}
}
