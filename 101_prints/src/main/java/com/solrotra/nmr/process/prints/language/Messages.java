/*
 * Gives the print plug-in its localized UI strings as public static String fields. The static
 * block hands the bundle name and this class to NLS.initializeMessages, which loads the matching
 * properties file when the class is first used. It then assigns each field the value stored under
 * a key equal to the field's exact name. Callers read the fields directly and do no lookup
 * themselves, so every text is fixed once the class is initialized and stays the same for the rest
 * of the run.
 */
package com.solrotra.nmr.process.prints.language;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets initializeMessages fill these fields by reflection. Each field therefore has
 * to stay public, static, non-final and of type String, or it gets no value.
 */
public class Messages extends NLS {
    /**
     * This is the base name of a properties file on the class path in this same package. NLS looks
     * for the locale-specific variant first and falls back to the base file.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.process.prints.language.messages"; //$NON-NLS-1$

    /**
     * Each field name is the exact properties key. If a field is renamed without renaming its key,
     * or a key is missing from the bundle, NLS logs a warning and gives the field a placeholder
     * instead of real text.
     */
    public static String ActualsizeAction_name;
    public static String AdaptivesizeAction_name;
    public static String AddParalistAction_name;
    public static String AutoPrintHandler_printFailed;
    public static String AutoPrintHandler_printFinish;
    public static String EditContourLevelAction_name;
    public static String ExitAction_name;
    public static String ShowIntegralLabelsAction_name;
    public static String ShowIntegralLinesAction_name;
    public static String ShowMultipletsAction_name;
    public static String DivideComponentsAction_name;
    /**
     * Key names are kept exactly as written, spelling included. Correcting a field name here alone
     * would break the lookup, because the key in every properties file has to change with it.
     */
    public static String PageSetup_buttomLabel;
    public static String PageSetup_landscapeButton;
    public static String PageSetup_leftLabel;
    public static String PageSetup_marginLabel;
    public static String PageSetup_orientLabel;
    public static String PageSetup_portraitButton;
    public static String PageSetup_rightLabel;
    public static String PageSetup_sizeLabel;
    public static String PageSetup_title;
    public static String PageSetup_topLabel;
    public static String PageSetupAction_name;
    public static String PrintSpecView1D_color;
    public static String PrintSpecView1D_display;
    public static String PrintStyleAction_name;

    /**
     * The blank lines only group the keys. NLS matches fields by name alone, so field order and
     * grouping have no effect on loading.
     */
    public static String PageSetupDialog_largerLRMargin;
    public static String PageSetupDialog_largerTBMargin;
    public static String ParalistDialog_acquTab;
    public static String ParalistDialog_filterLabel;
    public static String ParalistDialog_nameCol;
    public static String ParalistDialog_procTab;
    public static String ParalistDialog_title;
    public static String ParalistDialog_valueCol;
    public static String PDFExport_dpiWindow_property;
    public static String PDFExport_dpiWindow_title;
    public static String PDFExport_fileExport_title;
    public static String PDFExportConfirmAction_name;
    public static String PDFExport_messageDialog_message;
    public static String PDFExport_replace_failed;
    public static String PDFExport_messageDialog_title;
    public static String PDFExport_title;
    public static String ExportImagAction_name;
    public static String ExportPDFAction_name;
    public static String ExportPDFDialog_lineWidth;
    public static String ExportPDFDialog_pointAccuracy;
    public static String ExportSVGAction_name;
    public static String ShowPeaksAction_name;
    public static String ShowESignAction_name;
    public static String ESignatureDialog_title;
    public static String ESignatureDialog_mostchoice;
    public static String ShowESignAction_noES;

    /**
     * A key present in the bundle with no matching field here is reported by NLS as unused and is
     * not loaded.
     */
    public static String PrintAbstractEditUI_H;
    public static String PrintAbstractEditUI_hMove;
    public static String PrintAbstractEditUI_placement;
    public static String PrintAbstractEditUI_position;
    public static String PrintAbstractEditUI_res1;
    public static String PrintAbstractEditUI_res2;
    public static String PrintAbstractEditUI_res3;
    public static String PrintAbstractEditUI_showFull;
    public static String PrintAbstractEditUI_size;
    public static String PrintAbstractEditUI_toBottom;
    public static String PrintAbstractEditUI_toEnd;
    public static String PrintAbstractEditUI_toStart;
    public static String PrintAbstractEditUI_toTop;
    public static String PrintAbstractEditUI_V;
    public static String PrintAbstractEditUI_vMove;
    public static String PrintAbstractEditUI_zoomIn;
    public static String PrintAbstractEditUI_zoomOut;

    public static String PrintAction_print;
    public static String PrintAction_tooltip;
    public static String PrintActionBarContributor_file;
    public static String PrintActionBarContributor_view;
    public static String PrintGraphicalEditor_descInfo;
    public static String ShowPropertiesViewAction_name;
    public static String TraceManagerAction_message;
    public static String TraceManagerAction_title;
    public static String TraceManagerAction_tooltip;
    public static String TraceManagerAction_trace_manager;
    public static String ZoomEreaCommand2D_isBiggest;
    public static String ZoomEreaCommand2D_isFullSpec;
    public static String PrintPreferencePage_Description;
    public static String PrintPreferencePage_logoPath;
    public static String PrintPreferencePage_placeUnit;
    public static String Print_Browse;

    /**
     * Fields without a Prefix_ part, such as Delete or Warning, are plain keys too. They still
     * need an entry with exactly that name in the bundle.
     */
    public static String PrintBaseView_base;
    public static String PrintBaseView_deleteText;
    public static String PrintBaseView_display;
    public static String PrintBaseView_insertText;
    public static String PrintBaseView_other;
    public static String PrintHandler_NotMatch;
    public static String PrintLogoView_path;
    public static String PrintLogoView_reset;
    public static String Image_Type_Error;
    public static String noActiveWks;
    public static String noSpectrogramsWks;
    public static String Select_Layout;
    public static String Draw_Title;
    public static String Draw_Logo;
    public static String Draw_WS;
    public static String Draw_ParamList;
    public static String Delete;
    public static String EnterZoom;
    public static String ExitZoom;
    public static String ExportDialog_messageDialog_invalidFileExtension;
    public static String ExportDialog_messageDialog_invalidFileName;
    public static String ExportDialog_messageDialog_invalidSaveDir;
    public static String ExportDialog_messageDialog_title;
    public static String ExportHandler_expExist;
    public static String Change_Layout;
    public static String Save_Directory;
    public static String SaveTemplateAction_Save;
    public static String Select_Dir;
    public static String FileName;
    public static String Warning;
    public static String Can_Not_Modify;
    public static String LoadPsParasAction_loadPS;
    public static String Override;
    public static String Background_Color;
    public static String Color_of_Spectrum_1;
    public static String Color_of_Title;
    public static String Color_of_Axis;
    public static String Color_of_Integral;
    public static String Color_of_Peak;
    public static String Color_of_Multiplet;
    public static String Parameters_Color;
    public static String Color_of_Grid;
    public static String Color_of_Border;
    public static String Color_of_Positive_Peak;
    public static String Color_of_Negative_Peak;
    public static String Color_of_Projection;
    public static String Font_for_Parameters;
    public static String Font_for_Title;
    public static String Line_Width;
    public static String X_Unit;
    public static String Y_Unit;
    public static String Left_Axis;
    public static String Right_Axis;
    public static String Top_Axis;
    public static String Bottom_Axis;
    public static String Title;
    public static String Grid;
    public static String Border;
    public static String Left_Projection;
    public static String Top_Projection;
    public static String Color;
    public static String Font;
    public static String Other;
    public static String Change;
    public static String Definition;
    public static String Definition_Tips;
    public static String DPPrintConstants_border;
    public static String DPPrintConstants_bottomAxis;
    public static String DPPrintConstants_ES;
    public static String DPPrintConstants_fill;
    public static String DPPrintConstants_grid;
    public static String DPPrintConstants_integral;
    public static String DPPrintConstants_leftAxis;
    public static String DPPrintConstants_leftProj;
    public static String DPPrintConstants_logo;
    public static String DPPrintConstants_pagination;
    public static String DPPrintConstants_param;
    public static String DPPrintConstants_peak;
    public static String DPPrintConstants_multiplet;
    public static String DPPrintConstants_PageMargin;
    public static String DPPrintConstants_structure;
    public static String DPPrintConstants_rightAxis;
    public static String DPPrintConstants_spec;
    public static String DPPrintConstants_squarelayout;
    public static String DPPrintConstants_template;
    public static String DPPrintConstants_text;
    public static String DPPrintConstants_title;
    public static String DPPrintConstants_topAxis;
    public static String DPPrintConstants_topProj;
    public static String DPPrintConstants_zoom;

    /**
     * New keys can go anywhere in the class, as long as the same names are added to the base
     * properties file and to each localized one.
     */
    public static String Color_of_Text;
    public static String Export_To_PDF_Default;
    public static String Export_To_PDF_High_Resolution;
    public static String Top_title;

    /**
     * The prefix is only part of the key text. NLS attaches no meaning to it.
     */
    public static String TraceManagerHandler_only1D;
    public static String TraceManagerHandler_noActiveWks;
    public static String TraceManagerHandler_notFidSpecPage;
    public static String TraceManagerHandler_only1DArray;
    public static String TraceManagerHandler_Warning;

    public static String TraceView_all;
    public static String TraceView_reverse;
    public static String TraceView_odd;
    public static String TraceView_even;
    public static String TraceView_brush;
    public static String TraceView_fromLabel;
    public static String TraceView_horizontal;
    public static String TraceView_messageDialog_message;
    public static String TraceView_messageDialog_title_warn;
    public static String TraceView_noCol;
    public static String TraceView_selectRange;
    public static String TraceView_toLabel;
    public static String TraceView_vertical;
    public static String TraceView_visible;
    public static String TraceView_maxDisplayNum;

    /**
     * NLS reads a value only once, when the class is initialized. Changing the properties file has
     * no effect on a running instance.
     */
    public static String PrintParaView_fontColor;
    public static String PrintParaView_fontResize;
    public static String PrintParaView_loadps;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor stops instantiation, because all access goes through the static
     * fields.
     */
    private Messages() {}
}
