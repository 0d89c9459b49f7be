/*
 * Gathers string keys for editor display settings such as grid, border, colours, line widths,
 * titles, overlays, units, projections, axis ranges, contours and integrals. Interface fields are
 * implicitly public, static and final, so each key is a compile-time constant inlined into any
 * class that reads it. Keys are matched by their string value, so two constants sharing a value
 * could not be told apart.
 */
package com.solrotra.nmr.process.common.editor.others;

public interface DPConstants {
    
    public static final String ILLU_VISIBLE = "visible"; //$NON-NLS-1$

    /**
     * Each of these display elements pairs a show flag key with its own colour key, and the border
     * also has a line width key.
     */
    public static final String SHOW_GRID = "show_grid"; //$NON-NLS-1$
    public static final String GRID_COLOR = "grid_color"; //$NON-NLS-1$    
    public static final String SHOW_BORDER = "show_border"; //$NON-NLS-1$
    public static final String BORDER_COLOR = "border_color"; //$NON-NLS-1$
    public static final String BORDER_LINE_WIDTH = "border_line_width"; //$NON-NLS-1$

    /**
     * Keys for the plotted trace: general foreground and background colours, separate colours for
     * positive and negative values, and the line width.
     */
    public static final String FOREGROUND_COLOR = "foreground_color";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String POSITIVE_COLOR = "positive_color";
    public static final String NEGATIVE_COLOR = "negative_color";
    public static final String LINE_WIDTH = "line_width";
    /** The 3D line width for positive and negative.*/
    public static final String LINE_WIDTH_3D_POSITION = "line_width_3d_position"; 

    public static final String USE_ANTIALIAS = "use_antialias";

    public static final String SHOW_TITLE = "show_title";
    public static final String TITLE_POSITION_2D = "title_position_2D";

    public static final String SHOW_CURSOR_INFO = "show_cursor_info";

    /**
     * Flag keys that switch each overlay on or off independently of the others.
     */
    public static final String SHOW_PEAKS = "show_peaks";
    public static final String SHOW_MULTIPLETS = "show_multiplets";
    public static final String SHOW_MOLECULESTRUCTURE = "show_moleculestructure";
    public static final String SHOW_INTEGRAL_LINES = "show_intgeral_lines";
    public static final String SHOW_INTEGRAL_LABELS = "show_integral_labels";

    /**
     * Units are kept under separate keys for the FID x axis and for the spectrum x and y axes.
     */
    public static final String FID_X_UNIT = "fid_x_unit";
    public static final String SPEC_X_UNIT = "spec_x_unit";
    public static final String SPEC_Y_UNIT = "spec_y_unit";
    
    /**
     * Keys for the spectrum toggle and for the horizontal and vertical projection modes.
     */
    public static final String SHOW_SPEC = "show_spec"; //$NON-NLS-1$  
    public static final String H_PROJECTION_MODE = "horizontal_projection_mode"; //$NON-NLS-1$
    public static final String V_PROJECTION_MODE = "vertical_projection_mode"; //$NON-NLS-1$
    
    /** X axis properties. */
    public static final String X_UNIT = "x_unit"; //$NON-NLS-1$
    public static final String X_START = "x_start"; //$NON-NLS-1$
    public static final String X_END = "x_end"; //$NON-NLS-1$
    
    /** Y axis properties. */
    public static final String Y_OFFSET = "y_offset"; //$NON-NLS-1$
    /**
     * Together with Y_OFFSET, these keys give the y axis its offset, scale, unit, start and end.
     */
    public static final String Y_SCALE = "y_scale"; //$NON-NLS-1$
    public static final String Y_UNIT = "y_unit"; //$NON-NLS-1$
    public static final String Y_START = "y_start"; //$NON-NLS-1$
    public static final String Y_END = "y_end"; //$NON-NLS-1$
 
    /** Contour attributes. */
    public static final String CONTOUR_METHOD = "method"; //$NON-NLS-1$
    /**
     * Contour keys come in positive and negative pairs, and level_num is kept separate from
     * level_display_num.
     */
    public static final String CONTOUR_SIGN = "sign"; //$NON-NLS-1$
    public static final String CONTOUR_LEVEL_NUM = "level_num"; //$NON-NLS-1$
    public static final String CONTOUR_LEVEL_DISPLAY_NUM = "level_display_num"; //$NON-NLS-1$
    public static final String CONTOUR_POS_BL = "pos_base_level"; //$NON-NLS-1$
    public static final String CONTOUR_NEG_BL = "neg_base_level"; //$NON-NLS-1$
    public static final String CONTOUR_POS_LI = "pos_level_inc"; //$NON-NLS-1$
    public static final String CONTOUR_NEG_LI = "neg_level_inc"; //$NON-NLS-1$
    
    /** Integral attributes. */
    public static final String INTEGRAL_MOVE_FACTOR = "integral_move_factor"; //$NON-NLS-1$
    /**
     * Integrals are moved and zoomed through two separate factor keys.
     */
    public static final String INTEGRAL_ZOOM_FACTOR = "integral_zoom_factor"; //$NON-NLS-1$

    /** Diagram module. */
    public static final String DIAG_PREF_COLORLIST_SELECT = "DIAG_PREF_COLORLIST_SELECT"; //$NON-NLS-1$  
    
    /**
     * The ruler's preference unit.
     */
    public static final String L_RULER_PREF_UNIT = "L_Ruler_Pref_Unit";   //$NON-NLS-1$
}
