package com.melnevo.ide.commons.vcs.services;

import com.melnevo.ide.commons.vcs.CheckoutException;
import com.melnevo.ide.commons.vcs.ICheckout;

import java.nio.file.Path;
import java.util.Optional;

/** A kind of working copy, e.g. of git, that can be found and opened. */
public interface ISupportedCheckout {

	/** Returns the root folder of the working copy of this kind that contains the given path, or empty. */
	Optional<Path> findCheckoutRoot(Path path);

	/** Opens the working copy with the given root folder. */
	ICheckout open(Path root) throws CheckoutException;
}
