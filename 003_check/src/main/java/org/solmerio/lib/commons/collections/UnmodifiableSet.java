package org.solmerio.lib.commons.collections;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Read-only view of a set: changes of the set show through, but the view cannot change it.
 */
public class UnmodifiableSet<E> extends AbstractSet<E> {

	private final Set<E> set;

	public UnmodifiableSet(Set<E> set) {
		this.set = set;
	}

	@Override
	public Iterator<E> iterator() {
		return Collections.unmodifiableSet(set).iterator();
	}

	@Override
	public int size() {
		return set.size();
	}
}
