/*
 * Serves INMRDataBase calls on the connections of H2ConnManager. Each method takes a connection by
 * type name (or by type and external URL for the Ext variants), runs the caller's SQL text, and
 * closes its statement and result set but leaves the shared connection open. Query rows become
 * objects of a class the caller names, through reflection on its public fields and their setters.
 * Failures inside the try blocks are logged and turned into an empty list, null or false.
 */
package com.solrotra.nmr.database.H2;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class H2Jdbc implements INMRDataBase {

	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Runs the whole query through selectList and keeps the first row. It returns null when there
	 * are no rows, which is also the result after any error.
	 */
	public <T> T selectOne(String sql, String className, String connType) {
		log.debug("begin - sql: " + sql);
		List<T> t = selectList(sql, className, connType);
		if (t != null && t.size() > 0) {
			log.debug("end");
			return t.get(0);
		}
		return null;
	}

	public <T> T selectExtOne(String sql, String className, String connType, String url) {
		log.debug("begin - sql: " + sql);
		List<T> t = selectListByExtDB(sql, className, connType, url);
		if (t != null && t.size() > 0) {
			log.debug("end");
			return t.get(0);
		}
		return null;
	}	

	/**
	 * The SQL is prepared without parameters, so any values must already be in the text. An
	 * unknown connType gives a null connection, whose NullPointerException reaches the last catch
	 * and leaves the list empty. A row that fails to map stops the loop, but rows already read are
	 * still returned.
	 */
	public <T> List<T> selectList(String sql, String className, String connType) {
		log.debug("begin - sql: " + sql);
		List<T> t = new ArrayList<T>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = H2ConnManager.getInstance().getConnection(connType);
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			while (rs.next()) {
				t.add(executeOneResultSet(className, rs));
			}

		} catch (SQLException e) {
			log.error(SQLException.class.getName() + ": " + e.getMessage());
		} catch (SecurityException e) {
			log.error(SecurityException.class.getName() + ": " + e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			// Null for the connection, so the shared one stays open for the next caller.
			H2ConnManager.free(rs, pst, null);
		}
		log.debug("end");
		return t;
	}

	public <T> List<T> selectListByExtDB(String sql, String className, String connType, String url) {
		log.debug("begin - sql: " + sql);
		List<T> t = new ArrayList<T>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = H2ConnManager.getInstance().getExtDBConnection(connType, url);
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			while (rs.next()) {
				t.add(executeOneResultSet(className, rs));
			}

		} catch (SQLException e) {
			log.error(SQLException.class.getName() + ": " + e.getMessage());
		} catch (SecurityException e) {
			log.error(SecurityException.class.getName() + ": " + e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			H2ConnManager.free(rs, pst, null);
		}
		log.debug("end");
		return t;
	}	
	
	/**
	 * Returns true only when executeUpdate reports at least one row. An UPDATE touching 3 rows
	 * gives true; one matching no rows, or a statement with no row count such as CREATE TABLE,
	 * gives 0 and false. Errors leave result at -1, which is also false.
	 */
	public boolean executeSql(String sql, String connType) {
		log.debug("begin sql: " + sql);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		int result = -1;
		try {
			conn = H2ConnManager.getInstance().getConnection(connType);
			pst = conn.prepareStatement(sql);
			result = pst.executeUpdate();
		} catch (SQLException e) {
			log.error(SQLException.class.getName() + ": " + e.getMessage());
		} catch (SecurityException e) {
			log.error(SecurityException.class.getName() + ": " + e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			H2ConnManager.free(rs, pst, null);
		}
		log.debug("end");
		if (result > 0)
			return true;
		else
			return false;
	}

	public boolean executeExtSql(String sql, String connType, String url) {
		log.debug("begin sql: " + sql);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		int result = -1;
		try {
			conn = H2ConnManager.getInstance().getExtDBConnection(connType, url);
			pst = conn.prepareStatement(sql);
			result = pst.executeUpdate();
		} catch (SQLException e) {
			log.error(SQLException.class.getName() + ": " + e.getMessage());
		} catch (SecurityException e) {
			log.error(SecurityException.class.getName() + ": " + e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			H2ConnManager.free(rs, pst, null);
		}
		log.debug("end");
		if (result > 0)
			return true;
		else
			return false;
	}	
	
	

	/**
	 * Builds one object from the current row. The class is loaded by name and created with its
	 * no-argument constructor. Each public field, inherited ones included, is read from the column
	 * of the same name and passed to the field's JavaBeans setter. For example, a public String
	 * field title is filled from rs.getString("title") through setTitle.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T executeOneResultSet(String className, ResultSet rs) throws InstantiationException,
			IllegalAccessException, SQLException, IntrospectionException, IllegalArgumentException,
			InvocationTargetException, ClassNotFoundException {

		Class<?> cls = Class.forName(className);
		T t = (T) cls.newInstance();

		Field[] fields = cls.getFields();
		for (Field field : fields) {
			// 1.获得属性名，属性类型
			// 2.从为T中赋值（即为相应的哪属性填充值），确定T的set方法
			String fieldName = field.getName();
			Object fieldValue = null;

			// Types are matched by their text, so String, Long and Double must be wrapper classes
			// while boolean and int must be primitives. A column that cannot be read gives "", 0L,
			// 0d, false or 0, and a field of any other type passes null to the setter.
			if (field.getGenericType().toString().equals("class java.lang.String")) {
				try {
					fieldValue = rs.getString(fieldName);
				} catch (Exception e) {
					fieldValue = "";
				}
			} else if (field.getGenericType().toString().equals("class java.lang.Long")) {
				try {
					fieldValue = rs.getLong(fieldName);
				} catch (Exception e) {
					fieldValue = 0L;
				}
			} else if (field.getGenericType().toString().equals("class java.lang.Double")) {
				try {
					fieldValue = rs.getDouble(fieldName);
				} catch (Exception e) {
					fieldValue = 0d;
				}
			} else if (field.getGenericType().toString().equals("boolean")) {
				try {
					fieldValue = rs.getBoolean(fieldName);
				} catch (Exception e) {
					fieldValue = false;
				}
			} else if (field.getGenericType().toString().equals("int")) {
				try {
					fieldValue = rs.getInt(fieldName);
				} catch (Exception e) {
					fieldValue = 0;
				}
			}

			// 使用PropertyDescriptor得特定属性的各种状况
			PropertyDescriptor pd = new PropertyDescriptor(fieldName, cls);
			// 得到相关属性名的set方法，并且指定其入参
			Method method = pd.getWriteMethod();
			// The descriptor built above throws IntrospectionException unless the field has both a
			// getter and a setter named by bean rules, and that exception fails the row.
			if (method != null) {
				method.invoke(t, fieldValue);
			}
		}
		return t;
	}

	/**
	 * Runs all statements as one batch on a plain Statement, and only when the driver reports
	 * batch support; otherwise counts stays null and the result is false. True means the driver
	 * returned one count per statement, whatever the counts are, so three statements that change
	 * no rows still give true. A failing batch throws, is logged and gives false.
	 */
	public boolean executeBatchSql(String[] sqls, String connType) {
		log.debug("begin batch sql: " + sqls.toString());
		Connection conn = null;
		Statement pst = null;
		ResultSet rs = null;
		int[] counts = null;
		try {
			conn = H2ConnManager.getInstance().getConnection(connType);
			if (supportBatch(conn)) {
				pst = conn.createStatement();
				for (String sql : sqls) {
					pst.addBatch(sql);
				}
				counts = pst.executeBatch();

			}
		} catch (SQLException e) {
			log.error(SQLException.class.getName() + ": " + e.getMessage());
		} catch (SecurityException e) {
			log.error(SecurityException.class.getName() + ": " + e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			H2ConnManager.free(rs, pst, null);
		}

		if (counts == null)
			return false;

		log.debug("end");

		if (counts.length == sqls.length)
			return true;
		else
			return false;
	}

	public boolean executeExtBatchSql(String[] sqls, String connType, String url) {
		log.debug("begin batch sql: " + sqls.toString());
		Connection conn = null;
		Statement pst = null;
		ResultSet rs = null;
		int[] counts = null;
		try {
			conn = H2ConnManager.getInstance().getExtDBConnection(connType, url);
			if (supportBatch(conn)) {
				pst = conn.createStatement();
				for (String sql : sqls) {
					pst.addBatch(sql);
				}
				counts = pst.executeBatch();

			}
		} catch (SQLException e) {
			log.error(SQLException.class.getName() + ": " + e.getMessage());
		} catch (SecurityException e) {
			log.error(SecurityException.class.getName() + ": " + e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			H2ConnManager.free(rs, pst, null);
		}

		if (counts == null)
			return false;

		log.debug("end");

		if (counts.length == sqls.length)
			return true;
		else
			return false;		
	}	

	
	/**
	 * 判读连接是否支持批处理更新
	 */
	private boolean supportBatch(Connection con) {
		// Any metadata error counts as no batch support.
		try {
			DatabaseMetaData md = con.getMetaData();
			return md.supportsBatchUpdates();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True when at least one nmrpwd row of the global database equals pwd; a lookup error also
	 * gives false.
	 */
	public boolean checkNMRPwd(String pwd) {
		// bound parameter, and the password is kept out of the debug log
		String sql = "select * from nmrpwd where nmrpwd=?;";
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			Connection conn = H2ConnManager.getInstance().getConnection("Global");
			pst = conn.prepareStatement(sql);
			pst.setString(1, pwd);
			rs = pst.executeQuery();
			return rs.next();
		} catch (Exception e) {
			log.error(e.getMessage());
			return false;
		} finally {
			H2ConnManager.free(rs, pst, null);
		}
	}

}
