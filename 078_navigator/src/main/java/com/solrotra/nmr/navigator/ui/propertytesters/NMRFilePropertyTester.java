/*
 * Answers the "name" property test without using args or expectedValue: an IFile receiver passes
 * when NavigatorUtil.isNmrFile accepts it, and any other property or receiver gives false.
 */
package com.solrotra.nmr.navigator.ui.propertytesters;

import com.solrotra.nmr.navigator.common.util.NavigatorUtil;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;

public class NMRFilePropertyTester extends PropertyTester {

	private static final String PROPERTY_NAME = "name";//$NON-NLS-1$;
	

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		if (PROPERTY_NAME.equals(property) && receiver != null) {

			if (!(receiver instanceof IFile)) {
				return false;
			}

			return NavigatorUtil.isNmrFile((IFile) receiver);
		}
		return false;
	}

}
