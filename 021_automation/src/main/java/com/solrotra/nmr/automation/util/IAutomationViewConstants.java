/*
 * Fixed English labels for the experiment popup menu, plus file names for menu bar, toolbar and
 * view icons. These are plain literals, not Messages lookups, so unlike the dialog texts in
 * IAutomationConstants they are not localized. The icon entries hold bare file names with no
 * directory part.
 */
package com.solrotra.nmr.automation.util;

public interface IAutomationViewConstants {
	//exp popup menu item box 
	String POPUP_MENU_ITEM_SUBMIT = "Submit";
	String POPUP_MENU_ITEM_SUBMIT_ALL = "Submit All";
	String POPUP_MENU_ITEM_EDIT_EXP = "Edit";
	String POPUP_MENU_ITEM_STOP_EXP = "Stop";
	String POPUP_MENU_ITEM_TAKE_PRIORITY = "Take Priority";
	/**
	 * The label reads Reset Sample Status although the constant is named CLEAR_SLOT.
	 */
	String POPUP_MENU_ITEM_CLEAR_SLOT = "Reset Sample Status";
	String POPUP_MENU_ITEM_DELETE_EXP = "Delete";
	String POPUP_MENU_ITEM_CYCLE_TEST= "Cycle Test";
	
	//Icon name of Menu Bar
	// file
	String NEW_ICON_FILE_NAME = "new.png";
	String OPEN_ICON_FILE_NAME = "open.png";
	String SAVE_ICON_FILE_NAME = "save.png";
	// edit
	String ADD_ICON_FILE_NAME = "add.png";
	String COPY_ICON_FILE_NAME = "copy.png";
	String DELETE_ICON_FILE_NAME = "delete.png";
	String START_ICON_FILE_NAME = "start.png";
	String STOP_ICON_FILE_NAME = "stop.png";
	// view image
	//for User configuration
    String CHECKED_ICON_FILE_NAME = "checked.png";
    String UNCHECKED_ICON_FILE_NAME = "unchecked.png";
    //for View Type
    String HIDEORSHOWHISTORY_ICON_FILE_NAME = "hideOrShowHistory.png";
    //for User Preference
    String PREFERENCE_ICON_FILE_NAME = "preferences.png";

	/**
	 * This is the only icon with a .jpg extension; every other icon here is a .png file.
	 */
	String ERROR_ICON_FILE_NAME = "check_error.jpg";
	String AUTOMATION_ICON_FILE_NAME = "automation16.png";
	String EXIT_ICON_FILE_NAME = "exit16.png";
	// navbar

	String STOPALL_ICON_FILE_NAME = "stopall.png";
	String CLEAR_ICON_FILE_NAME = "clear.png";
	// slotandexplist
	String SLOTSTATUS_ICON = "slotstatus.png";
	String PAUSE_ICON_NAME = "pause.png";
	String CONTINUE_ICON_NAME = "continue.png";
	//account
	String ACCOUNT_ICON_NAME = "account-16.png";
	//import
	String IMPORT_ICON_NAME = "import16.png";
	//loginuser
	String LOGINUSER_ICON_NAME = "loginUser-16.png";
}
