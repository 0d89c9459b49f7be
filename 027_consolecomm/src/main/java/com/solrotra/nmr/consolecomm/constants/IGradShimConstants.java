package com.solrotra.nmr.consolecomm.constants;

public interface IGradShimConstants {
	// the grad2D and grad3D basic information, such as it's filename.
	public static final String GRADMAP3D_FIELDMAP_FILENAME = "gmap3D.xml";
}
