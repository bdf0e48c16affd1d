/*
 * Declares a book with title and author, plus a page count whose set state can be tested and
 * cleared.
 */
package library;

import org.eclipse.emf.ecore.EObject;

public interface Book extends EObject {

	String getTitle();

	void setTitle(String value);

	int getPages();

	void setPages(int value);

	void unsetPages();

	boolean isSetPages();

	String getAuthor();

	void setAuthor(String value);

} // Book
