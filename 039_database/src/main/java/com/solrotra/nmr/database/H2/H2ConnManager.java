/*
 * Owns one lazily built manager that opens five H2 connections at fixed URLs under the data path,
 * puts each into H2 1.x compatibility mode, and runs schema scripts for four of them.
 * getConnection(String) gives every caller the same shared connection for a type name and reopens
 * it if it was closed. getExtDBConnection keeps a second set of connections for URLs the caller
 * supplies, and reuses each one until a different URL is asked for. Callers close only their
 * statements and result sets; closeConn closes all ten connections. Only the creation of the
 * singleton is synchronized, not the connection fields.
 */
package com.solrotra.nmr.database.H2;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.constants.DatabaseConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.RunScript;

/**
 * 数据库连接管理类
 */
public class H2ConnManager {

    /**
     * The static block below loads this driver; if the driver is absent, the class fails to
     * initialize with ExceptionInInitializerError.
     */
    private static final String DRIVER_CLASS = "org.h2.Driver";

    /**
     * Each URL is built once, when the class initializes, from the data path at that moment.
     */
    public static final String JDBC_URL_AUTOMATION = "jdbc:h2:"
	    + SystemPathManager.getDataPath().getPath() + "/automation/database/automation";
    public static final String USER_AUTOMATION = "zkmr_automation";
    public static final String PASSWORD_AUTOMATION = "<automation_password>";

    public static final String JDBC_URL_GLOBAL = "jdbc:h2:"
	    + SystemPathManager.getDataPath().getPath() + "/database/data";
    public static final String USER_GLOBAL = "global_user";
    public static final String PASSWORD_GLOBAL = "<global_password>";

    public static final String JDBC_URL_EXPCATALOG = "jdbc:h2:"
	    + SystemPathManager.getDataPath().getPath() + "/database/expcatalog";
    public static final String USER_EXPCATALOG = "global_user";
    public static final String PASSWORD_EXPCATALOG = "<expcatalog_password>";

    public static final String JDBC_URL_ACCOUNTING = "jdbc:h2:"
            + SystemPathManager.getDataPath().getPath() + "/automation/database/accounting";
    public static final String USER_ACCOUNTING = "zkmr_account";
    public static final String PASSWORD_ACCOUNTING = "<accounting_password>";
    
    /**
     * The constructor runs no schema script for this database.
     */
    public static final String JDBC_URL_GXP = "jdbc:h2:"
            + SystemPathManager.getDataPath().getPath() + "/database/gxp";
    public static final String USER_GXP = "zkmr_gxp";
    public static final String PASSWORD_GXP = "<gxp_password>";

    /**
     * Main connections: all are opened in the constructor, and getConnection(String) replaces any
     * it finds closed.
     */
    private Connection global_conn;
    private Connection automation_conn;
    private Connection expCatalog_conn;
    private Connection account_conn;
    private Connection gxp_conn;

    /**
     * Connections to caller-given URLs, null until the first getExtDBConnection call for their
     * type.
     */
    private Connection ext_global_conn;
    private Connection ext_automation_conn;
    private Connection ext_expCatalog_conn;
    private Connection ext_account_conn;
    private Connection ext_gxp_conn;
    
    static {
	try {
	    Class.forName(DRIVER_CLASS);
	} catch (ClassNotFoundException e) {
	    throw new ExceptionInInitializerError(e);
	}

    }  
    
    /**
     * Built on the first getInstance call; the second null check inside the lock keeps concurrent
     * first callers from building two managers.
     */
    private static H2ConnManager instance = null;

    /**
     * If any open or script fails, closeConn closes the connections opened so far (it skips nulls)
     * and IllegalStateException is thrown. Instance then stays null, so the next getInstance call
     * runs the whole setup again.
     */
    private H2ConnManager() {
	try {
	    global_conn = getConnection(JDBC_URL_GLOBAL, USER_GLOBAL, PASSWORD_GLOBAL);
	    automation_conn = getConnection(JDBC_URL_AUTOMATION, USER_AUTOMATION, PASSWORD_AUTOMATION);
	    expCatalog_conn = getConnection(JDBC_URL_EXPCATALOG, USER_EXPCATALOG, PASSWORD_EXPCATALOG);
	    account_conn = getConnection(JDBC_URL_ACCOUNTING, USER_ACCOUNTING, PASSWORD_ACCOUNTING);
	    gxp_conn = getConnection(JDBC_URL_GXP, USER_GXP, PASSWORD_GXP);
	    // a fresh data directory gets the tables the code reads and writes
	    createTables(global_conn, "/db/data.sql");
	    // The scripts run only after all five opens have succeeded.
	    createTables(automation_conn, "/db/automation.sql");
	    createTables(expCatalog_conn, "/db/expcatalog.sql");
	    createTables(account_conn, "/db/accounting.sql");
	} catch (SQLException e) {
	    e.printStackTrace();
	    closeConn();
	    throw new IllegalStateException(e);
	}
    }

    public static H2ConnManager getInstance() {
	if (instance == null) {
	    synchronized (H2ConnManager.class) {
		if (instance == null)
		    instance = new H2ConnManager();
	    }
	}
	return instance;
    }

    /**
     * Every connection in this class is opened here, so each one, including reopened and external
     * ones, gets the two session settings below.
     */
    public Connection getConnection(String url, String name, String pwd)
	    throws SQLException {
	Connection conn = DriverManager.getConnection(url, name, pwd);
	// The SQL was written for H2 1.x: LEGACY mode keeps its identity columns, and USER and
	// VALUE, keywords since H2 2.0, stay usable as table and column names.
	try (Statement st = conn.createStatement()) {
	    st.execute("SET MODE LEGACY");
	    st.execute("SET NON_KEYWORDS USER, VALUE");
	}
	return conn;
    }

    /**
     * Runs a schema script of this bundle (CREATE TABLE IF NOT EXISTS ...) on the connection.
     */
    private static void createTables(Connection conn, String script) throws SQLException {
	// The leading slash makes the path absolute from the classpath root of this class's loader; a
	// null stream means the script is not packaged.
	InputStream in = H2ConnManager.class.getResourceAsStream(script);
	if (in == null)
	    throw new SQLException("Missing schema script " + script);
	try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
	    // RunScript executes each statement in the reader on the connection; an IOException while
	    // reading is rethrown as SQLException so the constructor's handler covers it.
	    RunScript.execute(conn, reader);
	} catch (IOException e) {
	    throw new SQLException(e);
	}
    }

    /**
     * 释放Connection对象的资源
     */
    public static void free(ResultSet rs, Statement st, Connection conn) {
	// Any argument may be null and is then skipped. A failure closing rs still lets st and conn
	// close, but a failure closing st skips conn. H2Jdbc passes null for conn so the shared
	// connection stays open.
	try {
	    if (rs != null)
		rs.close();
	} catch (SQLException e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (st != null)
		    st.close();
		if (conn != null)
		    conn.close();
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * connType is compared with toString() of each dbConnType constant. An unmatched type returns
     * null, and any exception, including one from a null connType, is printed and also returns
     * null.
     */
    public Connection getConnection(String connType) {
	try {
	    if (connType.equals(DatabaseConstants.dbConnType.Global.toString())) {
		// A closed connection is reopened with the same credentials and session settings, but its
		// schema script is not run again.
		if (global_conn.isClosed())
		    global_conn = getConnection(JDBC_URL_GLOBAL,
			    USER_GLOBAL, PASSWORD_GLOBAL);
		return global_conn;
	    } else if (connType
		    .equals(DatabaseConstants.dbConnType.Automation.toString())) {
		if (automation_conn.isClosed())
		    automation_conn = getConnection(JDBC_URL_AUTOMATION,
			    USER_AUTOMATION, PASSWORD_AUTOMATION);
		return automation_conn;
	    } else if (connType
		    .equals(DatabaseConstants.dbConnType.ExpCatalog.toString())) {
		if (expCatalog_conn.isClosed())
		    expCatalog_conn = getConnection(JDBC_URL_EXPCATALOG,
			    USER_EXPCATALOG, PASSWORD_EXPCATALOG);
		return expCatalog_conn;
	    } else if (connType
                    .equals(DatabaseConstants.dbConnType.Accounting.toString())) {
                if (account_conn.isClosed())
                    account_conn = getConnection(JDBC_URL_ACCOUNTING,
                	    USER_ACCOUNTING, PASSWORD_ACCOUNTING);
                return account_conn;
            } else if (connType
                    .equals(DatabaseConstants.dbConnType.Gxp.toString())) {
                if (gxp_conn.isClosed())
                    gxp_conn = getConnection(JDBC_URL_GXP,
                	    USER_GXP, PASSWORD_GXP);
                return gxp_conn;
            } else
		return null;
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}

    }

    /**
     * Same dispatch as getConnection(String), but the URL comes from the caller and is compared
     * with the open connection's metadata URL. Example for Global: a first call with URL A opens
     * A, and a second call with A reuses it. A call with B finds A open under another URL, closes
     * it, sees it closed and opens B.
     */
    public Connection getExtDBConnection(String connType, String url) {
	try {
	    if (connType.equals(DatabaseConstants.dbConnType.Global.toString())) {
		if (ext_global_conn == null) {
		    ext_global_conn = getConnection(url, USER_GLOBAL, PASSWORD_GLOBAL);
		}
		// a connection to another URL is closed and this URL's opened; likewise below
		if (!ext_global_conn.isClosed() && !url.equals(ext_global_conn.getMetaData().getURL()))
		    ext_global_conn.close();
		if (ext_global_conn.isClosed())
		    ext_global_conn = getConnection(url, USER_GLOBAL, PASSWORD_GLOBAL);
		return ext_global_conn;
	    } else if (connType
		    .equals(DatabaseConstants.dbConnType.Automation.toString())) {
		if (ext_automation_conn == null) {
		    ext_automation_conn = getConnection(url,
			    USER_AUTOMATION, PASSWORD_AUTOMATION);
		}
		if (!ext_automation_conn.isClosed() && !url.equals(ext_automation_conn.getMetaData().getURL()))
		    ext_automation_conn.close();
		if (ext_automation_conn.isClosed())
		    ext_automation_conn = getConnection(url,
			    USER_AUTOMATION, PASSWORD_AUTOMATION);
		return ext_automation_conn;
	    } else if (connType
		    .equals(DatabaseConstants.dbConnType.ExpCatalog.toString())) {
		if (ext_expCatalog_conn == null) {
		    ext_expCatalog_conn = getConnection(url,
			    USER_EXPCATALOG, PASSWORD_EXPCATALOG);
		}
		if (!ext_expCatalog_conn.isClosed() && !url.equals(ext_expCatalog_conn.getMetaData().getURL()))
		    ext_expCatalog_conn.close();
		if (ext_expCatalog_conn.isClosed())
		    ext_expCatalog_conn = getConnection(url,
			    USER_EXPCATALOG, PASSWORD_EXPCATALOG);
		return ext_expCatalog_conn;
            } else if (connType
                    .equals(DatabaseConstants.dbConnType.Accounting.toString())) {
                if (ext_account_conn == null) {
                    ext_account_conn = getConnection(url,
                	    USER_ACCOUNTING, PASSWORD_ACCOUNTING);
                }
                if (!ext_account_conn.isClosed() && !url.equals(ext_account_conn.getMetaData().getURL()))
                    ext_account_conn.close();
                if (ext_account_conn.isClosed())
                    ext_account_conn = getConnection(url,
                	    USER_ACCOUNTING, PASSWORD_ACCOUNTING);
                return ext_account_conn;
            } else if (connType
                    .equals(DatabaseConstants.dbConnType.Gxp.toString())) {
                if (ext_gxp_conn == null) {
                    ext_gxp_conn = getConnection(url,
                	    USER_GXP, PASSWORD_GXP);
                }
                if (!ext_gxp_conn.isClosed() && !url.equals(ext_gxp_conn.getMetaData().getURL()))
                    ext_gxp_conn.close();
                if (ext_gxp_conn.isClosed())
                    ext_gxp_conn = getConnection(url,
                	    USER_GXP, PASSWORD_GXP);
                return ext_gxp_conn;
            } else
		return null;
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}

    }
    
    /**
     * Closes the main connections, then the external ones. The fields keep their closed
     * connections, so later getConnection or getExtDBConnection calls on the same instance reopen
     * them.
     */
    public void closeConn(){
	try {
	    if(global_conn != null){
		global_conn.close();
	    }
	    if(automation_conn != null){
		automation_conn.close();
	    }
	    if(expCatalog_conn != null){
		expCatalog_conn.close();
	    }
	    if(account_conn != null) {
                account_conn.close();
            }
	    if(gxp_conn != null) {
            gxp_conn.close();
        }
	    if(ext_global_conn != null){
		ext_global_conn.close();
	    }
	    if(ext_automation_conn != null){
		ext_automation_conn.close();
	    }
	    if(ext_expCatalog_conn != null){
		ext_expCatalog_conn.close();
	    }
	    if(ext_account_conn != null) {
	        ext_account_conn.close();
	    }
	    if(ext_gxp_conn != null) {
            ext_gxp_conn.close();
        }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
