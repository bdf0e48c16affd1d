package library.tests;

import junit.framework.TestCase;

import library.Book;

/**
 * Abstract base; each subclass puts a concrete book in the fixture during setUp.
 */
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

}
