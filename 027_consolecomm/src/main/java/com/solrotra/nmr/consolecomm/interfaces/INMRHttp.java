package com.solrotra.nmr.consolecomm.interfaces;

/**
 * HTTP通讯接口
 * @ClassName      INMRHttp 
 * @Description    
 */
public interface INMRHttp {

	/**
	 * 启动HTTP服务器
	 * @Title          startHttpServer 
	 * @param port      端口号 	
	 * @param mode      启动参数
	 * @return             是否启动成功
	 */
	public boolean startHttpServer(int port,int mode);
	
	/**
	 * 停止HTTP服务器
	 * @Title          stopHttpServer 
	 * @return             是否关闭成功
	 */
	public boolean stopHttpServer();
	
	/**
	 * 开始HTTP connection通信
	 * @Title          startHttpClient 
	 * @param url 目标地址
	 * @param pictureNo  图片编号
	 * @param index      组
	 * @return             是否启动成功
	 */
	public boolean startHttpClient(String url,int pictureNo,int index);
	
	/**
	 * 停止HTTP Client 连接
	 * @Title          stopHttpClient 
	 * @return             是否停止成功
	 */
	public boolean stopHttpClient();

	/**
	 * 发送数据
	 * @Title          sendData 
	 * @param object       待发送数据
	 * @param needCheckLen 是否检查长度
	 * @return             是否发送成功
	 */
	public boolean sendData(Object object, boolean needCheckLen);
	
	/**
	 * 返回Http请求数据
	 * @Title          getData 
	 * @return Object     一条包含URL 和文件的Map
	 */
	public Object getData();
}
