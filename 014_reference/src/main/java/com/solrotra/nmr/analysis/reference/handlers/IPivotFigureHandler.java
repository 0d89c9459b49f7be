package com.solrotra.nmr.analysis.reference.handlers;

/**
 * Contains abstract methods for dealing with pivot figure.
 * 
* @see CalPivotFigHandler
 * 
 */
public interface IPivotFigureHandler {

	/**
	 * set the state whether pick peak or not during moving time.
	 * 
	 * @param isPickPeak
	 */
	public abstract void setPickPeak(boolean isPickPeak);

	/**
	 * when the pivot figure is removed or disposed, clear and dispose all
	 * resources that is related.
	 */
	public abstract void dispose();

}
