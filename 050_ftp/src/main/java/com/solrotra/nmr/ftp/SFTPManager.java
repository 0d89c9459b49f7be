/*
 * Keeps named SFTP connections over JSch. init stores the connection settings for a client name,
 * and login opens and keeps a password-authenticated session for that name. upload, downloadFile
 * and list each open a fresh sftp channel on that session and close it when done. Those three call
 * checkSession first, which logs in again when the stored session is missing or dropped, so
 * callers only need init before the first transfer. A shared flag reports whether an upload or
 * download is running, and disconnectAll closes every session while keeping the settings for later
 * logins.
 */
package com.solrotra.nmr.ftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;

/**
 * SFTP Manager for file transfer operations.
 *
 */
public class SFTPManager {
    private static final Logger logger = LoggerFactory.getLogger(SFTPManager.class);

    /**
     * Open sessions keyed by client name; filled by login and emptied by logout and disconnectAll.
     */
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /**
     * Connection settings keyed by client name; calling init again with the same name replaces the
     * earlier settings, and nothing here removes them.
     */
    private final Map<String, FTPInfo> sftpInfos = new HashMap<String, FTPInfo>();
    /**
     * Set while upload or downloadFile runs and reset in their finally blocks; it is one flag for
     * the whole manager, not one per client.
     */
    private boolean isUploadOrDownload = false;

    /**
     * Initialize SFTP client
     */
    public void init(String clientName, String serverUrl, String username,
                     String password, String timeout, int port) {
        FTPInfo info = new FTPInfo(serverUrl, username, password, timeout, "sftp", port);
        sftpInfos.put(clientName, info);
    }

    /**
     * Get SFTP connection info
     */
    private FTPInfo getSFTPInfo(String clientName) throws Exception {
        // A name that init never stored becomes an exception, which login catches and reports as
        // false.
        FTPInfo info = sftpInfos.get(clientName);
        if (info == null) {
            throw new Exception("SFTP client not initialized: " + clientName);
        }
        return info;
    }

    /**
     * Login to SFTP server
     */
    public boolean login(String clientName) {
        try {
            FTPInfo info = getSFTPInfo(clientName);

            JSch jsch = new JSch();
            // The known_hosts file in the user's home .ssh folder is loaded only when it exists;
            // with host key checking set to yes below, a server whose key is not known makes
            // connect throw, and login returns false.
            File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
            if (knownHosts.isFile()) {
                jsch.setKnownHosts(knownHosts.getAbsolutePath());
            }
            Session session = jsch.getSession(info.getUsername(), info.getAddress(), info.getPort());
            session.setPassword(info.getPassword());

            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "yes");
            session.setConfig(config);

            // The stored timeout is read as seconds: "30" gives 30000 ms, used both as the socket
            // timeout and the connect timeout; a value that is not an integer throws, and login
            // returns false.
            int timeout = Integer.parseInt(info.getConnecttime()) * 1000;
            session.setTimeout(timeout);
            session.connect(timeout);

            // A successful login replaces any session stored under the name.
            sessions.put(clientName, session);
            logger.info("SFTP connected to {}:{} ", info.getAddress(), info.getPort());
            return true;
        } catch (Exception e) {
            // Every failure, from a missing init to a refused connection, is logged and reported
            // as false rather than thrown.
            logger.error("Failed to connect SFTP server: {}", e.getMessage());
            NMRLog.error("Failed to connect SFTP server: " + e.getMessage());
            return false;
        }
    }

    /**
     * Logout from SFTP server
     */
    public void logout(String clientName) {
        Session session = sessions.get(clientName);
        // A session that is present but already disconnected stays in the map; checkSession treats
        // it like a missing one, and a later login replaces it.
        if (session != null && session.isConnected()) {
            session.disconnect();
            sessions.remove(clientName);
        }
    }

    /**
     * Upload file or folder to SFTP server
     */
    public boolean upload(String clientName, File file, String toPath) {
        ChannelSftp channelSftp = null;
        try {
            logger.debug("________________________________start SFTP upload_____________________________________________");
            NMRLog.info("Start SFTP upload file: " + file.getAbsolutePath().replace("\\", "/"));

            // The flag is raised before the session check, so it is also true while checkSession
            // retries logins.
            isUploadOrDownload = true;
            if (!checkSession(clientName)) {
                NMRLog.error("Failed to connect SFTP server.");
                return false;
            }

            Session session = sessions.get(clientName);
            Channel channel = session.openChannel("sftp");
            channel.connect();
            channelSftp = (ChannelSftp) channel;

            // Normalizes the target to an absolute path: null or empty becomes "/", and "data/in"
            // becomes "/data/in".
            if (toPath == null || toPath.isEmpty()) {
                toPath = "/";
            } else if (!toPath.startsWith("/")) {
                toPath = "/" + toPath;
            }

            // A new channel starts in the login directory, so it moves to the root first; mkdirs
            // then creates each missing level of the absolute target.
            channelSftp.cd("/");
            if (!"/".equals(toPath)) {
                SFTPUtil.mkdirs(channelSftp, toPath);
            }

            // A plain file is written into toPath under its own name, overwriting any remote file
            // with that name.
            if (file.isFile()) {
                channelSftp.cd(toPath);
                channelSftp.put(file.getAbsolutePath(), file.getName(), ChannelSftp.OVERWRITE);
            } else if (file.isDirectory()) {
                // A folder is copied as a child of toPath: folder "logs" and target "/data/in"
                // give "/data/in/logs", with no doubled slash when toPath already ends in "/".
                String remoteDir = toPath.endsWith("/") ? toPath + file.getName() : toPath + "/" + file.getName();
                SFTPUtil.mkdirs(channelSftp, remoteDir);
                SFTPUtil.uploadFolder(channelSftp, file, remoteDir);
            }

            return true;
        } catch (Exception e) {
            logger.error("Failed to upload file via SFTP: {}", e.getMessage());
            NMRLog.error("Failed to upload file via SFTP: " + e.getMessage());
            return false;
        } finally {
            // The channel is closed on every path while the session stays open for reuse; the
            // finish message is logged whether the upload succeeded or not.
            if (channelSftp != null && channelSftp.isConnected()) {
                channelSftp.disconnect();
            }
            isUploadOrDownload = false;
            logger.debug("________________________________end SFTP upload_____________________________________________");
            NMRLog.info("Finish SFTP upload file: " + file.getAbsolutePath().replace("\\", "/"));
        }
    }

    /**
     * Download file from SFTP server
     */
    public boolean downloadFile(String clientName, String toLocalPath, String srcFile) {
        ChannelSftp channelSftp = null;
        try {
            if (!checkSession(clientName)) {
                return false;
            }

            // Unlike upload, the flag is raised only after the session check succeeds.
            isUploadOrDownload = true;
            Session session = sessions.get(clientName);
            Channel channel = session.openChannel("sftp");
            channel.connect();
            channelSftp = (ChannelSftp) channel;

            // No cd is done first, so a relative srcFile is resolved from the channel's starting
            // directory; failures go only to the class logger, not to NMRLog.
            channelSftp.get(srcFile, toLocalPath);
            return true;
        } catch (Exception e) {
            logger.error("Failed to download file via SFTP: {}", e.getMessage());
            return false;
        } finally {
            if (channelSftp != null && channelSftp.isConnected()) {
                channelSftp.disconnect();
            }
            isUploadOrDownload = false;
        }
    }

    /**
     * List directory contents
     */
    public String[] list(String clientName, String directory) {
        ChannelSftp channelSftp = null;
        try {
            if (!checkSession(clientName)) {
                return new String[0];
            }

            Session session = sessions.get(clientName);
            Channel channel = session.openChannel("sftp");
            channel.connect();
            channelSftp = (ChannelSftp) channel;

            // After the cd, ls on "." lists the directory's entries, including the "." and ".."
            // entries that are filtered out below.
            channelSftp.cd(directory);
            Vector<?> files = channelSftp.ls(".");
            // names is sized for every entry and then trimmed: six entries including "." and ".."
            // give a count of 4 and a four-element result.
            String[] names = new String[files.size()];
            int count = 0;
            for (Object obj : files) {
                ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) obj;
                String name = entry.getFilename();
                if (!".".equals(name) && !"..".equals(name)) {
                    names[count++] = name;
                }
            }
            String[] result = new String[count];
            System.arraycopy(names, 0, result, 0, count);
            return result;
        } catch (Exception e) {
            logger.error("Failed to list SFTP directory: {}", e.getMessage());
            // An empty array is returned both for an empty directory and for any failure,
            // including a missing directory.
            return new String[0];
        } finally {
            if (channelSftp != null && channelSftp.isConnected()) {
                channelSftp.disconnect();
            }
        }
    }

    /**
     * Check and reconnect session if needed
     */
    private boolean checkSession(String clientName) {
        Session session = sessions.get(clientName);
        if (session == null || !session.isConnected()) {
            // Up to three login attempts are made back to back with no delay, each building a new
            // session; a stored session that reports connected is reused as is.
            for (int i = 0; i < 3; i++) {
                if (login(clientName)) {
                    return true;
                }
            }
            logger.error("Failed to reconnect SFTP server after 3 attempts.");
            return false;
        }
        return true;
    }

    public boolean isUploadOrDownload() {
        return isUploadOrDownload;
    }

    /**
     * Disconnect all SFTP sessions
     */
    public void disconnectAll() {
        // Every session is disconnected and the map emptied, but sftpInfos is kept, so a later
        // transfer can log in again through checkSession.
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (entry.getValue() != null && entry.getValue().isConnected()) {
                entry.getValue().disconnect();
            }
        }
        sessions.clear();
    }
}
