/*
 * Holds the sequence diagram plug-in's user-interface strings as public static fields filled in by
 * Eclipse NLS. When the class is first initialized, its static block calls NLS.initializeMessages
 * with the bundle base name. That call reads the matching properties files for the current locale
 * and assigns each value to the field whose name equals its key. Callers read the fields directly,
 * with no lookup method. A field with no matching key receives an NLS "missing message" text
 * rather than staying null.
 */
package com.solrotra.nmr.sequence.diagram.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties files, resolved through the class loader; locale-specific
	 * variants are tried before the default file, so moving or renaming the file means changing
	 * this constant.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.sequence.diagram.language.messages"; //$NON-NLS-1$
	/**
	 * Each field name must match its key in the properties files exactly, including case; the
	 * fields must stay non-final so NLS can assign them by reflection.
	 */
	public static String ResetAction_reset_text;
	public static String ResetAction_reset;
	/**
	 * Although named _ID, these values are loaded from the bundle like every other field, so a
	 * locale file that defines the key overrides them too.
	 */
	public static String SavePSOAction_ID;
	public static String SavePSOAction_save;
	public static String SequenceCreationWizardTitle;
	public static String SequenceCreationWizard_DiagramModelFilePageTitle;
	public static String SequenceCreationWizard_DiagramModelFilePageDescription;
	public static String SequenceCreationWizard_DomainModelFilePageTitle;
	public static String SequenceCreationWizard_DomainModelFilePageDescription;
	public static String SequenceCreationWizard_isFolder;
	public static String SequenceCreationWizardOpenEditorError;
	public static String SequenceCreationWizardCreationError;
	public static String SequenceCreationWizardPageExtensionError;
	/**
	 * These are mutable public statics; assigning one anywhere changes the text seen by every
	 * later reader in the running plug-in.
	 */
	public static String SequenceDiagramEditorUtil_OpenModelResourceErrorDialogTitle;
	public static String SequenceDiagramEditorUtil_OpenModelResourceErrorDialogMessage;
	public static String SequenceDiagramEditorUtil_CreateDiagramProgressTask;
	public static String SequenceDiagramEditorUtil_CreateDiagramCommandLabel;
	public static String SequenceDiagramEditorUtil_notExist;
	public static String SequenceDocumentProvider_isModifiable;
	public static String SequenceDocumentProvider_handleElementContentChanged;
	/**
	 * Values are assigned once, at class initialization; changing the locale afterwards does not
	 * reload them, so other language text appears only after a restart.
	 */
	public static String SequenceDocumentProvider_IncorrectInputError;
	public static String SequenceDocumentProvider_NoDiagramInResourceError;
	public static String SequenceDocumentProvider_DiagramLoadingError;
	public static String SequenceDocumentProvider_UnsynchronizedFileSaveError;
	public static String SequenceDocumentProvider_SaveDiagramTask;
	public static String SequenceDocumentProvider_SaveNextResourceTask;
	public static String SequenceDocumentProvider_SaveAsOperation;
	public static String InitDiagramFile_ResourceErrorDialogTitle;
	public static String InitDiagramFile_ResourceErrorDialogMessage;
	public static String InitDiagramFile_WizardTitle;
	public static String InitDiagramFile_OpenModelFileDialogTitle;
	/**
	 * The order and grouping of these declarations mean nothing to NLS, which matches a key to its
	 * field by name alone, so entries can be moved freely.
	 */
	public static String SequenceNewDiagramFileWizard_CreationPageName;
	public static String SequenceNewDiagramFileWizard_CreationPageTitle;
	public static String SequenceNewDiagramFileWizard_CreationPageDescription;
	public static String SequenceNewDiagramFileWizard_RootSelectionPageName;
	public static String SequenceNewDiagramFileWizard_RootSelectionPageTitle;
	public static String SequenceNewDiagramFileWizard_RootSelectionPageDescription;
	public static String SequenceNewDiagramFileWizard_RootSelectionPageSelectionTitle;
	public static String SequenceNewDiagramFileWizard_RootSelectionPageNoSelectionMessage;
	public static String SequenceNewDiagramFileWizard_RootSelectionPageInvalidSelectionMessage;
	public static String SequenceNewDiagramFileWizard_InitDiagramCommand;
	public static String SequenceNewDiagramFileWizard_IncorrectRootError;
	public static String SequenceDiagramEditor_redo;
	public static String SequenceDiagramEditor_SavingDeletedFile;
	public static String SequenceDiagramEditor_SaveAsErrorTitle;
	public static String SequenceDiagramEditor_SaveAsErrorMessage;
	public static String SequenceDiagramEditor_SaveErrorTitle;
	public static String SequenceDiagramEditor_SaveErrorMessage;
	public static String SequenceDiagramEditor_undo;
	public static String SequenceDiagramEditor_zoom_in;
	public static String SequenceDiagramEditor_zoom_out;
	public static String SequenceElementChooserDialog_SelectModelElementTitle;
	public static String ModelElementSelectionPageMessage;
	public static String ValidateAction_name;
	public static String ValidateActionMessage;
	public static String SequenceSelectGroup_title;
	public static String SequenceChannelGroup_title;
	public static String SequenceElementGroup_title;
	public static String SequenceControlGroup_title;
	public static String PasteElementAction_paste;
	/**
	 * The creation-tool entries come in _title/_desc pairs, and each half needs its own key; a
	 * missing one shows the NLS placeholder text wherever it is displayed.
	 */
	public static String Pulse1CreationTool_title;
	public static String Pulse1CreationTool_desc;
	public static String ShapePulse18CreationTool_title;
	public static String ShapePulse18CreationTool_desc;
	public static String CompositePulseCreationTool_title;
	public static String CompositePulseCreationTool_desc;
	public static String Acquire2CreationTool_title;
	public static String Acquire2CreationTool_desc;
	public static String Gf3CreationTool_title;
	public static String Gf3CreationTool_desc;
	public static String Gp4CreationTool_title;
	public static String Gp4CreationTool_desc;
	public static String Gs5CreationTool_title;
	public static String Gs5CreationTool_desc;
	public static String Slices6CreationTool_title;
	public static String Slices6CreationTool_desc;
	public static String Loop8CreationTool_title;
	public static String Loop8CreationTool_desc;
	public static String IfCreationTool_title;
	public static String IfCreationTool_desc;
	public static String DecouplingCreationTool_title;
	public static String DecouplingCreationTool_desc;
	public static String Delay9CreationTool_title;
	public static String Delay9CreationTool_desc;
	public static String DeleteElementAction_delete;
	public static String DeleteElementAction_tip_delete;
	/**
	 * Digits such as the 10 in Gx10 are just part of the key and must appear identically in every
	 * properties file.
	 */
	public static String Gx10CreationTool_title;
	public static String Gx10CreationTool_desc;
	public static String Gz11CreationTool_title;
	public static String Gz11CreationTool_desc;
	public static String Gy12CreationTool_title;
	public static String Gy12CreationTool_desc;
	public static String Gradient17CreationTool_title;
	public static String Gradient17CreationTool_desc;
	public static String ShapeGradient19CreationTool_title;
	public static String ShapeGradient19CreationTool_desc;
	public static String Channels13CreationTool_title;
	public static String Channels13CreationTool_desc;
	public static String RFChannelCreationTool_title;
	public static String RFChannelCreationTool_desc;
	public static String GxChannelCreationTool_title;
	public static String GxChannelCreationTool_desc;
	public static String GyChannelCreationTool_title;
	public static String GyChannelCreationTool_desc;
	public static String GzChannelCreationTool_title;
	public static String GzChannelCreationTool_desc;
	public static String ACQChannelCreationTool_title;
	public static String ACQChannelCreationTool_desc;
	public static String ShiftLeftAction_ID;
	public static String ShiftLeftAction_left;
	public static String ShiftRightAction_ID;
	public static String ShiftRightAction_right;
	public static String ShimChannelCreationTool_title;
	public static String ShimChannelCreationTool_desc;
	public static String Shim20CreationTool_title;
	public static String Shim20CreationTool_desc;
	public static String ShowPhaseAction_ID;
	public static String ShowPhaseAction_phase;
	public static String ShowPowerAction_ID;
	public static String ShowPowerAction_power;
	public static String ShowProperties_ID;
	public static String ShowTimeAction_ID;
	public static String ShowTimeAction_time;
	public static String ShowGradBlankAction_text;
	/**
	 * A key in the properties files that matches no field here is never assigned, so stale entries
	 * cause no runtime failure.
	 */
	public static String CommandName_OpenDiagram;
	public static String CopyElementAction_name;
	public static String CutElementAction_cut;
	public static String NavigatorActionProvider_OpenDiagramActionName;
	/**
	 * If a message carries {0}-style arguments, it is filled in with NLS.bind at the point of use;
	 * the field itself holds only the unformatted pattern.
	 */
	public static String MessageFormatParser_InvalidInputError;
	public static String SequenceModelingAssistantProviderTitle;
	public static String SequenceModelingAssistantProviderMessage;
	public static String SequenceMultipageActionBarContributor_left;
	public static String SequenceMultipageActionBarContributor_phase;
	public static String SequenceMultipageActionBarContributor_power;
	public static String SequenceMultipageActionBarContributor_pso;
	public static String SequenceMultipageActionBarContributor_reset;
	public static String SequenceMultipageActionBarContributor_right;
	public static String SequenceMultipageActionBarContributor_show_time;
	public static String SequenceMultipageActionBarContributor_tip_left;
	public static String SequenceMultipageActionBarContributor_tip_phase;
	public static String SequenceMultipageActionBarContributor_tip_power;
	public static String SequenceMultipageActionBarContributor_tip_pso;
	public static String SequenceMultipageActionBarContributor_tip_reset;
	public static String SequenceMultipageActionBarContributor_tip_right;
	public static String SequenceMultipageActionBarContributor_tip_show_time;
	public static String SequenceMultipageActionBarContributor_zoom_in;
	public static String SequenceMultipageActionBarContributor_zoom_out;
	/**
	 * Reading these fields needs no locking, because JVM class initialization finishes the static
	 * block before any thread can see the values.
	 */
	public static String SequenceMultipageEditor_diagram;
	public static String SequenceMultipageEditor_params;
	public static String SequenceMultipageEditor_pseditor;
	public static String SequenceMultipageEditor_source;
	public static String SequenceXMLUtil_parseAttrError;
	public static String SequenceXMLUtil_element;
	public static String SequenceXMLUtil_root;
	public static String WizardNewFileCreationPage_PathLabel;
	public static String WizardNewFileCreationPage_FileLabel;
	public static String WizardNewFileCreationPage_BrowseButton;
	public static String WizardNewFileCreationPage_CheckButton;
	public static String WizardNewFileCreationPage_SelectNewDirDialog;
	public static String WizardNewFileCreationPage_EmptyFileNameError;
	public static String WizardNewFileCreationPage_InvalidFileNameError;
	public static String WizardNewFileCreationPage_existFileNameError;
	/**
	 * A locale file that lacks this key falls back to the value from the default file, so only the
	 * default file must define every field.
	 */
	public static String SequenceXMLUtil_StageError;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; every value is reached through the static
	 * fields.
	 */
	private Messages() {
	}
}
