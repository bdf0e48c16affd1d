/*
 * Holds a book's title, page count and author as an EMF object. Each setter stores the new value
 * and, when someone listens, sends a notification with the old and new values. The reflective
 * eGet, eSet, eUnset and eIsSet map LibraryPackage feature IDs to these accessors and pass other
 * IDs to the superclass. Only pages records set-ness in its own flag, so an explicitly set page
 * count of 0 counts as set, while title and author count as set only when they are not null. The
 * class is abstract, so only a concrete subclass can be created.
 */
package library.impl;

import library.Book;
import library.LibraryPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public abstract class BookImpl extends MinimalEObjectImpl.Container implements Book {

	/**
	 * eIsSet compares title with this null default, so title counts as set only when it is
	 * non-null.
	 */
	protected static final String TITLE_EDEFAULT = null;

	protected String title = TITLE_EDEFAULT;

	/**
	 * 0 is both the default and a legal page count, which is why pagesESet is needed to tell "set
	 * to 0" from "never set".
	 */
	protected static final int PAGES_EDEFAULT = 0;

	protected int pages = PAGES_EDEFAULT;

	/**
	 * Tracks whether pages holds a set value; unsetPages clears it.
	 */
	protected boolean pagesESet;

	protected static final String AUTHOR_EDEFAULT = null;

	protected String author = AUTHOR_EDEFAULT;

	protected BookImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return LibraryPackage.Literals.BOOK;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		// eNotificationRequired is false when nothing listens, so no notification object is built
		// in that case.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LibraryPackage.BOOK__TITLE, oldTitle, title));
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int newPages) {
		int oldPages = pages;
		pages = newPages;
		// The last argument of the notification is the set-change flag: !oldPagesESet is true when
		// this call turns an unset pages value into a set one.
		boolean oldPagesESet = pagesESet;
		pagesESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LibraryPackage.BOOK__PAGES, oldPages, pages, !oldPagesESet));
	}

	public void unsetPages() {
		int oldPages = pages;
		// Restores the default 0, clears the flag, and sends UNSET with oldPagesESet as the
		// set-change flag, which is true only if pages was set before.
		boolean oldPagesESet = pagesESet;
		pages = PAGES_EDEFAULT;
		pagesESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, LibraryPackage.BOOK__PAGES, oldPages, PAGES_EDEFAULT, oldPagesESet));
	}

	public boolean isSetPages() {
		return pagesESet;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String newAuthor) {
		String oldAuthor = author;
		author = newAuthor;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LibraryPackage.BOOK__AUTHOR, oldAuthor, author));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case LibraryPackage.BOOK__TITLE:
				return getTitle();
			case LibraryPackage.BOOK__PAGES:
				// The int is boxed to Integer for the Object return type.
				return getPages();
			case LibraryPackage.BOOK__AUTHOR:
				return getAuthor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case LibraryPackage.BOOK__TITLE:
				setTitle((String)newValue);
				return;
			case LibraryPackage.BOOK__PAGES:
				// Unboxing the Integer throws NullPointerException when newValue is null.
				setPages((Integer)newValue);
				return;
			case LibraryPackage.BOOK__AUTHOR:
				setAuthor((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case LibraryPackage.BOOK__TITLE:
				// Title and author have no set flag, so unsetting them is a plain set to null that
				// sends a SET notification, not UNSET.
				setTitle(TITLE_EDEFAULT);
				return;
			case LibraryPackage.BOOK__PAGES:
				unsetPages();
				return;
			case LibraryPackage.BOOK__AUTHOR:
				setAuthor(AUTHOR_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case LibraryPackage.BOOK__TITLE:
				// With a null default this reduces to title != null; with a non-null default it
				// would compare the two values with equals instead.
				return TITLE_EDEFAULT == null ? title != null : !TITLE_EDEFAULT.equals(title);
			case LibraryPackage.BOOK__PAGES:
				return isSetPages();
			case LibraryPackage.BOOK__AUTHOR:
				return AUTHOR_EDEFAULT == null ? author != null : !AUTHOR_EDEFAULT.equals(author);
		}
		return super.eIsSet(featureID);
	}

} //BookImpl
