/*
 * Holds the ID and display title of eight top-level menus as matching pairs, each MENU_ID_* beside
 * a MENU_TITLE_* for the same menu.
 */
package com.solrotra.nmr.app;

public class MenuConstants {

	public static final String MENU_ID_FILE= "NMR_MENU_FILE";
	public static final String MENU_ID_ACQU = "NMR_MENU_ACQU";
	public static final String MENU_ID_PROCESS = "NMR_MENU_PROCESS";
	public static final String MENU_ID_ANALYSIS = "NMR_MENU_ANALYSIS";
	public static final String MENU_ID_VIEW = "NMR_MENU_VIEW";
	public static final String MENU_ID_LABEL = "NMR_MENU_LABEL";
	public static final String MENU_ID_OPTION = "NMR_MENU_OPTION";
	public static final String MENU_ID_HELP = "NMR_MENU_HELP";

	/**
	 * Titles are separate strings from the IDs, so changing a shown title leaves the matching menu
	 * ID as it is.
	 */
	public static final String MENU_TITLE_FILE = "File";
	public static final String MENU_TITLE_ACQU = "Acqu";
	public static final String MENU_TITLE_PROCESS = "Process";
	public static final String MENU_TITLE_ANALYSIS = "Analysis";
	public static final String MENU_TITLE_VIEW= "View";
	public static final String MENU_TITLE_LABEL= "Label";
	public static final String MENU_TITLE_OPTION= "Option";
	public static final String MENU_TITLE_HELP = "Help";

}
