/*
 * Supplies the diagram plugin's user-visible text as public static String fields that Eclipse NLS
 * fills from a properties bundle when the class is first loaded. The static initializer calls
 * NLS.initializeMessages with BUNDLE_NAME and this class. NLS then sets each field whose name
 * matches a key in the bundle, using the locale-specific file that fits the running locale.
 * Callers read the fields directly, and patterns with placeholders are filled through NLS.bind, as
 * UnitConverter does with UnitConverter_noParam.
 */
package com.solrotra.nmr.process.diagram.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
     /**
      * Base name of the bundle, resolved on the classpath to messages.properties in this package
      * plus its locale variants; it has to change if the package or the properties file is
      * renamed, or no field gets its text.
      */
     private static final String BUNDLE_NAME = "com.solrotra.nmr.process.diagram.others.messages"; //$NON-NLS-1$
     
     /**
      * Fields stay public and non-final because NLS assigns them by reflection. Each field name is
      * its lookup key, so renaming a field without renaming the key in every properties file
      * leaves it holding the NLS missing-message text instead of the translation.
      */
     public static String DeleteIllustrationsAction_name;
     public static String ShowPropertiesAction_name;
     public static String DiagEditPart_saveParams;
     public static String DiagPrefPage_borderColor;
     public static String DiagPrefPage_colorLabel;
     public static String DiagPrefPage_cursorInfoButton;
     public static String DiagPrefPage_backgroundColor;
     public static String DiagPrefPage_fidUnitLabel;
     public static String DiagPrefPage_foregroundColor;
     public static String DiagPrefPage_generalGroup;
     public static String DiagPrefPage_gridButton;
     public static String DiagPrefPage_gridColor;
     public static String DiagPrefPage_leftBackColor;
     public static String DiagPrefPage_leftButton;
     public static String DiagPrefPage_leftForeColor;
     public static String DiagPrefPage_lineWidth3D;
     public static String DiagPrefPage_lineWidthLabel;
     public static String DiagPrefPage_specUnitLabel;
     public static String DiagPrefPage_titleButton;
     public static String DiagPrefPage_topBackColor;
     public static String DiagPrefPage_topButton;
     public static String DiagPrefPage_topForeColor;
     public static String DiagPrefPage_borderButton;
     public static String DiagPrefPage_borderLineWidthLabel;
     public static String DiagPrefPage_bottomBackColor;
     public static String DiagPrefPage_bottomButton;
     public static String DiagPrefPage_bottomForeColor;
     public static String DiagPrefPage_negColor;
     public static String DiagPrefPage_posColor;
     public static String DiagPrefPage_rightBackColor;
     public static String DiagPrefPage_rightButton;
     public static String DiagPrefPage_rightForeColor;
     public static String DiagPrefPage_useAntialiasButton;
     public static String DiagPrefPage_visibleGroup;
     public static String Array1DPrefPage_spectrumColor;
     public static String Array1DPrefPage_gradientStart;
     public static String Array1DPrefPage_gradientEnd;
     public static String ColorModeFieldEditor_ColorMap;
     public static String ColorModeFieldEditor_ColorMode;
     public static String ColorModeFieldEditor_GradientColor;
     public static String ColorPaletteFieldEditor_ColorMap;
     public static String DPAbstractToggleHandler_noActiveWks;
     public static String DPAbstractToggleHandler_noSpecData;
     public static String ExitUI_exitButton;
     public static String JsDeptCommand_Msg_Acqu_Not_Exist;
     public static String JsDeptCommand_Msg_Dept_Finish;
     public static String JsDeptCommand_Msg_Mult_InvaliDate;
     public static String JsDeptCommand_Msg_Mult_Not_Exist;
     public static String JsDeptCommand_Msg_Raw_Data_Not_Sampled;
     public static String JsDeptCommand_Msg_Result_Failed;
     public static String OpenEditorHandler_messageDialog_message_arraySpec;
     public static String OpenEditorHandler_messageDialog_message_exitMultiSpecState;
     public static String OpenEditorHandler_messageDialog_message_invalidDim;
     public static String OpenEditorHandler_messageDialog_message_maxLimit;
     public static String OpenEditorHandler_messageDialog_message_noSpec;
     public static String OpenEditorHandler_messageDialog_title_warn;
     public static String OpenEditorHandler_messageDialog_title_wksError;
     public static String OpenEditorHandler_noSpace;
     public static String OpenEditorHandler_notExist;
     public static String OpenEditorHandler_NotMatch;
     public static String OpenEditorHandler_openfailed;
     public static String OpenEditorHandler_Warning;
     public static String OpenEditorHandler_wsOpened;
     public static String PartialZoominHandler_switchFidSpec;
     public static String SLayoutHandler_Apply;
     public static String SLayoutHandler_Exit;
     public static String SLayoutHandler_SLDialog_pxLabel;
     public static String SLayoutHandler_SLDialog_title;
     public static String SLayoutHandler_SLDialog_xOffsetLabel;
     public static String SLayoutHandler_SLDialog_outOfRange;
     /**
      * Logged by UnitConverter when the parameter set or the spectrum data passed in is null.
      */
     public static String UnitConverter_noParams;
     /**
      * Used as an NLS.bind pattern with the missing parameter name, such as sw or np plus a
      * channel suffix, so its text needs a {0} placeholder to show that name.
      */
     public static String UnitConverter_noParam;
     public static String DiagramUpdate_updateFidFailed;
     public static String DiagramUpdate_updateSpecFailed;
     public static String LayoutHandler_onlySupportArray;
     public static String RePackNmrFileProcessingStart;
     public static String NmrFileIsBeningProcessed;

	static {
         // initialize resource bundle
         NLS.initializeMessages(BUNDLE_NAME, Messages.class);
     }

     /**
      * Private so the class is only a holder of static strings and is never instantiated.
      */
     private Messages() {}
}
