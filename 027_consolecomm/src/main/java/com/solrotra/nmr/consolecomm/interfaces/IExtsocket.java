/*
 * Takes its settings from one string. Client and server each start with a peer string and can
 * stop, and the client queues string packages.
 */
package com.solrotra.nmr.consolecomm.interfaces;

public interface IExtsocket {
    //设备的具体配置
    void config(String config);

    //客户端开启连接
    void clientStart(String sever);

    //客户端断开
    void clientStop();

    //客户端需要添加的数据包
    boolean addClientPackage(String pkg);

    //服务端开启
    void  serverStart(String client);

    //服务端停止
    void serverStop();
}
