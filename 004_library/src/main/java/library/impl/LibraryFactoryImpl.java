/*
 * Builds model instances from metaclasses and holds a factory bound to the library package. It
 * switches on classifier IDs, so only the three concrete classes can be created, and Book cannot.
 */
package library.impl;

import library.GuideBook;
import library.Library;
import library.LibraryFactory;
import library.LibraryPackage;
import library.SpecialistBook;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class LibraryFactoryImpl extends EFactoryImpl implements LibraryFactory {

	/**
	 * Prefers a factory already registered for the namespace URI. If none is found, or the lookup
	 * throws, it falls back to a new instance.
	 */
	public static LibraryFactory init() {
		try {
			LibraryFactory theLibraryFactory = (LibraryFactory)EPackage.Registry.INSTANCE.getEFactory(LibraryPackage.eNS_URI); 
			if (theLibraryFactory != null) {
				return theLibraryFactory;
			}
		}
		catch (Exception exception) {
			// The failure is logged rather than rethrown, so initialization still yields a usable
			// factory.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new LibraryFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		// For example, Literals.BOOK has ID 1, which has no case and reaches the default branch.
		switch (eClass.getClassifierID()) {
			case LibraryPackage.LIBRARY: 
				return createLibrary();
			case LibraryPackage.GUIDE_BOOK: 
				return createGuideBook();
			case LibraryPackage.SPECIALIST_BOOK: 
				return createSpecialistBook();
			default: 
				// Abstract Book and any classifier from another package end up here, and
				// LibraryTest depends on this exception.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public Library createLibrary() {
		LibraryImpl library = new LibraryImpl();
		return library;
	}

	public GuideBook createGuideBook() {
		GuideBookImpl guideBook = new GuideBookImpl();
		return guideBook;
	}

	public SpecialistBook createSpecialistBook() {
		SpecialistBookImpl specialistBook = new SpecialistBookImpl();
		return specialistBook;
	}

	public LibraryPackage getLibraryPackage() {
		// Returns the package this factory was given when the package was constructed.
		return (LibraryPackage)getEPackage();
	}

	@Deprecated
	public static LibraryPackage getPackage() {
		// Returns the static package singleton rather than the package bound to this instance.
		return LibraryPackage.eINSTANCE;
	}

} //LibraryFactoryImpl
