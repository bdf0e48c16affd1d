/*
 * Holds a library's name and its contained books as an EMF object. The name uses the same
 * set-and-notify pattern as a plain attribute. The books list is created on first access as a
 * containment list, so adding a book makes this library its container, and eInverseRemove lets EMF
 * take the book out of the list again. The reflective methods map LibraryPackage feature IDs to
 * these members and pass other IDs to the superclass.
 */
package library.impl;

import java.util.Collection;

import library.Book;
import library.Library;
import library.LibraryPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class LibraryImpl extends MinimalEObjectImpl.Container implements Library {

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	/**
	 * Created on first access; being a containment list, it moves an added book out of its
	 * earlier container.
	 */
	protected EList<Book> books;

	protected LibraryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return LibraryPackage.Literals.LIBRARY;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LibraryPackage.LIBRARY__NAME, oldName, name));
	}

	public EList<Book> getBooks() {
		if (books == null) {
			// The list gets this object as owner and LIBRARY__BOOKS as feature, which it uses to
			// set each added book's container and to label its notifications.
			books = new EObjectContainmentEList<Book>(Book.class, this, LibraryPackage.LIBRARY__BOOKS);
		}
		return books;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case LibraryPackage.LIBRARY__BOOKS:
				// EMF calls this when a book leaves this containment, for example when it is added
				// to another container; basicRemove drops it from the list without starting
				// another inverse update.
				return ((InternalEList<?>)getBooks()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case LibraryPackage.LIBRARY__NAME:
				return getName();
			case LibraryPackage.LIBRARY__BOOKS:
				return getBooks();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case LibraryPackage.LIBRARY__NAME:
				setName((String)newValue);
				return;
			case LibraryPackage.LIBRARY__BOOKS:
				// Replaces the whole content by clearing the list and adding every element; a
				// newValue that is not a Collection fails with ClassCastException.
				getBooks().clear();
				getBooks().addAll((Collection<? extends Book>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case LibraryPackage.LIBRARY__NAME:
				setName(NAME_EDEFAULT);
				return;
			case LibraryPackage.LIBRARY__BOOKS:
				// Unsetting only empties the list, and the list object itself stays, so eIsSet
				// below then reports false.
				getBooks().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case LibraryPackage.LIBRARY__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case LibraryPackage.LIBRARY__BOOKS:
				// Reads the field rather than getBooks(), so asking does not create the list; a
				// list that is null or empty both count as not set.
				return books != null && !books.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //LibraryImpl
