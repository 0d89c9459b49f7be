/*
 * Holds the mapper plugin's translatable UI strings through Eclipse NLS. When the class first
 * loads, the static initializer calls NLS.initializeMessages. That call reads the messages
 * properties bundle in this package, plus any locale variants, and gives each public static String
 * field the value whose key equals the field name. Other code reads the fields directly, e.g.
 * Messages.Title_Prompt. Adding a string therefore means adding both a field here and a key with
 * identical spelling to the bundle.
 */
package com.solrotra.nmr.mapper.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
/**
 * Base name of the bundle: the default file is messages.properties in this package's folder, with
 * locale variants such as messages_de.properties beside it.
 */
private static final String BUNDLE_NAME = "com.solrotra.nmr.mapper.language.messages"; //$NON-NLS-1$

	/**
	 * Fields must stay public static and non-final so NLS can assign them by reflection; a field
	 * whose key is missing gets an NLS placeholder text rather than null, so a mismatch shows up
	 * as visible text instead of an exception.
	 */
	public static String Configuration_Parameter;
	public static String Magnetic_Center;
	public static String Calibration_Phase;
	public static String FieldMap_Analysis;
	public static String Magnetic_Data_Analysis;
	
	public static String Base;
	public static String Save_Base_Parameters;
	
	public static String MagnetType;	
	public static String MagnetCenter;	
	public static String Center_Offset;	
	public static String PointsNumber; 
	public static String InitialPosition;
	public static String InitialPhase;	
	public static String Spacer;	
	public static String TrajectoryLength;	
	public static String ParameterSet;	
	
	public static String Start_Acquisition;	
	public static String Open_WorkSpace;	
	public static String Titile_Mode;
	public static String Acquisition_AtCurrent;
		
	public static String Position_Setting;
	public static String Acquisition_Auto_Control; 	
	public static String Acquisition;	
	public static String Initial_mapper_motor;
	/**
	 * Label shown before the spinner in SetMapperPositionDialog.
	 */
	public static String Mapper_Motor_Position;	
	public static String Offset;	
	
	public static String Trajectory_Length;	
	public static String Number_Of_Points;
	
	public static String Init_Motor;
	public static String Field_Map;
	
	public static String Full_Spectrum;
	
	public static String Start;
	public static String Save;
	public static String Show;
	
	public static String Open_File;
	
	public static String Magnetic_Field_Decomposition;
	
	public static String Save_Magnetic_Field_Parameters_Succeeded;
	public static String Save_Magnetic_Field_Parameters_Failed;
	public static String Read_File_Successfully;
	public static String Fail_Read_File;
	
	public static String Error_Parameter_IsEmpty;
	
	public static String Save_Or_Not;
	public static String Save_As;
	
	public static String Measure_Center_First;

	public static String Calibration;
	public static String Line_one;
	public static String Line_tow;
	public static String Analyze_Magnetic_Field;
	public static String Ref_Magnetic_Center;
	public static String Re_Calibration_Phase;
	
	
	public static String Calculate_Angle;
	public static String Phase_Angle;
	public static String Measuring_parameters;
	public static String Activity_parameters;
	public static String Status_parameters;
	public static String Magnetic_Field_Image_View;
	public static String Gradients;
	public static String All_Results;
	
	public static String Table_Column_Name;
	public static String Table_Column_Desc;
	public static String Table_Column_Value;
	public static String Table_Column_Error;
	public static String Desc_Pointsnum;
	public static String Desc_MagnetCenter;
	public static String Desc_InitialPhase;
	public static String Desc_TrajectoryLength;
	public static String Desc_Deltaz;
	public static String Desc_Deltap;
	
	public static String Table_Component;
	public static String Table_Current;
	public static String Table_Shimming_Value;
	
	public static String Table_InAnalysis;
	
	public static String Mouse_Copy;
	public static String Dialog_Save;
	
	public static String Dialog_Apply;
	
	public static String Magnetic_Field_Data;
	
	public static String Start_Measuring;
	
	public static String Table_Column_Zheight;
	public static String Table_Column_PhaseAngel;
	public static String Table_Column_Radius;
	public static String Table_Column_Time;
	public static String Table_Column_Frequency;	
	public static String Table_Column_Weight;
	
	
	public static String Button_Shimming;
	
	/**
	 * Title of ImportMapperHandler's folder dialog; the next field is the close-view question
	 * asked by both handlers, and the one after is the import failure text.
	 */
	public static String ImportDialog_selectDialog_title;
	public static String Do_you_want_to_close_the_current_measurement_page;
	public static String Error_in_importing_file;
	
	/**
	 * These three supply the directory dialog texts of the new-experiment and import commands.
	 */
	public static String Create_magnetic_field_measurement_file;
	public static String Please_elect_the_measurement_experiment_folder;
	public static String New_measurement_experiment;
	
	
	/**
	 * Prompt of the project-name input dialog in NewMapperHandler.
	 */
	public static String Project_name;
	
	public static String No_Data;
	
	public static String TryAgainAfterMeasurement;
	public static String PlsWaitNntilExpEnd;
	public static String Decomposition;
	/**
	 * ParamterSetting is the SetMapperPositionDialog title; names like this must match their
	 * bundle keys character for character, so they stay as spelled.
	 */
	public static String ParamterSetting;
	
	public static String AddShimToTarget;
	public static String DelShimToTarget;
	/**
	 * Title of the range error box in SetMapperPositionDialog.
	 */
	public static String Title_Prompt;
	
	public static String WhetheMeasureAgain;
	
	public static String Coil_Name;
	
	public static String Error_Sensor_Unconnected;
	public static String Error_Encoder_Error;
	public static String Error_Cannotreach_TargetPosition;
	public static String Error_Motor_Stuck;
	public static String Error_Position_OutofRange;
	public static String Error_Unknown_ErrorNo;
	
	public static String Warnning_Invalid_Point;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated, so all access goes through
	 * the static fields.
	 */
	private Messages() {
	}

}
