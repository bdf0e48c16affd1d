/*
 * Makes a guide book report GUIDE_BOOK as its metaclass. Everything else is inherited from
 * BookImpl.
 */
package library.impl;

import library.GuideBook;
import library.LibraryPackage;

import org.eclipse.emf.ecore.EClass;

public class GuideBookImpl extends BookImpl implements GuideBook {

	protected GuideBookImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective calls such as eClass resolve through this value.
		return LibraryPackage.Literals.GUIDE_BOOK;
	}

} //GuideBookImpl
