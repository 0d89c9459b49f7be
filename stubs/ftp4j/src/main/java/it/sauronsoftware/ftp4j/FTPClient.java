/*
 * Stand-in for ftp4j's FTPClient, handing on to Apache commons-net: written from our callers only
 * (050_ftp FTP4JManager and FTP4JUtil), not from ftp4j. Each member does its work through
 * org.apache.commons.net.ftp.FTPClient; a negative server reply becomes an FTPException with the
 * reply's code and text.
 */
package it.sauronsoftware.ftp4j;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

	/** Transfer type: binary (image) files. */
	public static final int TYPE_BINARY = 2;

	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
	private final FTPConnector connector = new FTPConnector();

	/** Sent as TYPE before each transfer (the server may refuse TYPE before login). */
	private int type = TYPE_BINARY;
	/** Control-channel charset; takes effect from the next connect. */
	private String charset = Charset.defaultCharset().name();

	private long autoNoopTimeout = 0;
	private Timer noopTimer = null;
	private long lastActivity = 0;

	public FTPConnector getConnector() {
		return connector;
	}

	public synchronized void connect(String host, int port) throws IOException, FTPException {
		if (client.isConnected()) {
			throw new IllegalStateException("Client already connected to " + client.getRemoteAddress());
		}
		if (connector.getConnectionTimeout() > 0) {
			client.setConnectTimeout(connector.getConnectionTimeout() * 1000);
		}
		client.setControlEncoding(charset);
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			FTPException e = replyException();
			client.disconnect();
			throw e;
		}
		client.enterLocalPassiveMode();
		touch();
	}

	public synchronized void login(String username, String password) throws IOException, FTPException {
		if (!client.login(username, password)) {
			throw replyException();
		}
		touch();
	}

	public synchronized void setType(int type) {
		this.type = type;
	}

	public synchronized void setCharset(String charset) {
		this.charset = charset;
		client.setControlEncoding(charset);
	}

	/**
	 * Sends NOOP whenever the control connection has been idle for the given milliseconds; 0 stops
	 * it.
	 */
	public synchronized void setAutoNoopTimeout(long autoNoopTimeout) {
		this.autoNoopTimeout = autoNoopTimeout;
		stopNoopTimer();
		if (autoNoopTimeout > 0) {
			noopTimer = new Timer("ftp-auto-noop", true);
			noopTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					noopIfIdle();
				}
			}, autoNoopTimeout, autoNoopTimeout);
		}
	}

	public synchronized boolean isConnected() {
		return client.isConnected();
	}

	/** Ends the session (QUIT); the socket stays until disconnect. */
	public synchronized void logout() throws IOException, FTPException {
		if (!client.logout()) {
			throw replyException();
		}
	}

	/**
	 * Closes the connection, sending QUIT first when sendQuit is true.
	 */
	public synchronized void disconnect(boolean sendQuit) throws IOException {
		if (!client.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}
		stopNoopTimer();
		try {
			if (sendQuit) {
				client.logout();
			}
		} finally {
			client.disconnect();
		}
	}

	public synchronized void changeDirectory(String path) throws IOException, FTPException {
		touch();
		if (!client.changeWorkingDirectory(path)) {
			throw replyException();
		}
	}

	public synchronized String currentDirectory() throws IOException, FTPException {
		touch();
		String dir = client.printWorkingDirectory();
		if (dir == null) {
			throw replyException();
		}
		return dir;
	}

	public synchronized void createDirectory(String directoryName) throws IOException, FTPException {
		touch();
		if (!client.makeDirectory(directoryName)) {
			throw replyException();
		}
	}

	/** Names in the working directory (NLST). */
	public synchronized String[] listNames() throws IOException, FTPException {
		touch();
		String[] names = client.listNames();
		if (names == null) {
			throw replyException();
		}
		return names;
	}

	/** Size in bytes of a remote file (SIZE); a folder or a missing path gives an FTPException. */
	public synchronized long fileSize(String path) throws IOException, FTPException {
		touch();
		String size = client.getSize(path);
		if (size == null) {
			throw replyException();
		}
		return Long.parseLong(size.trim());
	}

	/** Stores the local file in the working directory under its own name. */
	public synchronized void upload(File file) throws IOException, FTPException {
		applyType();
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			if (!client.storeFile(file.getName(), in)) {
				throw replyException();
			}
		} finally {
			touch();
		}
	}

	/** Retrieves the remote file (a path or a name in the working directory) into localFile. */
	public synchronized void download(String remoteFileName, File localFile) throws IOException, FTPException {
		applyType();
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(localFile))) {
			if (!client.retrieveFile(remoteFileName, out)) {
				throw replyException();
			}
		} finally {
			touch();
		}
	}

	private void applyType() throws IOException, FTPException {
		int fileType = (type == TYPE_BINARY) ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE;
		if (!client.setFileType(fileType)) {
			throw replyException();
		}
	}

	private FTPException replyException() {
		String text = client.getReplyString();
		return new FTPException(client.getReplyCode(), text == null ? "" : text.trim());
	}

	private void touch() {
		lastActivity = System.currentTimeMillis();
	}

	private synchronized void noopIfIdle() {
		if (!client.isConnected() || System.currentTimeMillis() - lastActivity < autoNoopTimeout) {
			return;
		}
		try {
			client.sendNoOp();
			touch();
		} catch (IOException e) {
			// the next command on the control connection reports the failure
		}
	}

	private void stopNoopTimer() {
		if (noopTimer != null) {
			noopTimer.cancel();
			noopTimer = null;
		}
	}
}
