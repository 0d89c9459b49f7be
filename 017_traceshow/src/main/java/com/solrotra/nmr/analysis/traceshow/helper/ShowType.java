package com.solrotra.nmr.analysis.traceshow.helper;

/**
 * Which traces are shown: only rows, only columns, or both.
 */
public enum ShowType {
    BOTH,// 同时显示行列
    ROW, // 只显示行
    COLUMN// 只显示列
}
