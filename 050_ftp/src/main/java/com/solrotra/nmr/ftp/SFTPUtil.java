/*
 * Static helpers that work on an already connected ChannelSftp. mkdirs builds a remote path level
 * by level using isDirExist, and uploadFolder and downloadFolder copy folder trees recursively.
 * isFileExist and getFileType classify a remote path by its attributes. The channel's current
 * directory is shared state: the folder copies change it with cd and rely on it for relative put
 * and get names, so callers should not expect it to be unchanged afterwards.
 */
package com.solrotra.nmr.ftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.util.Vector;

/**
 * SFTP Utility for directory and file operations.
 *
 */
public class SFTPUtil {

    /**
     * Create directories recursively
     */
    public static void mkdirs(ChannelSftp sftp, String directory) throws SftpException {
        if (directory == null || directory.isEmpty()) {
            return;
        }
        // Doubled slashes are collapsed, empty segments are skipped, and the path is always
        // rebuilt from the root: "a//b/" checks and creates "/a" and then "/a/b".
        directory = directory.replace("//", "/");
        String[] dirs = directory.split("/");
        StringBuilder build = new StringBuilder();
        for (String dir : dirs) {
            if (!dir.isEmpty()) {
                build.append("/").append(dir);
                if (!isDirExist(sftp, build.toString())) {
                    // mkdir throws if the path exists as a plain file, because isDirExist reports
                    // false for it, and that exception ends the whole mkdirs.
                    sftp.mkdir(build.toString());
                }
            }
        }
    }

    /**
     * Check if directory exists
     */
    public static boolean isDirExist(ChannelSftp sftp, String dir) {
        try {
            SftpATTRS attrs = sftp.stat(dir);
            if (attrs != null && attrs.isDir()) {
                return true;
            }
            return false;
        } catch (SftpException e) {
            return false;
        }
    }

    /**
     * Check if file exists
     */
    public static boolean isFileExist(ChannelSftp sftp, String server) {
        try {
            SftpATTRS attrs = sftp.stat(server);
            // Anything that is not a directory counts as a file here, not only a regular file.
            if (attrs != null && !attrs.isDir()) {
                return true;
            }
            return false;
        } catch (SftpException e) {
            return false;
        }
    }

    /**
     * Upload local folder to remote server
     */
    public static void uploadFolder(ChannelSftp sftp, File localFolder, String remoteFolder) throws SftpException {
        mkdirs(sftp, remoteFolder);
        File[] files = localFolder.listFiles();
        // listFiles returns null when the local path is not a readable folder, and then nothing is
        // uploaded.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String newRemoteFolder = remoteFolder.endsWith("/") ? remoteFolder + file.getName() : remoteFolder + "/" + file.getName();
                uploadFolder(sftp, file, newRemoteFolder);
            } else {
                // The recursive call above moves the current directory, so the loop moves back
                // into remoteFolder before each relative put.
                sftp.cd(remoteFolder);
                sftp.put(file.getAbsolutePath(), file.getName(), ChannelSftp.OVERWRITE);
            }
        }
    }

    /**
     * Download remote folder to local
     */
    @SuppressWarnings("unchecked")
    public static void downloadFolder(ChannelSftp sftp, String remoteFolder, String localFolder) throws Exception {
        sftp.cd(remoteFolder);
        // The local copy is a child named after the last remote segment: remote "/data/out" and
        // local "/tmp" give "/tmp/out".
        File localFile = new File(localFolder + "/" + new File(remoteFolder).getName());
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        localFolder = localFile.getAbsolutePath();
        // After the cd, pwd yields the absolute remote path, so child folder paths stay absolute
        // even when remoteFolder was relative.
        remoteFolder = sftp.pwd();
        
        Vector<ChannelSftp.LsEntry> fileList = sftp.ls(".");
        for (ChannelSftp.LsEntry entry : fileList) {
            String fileName = entry.getFilename();
            if (".".equals(fileName) || "..".equals(fileName)) {
                continue;
            }
            if (entry.getAttrs().isDir()) {
                String newRemoteFolder = remoteFolder.endsWith("/") ? remoteFolder + fileName : remoteFolder + "/" + fileName;
                // The recursive call ends with cd "..", which returns to this folder, so the
                // relative get calls for later entries still work.
                downloadFolder(sftp, newRemoteFolder, localFolder);
            } else {
                sftp.get(fileName, localFolder + "/" + fileName);
            }
        }
        sftp.cd("..");
    }

    /**
     * Get file type (0=file, 1=directory, -1=not exist)
     */
    public static int getFileType(ChannelSftp sftp, String path) {
        try {
            SftpATTRS attrs = sftp.stat(path);
            if (attrs == null) {
                return -1;
            }
            return attrs.isDir() ? 1 : 0;
        } catch (SftpException e) {
            return -1;
        }
    }
}
