/*
 * Moves files to the Windows recycle bin by reflectively calling a static moveToRecycleBin(List)
 * on a separately named helper class. Because of this indirection, this class can load on other
 * platforms and return false there. The platform is decided once, from the os.name system
 * property, when the class loads. Every failure path logs and returns false; true comes only when
 * the helper returns Boolean.TRUE.
 */
package com.solrotra.nmr.logging.utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 回收站工具类 - 将文件移动到系统回收站（仅限Windows）
 * 使用JNA调用Windows Shell32的SHFileOperation API
 */
public class RecycleBinUtil {

    private static final Logger log = LoggerFactory.getLogger(RecycleBinUtil.class);

    /**
     * Defaults to an empty string when the property is absent, which makes IS_WINDOWS false.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();
    private static final boolean IS_WINDOWS = OS_NAME.contains("windows");

    // WIN32 辅助类的类名
    private static final String WIN32_HELPER_CLASS = "com.solrotra.nmr.logging.utils.RecycleBinWin32Helper";
    /**
     * The name and the List parameter type must match the helper's public static method exactly,
     * or getMethod throws NoSuchMethodException.
     */
    private static final String WIN32_METHOD_NAME = "moveToRecycleBin";

    /**
     * 判断当前平台是否支持回收站操作
     *
     * @return true-Windows平台支持回收站，false-其他平台不支持
     */
    public static boolean isRecycleBinSupported() {
        return IS_WINDOWS;
    }

    /**
     * 将文件列表移动到系统回收站
     * 使用Windows Shell32的SHFileOperation API实现
     * <p>
     * 注意：通过反射加载Windows辅助类
     *
     * @param files 需要移动到回收站的文件列表
     * @return true-所有文件都成功移入回收站，false-操作失败（非Windows平台、WIN32 helper不存在或文件不存在等）
     */
    public static boolean moveToRecycleBin(List<File> files) {
        if (files == null || files.isEmpty()) {
            log.warn("moveToRecycleBin: files is null or empty");
            return false;
        }

        if (!IS_WINDOWS) {
            log.warn("moveToRecycleBin: recycle bin is not supported on current platform: {}", OS_NAME);
            return false;
        }

        try {
            // 1. 加载 WIN32 辅助类
            Class<?> helperClass = Class.forName(WIN32_HELPER_CLASS);

            // 2. 获取指定的静态方法
            Method method = helperClass.getMethod(WIN32_METHOD_NAME, List.class);

            // 3. 调用静态方法（第一个参数为 null 表示静态方法）
            Object result = method.invoke(null, files);

            // equals treats a null or non-Boolean result as failure.
            return Boolean.TRUE.equals(result);

        } catch (ClassNotFoundException e) {
            log.error("moveToRecycleBin: Windows helper class not found, JNA may not be available", e);
            return false;
        } catch (NoSuchMethodException e) {
            log.error("moveToRecycleBin: method not found in Windows helper class", e);
            return false;
        } catch (Exception e) {
            // Also covers InvocationTargetException, which wraps any exception thrown inside the
            // helper.
            log.error("moveToRecycleBin: failed to invoke Windows helper", e);
            return false;
        }
    }
}
