/*
 * Finds, for each resource that has a local path, the innermost working copy of any supported kind
 * that contains it, and opens it. Each kind is asked for its root in turn, and the deepest root
 * found wins. Each root is opened once and shared by all resources below it. The opened checkouts
 * come back in the order their roots were first met.
 */
package com.melnevo.ide.commons.vcs.services.impl;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.vcs.CheckoutException;
import com.melnevo.ide.commons.vcs.ICheckout;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;
import com.melnevo.ide.commons.vcs.services.ISupportedCheckout;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Opens working copies of the kinds it is given. */
public class CheckoutFactoryImpl implements ICheckoutFactory {

	/**
	 * The order decides ties: when two kinds report the same root, the later one in this list is
	 * used.
	 */
	private final ImmutableList<ISupportedCheckout> supportedCheckouts;

	public CheckoutFactoryImpl(ISupportedCheckout... supportedCheckouts) {
		this.supportedCheckouts = ImmutableList.copyOf(supportedCheckouts);
	}

	@Override
	public Set<ICheckout> openCheckouts(Collection<ResourceReference> resources) throws CheckoutException {
		Map<Path, ICheckout> checkoutsByRoot = new LinkedHashMap<>();
		for (ResourceReference resource : resources) {
			if (!resource.hasPath()) {
				continue;
			}
			// Of nested working copies, e.g. an svn working copy inside a git repository, the innermost one wins.
			Path root = null;
			ISupportedCheckout rootCheckout = null;
			for (ISupportedCheckout supportedCheckout : supportedCheckouts) {
				Optional<Path> candidate = supportedCheckout.findCheckoutRoot(resource.toPath());
				// Path.startsWith compares whole name elements, so /repo/sub replaces /repo but
				// /repo2 does not. An outer root that comes later, e.g. git at /repo after svn at
				// /repo/sub, is ignored.
				if (candidate.isPresent() && (root == null || candidate.get().startsWith(root))) {
					root = candidate.get();
					rootCheckout = supportedCheckout;
				}
			}
			// Resources with no path or outside every working copy are skipped. A
			// CheckoutException from open ends the whole call.
			if (root != null && !checkoutsByRoot.containsKey(root)) {
				checkoutsByRoot.put(root, rootCheckout.open(root));
			}
		}
		// Empty input gives an empty set.
		return new LinkedHashSet<>(checkoutsByRoot.values());
	}
}
