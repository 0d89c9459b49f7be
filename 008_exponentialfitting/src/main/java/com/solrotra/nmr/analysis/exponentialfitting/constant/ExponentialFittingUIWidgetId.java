/*
 * Identifiers for the fitting UI's widgets. String keys name the slice-selection buttons and the
 * scale. Integer ids name the multiplet, fitting-curve, parameter and peak-picking controls. The
 * integer ids run from 0 to 24 with no gaps or repeats, so each one picks out a single control,
 * and a new id has to differ from all of them to stay distinct.
 */
package com.solrotra.nmr.analysis.exponentialfitting.constant;

public final class ExponentialFittingUIWidgetId {
	
	/**
	 * The six slice-selection keys are all different strings, so each one names a single control.
	 */
	public static final String PeakPicking_SelectSlice_LeftAllBtn = "FarLeft"; //$NON-NLS-1$
	public static final String PeakPicking_SelectSlice_Left1Btn = "Left1"; //$NON-NLS-1$
	public static final String PeakPicking_SelectSlice_Right1Btn = "Right1"; //$NON-NLS-1$
	public static final String PeakPicking_SelectSlice_RightAllBtn = "FarRight"; //$NON-NLS-1$
	public static final String PeakPicking_SelectSlice_SpecNumBtn = "SpecNum"; //$NON-NLS-1$
	public static final String PeakPicking_SelectSlice_Scale = "Scale"; //$NON-NLS-1$
	
	/**
	 * The ids from here to the end of the class are consecutive, and blank lines only group them;
	 * each value is unique.
	 */
	public static final int MULTIPLET_AUTO_ID = 0;
	public static final int MULTIPLET_THRES_ID = 1;
	public static final int MULTIPLET_MANAGER_ID = 2;
	
	public static final int MULTIPLET_COUPLE_ID = 3;
	public static final int MULTIPLET_ADD_SINGLE_ID = 4;
	public static final int MULTIPLET_DELETE_SINGLE_ID = 5;
	
	public static final int MULTIPLET_DELETE_ID = 6;
	public static final int MULTIPLET_DELETEALL_ID = 7;
	
	public static final int FITTINGCURVE_ADD_ID = 8;
	public static final int FITTINGCURVE_DELETE_ID = 9;
	public static final int FITTINGCURVE_DELETEALL_ID = 10;
	
	public static final int APPLY_TO_ALL = 11;
	
	public static final int SET_PEAK_SEARCH_RADIUS = 12;
	public static final int Edit_Param = 13;
	public static final int Apply_Param = 14;
	public static final int FITTINGCURVE_ADD_STEP_ID = 15;
	public static final int THRES_PICKPEAK = 16;
	public static final int MANU_PICKPEAK = 17;
	public static final int AREA_MAX_PICKPEAK = 18;	
	public static final int RANGE_PICKPEAK = 19;
	public static final int RANGE_PICKPEAK_FIT = 20;
	public static final int DELETE_SELECTED_PEAK = 21;
	public static final int DELETE_ALL_PEAK = 22;
	public static final int APPLY_TO_ALL_PEAK = 23;
	
	public static final int SET_MULTIPLET_SEARCH_RADIUS = 24;
	
	/**
	 * Private constructor keeps the class from being instantiated, since it only carries
	 * constants.
	 */
	private ExponentialFittingUIWidgetId(){}
	
}
