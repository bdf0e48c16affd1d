/*
 * Holds shared tests for any Book. Subclasses supply a fresh concrete fixture in setUp and clear
 * it in tearDown, so each inherited test runs once per book kind.
 */
package library.tests;

import junit.framework.TestCase;

import library.Book;
import library.LibraryPackage;

public abstract class BookTest extends TestCase {

	protected Book fixture = null;

	public BookTest(String name) {
		super(name);
	}

	protected void setFixture(Book fixture) {
		this.fixture = fixture;
	}

	protected Book getFixture() {
		return fixture;
	}

	/**
	 * Setting 0, which equals the int default, must still count as set. After unset, both the
	 * typed check and the reflective check report false.
	 */
	public void testUnsetPages() {
		assertFalse(getFixture().isSetPages());
		getFixture().setPages(0);
		assertTrue(getFixture().isSetPages());
		getFixture().unsetPages();
		assertFalse(getFixture().isSetPages());
		assertFalse(getFixture().eIsSet(LibraryPackage.Literals.BOOK__PAGES));
	}

	/**
	 * Mixes reflective writes with typed reads, and the reverse, to show both paths reach the same
	 * storage. 212 is autoboxed for eSet.
	 */
	public void testReflectiveAccess() {
		getFixture().eSet(LibraryPackage.Literals.BOOK__TITLE, "Alpine Walks");
		getFixture().eSet(LibraryPackage.Literals.BOOK__PAGES, 212);
		getFixture().setAuthor("Rhea");
		assertEquals("Alpine Walks", getFixture().getTitle());
		assertEquals(212, getFixture().getPages());
		assertEquals("Rhea", getFixture().eGet(LibraryPackage.Literals.BOOK__AUTHOR));
		// Title is not unsettable, so eUnset brings back its default, which the next assertion
		// expects to be null.
		getFixture().eUnset(LibraryPackage.Literals.BOOK__TITLE);
		assertNull(getFixture().getTitle());
	}

}
