package library.tests;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import library.Library;
import library.LibraryFactory;

/**
 * Each test gets a fresh Library from the shared factory, and tearDown drops it again.
 */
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

	@Override
	protected void setUp() throws Exception {
		// The first use of the factory also initializes the package.
		setFixture(LibraryFactory.eINSTANCE.createLibrary());
	}

	@Override
	protected void tearDown() throws Exception {
		setFixture(null);
	}

}
