/*
 * Implements the parameter lookup by returning null for every experiment name.
 */
package com.solrotra.nmr.automation.webserver.service;

import java.util.Map;

public class AutoConfigManagerImpl implements IAutoConfigManager {

	@Override
	public Map<String, String> getParameterListOfExperiment(String experiment) {
		return null;
	}

}
