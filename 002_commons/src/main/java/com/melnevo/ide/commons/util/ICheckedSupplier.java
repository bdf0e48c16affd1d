package com.melnevo.ide.commons.util;

/** A supplier that may throw a checked exception. */
@FunctionalInterface
public interface ICheckedSupplier<T, E extends Exception> {

	/** Returns the supplied value. */
	T get() throws E;
}
