/*
 * Only constructs an ExtCtrlSocket; no client or server is started.
 */
package com.solrotra.nmr.extctrl.socket;

public class Test {
	public static void main(String[] args)
    {
		ExtCtrlSocket extCtrlSocket = new ExtCtrlSocket();
    }
}
