/*
 * Runs one worker loop that drains FTP4JDeque. It peeks the head, runs the transfer under
 * GlobalLock.ftpIoLock through the IFTPInterf service looked up in the OSGi registry, then removes
 * the entry and logs out that client. An empty queue is polled every 100 ms until stopThread sets
 * the stop flag. checkService stores the service reference in shared fields that the later release
 * calls use.
 */
package com.solrotra.nmr.ftp;

import com.solrotra.nmr.common.system.GlobalLock;
import com.solrotra.nmr.consolecomm.interfaces.IFTPInterf;
import com.solrotra.nmr.consolecomm.params.FTP4JFileInfo;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.ftp.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class FTP4JThread extends Thread {
	private Logger logger = LoggerFactory.getLogger(FTP4JThread.class);
	/**
	 * Volatile, so a stopThread call from another thread is seen by the loop.
	 */
	private volatile boolean flagStop = false;
	private ServiceReference ref = null;
	private IFTPInterf ftpService = null;

	public void stopThread() {
		this.flagStop = true;
	}

	@Override
	public void run() {
		FTP4JFileInfo fileInfo = null;
		while (!flagStop) {
			try {
				// The entry is only peeked here, so while it is processed it still counts toward
				// the deque's limit and blocks duplicate requests.
				fileInfo = FTP4JDeque.getInstance().getFTPInfo();
				if (fileInfo == null) {
					// 延时100ms检测队列
					this.sleep(100);
					continue;
				}
				// 记录正在处理的文件
				FTP4JDeque.getInstance().setCurrFtpFileInfo(fileInfo);
				uploadOrDownloadFile(fileInfo);
			} catch (Exception e) {
				logger.error("Failed to upload or download file!");
				NMRLog.error("Failed to upload or download file!");
			} finally {
				// Removal runs even after an exception, so a failing request is dropped, not
				// retried. On an empty-queue pass fileInfo is null and only a no-op removal
				// happens.
				FTP4JDeque.getInstance().setCurrFtpFileInfo(null);
				FTP4JDeque.getInstance().removeFTPInfo(fileInfo);
				if (fileInfo != null) {
					checkService();
					if (ftpService != null) {
						// Logging out after each request makes the next request reconnect.
						ftpService.logout(fileInfo.ftpName);
						Activator.getContext().ungetService(ref);
					}
				}
			}
		}
	}

	/**
	 * Upload Or Download the file
	 * @param fileInfo
	 */
	private void uploadOrDownloadFile(FTP4JFileInfo fileInfo) {
		// Holds the global lock for the whole transfer, then resets the shared IO file marker to
		// an empty string.
		synchronized (GlobalLock.ftpIoLock) {
			// Only the operator strings "upload" and "download" are acted on; any other value just
			// falls through to the marker reset.
			if (fileInfo.operator.equals("upload")) {
				if(uploadFile(fileInfo)) {
					logger.info("Success to upload file.");
					NMRLog.info(Messages.FTP4JThread_Success_Upload_File);
				}else {
					logger.error("Failed to upload file.");
					NMRLog.error(Messages.FTP4JThread_Failed_Upload_File);
				}
			} else if (fileInfo.operator.equals("download")) {
				downloadFile(fileInfo);
			}
			GlobalLock.setFtpIoFile("");
		}
	}

	/**
	 * Upload File
	 * @param fileInfo
	 * @return true/false
	 */
	private synchronized boolean uploadFile(FTP4JFileInfo fileInfo) {
		// Each upload looks up the service again and releases the reference on both the success
		// and the failure path.
		this.checkService();
		if (this.ftpService == null) {
			this.logger.error("ftp service is null");
			return false;
		}
		if (!(this.ftpService.upload(fileInfo.ftpName, fileInfo.file, fileInfo.dir))) {
			Activator.getContext().ungetService(this.ref);
			this.logger.error("Failed to upload File {}", fileInfo.file.getAbsolutePath());
			return false;
		}
		Activator.getContext().ungetService(this.ref);
		return true;
	}

	/**
	 * download file
	 * @param fileInfo
	 * @return true/false
	 */
	private boolean downloadFile(FTP4JFileInfo fileInfo) {
		return true;
	}

	private void checkFile(String nmrFilePath) {
		int timeout = 1;
		// Waits while the shared marker equals this path, polling every 100 ms up to 149 times or
		// until stop is requested, then sets the marker to this path.
		while (GlobalLock.getFtpIoFile().equals(nmrFilePath)) {
			try {
				if ((timeout >= 150) || (this.flagStop)) {
					break;
				}
				this.sleep(100);
				++timeout;
			} catch (InterruptedException e) {
				logger.error("Failed to check file");
				GlobalLock.setFtpIoFile("");
			}
		}
		GlobalLock.setFtpIoFile(nmrFilePath);
	}

	/**
	 * Refreshes ref and ftpService from the context. A missing context is only logged, and both
	 * fields keep their earlier values; a missing reference also clears ftpService.
	 */
	public void checkService() {
		if (Activator.getContext() == null) {
			this.logger.error("Failed to get OSGI context.");
			return;
		}
		this.ref = Activator.getContext().getServiceReference(IFTPInterf.class.getName());
		if (ref == null) {
			ftpService = null;
			this.logger.error("ftpRef == null");
			return;
		}
		ftpService = (IFTPInterf) Activator.getContext().getService(ref);
		if (ftpService == null) {
			// When no service object comes back, the reference is ungot right away and ftpService
			// stays null, so callers skip the work.
			Activator.getContext().ungetService(ref);
			this.logger.error("service == null");
			return;
		}
	}
}
