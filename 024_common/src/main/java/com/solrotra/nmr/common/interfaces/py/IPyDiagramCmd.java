package com.solrotra.nmr.common.interfaces.py;

/**
 * The update methods take boolean varargs, so a caller may pass no flags at all.
 */
public interface IPyDiagramCmd {

	// will call notready
	public void updateSpecShow(boolean... en) throws Exception;

	// with @ws
	// will call notready
	public void updateTargetSpecShow(Object ws, boolean... en) throws Exception;

	// will call notready
	public void updateFidShow(boolean... en) throws Exception;

	// with @ws
	// will call notready
	public void updateTargetFidShow(Object ws, boolean... en) throws Exception;

	public void openWs() throws Exception;

	public void openWs(String key) throws Exception;
}
