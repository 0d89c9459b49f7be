/*
 * Declares print annotation commands: adding and clearing text placed by position, anchor and
 * color, and autoPrint with a title, orientation, four margins and a grid flag.
 */
package com.solrotra.nmr.common.interfaces.py;

public interface IPyPrintCmd {

	// with @ws
	// will call notready
	public void addPrintText(Object ws, String txt, Double posX, Double posY, String anchor, String color)
			throws Exception;

	// with @ws
	// will call notready
	public void clearPrintText(Object ws) throws Exception;

	/**
	 * Mirrors the ws overload above argument for argument, minus the workspace.
	 */
	public void addPrintText(String txt, Double posX, Double posY, String anchor, String color) throws Exception;

	public void clearPrintText() throws Exception;

	// will call notready
	public void autoPrint(String title, int orientation, double margin_left, double margin_right, double margin_top,
			double margin_bottom, boolean withgrid) throws Exception;

	// will call notready
	public void autoPrint(Object ws, String title, int orientation, double margin_left, double margin_right,
			double margin_top, double margin_bottom, boolean withgrid) throws Exception;
}
