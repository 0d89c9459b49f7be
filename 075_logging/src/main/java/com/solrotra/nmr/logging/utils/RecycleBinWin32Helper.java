package com.solrotra.nmr.logging.utils;

import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.ShellAPI;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Windows 回收站 Win32 API 助手
 * 使用 JNA 直接调用 Shell32#SHFileOperation 实现文件移动到回收站
 *
 * 注意：此类仅在 Windows 平台上通过 RecycleBinUtil 的反射调用加载
 */
public class RecycleBinWin32Helper {

    private static final Logger log = LoggerFactory.getLogger(RecycleBinWin32Helper.class);

    /**
     * 将文件列表移动到系统回收站
     * 使用Windows Shell32的SHFileOperation API实现
     *
     * @param files 需要移动到回收站的文件列表
     * @return true-所有文件都成功移入回收站，false-操作失败
     */
    public static boolean moveToRecycleBin(List<File> files) {
        if (files == null || files.isEmpty()) {
            return false;
        }

        // Missing files are skipped without clearing this flag, so a list of only missing files
        // returns true.
        boolean allSuccess = true;

        for (File file : files) {
            if (!file.exists()) {
                log.warn("moveToRecycleBin: file does not exist, skipping: {}", file.getAbsolutePath());
                continue;
            }

            // Each file is moved with its own call, so one failure does not stop the rest of the
            // list.
            boolean success = moveSingleFileToRecycleBin(file);
            if (!success) {
                allSuccess = false;
                log.error("moveToRecycleBin: failed to move file to recycle bin: {}", file.getAbsolutePath());
            }
        }

        return allSuccess;
    }

    /**
     * 将单个文件移动到回收站
     * 使用JNA直接调用Windows Shell32的SHFileOperation API
     *
     * @param file 需要移动到回收站的文件
     * @return true-操作成功，false-操作失败
     */
    private static boolean moveSingleFileToRecycleBin(File file) {
        String path = file.getAbsolutePath();

        // NOTE: 构建 SHFILEOPSTRUCT 结构体
        // pFrom 需以双空字符结尾，此处追加一个空字符，字符串本身的结尾再提供一个
        String pFrom = path + "\0";

        ShellAPI.SHFILEOPSTRUCT fileOp = new ShellAPI.SHFILEOPSTRUCT();
        fileOp.hwnd = null;
        // FO_DELETE together with FOF_ALLOWUNDO moves the file to the recycle bin instead of
        // deleting it permanently.
        fileOp.wFunc = ShellAPI.FO_DELETE;
        fileOp.pFrom = pFrom;
        fileOp.pTo = null;
        // FOF_NOERRORUI(1024) | FOF_ALLOWUNDO(64) | FOF_NOCONFIRMATION(16) | FOF_SILENT(4)：移入回收站，不显示确认、进度及错误界面
        fileOp.fFlags = 1108;
        // The call sets this field, so it is cleared before the call and read afterwards.
        fileOp.fAnyOperationsAborted = false;
        fileOp.lpszProgressTitle = null;

        // NOTE: 调用 Shell32 的 SHFileOperation API 执行文件删除操作
        int result = Shell32.INSTANCE.SHFileOperation(fileOp);

        // NOTE: SHFileOperation 返回 0 表示成功
        if (result != 0) {
            log.error("moveSingleFileToRecycleBin: SHFileOperation returned error code {} for: {}", result, path);
            return false;
        }

        // A zero result can still come with aborted operations, so this is checked as well.
        if (fileOp.fAnyOperationsAborted) {
            log.warn("moveSingleFileToRecycleBin: operation was aborted by user for: {}", path);
            return false;
        }

        return true;
    }
}
