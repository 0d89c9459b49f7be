/*
 * Supplies the quantify module's localized UI texts: the static block hands the bundle base name
 * and this class to Eclipse NLS, which gives each public static String field the value of the
 * messages properties entry whose key equals the field name, picking a locale-specific file when
 * one exists.
 */
package com.solrotra.nmr.qnmr.quantify.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files in this package; changing it or moving the files leaves
	 * the fields without their texts.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.qnmr.quantify.language.messages"; //$NON-NLS-1$

	/**
	 * Field names double as property keys, so renaming a field needs the same change in every
	 * messages properties file.
	 */
	public static String Quantitative_Analysis;
	public static String Sample;
	public static String Report;
	public static String MenuItem_Integration;
	public static String MenuItem_Edit;
	public static String MenuItem_Report;
	public static String MenuItem_Delete;
	public static String MenuItem_DeleteAll;
	public static String MenuItem_EnterZoom;
	public static String MenuItem_ExitZoom;

	public static String Add_Integration_First;
	public static String No_Selection_region;
	public static String No_Integration_region;
	public static String No_Report;
	
	public static String Dialog_Ok;
	public static String Dialog_Calculate;
	public static String Dialog_Copy;
	public static String Dialog_Edit_CCF;
	public static String Dialog_NS;
	public static String Dialog_Gain;
	public static String Dialog_Pulse;
	public static String Dialog_PulseAngle;
	public static String Dialog_Integral;
	public static String Dialog_H_Number;
	public static String Dialog_Mole;
	public static String Dialog_Name;
	public static String Dialog_CCF;
	public static String Dialog_AddCCF;
	public static String Dialog_DeleteCCF;
	public static String Dialog_Error;
	public static String Dialog_Error_NotEmpty;
	public static String Dialog_Error_NOSeleted;
	public static String Dialog_Error_NameNotBeDuplicate;
	public static String Dialog_Parameters;
	public static String Dialog_MW;
	public static String Dialog_CW;
	public static String Dialog_Purity;
	public static String Dialog_Mass;
	public static String Dialog_MoleP;
	public static String Dialog_MoleW;
	public static String Dialog_No;
	public static String Dialog_From;
	public static String Dialog_To;
	public static String Dialog_Assay;

	public static String Add_CCF_First;
	
	public static String Dialog_Method;
	public static String Button_Relative;
	public static String Button_Purity;
	public static String Button_NOTShow;
	
	public static String Dialog_Concentration;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances; the texts are read only through the static fields.
	 */
	private Messages() {
	}
}
