package com.solrotra.nmr.consolecomm.interfaces;

import java.io.File;

/**
 * Covers license registration, the status check and the hardware identity used for registration.
 * Most results come back as plain strings or booleans.
 */
public interface ICheckLicense {
	/**
	 * 启动或者停止EnhanceLicenseUtil程序
	 * @return 启动：控制字命令为"start";停止：控制字命令为"stop"
	 * */
	
	String controlService();
	/**
	 * 向服务器注册程序和客户信息
	 * @param companyName 公司名称
	 * @param licence 生成证书所需要的注册码
	 * @param serviceAddress 注册所需要的服务器地址
	 * @param licenseFile 授权文件
	 * @return true:注册成功; false:注册失败
	 * */
	
	boolean registLicense(String companyName, String licence,
			String serviceAddress, File licenseFile);

	/**
	 * 检查服务是否正常
	 * @return true:正常; false:不正常
	 * */
	
	boolean isDue();

	/**
	 * 获取硬件信息
	 * @return info:HardwareInfo中集中MAC地址信息
	 * */
	
	String getHardInfo();

	/**
	 * byte转换为16进制的String
	 * @param bb byte数组
	 * @return String:转换结果的String
	 * */

	String byteToString(byte[] bb);

}
