/*
 * Integer type codes for pulse sequence items, grouped as standard events, nesting levels, macros
 * and hardware objects. All groups share one number space, and no value in one group is reused by
 * another group. Each code is a plain int, so any item type is compared against these numbers
 * directly.
 */
package com.solrotra.nmr.consolecomm.constants;

/**
 * 脉冲序列操作常量类型
 */
public interface IPulSeqConstants {

    /** 脉冲序列事件 */
    // standard

    static final int DELAY = 0;                             // 延时
    static final int PULSE = 1;                             // 脉冲
    static final int GRADIENT = 2;                          // 梯度
    static final int ACQUIRE = 3;                           // 采集
    static final int SHAPEDPULSE = 4;                       // 成形脉冲
    static final int SHAPEDGRADIENT = 5;                    // 成形梯度
    static final int HOMOSPOIL = 6;                         // 均匀性破坏
    static final int EXTCONTROL = 7;                        // 外部控制
    static final int PREDELAY = 8;                          // 预延时
    static final int DEADTIME = 9;                          // 死时间
    static final int COMPOSITEPULSE = 10;                       // 组合脉冲
    static final int SHIM = 11;                             // 匀场
    /**
     * PULSEACQUIRE is a standard event but takes 15, after the level codes 12 to 14, so the
     * standard events do not form one contiguous range.
     */
    static final int PULSEACQUIRE = 15;                     // 脉冲和采集

    // levels
    static final int CONDITION = 12;                        // 条件
    static final int LOOP = 13;                             // 循环
    static final int TIMESLICE = 14;                        // 时间片

    // macros
    static final int DOCKLEFT = 16;                         // DockLeft
    static final int DOCKMIDDLE = 17;                       // DockMiddle
    static final int DOCKRIGHT = 18;                        // DockRight
    /**
     * LOOPBEGIN with LOOPEND and IFBEGIN with IFEND are begin and end markers, and together they
     * take the consecutive codes 19 to 22.
     */
    static final int LOOPBEGIN = 19;                        // 循环开始
    static final int LOOPEND = 20;                          // 循环结束
    static final int IFBEGIN = 21;                          // If 开始
    static final int IFEND = 22;                            // If 结束

    // objects
    static final int PSSTAGE = 23;
    static final int XMTRON = 24;
    static final int XMTROFF = 24;
    static final int SWEEPFREQ = 25;
    /**
     * Object codes jump from 25 to 32 here, so 26 to 31 are not assigned in this interface, nor
     * are 42 to 47.
     */
    static final int RFDETECT = 32;
    static final int GRADUNBLANK = 33;
    static final int GRADBLANK = 34;
    static final int DIGITALFILTER = 35;                    // 数字滤波器
    static final int RFBLANK = 36;                          // RFBlank
    static final int UNBLANKDELAY = 37;
    static final int DECON = 38;
    static final int DECOFF = 39;

    static final int EXTERNIO = 40;
    static final int EXTERNOUT = 41;

    /**
     * HardLOOP, at 48, sits apart from every group above.
     */
    static final int HardLOOP=48;
}
