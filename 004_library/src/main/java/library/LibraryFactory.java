/*
 * Creates library model objects. Its shared instance comes from the implementation's init lookup.
 */
package library;

import library.impl.LibraryFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface LibraryFactory extends EFactory {

	/**
	 * Reading this constant runs init once, and every later use shares that factory.
	 */
	LibraryFactory eINSTANCE = LibraryFactoryImpl.init();

	Library createLibrary();

	GuideBook createGuideBook();

	SpecialistBook createSpecialistBook();

	LibraryPackage getLibraryPackage();

} //LibraryFactory
