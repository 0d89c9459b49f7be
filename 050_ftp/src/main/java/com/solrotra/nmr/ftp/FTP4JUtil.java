package com.solrotra.nmr.ftp;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;

import java.io.File;

/**
 * FTP utility for directory and file operations (the FTP counterpart of SFTPUtil). Remote paths
 * are absolute ("/a/b"); each method leaves the client's working directory where it found it.
 */
public class FTP4JUtil {

	/**
	 * Create directories recursively, e.g. "/a/b" creates "/a" and then "/a/b" where missing.
	 */
	public static void mkdirs(FTPClient client, String directory) throws Exception {
		if (directory == null || directory.isEmpty()) {
			return;
		}
		String cwd = client.currentDirectory();
		String[] dirs = directory.replace("//", "/").split("/");
		StringBuilder build = new StringBuilder();
		for (String dir : dirs) {
			if (!dir.isEmpty()) {
				build.append("/").append(dir);
				if (!isDirExist(client, build.toString())) {
					client.createDirectory(build.toString());
				}
			}
		}
		client.changeDirectory(cwd);
	}

	/**
	 * Absolute remote path of dir: dir itself when it starts with "/", else dir under the working
	 * directory.
	 */
	public static String getURL(FTPClient client, String dir) throws Exception {
		if (dir.startsWith("/")) {
			return dir;
		}
		return join(client.currentDirectory(), dir);
	}

	/**
	 * Upload a local folder into remoteFolder, keeping its name: folder "sub" into "/a" lands in
	 * "/a/sub".
	 */
	public static void uploadFolder(FTPClient client, String remoteFolder, File localFolder) throws Exception {
		String remote = join(remoteFolder, localFolder.getName());
		mkdirs(client, remote);
		File[] files = localFolder.listFiles();
		if (files == null) {
			return;
		}
		String cwd = client.currentDirectory();
		for (File file : files) {
			if (file.isDirectory()) {
				uploadFolder(client, remote, file);
			} else {
				client.changeDirectory(remote);
				client.upload(file);
			}
		}
		client.changeDirectory(cwd);
	}

	/**
	 * Download a remote folder into localFolder, keeping its name: "/x/logs" into "/tmp" gives
	 * "/tmp/logs".
	 */
	public static void downloadFolder(FTPClient client, String remoteFolder, String localFolder) throws Exception {
		File localFile = new File(localFolder, new File(remoteFolder).getName());
		if (!localFile.exists()) {
			localFile.mkdirs();
		}
		String cwd = client.currentDirectory();
		client.changeDirectory(remoteFolder);
		String[] names = client.listNames();
		client.changeDirectory(cwd);
		for (String name : names) {
			// some servers list full paths
			name = new File(name).getName();
			if (".".equals(name) || "..".equals(name)) {
				continue;
			}
			String remote = join(remoteFolder, name);
			int type = getFileType(client, remote);
			if (type == 1) {
				downloadFolder(client, remote, localFile.getAbsolutePath());
			} else if (type == 0) {
				client.download(remote, new File(localFile, name));
			}
		}
	}

	/**
	 * Get file type (0=file, 1=directory, -1=not exist)
	 */
	public static int getFileType(FTPClient client, String path) throws Exception {
		String cwd = client.currentDirectory();
		if (isDirExist(client, path)) {
			client.changeDirectory(cwd);
			return 1;
		}
		client.changeDirectory(cwd);
		try {
			client.fileSize(path);
			return 0;
		} catch (FTPException e) {
			return -1;
		}
	}

	/**
	 * True when the server lets the client change into dir (the working directory moves there).
	 */
	private static boolean isDirExist(FTPClient client, String dir) throws Exception {
		try {
			client.changeDirectory(dir);
			return true;
		} catch (FTPException e) {
			return false;
		}
	}

	private static String join(String parent, String name) {
		return parent.endsWith("/") ? parent + name : parent + "/" + name;
	}
}
