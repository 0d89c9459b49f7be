/*
 * Shared static state for the active workbench mode, the title and the print window. switchToPrint
 * saves the flag and restoreFromPrint puts it back once. From RIBBON, switching gives flag 2 and
 * saved 3, restoring gives 3 and saved -1, and a second restore falls back to MAIN.
 */
package com.solrotra.nmr.app.print;

import org.eclipse.ui.IWorkbenchWindow;

public class WorkbenchController {
    // 标志位：表示当前的工作台状态
    public static final int MAIN = 1;
    public static final int PRINT = 2;
    public static final int RIBBON = 3;
    
    // 一个静态变量，用于设置当前Eclipse工作台标题
    public static String workbenchTitle = "";
    
    // 一个静态变量，表示当前的flag状态
    public static int flag = MAIN;
    private static int savedFlag = -1;
    
    // 一个静态变量，表示打印预览窗口
    public static IWorkbenchWindow PrintUI = null;

    // 设置当前Eclipse工作台标题
    public static void setTitle(String title) {
        workbenchTitle = title;
    }
    
    // 切换到打印预览视图，保存当前flag值
    public static void switchToPrint() {
        savedFlag = flag;
        flag = PRINT;
    }
    
    // 从打印预览视图切换回到之前的flag值
    public static void restoreFromPrint() {
        if (savedFlag > 0) {
            flag = savedFlag;
            savedFlag = -1;
        } else {
            flag = MAIN; // 默认返回主应用
        }
    }
}
