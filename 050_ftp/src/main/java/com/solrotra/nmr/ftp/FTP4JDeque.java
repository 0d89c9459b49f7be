/*
 * Holds a single shared, bounded queue of pending transfer requests. FTP4JManager fills it and
 * FTP4JThread drains it in insertion order, and every queue method synchronizes on that one
 * instance.
 */
package com.solrotra.nmr.ftp;

import com.solrotra.nmr.consolecomm.params.FTP4JFileInfo;

import java.util.LinkedList;
import java.util.List;

public class FTP4JDeque {
	private final List<FTP4JFileInfo> ftp4jFileInfos = new LinkedList<FTP4JFileInfo>();
	private static FTP4JDeque instance = null;
	private int maxDequeNum = 30;
	private FTP4JFileInfo currFtpFileInfo = null;

	private FTP4JDeque() {
	}

	public static FTP4JDeque getInstance() {
		if (instance == null) {
			instance = new FTP4JDeque();
		}
		return instance;
	}

	/**
	 * Rejects a request when 30 are already queued, or when a request with the same operator and
	 * the same absolute file path is still waiting; both cases return false. For example, a second
	 * upload of the same file is refused until the first one is removed.
	 */
	public synchronized boolean appendFTPInfo(FTP4JFileInfo iFileInfo) {
		if (ftp4jFileInfos.size() < maxDequeNum) {
			for (FTP4JFileInfo fileInfo : ftp4jFileInfos) {
				if(fileInfo.operator.equals(iFileInfo.operator) && fileInfo.file.getAbsolutePath().equals(iFileInfo.file.getAbsolutePath())) {
					return false;
				}
			}
			ftp4jFileInfos.add(iFileInfo);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Peeks without removing, so the worker must remove the head itself after processing it.
	 */
	public synchronized FTP4JFileInfo getFTPInfo() {
		if (ftp4jFileInfos.isEmpty()) {
			return null;
		}
		return ftp4jFileInfos.get(0);
	}

	/**
	 * Removes by equals and returns true whether or not the entry was present; a null argument
	 * simply matches nothing.
	 */
	public synchronized boolean removeFTPInfo(FTP4JFileInfo iFileInfo) {
		if (ftp4jFileInfos.contains(iFileInfo)) {
			ftp4jFileInfos.remove(iFileInfo);
		}
		return true;
	}

	public void setCurrFtpFileInfo(FTP4JFileInfo currFtpFileInfo) {
		this.currFtpFileInfo = currFtpFileInfo;
	}
}
