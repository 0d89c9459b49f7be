/*
 * Supplies localized UI texts for the editor as static String fields, which are filled from a
 * properties bundle when the class is first initialized.
 */
package com.solrotra.nmr.process.common.editor.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle from which each field's text is read.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.process.common.editor.others.messages"; //$NON-NLS-1$

    /**
     * The private constructor prevents instances, so only the static fields are used.
     */
    private Messages() {
        
    }
    
    /**
     * Each public static String field receives the value whose key equals the field name exactly.
     * Renaming a field without renaming its key leaves it with the NLS missing-message text.
     */
    public static String AbstractProcessUI_exitButton;
    public static String AbstractProcessUI_saveExitButton;
    public static String DiagCommonEditPart_saveParamsJob;
    
    public static String tipLineInfo;
    public static String LayoutUtils_ShowFiguresFailed;
    
    /** Diagram themes preference page. */
    public static String DiagPrefPage_generalGroup;
    public static String DiagPrefPage_gridButton;
    public static String DiagPrefPage_borderButton;
    public static String DiagPrefPage_useAntialiasButton;
    public static String DiagPrefPage_titleButton;
    public static String DiagPrefPage_cursorInfoButton;
    public static String DiagPrefPage_fidUnitLabel;
    public static String DiagPrefPage_specUnitLabel;
    public static String DiagPrefPage_lineWidthLabel;
    public static String DiagPrefPage_lineWidth3D; 
    
    public static String DiagPrefPage_colorLabel;
    public static String DiagPrefPage_gridColor;
    public static String DiagPrefPage_borderColor;
    public static String DiagPrefPage_foregroundColor;
    public static String DiagPrefPage_backgroundColor;
    public static String DiagPrefPage_posColor;
    public static String DiagPrefPage_negColor;
    
    public static String DiagPrefPage_TitlePositionOf2D;
    
    public static String DiagPrefPage_lineWidthInvalid;
    
    static {
        // Runs once at class initialization, so every field is set before any caller can read it.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
