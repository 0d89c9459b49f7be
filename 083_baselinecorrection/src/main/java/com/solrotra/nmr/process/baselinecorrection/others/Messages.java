/*
 * Holds the localized texts of the baseline correction views and commands. The static block has
 * Eclipse NLS load the bundle named by BUNDLE_NAME and assign each public static String field the
 * value whose key equals the field name. The fields are filled when the class is first used and
 * are read directly, with no getters.
 */
package com.solrotra.nmr.process.baselinecorrection.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties resource in this package that NLS reads, together with its
	 * locale-specific variants.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.baselinecorrection.others.messages";

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}

	/**
	 * Each field name must match a bundle key exactly, so renaming a field means renaming its key
	 * too.
	 */
	public static String baselineCorrection;
	
	public static String PolyBaselineView_Increament;
	
	public static String PolyBaselineView_PolyDegree;
	
	public static String PolyomialBaselineProcess_getActiveWksFailed;
	
	public static String PolyomialBaselineProcess_getWksIDFailed;
	
	public static String SemiAutoBlFigure_drawFailed;
	
	public static String SemiAutoBlView_all;
	
	public static String SemiAutoBlView_custom;
	
	public static String SemiAutoBlView_display;
	
	public static String SemiAutoBlView_noiseFactorInfo;
	
	public static String SemiAutoBlView_selectBaselineButton;
	
	public static String SemiAutoBlView_selectPeaksButton;
	
	public static String enterZoom;
	
	public static String exitZoom;
	
	public static String noiseFactor;
	
	public static String cwtFactor;
	
	public static String auto;
	
	public static String defaultValue;
	
	public static String Apply;
	
	public static String ArplsAutoBlView_cwtFactorInfo;
	
	public static String ArplsAutoBlView_lamadaInfo;
	
	public static String ArplsAutoBlView_preview;
	
	public static String ArplsAutoBlView_previewFirst;
	
	public static String ArplsAutoBlView_regionEmpty;
	
	public static String ArplsAutoBlView_reset;
	
	public static String ArplsAutoBlView_undo;
	
	public static String ArplsBlFigManager_bcFailed;
	
	public static String Exit;
	
	public static String OK;
	
	public static String noActiveWks;
	
	public static String absSupportDimension;
	
	public static String DriftCorrectProcess_RangeInvalid;
	
	public static String JsAbsCommand_FormatError;
}
