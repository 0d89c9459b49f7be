package com.solrotra.nmr.consolecomm.params;

import java.io.File;

/**
 * FTP上传下载的fileinfo
 * */
public class FTP4JFileInfo {
	/*上传下载*/
	public String operator = "upload";
	/*要上传或下载在ftp服务器上的名字*/
	public String ftpName = "";
	/*上传时是本地文件；下载时，下载完成后文件保存于这个文件中*/
	public File file = null;
	/*文件保存在ftp服务器上的路径*/
	public String dir = "";
	
}
