/*
 * Static, process-wide registries of which data-file paths are being repackaged and which are
 * being processed, plus a separate closed-production flag. Each path is normalized by replacing
 * the platform separator with "/" before every put, get and remove, so one file written with
 * either separator maps to one key. Only the presence of a key matters; every stored value is
 * true. Null paths are ignored or reported as absent.
 */
package com.solrotra.nmr.core.datacenter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 再打包状态信息类
 */

public class RepackagingState {

    /**
     * ConcurrentHashMap lets threads set and clear flags without extra locking. It refuses null
     * keys, which the null checks keep away.
     */
    private static ConcurrentHashMap<String, Boolean> repackingFlagMap = new ConcurrentHashMap<String, Boolean>(); // 再打包状态标志
    private static ConcurrentHashMap<String, Boolean> processFlagMap = new ConcurrentHashMap<String, Boolean>(); // 处理状态标志
    private static boolean isClosedProduction = false;

    /**
     * 根据数据文件路径获取对应的再打包状态
     *
     * @param nmrdataFilePath 数据文件路径
     */
    public static boolean isRepacking(String nmrdataFilePath) {
        if (nmrdataFilePath == null) {
            return false;
        }
        // Where the separator is "\", "C:\data\x" becomes "C:/data/x"; where it is already "/",
        // this changes nothing.
        nmrdataFilePath = nmrdataFilePath.replace(java.io.File.separator, "/");
        Object obj = repackingFlagMap.get(nmrdataFilePath);
        if (obj != null) {
            return true;
        }
        return false;
    }

    /**
     * 更新再打包状态标志
     *
     * @param nmrdataFilePath 数据文件路径
     */
    public static void setRepackingState(String nmrdataFilePath) {
        if (nmrdataFilePath == null) {
            return;
        }
        nmrdataFilePath = nmrdataFilePath.replace(java.io.File.separator, "/");
        // Setting a path that is already set leaves one entry, so a single remove clears it
        // however many times it was set.
        repackingFlagMap.put(nmrdataFilePath, true);
    }

    /**
     * 删除再打包状态标志
     *
     * @param nmrdataFilePath 数据文件路径
     */
    public static void removeRepackingState(String nmrdataFilePath) {
        if (nmrdataFilePath == null) {
            return;
        }
        nmrdataFilePath = nmrdataFilePath.replace(java.io.File.separator, "/");
        repackingFlagMap.remove(nmrdataFilePath);
    }

    /**
     * 判断再打包状态标志是否为空
     */
    public static boolean repackingFlagIsEmpty() {
        // True only when no path is marked as repackaging.
        return repackingFlagMap.isEmpty();
    }

    /**
     * 根据数据文件路径获取对应的处理状态
     *
     * @param nmrdataFilePath 数据文件路径
     */
    public static boolean isProcessing(String nmrdataFilePath) {
        if (nmrdataFilePath == null) {
            return false;
        }
        nmrdataFilePath = nmrdataFilePath.replace(java.io.File.separator, "/");
        Object obj = processFlagMap.get(nmrdataFilePath);
        if (obj != null) {
            return true;
        }
        return false;
    }

    /**
     * 更新处理状态标志
     *
     * @param nmrdataFilePath 数据文件路径
     */
    public static void setProcessingState(String nmrdataFilePath) {
        if (nmrdataFilePath == null) {
            return;
        }
        nmrdataFilePath = nmrdataFilePath.replace(java.io.File.separator, "/");
        processFlagMap.put(nmrdataFilePath, true);
    }

    /**
     * 删除处理状态标志
     *
     * @param nmrdataFilePath 数据文件路径
     */
    public static void removeProcessingState(String nmrdataFilePath) {
        if (nmrdataFilePath == null) {
            return;
        }
        nmrdataFilePath = nmrdataFilePath.replace(java.io.File.separator, "/");
        processFlagMap.remove(nmrdataFilePath);
    }

    /**
     * 判断处理状态标志是否为空
     */
    public static boolean processFlagIsEmpty() {
        return processFlagMap.isEmpty();
    }

    /**
     * Independent of both path maps; a single global flag.
     */
    public static boolean isClosedProduction() {
        return isClosedProduction;
    }

    public static void setClosedProduction(boolean isClosedProduction) {
        RepackagingState.isClosedProduction = isClosedProduction;
    }

}
