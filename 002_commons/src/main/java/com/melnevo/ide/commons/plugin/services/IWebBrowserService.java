package com.melnevo.ide.commons.plugin.services;

import com.melnevo.ide.commons.plugin.IPluginService;

import java.net.URI;
import java.util.Collection;

/**
 * Service to show web pages to the user.
 */
public interface IWebBrowserService extends IPluginService {

	/**
	 * Opens the given URIs in the web browser and returns those that could not be opened.
	 */
	Collection<URI> openUris(Collection<URI> uris);
}
