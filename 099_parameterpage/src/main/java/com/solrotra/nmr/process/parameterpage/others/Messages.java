/*
 * Supplies the localized text shown by the parameter page's dialogs, editor tabs, actions and
 * preference page. When the class is first loaded, the static block calls NLS.initializeMessages,
 * which reads the properties bundle named by BUNDLE_NAME and gives each public static String field
 * the value whose key equals the field's name. Callers then read the fields directly, for example
 * Messages.ParamsPref_SelectAllOnEdit as a checkbox label. The fields therefore hold text only
 * after class initialization and are not meant to be reassigned.
 */
package com.solrotra.nmr.process.parameterpage.others;

import org.eclipse.osgi.util.NLS;

/*
 * ==Stardard Java messages==
 * 请按照已有的分组进行排序
 */

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved through the class loader as messages.properties
	 * in this package plus any locale-suffixed variants, so changing it means moving or renaming
	 * those files.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.parameterpage.others.messages"; //$NON-NLS-1$

	//= native ==================
	public static String noActiveWks;

	//= action ==================
	public static String AddGroupDialog_messageLabel;
	/**
	 * Field names are the bundle keys, so renaming a field without renaming its key in every
	 * properties file leaves that field without its translated text.
	 */
	public static String AddGroupDialog_newGroupLabel;
	public static String AddGroupDialog_title;
	public static String AddParaDialog_deselectAllButton;
	public static String AddParaDialog_exist;
	public static String AddParaDialog_existedParams;
	public static String AddParaDialog_existInSystem;
	public static String AddParaDialog_filterLabel;
	public static String AddParaDialog_nameColumn;
	public static String AddParaDialog_newButton;
	public static String AddParaDialog_selectAllButton;
	public static String AddParaDialog_sysLabel;
	public static String AddParaDialog_title;
	public static String AddParaDialog_typeColumn;
	public static String AddParaDialog_userLabel;
	public static String EditParaDialog_nameLabel;
	public static String EditParaDialog_ruleLabel;
	public static String EditParaDialog_title;
	public static String EditParaDialog_triggerLabel;
	public static String EditParaDialog_typeLabel;
	public static String EditParaDialog_maxMinInvalid;
	public static String EditParaDialog_warning;
	public static String GroupSelectionDialog_addGroupActionName;
	public static String GroupSelectionDialog_message;
	public static String GroupSelectionDialog_title;
	public static String NewParaDialog_allowArrayLabel;
	public static String NewParaDialog_createFailed;
	public static String NewParaDialog_digitsLabel;
	public static String NewParaDialog_error;
	public static String NewParaDialog_maxLabel;
	public static String NewParaDialog_minLabel;
	public static String NewParaDialog_nameLabel;
	public static String NewParaDialog_readonlyLabel;
	public static String NewParaDialog_ruleLabel;
	public static String NewParaDialog_title;
	public static String NewParaDialog_triggerLabel;
	public static String NewParaDialog_typeLabel;
	public static String NewParaDialog_unitLabel;
	public static String NewParaDialog_valueLabel;
	public static String ParaArrayDialog_arrayLengthLabel;
	public static String ParaArrayDialog_emptyName;
	public static String ParaArrayDialog_initValueLabel;
	public static String ParaArrayDialog_invalidType;
	public static String ParaArrayDialog_message;
	public static String ParaArrayDialog_notArray;
	public static String ParaArrayDialog_notExist;
	public static String ParaArrayDialog_outOfRange;
	public static String ParaArrayDialog_paramNameLabel;
	public static String ParaArrayDialog_stepLabel;
	public static String ParamsEditorPage_acquParamsTab;
	public static String ParamsEditorPage_procParamsTab;
	public static String ParamsPref_SelectAllOnEdit;
	public static String ParamsValueEditingSupport_messageDialog_message;
	public static String ParamsValueEditingSupport_messageDialog_title;
	public static String ParamsValueEditingSupport_shapekit_view;
	public static String PrintLayoutSelectionDialog_title;

	public static String ParamsValueOutOfRange_fraq;
	public static String PsSelectionDialog_descriptionCol;
	public static String PsSelectionDialog_filterLabel;
	public static String PsSelectionDialog_nameCol;
	public static String PsSelectionDialog_systemLabel;
	public static String PsSelectionDialog_title;
	public static String PsSelectionDialog_userLabel;
	public static String TabItemComposite_addNucActionName;
	public static String TabItemComposite_addParamActionName;
	public static String TabItemComposite_changeGroupActionName;
	public static String TabItemComposite_changeGroupFailed;
	public static String TabItemComposite_changeGroupFailed1;
	public static String TabItemComposite_DeleteFailed;
	public static String TabItemComposite_deleteParamActionName;
	/**
	 * This key joins the action name and the confirmation dialog's message into one identifier,
	 * and it must match the properties file character for character because NLS matches whole keys
	 * only.
	 */
	public static String TabItemComposite_deleteParamActionNameconfirmDeleteParamDialog_message;
	public static String TabItemComposite_deleteParamActionNameconfirmDeleteParamDialog_title;
	public static String TabItemComposite_descriptionCol;
	public static String TabItemComposite_editParamActionName;
	public static String TabItemComposite_filterLabel;
	public static String TabItemComposite_groupnameCol;
	public static String TabItemComposite_necessaryPara;
	public static String TabItemComposite_resetGroup;
	public static String TabItemComposite_saveParamFailed;
	public static String TabItemComposite_valueCol;
	public static String UIParaJSFunction_getConfigParamsFailed;
	public static String UIParaJSFunction_noActiveAcquParams;
	/** 无状态参数 */
	public static String UIParaJSFunction_noStatusAcquParams;
	public static String UIParaJSFunction_nucParamName;
	public static String UIParamTreeCreator_othersGroupName;
	public static String WdwDialog_title;
	public static String ShapeSelectionDialog_title;
	public static String ShapeSelectionDialog_nameCol;
	public static String ShapeSelectionDialog_shapes;
	/**
	 * These fields have no getters, but reading any of them still runs the static block first,
	 * because Java initializes the class on first static field access.
	 */
	public static String ActionSelect_Title;
	public static String ActionSelect_SelectShape;
	public static String ActionSelect_OpenShapekit;

	// ==Action==
	public static String LPIndexDialog_index;
	public static String LPIndexDialog_RatioOutOfRange;
	public static String LPIndexDialog_IndexOutOfRange;
	public static String LPIndexDialog_ratio;
	public static String LPIndexDialog_SetPara;
	public static String LPIndexDialog_warning;

	public static String ShowplWattDialog_power;
	public static String ShowplWattDialog_powerReference;

	public static String ShowplWattDialog_powerReferenceLabel;
	public static String ShowplWattDialog_powerReferencedB;
	public static String ShowplWattDialog_powerReferenceWatt;

	public static String ShowplWattDialog_title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, since the class only holds static fields filled by NLS and is never
	 * instantiated.
	 */
	private Messages() {
	}
}
