package com.solrotra.nmr.autonavigator.ui.propertytesters;

import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import org.eclipse.core.expressions.PropertyTester;

/**
 * check the data set as the request.
 *
 */
public class NMRDataPropertyTester extends PropertyTester {

	public NMRDataPropertyTester() {
	}

	private static final String PROPERTY_NAME = "name";

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {

		// receiver should be ParameterSet
		if (PROPERTY_NAME.equals(property) && receiver != null
				&& receiver instanceof ParameterSet) {
			// expected value is a comma-separated list of accepted data names
			String[] statusNames = ((String) expectedValue).split(",");
			for (String statusName : statusNames) {
				if ((((NmrData) receiver).getName()).equals(statusName)) {
					return true;
				}
			}
		}
		// Any other property or receiver type always yields false.
		return false;
	}

}
