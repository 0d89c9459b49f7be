/*
 * Holds the localized texts of this module as public static String fields. They are filled by the
 * Eclipse NLS mechanism when the class is first loaded. Each field name is used as a key into the
 * properties bundle named below, so renaming a field without renaming its key leaves that text
 * unresolved.
 */
package com.solrotra.nmr.analysis.traceshow.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * This is the bundle base name; NLS resolves locale-specific properties files from it.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.traceshow.others.messages"; //$NON-NLS-1$
    
    public static String ShowTraceTool1D_InputInvalid;
    public static String ShowTraceTool1D_LPFailed;
	public static String ShowTraceTool1D_LPInvalid;
    
    public static String ShowTraceUI_showboth;
    public static String ShowTraceUI_showcolumn;
    public static String ShowTraceUI_showrow;
    public static String exportHorizontalTrace;
    
    public static String exportVerticalTrace;
    
    public static String exportF3Trace;
    
    public static String exportAreaTrace;
    
    public static String exportIndex;
    public static String exportTo;
    
    public static String selectDir;
    public static String inputFileName;
    
    public static String export1DArraySpec;
    
    public static String exitFidExport;
    public static String startIndex;
    public static String endIndex;
    
    public static String startTraceNum;
    public static String endTraceNum;
    
    public static String indexError;
    public static String outOfRange;
    public static String enterZoom;
    public static String exitZoom;
    public static String illegalDir;
    
    public static String exportMode;
    public static String exportTo1D;
    public static String exportToArray;
    public static String exportFid;
    

    
    public static String advanced;
    
    public static String ExportFid_Dialog_Error;
    public static String ExportFid_Dialog_IndexInvalid;
    public static String ExportFid_Dialog_LP;
    public static String ExportFid_Dialog_LPEndIndex;
    public static String ExportFid_Dialog_LPIndexInvalid;
    public static String ExportFid_Dialog_LPStartIndex;
    public static String ExportFid_Dialog_TraceInvalid;
    
    public static String ExportProjectionAction_export;
    public static String ExportProjectionAction_failed;
    
    public static String ExportProjectionDialog_exist;
    public static String ExportProjectionDialog_exportProjection;
    
    public static String simple;
    
    public static String tipLineInfo;//tip lineinfo
    
    public static String Not_Support;
    
    static {
        // Runs once on class load and assigns every field whose name matches a key in the bundle.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Kept private because the class only serves static fields and is never instantiated.
     */
    private Messages() {
    }
}
