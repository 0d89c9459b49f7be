/*
 * Supplies the parameter name-to-value map for a named experiment.
 */
package com.solrotra.nmr.automation.webserver.service;

import java.util.Map;

public interface IAutoConfigManager {

	Map<String, String> getParameterListOfExperiment(String experiment);
	
}
