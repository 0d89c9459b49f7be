/*
 * Binds the public static String fields below to a resource bundle through Eclipse NLS. When the
 * class is first loaded, the static initializer fills each field from the bundle key with the same
 * name, choosing the properties file for the current locale. The fields cover toolbar buttons,
 * palette drawers and tools, ring templates, solvent and spectrum choices, and language options.
 */
package com.solrotra.nmr.analysis.moleculestructure.constant;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	// 本internationalization类，用来注册并统一管理工程中的全部字符串常量。
	private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.moleculestructure.constant.messages"; //$NON-NLS-1$
	
	/**
	 * Each field name must match a bundle key exactly. NLS does not throw for a missing key, so a
	 * typo shows up as wrong text at run time rather than as a compile error.
	 */
	public static String DeleteSelected;
	public static String ClearAll;
	public static String ImportMolfile;
	public static String SaveMolfile;
	public static String SaveNmrfile;
	public static String SetDisplayProperty;
	public static String DrawChain;
	public static String PeriodicTable;
	public static String SetFormula;
	public static String NoModel;
	public static String NoSelectedModel;
	
	public static String ToolDrawerLabel;
	public static String ToolDrawerDesc;
	public static String SelectionToolLabel;
	public static String SelectionToolDesc;
	public static String MarqueeToolLabel;
	public static String MarqueeToolDesc;
	public static String BondDrawerLabel;
	public static String BondDrawerDesc;
	public static String Bond1DrawerLabel;
	public static String Bond1UpDrawerLabel;
	public static String Bond1DownDrawerLabel;
	public static String Bond2DrawerLabel;
	public static String Bond3DrawerLabel;
	public static String Bond4DrawerLabel;
	public static String ElementDrawerLabel;
	public static String ElementDrawerDesc;
	public static String TemplateDrawerLabel;
	public static String TemplateDrawerDesc;
	public static String BenzeneToolLabel;
	public static String BenzeneToolDesc;
	public static String CyclopentadieneToolLabel;
	public static String CyclopentadieneToolDesc;
	public static String CyclopropaneToolLabel;
	public static String CyclopropaneToolDesc;
	public static String CyclobutaneToolLabel;
	public static String CyclobutaneToolDesc;
	public static String CyclopentaneToolLabel;
	public static String CyclopentaneToolDesc;
	public static String CyclohexaneToolLabel;
	public static String CyclohexaneToolDesc;
	public static String CycloheptaneToolLabel;
	public static String CycloheptaneToolDesc;
	public static String CyclooctaneToolLabel;
	public static String CyclooctaneToolDesc;
	public static String AskAI;
	
	public static String Solvent;
	public static String Spectrum;
	public static String Proton;
	public static String Carbon;
	
	public static String Language;
	public static String English;
	public static String Chinese;
	
	public static String PredictSpectrum;
	
		
	static {
		// Java runs this once on first access to Messages, before any field is read, so callers
		// never see the fields unset.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	

	/**
	 * Private constructor: the class only holds static fields.
	 */
	private Messages() {
	}
}
