/*
 * Holds public static final String values, each copied from a field of Messages when this class is
 * initialized, for colours, fonts, line width, axis units, and the named elements and options of a
 * print layout. A later change to a Messages field is not seen here, since each constant keeps the
 * value it read at initialization.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.process.prints.language.Messages;

public class DPPrintConstants {
	/**
	 * The Messages field names here do not always follow the constant names: COLOR_OF_PARAMETERS
	 * reads Parameters_Color and COLOR_OF_BACKGROUND reads Background_Color, so search by the
	 * right-hand side when tracing a value.
	 */
	public static final String COLOR_OF_PARAMETERS = Messages.Parameters_Color;
	public static final String COLOR_OF_SPECTRUM_1 = Messages.Color_of_Spectrum_1;
	public static final String COLOR_OF_TITLE = Messages.Color_of_Title;
	public static final String COLOR_OF_TEXT = Messages.Color_of_Text;
	
	public static final String COLOR_OF_AXIS = Messages.Color_of_Axis;
	public static final String COLOR_OF_INTEGRAL = Messages.Color_of_Integral;
	public static final String COLOR_OF_PEAK = Messages.Color_of_Peak;
	public static final String COLOR_OF_MULTIPLET = Messages.Color_of_Multiplet;
	public static final String COLOR_OF_BACKGROUND = Messages.Background_Color;
	public static final String COLOR_OF_GRID = Messages.Color_of_Grid;
	public static final String COLOR_OF_BORDER = Messages.Color_of_Border;
	public static final String COLOR_OF_POSITIVE_PEAK = Messages.Color_of_Positive_Peak;
	public static final String COLOR_OF_NEGATIVE_PEAK = Messages.Color_of_Negative_Peak;
	
	public static final String COLOR_OF_PROJECTION = Messages.Color_of_Projection;
	
	public static final String FONT_FOR_PARAMETERS = Messages.Font_for_Parameters;
	
	public static final String FONT_FOR_TITLE = Messages.Font_for_Title;
	
	public static final String LINE_WIDTH = Messages.Line_Width;
	public static final String X_UNIT = Messages.X_Unit;
	public static final String Y_UNIT = Messages.Y_Unit;
	
	/**
	 * From here on most Messages fields carry a DPPrintConstants_ prefix (Definition does not),
	 * and several are shortened, such as ESign from DPPrintConstants_ES, LeftProjection from
	 * DPPrintConstants_leftProj and Parameters from DPPrintConstants_param.
	 */
	public static final String PEAK = Messages.DPPrintConstants_peak;
	public static final String MULTIPLET = Messages.DPPrintConstants_multiplet;
	public static final String STRUCTURE = Messages.DPPrintConstants_structure;
	public static final String Integral = Messages.DPPrintConstants_integral;

	public static final String Grid = Messages.DPPrintConstants_grid;

	public static final String Border = Messages.DPPrintConstants_border;

	public static final String TopAxis = Messages.DPPrintConstants_topAxis;
	public static final String BottomAxis = Messages.DPPrintConstants_bottomAxis;
	public static final String LeftAxis = Messages.DPPrintConstants_leftAxis;
	public static final String RightAxis = Messages.DPPrintConstants_rightAxis;
	public static final String LeftProjection = Messages.DPPrintConstants_leftProj;
	public static final String TopProjection = Messages.DPPrintConstants_topProj;
	
	public static final String Definition = Messages.Definition;
	public static final String ESign = Messages.DPPrintConstants_ES;
	public static final String Pagination = Messages.DPPrintConstants_pagination;
	public static final String Title = Messages.DPPrintConstants_title;
	public static final String Text = Messages.DPPrintConstants_text;
	public static final String Logo = Messages.DPPrintConstants_logo;
	public static final String Parameters = Messages.DPPrintConstants_param;
	public static final String Spectrum = Messages.DPPrintConstants_spec;
	public static final String Template = Messages.DPPrintConstants_template;
	
	/**
	 * EnterZoom reads DPPrintConstants_zoom and FillPaper reads DPPrintConstants_fill;
	 * SpuareLayout keeps that spelling, so any code referring to it must use the same name.
	 */
	public static final String PageMargin = Messages.DPPrintConstants_PageMargin;
	public static final String EnterZoom = Messages.DPPrintConstants_zoom;
	public static final String SpuareLayout = Messages.DPPrintConstants_squarelayout;
	public static final String FillPaper = Messages.DPPrintConstants_fill;

}
