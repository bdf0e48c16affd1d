/*
 * Makes a specialist book report SPECIALIST_BOOK as its metaclass, with all book behaviour
 * inherited from BookImpl.
 */
package library.impl;

import library.LibraryPackage;
import library.SpecialistBook;

import org.eclipse.emf.ecore.EClass;

public class SpecialistBookImpl extends BookImpl implements SpecialistBook {

	protected SpecialistBookImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective calls such as eClass resolve through this value, not through the guide
		// book's.
		return LibraryPackage.Literals.SPECIALIST_BOOK;
	}

} //SpecialistBookImpl
