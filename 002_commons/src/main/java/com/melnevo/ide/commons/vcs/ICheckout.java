package com.melnevo.ide.commons.vcs;

import java.util.Optional;

/** An opened working copy of a version control system. */
public interface ICheckout extends AutoCloseable {

	/** Returns the files created, modified or deleted in the working copy and not yet committed. */
	ChangeSet getUncommittedChanges() throws CheckoutException;

	/** Returns the branch checked out in the working copy, or empty if none is (e.g. a detached head). */
	Optional<String> getCheckedOutBranch() throws CheckoutException;

	/** Releases the working copy. */
	@Override
	void close();
}
