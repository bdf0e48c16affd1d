package com.melnevo.ide.commons.client;

import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;

/**
 * A call on a service, e.g. on a {@link IIdeServiceClient}, that may fail with a {@link NetworkExceptionBase} or the
 * given exception.
 *
 * @param <T> The type of the service.
 * @param <R> The result of the call.
 * @param <E> The other exception the call may throw.
 */
@FunctionalInterface
public interface IServiceCallFunction<T, R, E extends Exception> {

	/** Runs the call on the given service. */
	R apply(T service) throws NetworkExceptionBase, E;
}
