/*
 * Client and server socket ends, started with a device string and a timeout, that exchange
 * packages as plain Objects.
 */
package com.solrotra.nmr.consolecomm.interfaces;

public interface IExtCtrlSocket {


    boolean startClient(String deviceStr, int timeout);

    boolean closeClient();

    boolean startServer(String deviceStr, int timeout);

    boolean closeServer();

    boolean addClientPkg(Object pkg);

    Object getReceivePkg();
}
