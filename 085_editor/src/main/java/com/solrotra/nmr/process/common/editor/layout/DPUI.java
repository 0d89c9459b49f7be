/*
 * Holds the int codes shared by the layout classes: -1 for none, 0–4 for layout styles (which
 * WSContainerLayout switches on), then alignment and position codes. All values are distinct.
 */
package com.solrotra.nmr.process.common.editor.layout;

public class DPUI {
	
	
	public static final int NONE = -1;

	// layout style    
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
	public static final int STACK = 2;
	public static final int OVERLAP = 3;
	public static final int CUSTOM = 4;	
	
	//aligned 
	public static final int START = 5;
	public static final int END = 6;
	
	// pp align
    public static final int TOP = 7;
    public static final int MIDDLE = 8;
    public static final int BOTTOM = 9;
 // position    
    public static final int LEFT = 10;
    public static final int RIGHT = 11;
    public static final int UP = 12;
    public static final int DOWN = 13;
}
