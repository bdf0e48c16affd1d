/*
 * Builds the package's Ecore metadata in two phases and publishes it in the global registry. First
 * createPackageContents creates the classes and features in ID order. Then
 * initializePackageContents names them, links the subtypes and sets their types and
 * multiplicities. After that the package is frozen and registered under eNS_URI. The accessors
 * below find features by list position, so they depend on that creation order.
 */
package library.impl;

import library.Book;
import library.GuideBook;
import library.Library;
import library.LibraryFactory;
import library.LibraryPackage;
import library.SpecialistBook;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class LibraryPackageImpl extends EPackageImpl implements LibraryPackage {
	private EClass libraryEClass = null;

	private EClass bookEClass = null;

	private EClass guideBookEClass = null;

	private EClass specialistBookEClass = null;

	/**
	 * Reading LibraryFactory.eINSTANCE here initializes the factory, which is then handed to the
	 * superclass.
	 */
	private LibraryPackageImpl() {
		super(LibraryPackage.eNS_URI, LibraryFactory.eINSTANCE);
	}

	/**
	 * Static state marks whether init has already run in this class loader.
	 */
	private static boolean isInited = false;

	public static LibraryPackage init() {
		// Once the flag is set, later calls return the registry entry instead of building a second
		// package.
		if (isInited) return (LibraryPackage)EPackage.Registry.INSTANCE.getEPackage(LibraryPackage.eNS_URI);

		// Reuses a registered entry only when it is already this implementation. Any other entry
		// is replaced by a fresh package.
		LibraryPackageImpl theLibraryPackage = (LibraryPackageImpl)(EPackage.Registry.INSTANCE.get(LibraryPackage.eNS_URI) instanceof LibraryPackageImpl ? EPackage.Registry.INSTANCE.get(LibraryPackage.eNS_URI) : new LibraryPackageImpl());
		// The flag is set before the contents are built, so a call made during building takes the
		// early return path.
		isInited = true;
		theLibraryPackage.createPackageContents();
		theLibraryPackage.initializePackageContents();
		// Freezing happens after both phases, because the phases still change the metadata.
		theLibraryPackage.freeze();

		EPackage.Registry.INSTANCE.put(LibraryPackage.eNS_URI, theLibraryPackage);
		return theLibraryPackage;
	}

	public EClass getLibrary() {
		return libraryEClass;
	}

	/**
	 * Index 0 is valid because name is the first feature created for the library class, and books
	 * follows at 1.
	 */
	public EAttribute getLibrary_Name() {
		return (EAttribute)libraryEClass.getEStructuralFeatures().get(0);
	}

	public EReference getLibrary_Books() {
		return (EReference)libraryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getBook() {
		return bookEClass;
	}

	public EAttribute getBook_Title() {
		return (EAttribute)bookEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Book features were created in the order title, pages, author, so pages sits at index 1.
	 */
	public EAttribute getBook_Pages() {
		return (EAttribute)bookEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getBook_Author() {
		return (EAttribute)bookEClass.getEStructuralFeatures().get(2);
	}

	public EClass getGuideBook() {
		return guideBookEClass;
	}

	public EClass getSpecialistBook() {
		return specialistBookEClass;
	}

	public LibraryFactory getLibraryFactory() {
		return (LibraryFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * The guard makes repeated calls do nothing. This must run before initializePackageContents,
	 * which reads the features by index.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Each create call uses the ID constants, so the list positions match LIBRARY__NAME 0,
		// LIBRARY__BOOKS 1 and so on.
		libraryEClass = createEClass(LIBRARY);
		createEAttribute(libraryEClass, LIBRARY__NAME);
		createEReference(libraryEClass, LIBRARY__BOOKS);

		bookEClass = createEClass(BOOK);
		createEAttribute(bookEClass, BOOK__TITLE);
		createEAttribute(bookEClass, BOOK__PAGES);
		createEAttribute(bookEClass, BOOK__AUTHOR);

		guideBookEClass = createEClass(GUIDE_BOOK);

		specialistBookEClass = createEClass(SPECIALIST_BOOK);
	}

	private boolean isInitialized = false;

	/**
	 * Also guarded against repeats. It assumes createPackageContents has already filled the class
	 * fields, otherwise they are null.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// These supertype links let both subclasses inherit title, pages and author, which is why
		// their feature IDs alias Book's.
		guideBookEClass.getESuperTypes().add(this.getBook());
		specialistBookEClass.getESuperTypes().add(this.getBook());

		initEClass(libraryEClass, Library.class, "Library", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Bounds 1 and 1 make name a required single string.
		initEAttribute(getLibrary_Name(), ecorePackage.getEString(), "name", null, 1, 1, Library.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Upper bound -1 means unbounded. Composite containment makes each book have one library
		// container, so adding it elsewhere moves it.
		initEReference(getLibrary_Books(), this.getBook(), null, "books", null, 0, -1, Library.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Book is abstract, which is consistent with the factory offering no case for it.
		initEClass(bookEClass, Book.class, "Book", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBook_Title(), ecorePackage.getEString(), "title", null, 1, 1, Book.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Only pages is unsettable, so an explicit 0 can be told apart from a never-set value via
		// isSetPages.
		initEAttribute(getBook_Pages(), ecorePackage.getEInt(), "pages", null, 1, 1, Book.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBook_Author(), ecorePackage.getEString(), "author", null, 1, 1, Book.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(guideBookEClass, GuideBook.class, "GuideBook", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(specialistBookEClass, SpecialistBook.class, "SpecialistBook", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Places the package in a resource addressed by its namespace URI.
		createResource(eNS_URI);
	}

} //LibraryPackageImpl
