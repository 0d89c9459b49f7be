/*
 * Names the icon image files that shapekit views load, as bare file names with no directory, so
 * callers must join each one with an icon folder path before loading it.
 */
package com.solrotra.nmr.sequence.shapekit.view;

public interface IShapekitViewConstants
{

	public final static String	NEW_ICON_FILE_NAME	    = "new25.png";

	public final static String	OPEN_ICON_FILE_NAME	    = "open25.png";

	public final static String	SAVE_ICON_FILE_NAME	    = "save25.png";

	public final static String	AMPLITUDE_ICON_FILE_NAME	    = "amplitude25.png";

	public final static String	PHASE_ICON_FILE_NAME	    = "phase25.png";

	public final static String	PHASEAMPLITUDE_ICON_FILE_NAME	    = "phaseamplitude25.png";

	public final static String	SIMULATION_ICON_FILE_NAME	    = "simulation25.png";

	public final static String	MULTIPLE_ICON_FILE_NAME	    = "multiple25.png";

	public final static String	ADD_ICON_FILE_NAME	    = "add25.png";

	public final static String	PARAM_ICON_ANLYZE	    = "anlyze18.png";

	public final static String	PARAM_ICON_MANIPULATE	= "manipulate18.png";

	/**
	 * Unlike most of the names here, these three carry no size suffix in the file name.
	 */
	public final static String	PARAM_ICON_ADD_SHAPE	    = "addshape.png";

	public final static String	PARAM_ICON_DELETE_SHAPE	= "deleteshape.png";

	public final static String	PARAM_ICON_SELECT_SHAPE	= "selectshape.png";

	//setup prompt
	final static String ICON_NEW_EXP = "newexp25.png";

	final static String ICON_SET_TO_WKS = "setToWorkspace25.png";

	final static String ICON_DECOUPLING = "decoupling18.png";

}
