/*
 * Holds eight int status codes, 0 through 7, for registration and expiry states, plus the
 * moduleType enum naming four module kinds; nothing here links a code to a module.
 */
package com.solrotra.nmr.consolecomm.parameter;

public class ParamRegist {
    public static final int     INVALID                    = 0;   // 非法
    public static final int     UNREGISTEINLIST            = 1;   // 未注册,在列表里
    public static final int     UNREGISTENOTINLIST         = 2;   // 未注册,不在列表里
    public static final int     REGISTETIMECHANGED         = 3;   // 注册时间被改变
    public static final int     REGISTEXPIREINWHITELIST    = 4;   // 过期,在白名单里
    public static final int     REGISTEXPIRENOTINWHITELIST = 5;   // 过期,不在白名单里
    public static final int     REGISTUNEXPIRE             = 6;   // 未过期
    public static final int     UNABLETOWRITE              = 7;   // 不可写


    /**
     * 枚举模块类型
     */
    public enum moduleType {
        /**
         * Constants keep their mixed case, so name() and valueOf use "Mapper" with a capital M.
         */
        nus, acquisition, gxp, Mapper
    }
}
