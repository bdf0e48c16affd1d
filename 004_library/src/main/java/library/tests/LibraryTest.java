/*
 * Tests library behaviour: containment of books, reflective name access, and refusal to create the
 * abstract Book class.
 */
package library.tests;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import library.Book;
import library.Library;
import library.LibraryFactory;
import library.LibraryPackage;
import library.SpecialistBook;

public class LibraryTest extends TestCase {

	protected Library fixture = null;

	public static void main(String[] args) {
		TestRunner.run(LibraryTest.class);
	}

	public LibraryTest(String name) {
		super(name);
	}

	protected void setFixture(Library fixture) {
		this.fixture = fixture;
	}

	protected Library getFixture() {
		return fixture;
	}

	/**
	 * Adds two books of different kinds, then checks the count of 2 and that the library has
	 * become the guide book's container.
	 */
	public void testBooks() {
		getFixture().setName("City");
		Book guide = LibraryFactory.eINSTANCE.createGuideBook();
		SpecialistBook specialist = LibraryFactory.eINSTANCE.createSpecialistBook();
		getFixture().getBooks().add(guide);
		getFixture().getBooks().add(specialist);
		assertEquals(2, getFixture().getBooks().size());
		assertSame(getFixture(), guide.eContainer());
		assertEquals("City", getFixture().eGet(LibraryPackage.Literals.LIBRARY__NAME));

		// Because books is a containment, adding the specialist to a second library takes it out
		// of the first, so the count drops from 2 to 1.
		Library other = LibraryFactory.eINSTANCE.createLibrary();
		other.getBooks().add(specialist);
		assertEquals(1, getFixture().getBooks().size());
		assertSame(other, specialist.eContainer());
	}

	/**
	 * The factory has no case for Book's ID, so create throws IllegalArgumentException, and
	 * reaching fail means that check was lost.
	 */
	public void testCreateAbstractBook() {
		try {
			LibraryFactory.eINSTANCE.create(LibraryPackage.Literals.BOOK);
			fail("Book is abstract");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Override
	protected void setUp() throws Exception {
		setFixture(LibraryFactory.eINSTANCE.createLibrary());
	}

	@Override
	protected void tearDown() throws Exception {
		setFixture(null);
	}

}
