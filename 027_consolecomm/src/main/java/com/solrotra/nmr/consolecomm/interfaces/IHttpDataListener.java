/*
 * Callback that receives HTTP data together with a type code and a marker object.
 */
package com.solrotra.nmr.consolecomm.interfaces;

public interface IHttpDataListener {

	public void handleHttpData(int type, Object data, Object mark);
}
