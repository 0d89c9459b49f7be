package com.solrotra.nmr.core.scriptengine.parameterchange;

/**
 * Parameter change interface.
 * <p>Can get the current active workspace index,set / get parameter value by it.
 */
public interface IParameterChange {	
	
	
	/**set parameter value
	 * <p>check the range for parameter.
	 * @param wsindex	the index of workspace
	 * @param name		parameter name
	 * @param value		parameter value
	 * @return			value is in right range
	 */
	public boolean setParameterValue(long wsindex, String name, Object value);
	
	
	
	/**get parameter value,return the original value,not range value.
	 * @param wsindex	the index of workspace
	 * @param name	e.g,pp,others be cared on.
	 * @return
	 */
	public Object getParameterValue(long wsindex,String name);
	
	
	/**get current active workspace index
	 * @return	workspace index,-1 means no workspace opened
	 */
	public long getActiveWorkSpaceIndex();
	
}
