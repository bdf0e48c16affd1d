package com.melnevo.ide.commons.vcs.services;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.vcs.CheckoutException;
import com.melnevo.ide.commons.vcs.ICheckout;

import java.util.Collection;
import java.util.Set;

/** Opens the working copies that contain local resources. */
public interface ICheckoutFactory extends IPluginService {

	/**
	 * Opens the working copies containing the given resources, each once. Resources in no working copy are skipped.
	 * The caller must close the returned checkouts.
	 */
	Set<ICheckout> openCheckouts(Collection<ResourceReference> resources) throws CheckoutException;
}
