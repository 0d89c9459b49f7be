/*
 * Supplies the H2 connection settings; JDBC_URL is built once at class load from the data path, so
 * later path changes never reach it.
 */
package com.solrotra.nmr.database.H2.constants;

import com.solrotra.nmr.common.system.SystemPathManager;

public class DatabaseConstants {
    // 创建数据库路径
    public static final String JDBC_URL =
            "jdbc:h2:" + SystemPathManager.getDataPath().getPath() + "/database/data";
    // 数据库用户名
    public static final String USER = "dbuser";
    // 数据库密码
    public static final String PASSWORD = "PASSWORD_PLACEHOLDER";
}
