/*
 * Runs the inherited BookTest cases against a new specialist book made by the shared factory.
 */
package library.tests;

import junit.textui.TestRunner;

import library.LibraryFactory;
import library.SpecialistBook;

public class SpecialistBookTest extends BookTest {
	public static void main(String[] args) {
		TestRunner.run(SpecialistBookTest.class);
	}

	public SpecialistBookTest(String name) {
		super(name);
	}

	/**
	 * Narrows the return type. The cast holds because setUp stores only specialist books.
	 */
	@Override
	protected SpecialistBook getFixture() {
		return (SpecialistBook)fixture;
	}

	@Override
	protected void setUp() throws Exception {
		// A new specialist book for each test keeps the pages set state from carrying over between
		// tests.
		setFixture(LibraryFactory.eINSTANCE.createSpecialistBook());
	}

	@Override
	protected void tearDown() throws Exception {
		setFixture(null);
	}

}
