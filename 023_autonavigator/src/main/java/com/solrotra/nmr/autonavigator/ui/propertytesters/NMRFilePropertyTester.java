/*
 * Answers the "name" property test for Eclipse expressions by passing an IFile receiver to
 * NavigatorUtil.isNmrFile. Any other property or receiver type yields false, and args and
 * expectedValue are ignored.
 */
package com.solrotra.nmr.autonavigator.ui.propertytesters;

import com.solrotra.nmr.navigator.common.util.NavigatorUtil;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;

/**
 * check whether the file is an NMR file.
 *
 */
public class NMRFilePropertyTester extends PropertyTester {

	public NMRFilePropertyTester() {
	}

	private static final String PROPERTY_NAME = "name";

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {

		// receiver should be IFile
		if (PROPERTY_NAME.equals(property) && receiver != null
				&& receiver instanceof IFile) {
			IFile ifile = (IFile) receiver;
			return NavigatorUtil.isNmrFile(ifile);
		}
		return false;
	}

}
