/*
 * Holds two final references of possibly different types; createPair lets the compiler infer both
 * type arguments.
 */
package org.solmerio.lib.commons.collections;

/**
 * Two values.
 */
public class Pair<S, T> {

	private final S first;
	private final T second;

	public Pair(S first, T second) {
		this.first = first;
		this.second = second;
	}

	public static <S, T> Pair<S, T> createPair(S first, T second) {
		return new Pair<>(first, second);
	}

	public S getFirst() {
		return first;
	}

	public T getSecond() {
		return second;
	}
}
