/*
 * Holds this package's user-facing message texts as public static String fields. Eclipse NLS fills
 * them at class load from the "messages" resource bundle beside this class, picking the
 * locale-specific properties file. Code reads them directly, as in Messages.noFid.
 */
package com.solrotra.nmr.process.common.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the properties bundle, resolved through the class loader; moving or renaming the
   * properties files requires changing this string.
   */
  private static final String BUNDLE_NAME = "com.solrotra.nmr.process.common.others.messages";//$NON-NLS-1$

  /**
   * A field gets its text only when its name matches a bundle key exactly, including case, so
   * adding a message needs both a field here and a matching key in the bundle.
   */
  public static String AbstractHandler_getFidSpecPageFailed;
	public static String AbstractHandler_NotArray;
	public static String AbstractHandler_SupportFidSpec;
	public static String AbstractHandler_NotIllustration;
	public static String DPAbstractHandler_longTime;
	public static String DPAbstractHandler_longTime2;
  public static String FTCompositeProcess_errorDim;
	public static String FTCompositeProcess_getSi1FromWksError;
	public static String FTCompositeProcess_getFidFailed;
	public static String FTCompositeProcess_getParamsFailed;
	public static String FTCompositeProcess_noParam;
	public static String FTCompositeProcess_noParams;
  public static String JsCommonCommand_noPermission;
	public static String JsFtCommand_BeingProcessed;
	public static String JsFtCommand_getWksFailed;
  public static String JsSpecCommand_GetAlgFailed;
  public static String JsSpecCommand_NotPhased;
  public static String ParamSetUtils_ConvertValueFailed;
  public static String ParamSetUtils_noParam;
  public static String ParamSetUtils_noParamSet;
  public static String ParamSetUtils_noWksNullValue;
  public static String ParamSetUtils_nullActiveStatus;
  public static String ParamSetUtils_nullParam;
  public static String Projection_Cancel;
  public static String Projection_Neg;
  public static String Projection_OK;
  public static String Projection_Pos;
  public static String Projection_Pos_Neg;
  public static String Projection_Select_plane;
  public static String Projection_Showflag;
  public static String Projection_title;
	public static String PyDataProcessCommand_Error_NoSignals;
	public static String existCurMode;
	public static String noActiveWks;

	public static String noFid;

	public static String noSpec;
	public static String supportOnlyXD;

	public static String FFTProcess_ftPointsRange;
	public static String FFTProcess_invalidParamIn1DExp;
	public static String FFTProcess_invalidParamIn2DExp;
	
	public static String FFTProcess_sinot1;
	public static String FFTProcess_sionlyone;
	
	public static String WorkSpaceUtils_ReadWksFailed;
	public static String WorkSpaceUtils_SaveSpecFailed;

	public static String OutOfRange;

	// SaveNewFileDialog
	public static String SaveNewFileDialog_AlreadyExists;
	public static String SaveNewFileDialog_invalidInput;
	public static String SaveNewFileDialog_NewName;
	public static String SaveNewFileDialog_NoEmpty;
	public static String SaveNewFileDialog_Override;
  public static String SaveNewFileDialog_SaveAs;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instantiation from outside, so the class serves only as a
	 * holder of static fields.
	 */
	private Messages() {
	}
	
	
}
