/*
 * Holds the two string keys that name the peak and integration layers.
 */
package com.solrotra.nmr.process.diagram.figures.helper;

public interface DPLayerConstants {
	
	// Layers
	String PEAK_LAYER = "Peak Layer"; //$NON-NLS-1$
	String INTEGRATION_LAYER = "Integration Layer"; //$NON-NLS-1$

}
