package com.solrotra.nmr.process.symmetry.others;

import org.eclipse.osgi.util.NLS;

/**
 * MSG constant
 */
public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.symmetry.others.messages"; //$NON-NLS-1$

	/**
	 * NLS fills these fields from bundle keys of the same name, so renaming one loses its text.
	 */
	public static String SymmetryAlgorithm_inconsistentRowsCols;
	
	public static String nullSpec;				// null SpectrumDataNull of sym

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
