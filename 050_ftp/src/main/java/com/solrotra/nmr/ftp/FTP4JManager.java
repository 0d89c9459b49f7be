/*
 * Implements the transfer service over plain FTP with ftp4j clients, and over SFTP by handing
 * calls to SFTPManager, choosing per client name from the stored FTPInfo. initFTP or initSFTP must
 * register a name first. FTP calls then reconnect lazily through checkFTPClient, which tries login
 * up to three times. Requests enter the shared deque through addToFTPDeque and are read by the
 * FTP4JThread that the constructor starts. getFtpStatus combines this class's busy flag with
 * SFTPManager's own flag.
 */
package com.solrotra.nmr.ftp;

import com.solrotra.nmr.consolecomm.interfaces.IFTPInterf;
import com.solrotra.nmr.consolecomm.params.FTP4JFileInfo;
import com.solrotra.nmr.consolecomm.util.SockUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.ftp.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class FTP4JManager implements IFTPInterf {
	private FTP4JThread ftp4jThread=null;
	private Logger logger = LoggerFactory.getLogger(FTP4JDeque.class);
	private SFTPManager sftpManager=new SFTPManager();
	/**
	 * Both maps are keyed by client name. FTP names appear in both maps and SFTP names only in
	 * ftpInfos, which is why FTP operations check both.
	 */
	private Map<String, FTPClient> ftpClients = new HashMap<String, FTPClient>();
	private Map<String, FTPInfo> ftpInfos = new HashMap<String, FTPInfo>();
	/**
	 * True while an FTP upload or a single-file downloadFile runs; the multi-path download does
	 * not set it.
	 */
	private boolean isUploadOrDownload=false;
	
	
	/**
	 * The worker thread starts immediately, so it polls the deque as soon as the manager exists.
	 */
	public FTP4JManager() {
		ftp4jThread=new FTP4JThread();
		ftp4jThread.start();
	}
	
	/**
	 * initialize
	 * @param ftpClientName
	 * @param url
	 * @param username
	 * @param password
	 * @param connectTime
	 */
	public void initFTP(String ftpClientName, String url, String username, String password, String connectTime) {
		// Calling this again for an existing name replaces both its client and its info; the old
		// client object is just dropped from the map.
		FTPClient client = new FTPClient();
		ftpClients.put(ftpClientName, client);
		
		// connectTime stays a string here; login parses it as an int, so a non-numeric value makes
		// every login for this name return false.
		FTPInfo info = new FTPInfo(url, username, password, connectTime);
		ftpInfos.put(ftpClientName, info);
	}
	/**
	 * init SFTP
	 * @param clientName
	 * @param address
	 * @param username
	 * @param password
	 * @param connecttime
	 * @param port
	 */
	public void initSFTP(String clientName, String address, String username, String password, String connecttime,int port) {
		sftpManager.init(clientName, address, username, password, connecttime,port);
		// The "sftp" marker makes isSFTP true for this name, so later calls route to sftpManager.
		FTPInfo info = new FTPInfo(address, username, password, connecttime,"sftp",port);
		ftpInfos.put(clientName, info);
	}

	
	/**
	 * get FTP status
	 * @return
	 */
	public boolean getFtpStatus(){
		// Reports busy if either the FTP flag or the SFTP manager reports a transfer in progress.
		return isUploadOrDownload||sftpManager.isUploadOrDownload()?true:false;
	}

	/**
	 * add ftp info to deque
	 * @param info
	 * @return
	 */
	public synchronized boolean addToFTPDeque(FTP4JFileInfo info) {
		logger.debug("append "+info.file+" to ftp deque ");
		// A false result means the deque is full (30 entries) or an identical request is already
		// queued.
		return FTP4JDeque.getInstance().appendFTPInfo(info);
	}
	
	/**
	 * stop this thread
	 */
	public void stopThread(){
		if(ftp4jThread!=null){
			ftp4jThread.stopThread();;
		}
	}
	
	/**
	 * get FTP client object
	 * @param ftpClientName
	 * @return FTPClient
	 */
	private FTPClient getFTPClient(String ftpClientName) throws Exception {
		// A name missing from either map throws a bare Exception. The catch replaces it with
		// another bare Exception after one more log line, so callers learn only that it failed,
		// not why.
		try {
			if (!ftpClients.containsKey(ftpClientName)
					|| !ftpInfos.containsKey(ftpClientName)) {
				logger.error("FTP client is not existed.");
				throw new Exception();
			}
			return ftpClients.get(ftpClientName);
		} catch (Exception e) {
			logger.error("Failed to download file");
			throw new Exception();
		}
	}
	
	
	/**
	 * logout ftp server
	 * @param ftpClientName
	 */
	@Override
	public void logout(String ftpClientName) {
		// SFTP names go to SFTPManager. For FTP, logout is tried and the finally block disconnects
		// even if logout failed, so the next operation must reconnect through checkFTPClient.
		FTPInfo info=ftpInfos.get(ftpClientName);
		if(info!=null&&info.isSFTP()){
			sftpManager.logout(ftpClientName);
			return;
		}
        FTPClient client = null;
        try {
            client = getFTPClient(ftpClientName);
            if (client.isConnected()) {
                client.logout();
            }
        } catch (Exception e) {
            logger.error("Failed to logout FTP client");
        } finally {
            if (client != null && client.isConnected()) {
                try {
                    client.disconnect(false);
                } catch (Exception e) {
                    logger.error("failed to disconnect FTP client");
                }
            }
        }
	}

	/**
	 * get directory information
	 * @param dir
	 * @return
	 * @throws Exception
	 */
	public String[] list(final String dir,String ftpClientName) throws Exception {
		// Returns the directory's names sorted without regard to case. A failed reconnect, or an
		// FTP error whose text contains code=550, gives an empty array; any other FTP error is
		// rethrown.
		FTPInfo info=ftpInfos.get(ftpClientName);
		if(info!=null&&info.isSFTP()){
			return sftpManager.list(ftpClientName,dir);
		}
		try {
			FTPClient client = getFTPClient(ftpClientName);
			if (!checkFTPClient(client, ftpClientName)) {
				NMRLog.error(Messages.FTP4JManager_Failed_ConnectAndLogin_FTP);

				logger.error("Failed to connect and login FTP server.");
				return new String[]{};
			}
			client.changeDirectory(dir);
			String[] values = client.listNames();
			// A null listing is returned as is, without sorting.
			if (values != null) {
				Arrays.sort(values, new Comparator<String>() {
					@Override
					public int compare(String arg0, String arg1) {
						return arg0.compareToIgnoreCase(arg1);
					}
				});
			}
			return values;
		} catch (FTPException fe) {
			// The check matches the exception's string form rather than a numeric reply field.
			String mark = "code=550";
			if (fe.toString().indexOf(mark) == -1) {
				throw fe;
			}
			return new String[] {};
		}
	}

	/**
	 * login ftp server
	 */
	public boolean login(String ftpClientName){
		try {
			// Connects on the fixed port 21, then sets binary mode and UTF-8 names and logs in.
			// Any failure, including an unparseable timeout, is logged and returns false.
			if (!ftpClients.containsKey(ftpClientName)
					|| !ftpInfos.containsKey(ftpClientName)) {
				logger.error("ftp client do not init.");
				return false;
			}
			FTPClient ftpClient = ftpClients.get(ftpClientName);
			FTPInfo info = ftpInfos.get(ftpClientName);
			// The stored connecttime string is parsed as the connector timeout; for example, "10"
			// becomes the integer 10.
			ftpClient.getConnector().setConnectionTimeout(
					Integer.parseInt(info.getConnecttime()));
			ftpClient.connect(info.getAddress(), 21);
			ftpClient.setType(FTPClient.TYPE_BINARY);
			ftpClient.setCharset("utf-8");
			ftpClient.login(info.getUsername(), info.getPassword());
			// The client sends NOOP after 30000 ms of idle time to keep the session open.
			ftpClient.setAutoNoopTimeout(30000);
			return true;
		} catch (Exception e) {
			logger.error("Failed to connect and login FTP server.");
			logger.error(e.getMessage());
			// Drops a half-open connection so that the next checkFTPClient sees it as disconnected
			// and logs in again.
			FTPClient failedClient = ftpClients.get(ftpClientName);
			if (failedClient != null && failedClient.isConnected()) {
				try {
					failedClient.disconnect(false);
				} catch (Exception de) {
					logger.error("failed to disconnect FTP client");
				}
			}
			return false;
		}
	}

	/**
	 * upload file
	 * @param ftpClientName
	 * @param file
	 * @param dir
	 * @return
	 */
	@Override
	public boolean upload(String ftpClientName, File file, String dir) {
		// Checked before any network work, for FTP and SFTP alike.
		if (!file.isFile() && !file.isDirectory()) {
			logger.error("Local path is neither a file nor a directory: " + file.getAbsolutePath());
			NMRLog.error("Local path is neither a file nor a directory: " + file.getAbsolutePath());
			return false;
		}
		FTPInfo info=ftpInfos.get(ftpClientName);
		// SFTP names are handed off only after the local path check above has passed.
		if(info!=null&&info.isSFTP()){
			return sftpManager.upload(ftpClientName, file,dir);
		}
		try {
			logger.debug("________________________________start to upload file_____________________________________________");
			NMRLog.info(Messages.FTP4JManager_Start_Upload_File+file.getAbsolutePath().replaceAll("\\\\", "/"));
			// Set before the reconnect and cleared in finally, so getFtpStatus reports busy for
			// the whole attempt.
			isUploadOrDownload=true;
			FTPClient ftpClient = getFTPClient(ftpClientName);
			// Each upload starts from a fresh session. If the disconnect throws, a reconnect is
			// tried at once; otherwise the checkFTPClient call below logs in again.
			try {
				ftpClient.disconnect(false);
			} catch (Exception e) {
				if (!checkFTPClient(ftpClient, ftpClientName)) {
					NMRLog.error("Failed to connect and login FTP server.");
					logger.error("Failed to check FTPClient");
					return false;
				}
			}
			if (!checkFTPClient(ftpClient, ftpClientName)) {
				NMRLog.error("Failed to connect and login FTP server.");
				logger.error("Failed to check FTPClient");
				return false;
			}
			// The remote dir is made absolute: "" becomes "/" and "data/a" becomes "/data/a".
			if(dir.isEmpty()){
				dir="/";
			}else{
				dir="/"+dir;
			}
			// Starting from the root makes the mkdirs call and the later changeDirectory resolve
			// the absolute path the same way for every upload.
			ftpClient.changeDirectory("/");
			if(!dir.equals("/")) {
				FTP4JUtil.mkdirs(ftpClient, dir);
			}
			if(file.isFile()){
				ftpClient.changeDirectory(dir);
				ftpClient.upload(file);
			}
			// A directory becomes a remote folder of the same name under dir; for example, local
			// run1 sent to /data becomes /data/run1. An empty local directory makes the overload
			// return false, so the upload is reported as failed.
			if (file.isDirectory()&&
					!upload(ftpClientName, dir+"/"+file.getName(), file.listFiles())) {
				logger.error("Failed to upload dir");
				return false;
			}
			return true;
		} catch (Exception e) {
			logger.error("Failed to upload file");
			return false;
		}finally{
			isUploadOrDownload=false;
			logger.debug("________________________________end upload file_____________________________________________");
			NMRLog.info(Messages.FTP4JManager_Finish_Upload_File +file.getAbsolutePath().replaceAll("\\\\", "/"));
		}
	}

	/**
	 * upload file
	 * @param ftpClientName
	 * @param dir
	 * @param files
	 * @return
	 * @throws Exception
	 */
	private boolean upload(String ftpClientName, String dir,File... files)
			throws Exception {
		// An empty dir or an empty file array returns false before any connection is made.
		if ((dir.isEmpty() || (files.length == 0))) {
			logger.error("target path is null");
			return false;
		}
		try {
			FTPClient client = getFTPClient(ftpClientName);
			if (!checkFTPClient(client, ftpClientName)) {
				NMRLog.error("Failed to connect and login FTP server.");
				logger.error("Failed to check FTPClient");
				return false;
			}
			FTP4JUtil.mkdirs(client, dir);
			// Sub-directories go through uploadFolder with a URL built for dir, and plain files
			// are sent after changing into dir. The first exception stops the remaining entries
			// and returns false.
			for (File file : files) {
				if (file.isDirectory()) {
					FTP4JUtil.uploadFolder(client, FTP4JUtil.getURL(client, dir),
							file);
				} else {
					client.changeDirectory(dir);
					client.upload(file);
				}
			}
			return true;
		} catch (Exception e) {
			logger.error("Failed to upload file");
			return false;
		}
	}

	/**
	 * down load file
	 * @param ftpClientName
	 * @param localFilePath
	 * @param remoteFileName
	 * @return
	 */
	public boolean downloadFile(String ftpClientName,String localFilePath,String remoteFileName){
		// SFTP names are handed off. For FTP, the one remote path is saved to localFilePath, and
		// the busy flag covers only the transfer itself, not the reconnect.
		FTPInfo info=ftpInfos.get(ftpClientName);
		if(info!=null&&info.isSFTP()){
			return sftpManager.downloadFile(ftpClientName, localFilePath, remoteFileName);
		}
		try {
			FTPClient ftpClient = getFTPClient(ftpClientName);
			if (!checkFTPClient(ftpClient, ftpClientName)) {
				logger.error("Failed to connect and login FTP server.");
				NMRLog.error("Failed to connect and login FTP server.");
				return false;
			}
			isUploadOrDownload=true;
			File localFile=new File(localFilePath);
			ftpClient.download(remoteFileName, localFile);
			isUploadOrDownload=false;
			return true;
		} catch (Exception e) {
			logger.error("Failed to download file");
			isUploadOrDownload=false;
			return false;
		}
	}
	
	/**
	 * download file
	 * @param ftpClientName
	 * @param localDir
	 * @param dirs
	 * @return
	 * @throws Exception
	 */
	public boolean download(String ftpClientName, String localDir, String... dirs)
			throws Exception {
		// Unlike downloadFile, this method neither routes SFTP names nor sets the busy flag.
		if ((localDir.isEmpty() || (dirs.length == 0))) {
			logger.error("target path is empty");
			return false;
		}
		try {
			FTPClient client = getFTPClient(ftpClientName);
			if (!checkFTPClient(client, ftpClientName)) {
				logger.error("Failed to connect and login FTP server.");
				NMRLog.error("Failed to connect and login FTP server.");
				return false;
			}
			File folder = new File(localDir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			int type = -1;
			String localPath=null;
			// Each path is resolved from the root. A type of 0 downloads a file, 1 downloads a
			// folder into localDir, and any other value skips that entry without a log.
			for (String dir : dirs) {
				client.changeDirectory("/");
				type = FTP4JUtil.getFileType(client, dir);
				if (type == 0) {
					// The file keeps its own name; for example, localDir /tmp with dir data/x.fid
					// gives /tmp/x.fid.
					localPath = localDir + "/" + (new File(dir)).getName();
					client.download(dir, new File(localPath));
				} else if (type == 1) {
					FTP4JUtil.downloadFolder(client, FTP4JUtil.getURL(client, dir),
							localDir);
				}
			}
			return true;
		} catch (Exception e) {
			// Any failure, even part way through the list, returns false with nothing logged;
			// entries already downloaded stay on disk.
			return false;
		}
	}
	
	/**
	 * checked if it is being upload or download
	 * @return
	 */
	public boolean isUploadOrDownload() {
		return this.isUploadOrDownload;
	}
	
	/**
	 * check FTP client is connected
	 * @param ftpClient
	 * @param ftpClientName
	 * @return
	 */
	private boolean checkFTPClient(FTPClient ftpClient,String ftpClientName) {
		// Only a client that is not connected gets a login, with up to three attempts; for
		// example, success on the second attempt returns true at once.
		if (!ftpClient.isConnected()) {
			for(int j=0;j<3;j++){
				if(login(ftpClientName))
					return true;
			}
			logger.info("Failed to login ftp server.");
			return false;
		}
		return true;
	}

	public void setFtpInfos(Map<String, FTPInfo> ftpInfos) {
		// Replaces the whole info map but leaves ftpClients as it is; an FTP name still needs an
		// entry in both maps to be used.
		this.ftpInfos = ftpInfos;
	}
	
	public boolean checkIP(String ftpClientName){
		// Only registered names are probed, using the address stored for that name.
		if(ftpInfos.containsKey(ftpClientName)){
			String ftpIPaddr=ftpInfos.get(ftpClientName).getAddress();
			if(SockUtil.isConnect(ftpIPaddr))
				return true;
		}
		return false;
	}

	public SFTPManager getSftpManager() {
		return sftpManager;
	}

	public boolean isSFTP(String clientName) {
		FTPInfo info=ftpInfos.get(clientName);
		if(info!=null&&info.isSFTP()){
			return true;
		}
		return false;
	}
}
