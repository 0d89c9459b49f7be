/*
 * Supplies algorithm objects through the factory interface, building a new AlgorithmImp on every
 * getAlgorithm call; Activator registers one instance as a service.
 */
package com.solrotra.nmr.algorithm;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;

public class AlgorithmFactoryImp implements IAlgorithmFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory#getAlgorithm
	 * ()
	 */
	@Override
	public IAlgorithm getAlgorithm() {

		return new AlgorithmImp();
	}

}
