/*
 * Holds four fixed tables of SWT colours that the 2D diagram figures can index into when they
 * colour intensity bands. Each colour is built with a null device, which SWT treats as the default
 * display. The arrays are created once, when the class loads, and are shared through public static
 * fields.
 */
package com.solrotra.nmr.process.diagram2d.figure.helper;

import org.eclipse.swt.graphics.Color;

public class ColorMap {

	/**
	 * Sixteen entries. The first half runs from dark blue up to white and the second half runs
	 * from white down to dark red, with white appearing twice at the centre.
	 */
	public static Color[] PHASE_MAP_8 = new Color[] {
			new Color(null, 0, 0, 128),
			new Color(null, 0, 42, 149),
			new Color(null, 0, 85, 171),
			new Color(null, 0, 128, 192),

			new Color(null, 0, 170, 213),
			new Color(null, 0, 213, 234),
			new Color(null, 0, 255, 255),
			new Color(null, 255, 255, 255),

			new Color(null, 255, 255, 255),
			new Color(null, 255, 204, 0),
			new Color(null, 255, 136, 0),
			new Color(null, 255, 68, 0),

			new Color(null, 255, 0, 0),
			new Color(null, 213, 0, 0),
			new Color(null, 171, 0, 0),
			new Color(null, 128, 0, 0) };
	
	/**
	 * Sixteen entries, starting at white and moving through purples to a dark blue at the last
	 * index.
	 */
	public static Color[] ABS_MAP = new Color[] {
		new Color(null, 255, 255,255),	
		new Color(null, 245, 204, 255),
        new Color(null, 235, 153, 255),
        new Color(null, 224, 102, 255),
        new Color(null, 214, 51, 255),
        new Color(null, 204, 0, 255),
        new Color(null, 153, 153, 255),
        new Color(null, 153, 122, 224),
        new Color(null, 153, 92, 194),
        new Color(null, 102, 51, 102),
        new Color(null, 92, 41, 133),
        new Color(null, 82, 31, 163),
        new Color(null, 71, 20, 194),
        new Color(null, 61, 10, 224),	
        new Color(null, 51, 0, 255),
        new Color(null, 0, 0, 102)
	};
	
	/**
	 * Sixteen entries, starting at white and passing through orange and red to dark red at the
	 * last index.
	 */
	public static Color[] STACK_MAP_16 = new Color[]{
		new Color(null, 255, 255, 255),	
		new Color(null, 255, 204, 0),
        new Color(null, 255, 175, 0),
        new Color(null, 255, 146, 0),
        new Color(null, 255, 117, 0),
        new Color(null, 255, 87, 0),
        new Color(null, 255, 58, 0),
        new Color(null, 255, 29, 0),
    	new Color(null, 255, 0, 0),
        new Color(null, 237, 0, 0),
        new Color(null, 219, 0, 0),
        new Color(null, 201, 0, 0),
        new Color(null, 183, 0, 0),
        new Color(null, 164, 0, 0),
        new Color(null, 146, 0, 0),
        new Color(null, 128, 0, 0),
	};
	
	/**
	 * Thirty-two entries. Blues lighten towards the middle, and oranges darken from the middle to
	 * the last index, so the central pair are near-white.
	 */
	public static Color[] PHASE_MAP_16 = new Color[] {
		new Color(null, 	0,	0,	121	),
		new Color(null, 	0,	61,	121	),
		new Color(null, 	0,	75,	151	),
		new Color(null, 	0,	90,	181	),
		new Color(null, 	0,	102,204	),
		new Color(null, 	0,	114,227	),
		new Color(null, 	0,	128,255	),
		new Color(null, 	40,	148,255	),
		new Color(null, 	70,	163,255	),
		new Color(null, 	102,179,255	),
		new Color(null, 	132,193,255	),
		new Color(null, 	151,203,255	),
		new Color(null, 	172,214,255	),		
		new Color(null, 	196,225,255	),
		new Color(null, 	210,233,255	),
		new Color(null, 	236,245,255	),
		new Color(null, 	255,243,238	),
		new Color(null, 	255,230,217	),
		new Color(null, 	255,218,200	),
		new Color(null, 	255,203,179	),		
		new Color(null, 	255,189,157	),
		new Color(null, 	255,173,134	),
		new Color(null, 	255,157,111	),
		new Color(null, 	255,143,89	),
		new Color(null, 	255,128,64	),
		new Color(null, 	255,88,	9	),
		new Color(null, 	247,80,	0	),
		new Color(null, 	217,70,	0	),
		new Color(null, 	187,61,	0	),		
		new Color(null, 	162,52,	0	),
		new Color(null, 	132,43,	0	),
		new Color(null, 	100,33,	0	)
	};

}
