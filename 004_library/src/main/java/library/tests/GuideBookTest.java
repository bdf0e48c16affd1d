/*
 * Runs the inherited BookTest cases against a new guide book made by the shared factory.
 */
package library.tests;

import junit.textui.TestRunner;

import library.GuideBook;
import library.LibraryFactory;

public class GuideBookTest extends BookTest {
	public static void main(String[] args) {
		TestRunner.run(GuideBookTest.class);
	}

	public GuideBookTest(String name) {
		super(name);
	}

	/**
	 * Narrows the return type. The cast holds because setUp stores only guide books.
	 */
	@Override
	protected GuideBook getFixture() {
		return (GuideBook)fixture;
	}

	@Override
	protected void setUp() throws Exception {
		// A new object for each test keeps state from one test out of the next.
		setFixture(LibraryFactory.eINSTANCE.createGuideBook());
	}

	@Override
	protected void tearDown() throws Exception {
		setFixture(null);
	}

}
