/*
 * Reads and writes the Java side's Py4j port in a one-key ini file under the global config
 * directory, and finds a free local port by probing. The read and save methods first call
 * copyAndGetPy4jPortFilePath, which copies the bundled template into that directory before
 * locating it, while getPy4jPortFilePath only locates it. Reading falls back to 25333 on any
 * failure. getFreePort steps upward in hundreds from a start port until a bind succeeds.
 */
package com.solrotra.nmr.core.python.py4j.util;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.python.py4j.Activator;
import com.solrotra.nmr.core.syslog.NMRLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * Py4j 端口配置文件读写及空闲端口查找工具类
 */
public class Py4jPortUtil {
    /**
     * Prefix of the ini line whose value after '=' is the port.
     */
    private final static String key = "JavaServerPort";
    private final static String py4jConfigFile = "py4jPort.ini";
    private static final int defaultJavaPort = 25333;
    private static final int MaxPort = 65535;
    /**
     * getFreePort tries start, start+100, start+200 and so on.
     */
    private static final int portAddStep = 100;

    public static String copyAndGetPy4jPortFilePath(){
        // Resource path inside the bundle of Activator, copied out to the config directory by the
        // next lines.
        String relativePath = "/config/py4jPort.ini";
        String destPath = SystemPathManager.getGlobalConfigPath().getAbsolutePath();
        ConfigFileManager.copyFileToSystemPath(Activator.class,relativePath,destPath,false);
        File destFile = new File(destPath, py4jConfigFile);
        if (!destFile.exists()){
            // Py4j不能获取到ini文件
            NmrLog4j.log().error("Py4jPort.ini can't be found in system config path!");
            NMRLog.error("Py4jPort.ini can't be found in system config path!");
            // An empty path signals a missing file; the read and save methods then fall back to
            // the default port or return without writing.
            return "";
        }
        return destFile.getAbsolutePath();
    }

    /**
     * Same lookup as copyAndGetPy4jPortFilePath, but without copying the template first.
     */
    public static String getPy4jPortFilePath(){
        String destPath = SystemPathManager.getGlobalConfigPath().getAbsolutePath();
        File destFile = new File(destPath, py4jConfigFile);
        if (!destFile.exists()){
            // Py4j不能获取到ini文件
            NmrLog4j.log().error("Py4jPort.ini can't be found in system config path!");
            NMRLog.error("Py4jPort.ini can't be found in system config path!");
            return "";
        }
        return destFile.getAbsolutePath();
    }

    public static int getJavaPy4jPortFromFile() {
        File destFile = new File(copyAndGetPy4jPortFilePath());
        if (!destFile.exists()){
            // Py4j不能获取到ini文件
            NmrLog4j.log().error("pyconfig.ini can't be found in system config path!");
            NMRLog.error("Py4jPort.ini can't be found in system config path!");
            return defaultJavaPort;
        }
        FileReader reader = null;
        BufferedReader bfreader = null;
        try {
            reader = new FileReader(destFile);
            bfreader = new BufferedReader(reader);

            String line = bfreader.readLine();
            while (line != null){
                // Only the first line starting with the key is used; the method returns as soon as
                // it is found.
                if (line.startsWith(key)){
                    String[] strings = line.split("=");
                    // A line such as "JavaServerPort=" splits into one piece, because split drops
                    // trailing empty strings, so the default is returned.
                    if (strings.length < 2){
                        return defaultJavaPort;
                    }
                    String valueString = line.split("=")[1];
                    // For "JavaServerPort = 25433" the second piece " 25433" is trimmed and parsed
                    // to 25433; a non-number throws NumberFormatException, which the catch below
                    // turns into the default.
                    return Integer.parseInt(valueString.trim());
                }
                line = bfreader.readLine();
            }
        }catch (Exception e){
            // Any read or parse error is printed and falls through to the default port.
            e.printStackTrace();
        }finally {
            if (bfreader != null){
                try {
                    // Closing the BufferedReader also closes the FileReader it wraps.
                    bfreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return defaultJavaPort;
    }

    public static void saveJavaPy4jPortToFile(int freePort) {
        File destFile = new File(copyAndGetPy4jPortFilePath());
        if (!destFile.exists()){
            // Py4j不能获取到ini文件
            NmrLog4j.log().error("py4jPort.ini can't be found in system config path!");
            NMRLog.error("Py4jPort.ini can't be found in system config path!");
            return;
        }
        BufferedWriter bfwriter = null;
        try {
            // Append is false, so the whole file is replaced by one line such as
            // JavaServerPort=25433 with no line ending, and any other lines are lost.
            bfwriter = new BufferedWriter(new FileWriter(destFile,false));

            bfwriter.write(key + "=" + freePort);
            bfwriter.flush();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (bfwriter != null){
                try {
                    bfwriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * 检查端口是否可用
     * @param port 端口号
     * @return 端口是否可用
     */
    private static boolean isPortFree(int port) {
        if (port <= 0 || port > MaxPort) {
            NmrLog4j.log().error("The port number is illegal!");
            return false;
        }

        // Binding succeeds only if no other socket holds the port; try-with-resources closes the
        // socket at once, so the port is free again on return.
        try (ServerSocket socket = new ServerSocket(port)) {
            socket.setReuseAddress(true);
            return true;
        } catch (Exception e) {
            // Any bind failure, such as the port being in use or needing privileges, counts as not
            // free.
            return false;
        }
    }

    /**
     * 获取可用的空闲端口
     *
     * @return 可用端口号
     */
    public static int getFreePort(int initPort) {
        // An out-of-range start port is replaced by 25333 instead of failing.
        if ((initPort <= 0) || (initPort > MaxPort)) {
            NmrLog4j.log().error("The port number is illegal!");
            initPort = defaultJavaPort;
        }


        int startPort = initPort;
        // 从指定端口号开始查找
        while (initPort < MaxPort) {
            if (isPortFree(initPort)) {
                return initPort;
            }
            initPort += portAddStep;
        }
        throw new IllegalStateException("No free port found in range starting at " + startPort);
    }


}
