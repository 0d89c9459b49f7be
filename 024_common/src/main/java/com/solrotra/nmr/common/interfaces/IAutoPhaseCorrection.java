/*
 * A phase correction contract: full correction, Ph0 only, Ph1 only, and a form bound to a path and
 * a workspace.
 */
package com.solrotra.nmr.common.interfaces;

public interface IAutoPhaseCorrection {
	public void autoPhaseCorrection();
	public void autoPhaseCorrectionForPh0(); 
	public void autoPhaseCorrectionForPh1();
	
	public void aph0Forwks(String exppath, String wksname);
}
