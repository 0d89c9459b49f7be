/*
 * Provides shared static monitor objects that other code synchronizes on for IO, FTP IO,
 * repacking, contour calculation and printing. It also holds an FTP IO file name that is read and
 * written under the class lock.
 */
package com.solrotra.nmr.common.system;

/**
*<p>程序中使用的锁对象</p>
*/
public class GlobalLock {
	//IO锁
	public static byte[] ioLock = new byte[0];
	/**
	 * Each zero-length array serves only as a distinct object to synchronize on.
	 */
	public static byte[] ftpIoLock = new byte[0];
	public static byte[] rePacking = new byte[0];
	public static byte[] calContoursLock = new byte[0];
	//FTP下载io锁
	private static String ftpIoFile = "";
	/**
	 * Static synchronized methods lock on GlobalLock.class, not on any of the arrays, so they do
	 * not contend with code that locks the arrays.
	 */
	public static synchronized String getFtpIoFile() {
		return ftpIoFile;
	}
	public static synchronized void setFtpIoFile(String file) {
		GlobalLock.ftpIoFile = file;
	}
	//打印锁
	public static byte[] printLock = new byte[0];	
}
