package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.params.FTP4JFileInfo;

import java.io.File;

/**
 * initFTP takes no port, while initSFTP takes one explicitly. upload and logout are keyed by host
 * rather than by the paths given at init.
 */
public interface IFTPInterf {
    /**
     * 初始化FTP链接
     * @param host
     * @param username
     * @param password
     * @param localFilePath
     * @param remoteFilePath
     */
    void initFTP(String host, String username, String password, String localFilePath, String remoteFilePath);

    /**
     *  初始化SFTP链接
     * @param host
     * @param username
     * @param password
     * @param localFilePath
     * @param remoteFilePath
     * @param port
     */
    void initSFTP(String host, String username, String password, String localFilePath, String remoteFilePath, int port);

    /**
     * 获取当前的链接状态
     * @return
     */
    boolean getFtpStatus();

    /**
     * 添加到文件上传队列
     * @param fileInfo
     * @return
     */
    boolean addToFTPDeque(FTP4JFileInfo fileInfo);

    /**
     * saveName is passed separately from the File, so the stored name need not match the local
     * file name.
     */
    boolean upload(String host, File file, String saveName);

    void logout(String host);
}
