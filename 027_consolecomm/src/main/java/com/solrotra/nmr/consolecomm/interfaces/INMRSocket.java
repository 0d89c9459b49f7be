package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.conf.ConsoleConf;

/**
 * 网络通信接口类
 * @ClassName      INMRSocket 
 * @Description    
 */
public interface INMRSocket {
	
	/**
	 * 启动服务器
	 * @param host 本机IP地址
	 * @param port 本机端口
	 * @param backlog 最大客户端在线数量
	 * @return 是否启动成功
	 */	
	public boolean startServer(String host,int port,int backlog);
	/**
	 * 停止服务器
	 * @return 是否停止成功
	 */	
	public boolean stopServer();

	/*** 
	 * 启动客户端<br>
	 * 根据button名称查询要启动的的ip及port（button: INNCS,OUTNCS, NTECS）
	 * @param conf 控制台配置
	 * @return 是否启动成功
	 */	
	public boolean startClients(ConsoleConf conf);
	
	/**
	 * 停止客户端
	 * @return 是否停止成功
	 */	
	public boolean stopClients();
	
	/**
	 * 发送包到网络
	 * @param clientNo 客户端序号
	 * @param pkg 网络包
	 */	
	public boolean sendPackage(int clientNo, Object pkg);
	
	/**
	 * 接收网络包
	 * @return 网络包
	 */	
	public Object getPackage();
	
	/**
	 * 请求取消控制网客户端的当前连接
	 */	
	public void setCanceled();
}
