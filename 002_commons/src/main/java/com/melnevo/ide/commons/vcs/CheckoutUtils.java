package com.melnevo.ide.commons.vcs;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Utility methods for working copies. */
public class CheckoutUtils {

	private static final Logger LOGGER = LogManager.getLogger(CheckoutUtils.class);

	/**
	 * Returns the branch checked out in the working copy that contains the given resource. Empty if the resource lies
	 * in no working copy, no branch is checked out, or the working copy cannot be read.
	 */
	public static Optional<String> getCheckedOutBranch(ICheckoutFactory checkoutFactory, ResourceReference resource) {
		Set<ICheckout> checkouts = Collections.emptySet();
		try {
			checkouts = checkoutFactory.openCheckouts(Collections.singleton(resource));
			for (ICheckout checkout : checkouts) {
				return checkout.getCheckedOutBranch();
			}
			return Optional.empty();
		} catch (CheckoutException e) {
			LOGGER.catching(e);
			return Optional.empty();
		} finally {
			for (ICheckout checkout : checkouts) {
				checkout.close();
			}
		}
	}
}
