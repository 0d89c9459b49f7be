/*
 * Package handler codes: 0x00 for power status, 0x01 for power error.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IUdpHandlerConstants {

    static final int PKG_HANDLER_Power_Status=0x00;
    
	static final int PKG_HANDLER_Power_Error=0x01;

}
