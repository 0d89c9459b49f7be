/*
 * Answers the "name" property test only for ParameterSet receivers. expectedValue is read as a
 * comma-separated list of names, and the test passes when the receiver's name exactly equals any
 * one entry.
 */
package com.solrotra.nmr.navigator.ui.propertytesters;

import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import org.eclipse.core.expressions.PropertyTester;

public class NMRDataPropertyTester extends PropertyTester {

	private static final String PROPERTY_NAME = "name";//$NON-NLS-1$;
	

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		if (PROPERTY_NAME.equals(property) && receiver != null) {

			if (!(receiver instanceof ParameterSet)) {
				return false;
			}

			// Entries are not trimmed, so an expected value of "a, b" matches only the names "a"
			// and " b".
			final String[] statusNames = ((String) expectedValue).split(","); //$NON-NLS-1$

			for (String statusName : statusNames) {
				if (((NmrData) receiver).getName().equals(statusName)) {
					return true;
				}
			}
		}
		return false;
	}

}
