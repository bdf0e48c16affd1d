/*
 * Declares a named library that holds a list of books.
 */
package library;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Library extends EObject {

	String getName();

	void setName(String value);

	EList<Book> getBooks();

} // Library
