/*
 * Publishes the model's metadata as integer IDs and typed accessors for the matching Ecore
 * objects. The factory switches on class IDs 0 to 3, and the implementation finds features by
 * position. Feature numbers must therefore match the order in which the package creates them.
 */
package library;

import library.impl.LibraryPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface LibraryPackage extends EPackage {

	String eNAME = "library";

	String eNS_URI = "http://library/v1";

	String eNS_PREFIX = "library";

	LibraryPackage eINSTANCE = LibraryPackageImpl.init();

	/**
	 * Feature IDs count from 0 within each class, so LIBRARY__NAME and BOOK__TITLE are both 0.
	 */
	int LIBRARY = 0;

	int LIBRARY__NAME = 0;

	int LIBRARY__BOOKS = 1;

	int LIBRARY_FEATURE_COUNT = 2;

	int BOOK = 1;

	int BOOK__TITLE = 0;

	int BOOK__PAGES = 1;

	int BOOK__AUTHOR = 2;

	int BOOK_FEATURE_COUNT = 3;

	int GUIDE_BOOK = 2;

	/**
	 * Guide books add no features of their own, so title, pages and author keep Book's IDs 0, 1
	 * and 2.
	 */
	int GUIDE_BOOK__TITLE = BOOK__TITLE;

	int GUIDE_BOOK__PAGES = BOOK__PAGES;

	int GUIDE_BOOK__AUTHOR = BOOK__AUTHOR;

	int GUIDE_BOOK_FEATURE_COUNT = BOOK_FEATURE_COUNT;

	int SPECIALIST_BOOK = 3;

	int SPECIALIST_BOOK__TITLE = BOOK__TITLE;

	int SPECIALIST_BOOK__PAGES = BOOK__PAGES;

	int SPECIALIST_BOOK__AUTHOR = BOOK__AUTHOR;

	int SPECIALIST_BOOK_FEATURE_COUNT = BOOK_FEATURE_COUNT;

	EClass getLibrary();

	EAttribute getLibrary_Name();

	EReference getLibrary_Books();

	EClass getBook();

	EAttribute getBook_Title();

	EAttribute getBook_Pages();

	EAttribute getBook_Author();

	EClass getGuideBook();

	EClass getSpecialistBook();

	LibraryFactory getLibraryFactory();

	/**
	 * These constants are filled on first use of the interface from eINSTANCE, so reading any of
	 * them starts package initialization.
	 */
	interface Literals {

		EClass LIBRARY = eINSTANCE.getLibrary();

		EAttribute LIBRARY__NAME = eINSTANCE.getLibrary_Name();

		EReference LIBRARY__BOOKS = eINSTANCE.getLibrary_Books();

		EClass BOOK = eINSTANCE.getBook();

		EAttribute BOOK__TITLE = eINSTANCE.getBook_Title();

		EAttribute BOOK__PAGES = eINSTANCE.getBook_Pages();

		EAttribute BOOK__AUTHOR = eINSTANCE.getBook_Author();

		EClass GUIDE_BOOK = eINSTANCE.getGuideBook();

		EClass SPECIALIST_BOOK = eINSTANCE.getSpecialistBook();

	}

} //LibraryPackage
