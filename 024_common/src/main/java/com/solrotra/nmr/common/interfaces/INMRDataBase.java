package com.solrotra.nmr.common.interfaces;

import java.util.List;

/**
 * Parameters arrive as one string cut at itemSeparator and bound to ? placeholders in order, so a
 * value containing the separator becomes two. The caller picks T, so a wrong choice fails only
 * when the result is used.
 */
public interface INMRDataBase {
	
	/** 
	 * @param sql 要查询sql语句
	 * @param params 参数.以'|'分割号 用？占位输入
	 * @return 根据sql查询结果，查询master中的内容
	 */
	public <T> T selectOne(String sql, String itemSeparator, String params);

	/** 
	 * 根据sql查询结果，查询master中的内容
	 * @param sql 要查询sql语句
	 * @param params 参数.以'|'分割号 用？占位输入
	 */
	public <T> List<T> selectList(String sql, String itemSeparator, String params);

	/** 
	 * 根据sql查询结果，查询其它数据库中的内容
	 * @param db 数据库的全名,如：com.microsoft.sqlserver.jdbc.SQLServerDriver
	 * @param sql 要查询sql语句
	 * @param params 参数.以'|'分割号 用？占位输入
	 */
	public <T> List<T> selectListByExtDB(String db, String sql, String itemSeparator, String params);

	/** 
	 * 执行sql语句
	 * @param sql
	 * @param itemSeparator
	 */
	public boolean executeSql(String sql, String itemSeparator);
	
	/** 
	 * 批量执行sql语句
	 * @param sql
	 * @param itemSeparator
	 */
	public boolean executeBatchSql(String[] sql, String itemSeparator);
	
	/** 
	 * 执行sql语句
	 * @param db
	 * @param sql
	 * @param itemSeparator
	 */
	public boolean executeExtSql(String db, String sql, String itemSeparator);
	
	/** 
	 * 执行批量sql语句
	 * @param sqls
	 * @param db
	 * @param itemSeparator
	 */
	public boolean executeExtBatchSql(String[] sqls, String db, String itemSeparator);
	
	/**
	 * Takes a plain String and answers only match or no match.
	 */
	public boolean checkNMRPwd(String pwd);
	
	/** 
	 * @param dbClass 数据库的全名
	 * @param sql 要查询sql语句
	 * @param params 参数
	 * @return 根据sql查询结果，查询结果的第一个字段
	 */
	public <T>T selectExtOne(String dbClass, String sql, String itemSeparator, String params);
}
