/*
 * Holds this plugin's localized strings as public static String fields that Eclipse NLS fills from
 * a properties bundle. The static initializer passes BUNDLE_NAME and this class to
 * NLS.initializeMessages, which gives each field the value whose key equals the field's name
 * exactly. Callers then read the fields directly, as in Messages.Toolbar_Save. The class has no
 * other state or behaviour and cannot be instantiated.
 */
package com.solrotra.nmr.sequence.shapekit.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * NLS resolves this as a base name through the class loader, so it maps to messages.properties
	 * in this package plus any locale variants such as messages_de.properties; moving the file or
	 * the package means changing this string to match.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.sequence.shapekit.language.messages"; //$NON-NLS-1$

	/**
	 * Every field below must stay public, static and non-final because NLS assigns them by
	 * reflection. A field whose name has no matching key receives an NLS missing-message
	 * placeholder instead of null, and a key with no field is reported as unused. Renaming a field
	 * therefore means renaming its key in every properties file of the bundle.
	 */
	public static String ShapeKitView_Shapekit_Toolbar_NewShape;
	public static String ShapeKitView_Shapekit_Toolbar_OpenShape;
	/**
	 * No outside code can read a field before it is loaded, since the first static field access
	 * triggers class initialization and with it the static initializer that loads the bundle.
	 */
	public static String SelectionItem_Shape;
	public static String SelectionItem_Gradient;
	public static String SelectionItem_Fraction;
	public static String Toolbar_Open;
	public static String Toolbar_Save;
	public static String Toolbar_AmplitudeAndPhase;
	public static String Toolbar_Amplitude;
	public static String Toolbar_Phase;
	public static String Toolbar_SaveTo1d;
	public static String Toolbar_SwitchToMutiDisplay;
	public static String Toolbar_AddToMutiDisplay;
	public static String Toolbar_Simulation;
	public static String Toolbar_NewExcitationRegion;
	public static String Toolbar_Exit;
	public static String Toolbar_EditAllExcitationRegion;
	public static String Toolbar_NewExpriment;
	public static String Toolbar_SetToWorkspace;
	public static String Toolbar_NoOpenedWorkspace;
	public static String Toolbar_NoValidWorkspace;
	public static String Toolbar_SelectExcArea;

	/**
	 * Blank lines only separate prefix groups for reading and have no effect on loading. Adding a
	 * message means adding both a field here and a key of the same name to each properties file,
	 * otherwise the placeholder text shows at run time.
	 */
	public static String Waveform_CombinedShape;
	public static String Waveform_SelectShape;
	public static String Waveform_AddShape;
	public static String Waveform_DeleteShape;
	public static String Waveform_ErrorInput;
	/**
	 * Key lookup is case-sensitive, so lower-case suffixes such as calculate, manipulate and
	 * analyze must be spelled the same way in the properties files.
	 */
	public static String Waveform_calculate;
	public static String Waveform_manipulate;
	public static String Waveform_analyze;
	public static String Waveform_modulation;
	public static String Waveform_paraSettings;
	public static String Waveform_Title;
	public static String Waveform_Simulation;
	public static String Waveform_Single;
	public static String Waveform_Mutiple;

	public static String Waveform_IntegrateShape;
	public static String Waveform_CalcBandwidthForExcitation;
	public static String Waveform_CalcBandwidthForRefocusing;
	public static String Waveform_CalcBandwidthForInversion;

	public static String ExcitDialog_Title;
	public static String ExcitDialog_Num;
	public static String ExcitDialog_LeftLimit;
	public static String ExcitDialog_RightLimit;
	public static String ExcitDialog_Size;
	public static String ExcitDialog_Frqb;
	public static String ExcitDialog_Frqohz;
	public static String ExcitDialog_TypeOfRotatoin;
	public static String ExcitDialog_ExcShape;

	public static String SaveDialog_FileExist;
	public static String SaveDialog_FolderNotFound;
	public static String SaveDialog_ExistInExpPath;
	public static String SaveDialog_ExistInUIPath;
	public static String SaveDialog_MustEndWithRF;
	public static String SaveDialog_DestinationDir;
	public static String SaveDialog_FileName;
	public static String SaveDialog_Title;
	public static String SaveDialog_FileNameError;

	public static String SetToDialog_Title;
	public static String SetToDialog_Attribute_Name;
	public static String SetToDialog_Parameter_Name;
	public static String SetToDialog_Value;
	public static String SetToDialog_Unit;
	public static String SetToDialog_Params_Required;
	public static String SetToDialog_Target_Workspace;
	public static String SetToDialog_NucleusInfo;
	public static String SetToDialog_Pw90;
	public static String SetToDialog_Plvl90;
	public static String SetToDialog_CannotSetPulsePower;

    public static String SimulationDialog_Title;
    public static String SimulationDialog_Zoom_In;
    public static String SimulationDialog_Zoom_Out;
    public static String SimulationDialog_Move_Up;
    public static String SimulationDialog_Move_Down;
    public static String SimulationDialog_Move_Left;
    public static String SimulationDialog_Move_Right;
    public static String SimulationDialog_Show_Full;
    public static String SimulationDialog_Increase_Range;
    public static String SimulationDialog_Reduce_Range;
    public static String SimulationDialog_Input_Range;
    
    public static String MultipleDisplayDialog_title;
    public static String MultipleDisplayDialog_Delete;

	public static String SimulationView_Pulselength;
	public static String SimulationView_yB1max;
	public static String SimulationView_RotationAngle;
	public static String SimulationView_Corresp90squarepulse;
	public static String SingleView_Pulselength;
	public static String SingleView_Offset;
	public static String SingleView_OffsetPhaseAglin;
	public static String SingleView_InitialOffsetPhase;
	public static String MultipleView_Aglinment;
	public static String MultipleView_Frequecies;
	public static String MultipleView_Phase;
	public static String MultipleView_Scaling;

	public static String OpenFileDialog_filter;
	public static String OpenFileDialog_systemLabel;
	public static String OpenFileDialog_userLabel;
	public static String OpenFileDialog_shapes;
	public static String OpenFileDialog_nameCol;

	public static String InputRangeDialog_Title;
	
	public static String ShapekitView_Warning;
	public static String ShapekitView_ReOpen_Tips;
	public static String ShapekitView_Amplitude;
	public static String ShapekitView_Phase;
	
	public static String ShapekitView_NotSupport;
	
	public static String ShapekitView_Points;

	public static String ZoomAction_Zoomin;
	public static String ZoomAction_Exit;

	public static String DeleteAction_DeleteSelected;
	public static String DeleteAction_DeleteAll;
	
	/**
	 * These two break the Prefix_Name pattern used elsewhere; NLS does not require that pattern,
	 * so their keys are simply showGridLine and hideGridLine.
	 */
	public static String showGridLine;
	public static String hideGridLine;

	public static String SwtUtils_ValueLimitedName;
	public static String SwtUtils_ValueLimited;
	public static String SwtUtils_WhetherSettingShape;
	
	public static String Action_DeleteSelected;
	public static String Action_DeleteAll;
	public static String Action_NoRegionSelected;
	public static String Action_NoRegion;

	public static String SelExpsSettingDialog_Advance;
	public static String SelExpsSettingDialog_Get_Probe_Params; 
	public static String SelExpsSettingDialog_Rename;
	public static String SelExpsSettingDialog_Error;
	public static String SelExpsSettingDialog_Param_IsEmpty;
	
	public static String System_OK;
	public static String System_Cancel;
	public static String System_Next;

	public static String Sel_Dialog_SetupExp;
	public static String Sel_Dialog_ExpType;
	public static String Sel_Dialog_SelectRegion;
	public static String Sel_Dialog_Prompt_Note;
	public static String Sel_Dialog_Region;
	public static String Sel_Dialog_Left;
	public static String Sel_Dialog_Right;
	public static String Sel_Dialog_Type;
	public static String Sel_Dialog_Type_Combined;
	public static String Sel_Dialog_Type_Individual;
	public static String Sel_ToolBar_Prompt;
	
	public static String View_Button_Decoupling;
	public static String Prompt_ParamisEmpty;
	public static String Prompt_FilenameConflict;
	public static String INFOR_FileGenertation;
	public static String Prompt_EXPNamedWith;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so no other class can create an instance; the values live only in the static
	 * fields, which are filled once when the class initializes.
	 */
	private Messages() {
	}
}
