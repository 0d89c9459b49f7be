/*
 * Eclipse NLS message holder. When the class loads, its static block reads the bundle named by
 * BUNDLE_NAME and assigns each public static String field the value of the key with the same name.
 * A field whose key is missing gets an NLS "missing message" text instead of null, so renaming a
 * field means renaming its key in the properties files too.
 */
package com.solrotra.nmr.process.diagram2d.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The base name resolves to messages.properties in this package, with locale variants such as
	 * messages_zh.properties picked by the platform locale.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.diagram2d.others.messages"; //$NON-NLS-1$
	
	/**
	 * Left non-final because NLS sets them by reflection while the class loads; reading any of
	 * them first triggers that load.
	 */
	public static String contour_pos;
	public static String contour_neg;
	public static String contour_posneg;
	
	public static String noActiveWks;
	public static String nullFid;
	public static String nullModel;
	public static String nullSpec;
	public static String nullWks;
	public static String invalidInput;
	public static String saveParamError;
	
	public static String ContourUtil_method_add;
	public static String ContourUtil_method_multi;
	public static String ContourUtil_saveParams;
	
	public static String ConvertProjection_reffrqIsLarge;
	public static String ConvertProjection_someNullData;
	public static String DiagData2D_initCoordinateError;
	public static String DiagEditorPage2D_readExternalProjectionError;
	
	public static String EditContourLevelsAction_name;
	
	public static String EditContourLevelsDialog_applyButton;
	public static String EditContourLevelsDialog_baseLevelLabel;
	public static String EditContourLevelsDialog_exitButton;
	public static String EditContourLevelsDialog_incrementLabel;
	public static String EditContourLevelsDialog_levelNumLabel;
	public static String EditContourLevelsDialog_maxLabel;
	public static String EditContourLevelsDialog_paramsGroup;
	public static String EditContourLevelsDialog_signLabel;
	public static String EditContourLevelsDialog_tableCol_index;
	public static String EditContourLevelsDialog_title;
	
	
	public static String ExternalProjectionAction_fileInvalid;
	public static String ExternalProjectionAction_messageDialog_title_warn;
	public static String ExternalProjectionAction_Msg_Title;
	public static String ExternalProjectionAction_name;
	public static String ExternalProjectionAction_nullReffrqSw;
	public static String ExternalProjectionAction_readH5Failed;
	public static String ExternalProjectionAction_selectIn;
	public static String ExternalProjectionAction_selectInfo;
	public static String ExternalProjectionAction_selectOut;
	public static String ExternalProjectionAction_selectTitle;
	public static String ExternalProjectionAction_writeHProFailed;
	public static String ExternalProjectionAction_writeVProFailed;
	public static String ExternalProjectionAction_wsInvalid;
	public static String ExternalProjectionAction_writeParaFailed;
	
	public static String InternalProjectionAction_name;
	public static String InternalProjectionAction_nullSpecShowParams;
	public static String InternalProjectionAction_deleteProjectionTitle;
	public static String InternalProjectionAction_deleteProjection;
	
	public static String ProjectionUtils_nullExternalSpec;
	
	public static String ShowBothProjectionAction_name;
	public static String ShowNegativeProjectionAction_name;
	public static String ShowPositiveProjectionAction_name;
	public static String ShowProjection_Msg_Show_Projection;
	
	public static String ToggleSquareLayoutAction_name;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because only the static fields are used.
	 */
	private Messages() {
	}
}
