/*
 * Controls an external device: eject and inject requests and accepting or rejecting its injects,
 * each chosen by an int index. It also queues outgoing packages and starts or stops the socket
 * link with host, port and timeout.
 */
package com.solrotra.nmr.consolecomm.interfaces;

public interface IExtCtrl {
    /**
     * 请求外部设备弹出
     * */
    boolean requestEject(int nIndx);

    /**
     * 请求注入
     * */
    boolean requestInject(int nIndex);

    /**
     * 接受外部设备的注入
     * */
    boolean acceptInject(int nIndex);

    /**
     * 拒绝外部设备的注入
     * */
    boolean rejectInject(int nIndex);

    /**
     * 添加外部消息通知
     * */
    boolean addClientPackage(Object pkg);

    /**
     * 启动或者停止外部设备的socket连接
     * */
    boolean startOrStopExtCtrlSocket(boolean on, String host, int port, String deviceStr, int nTimeout);
}
