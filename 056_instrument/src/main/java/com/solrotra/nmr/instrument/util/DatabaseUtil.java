/*
 * Reads and edits the solvent table of the Global database through the INMRDataBase OSGi service.
 * Each public method that touches the database first calls checkNMRDataBaseService, which
 * refreshes the static ref and nmrDataBase fields that every call shares. SQL is built by string
 * concatenation, and each text value is passed through escapeSql.
 */
package com.solrotra.nmr.instrument.util;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.database.H2.bean.login.Solvent;
import com.solrotra.nmr.instrument.Activator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.osgi.framework.ServiceReference;

public class DatabaseUtil {
	private static ServiceReference ref = null;
	private static INMRDataBase nmrDataBase = null;
	
	/**数据库类型标记-公共**/
	public static final String DB_GLOBAL = "Global";
	
	/**
	 * nmrDataBase定义检查
	 */
	private static void checkNMRDataBaseService() {
		
		// Releases the reference taken by the previous call before looking it up again, so at most
		// one reference is held at a time.
		if (ref != null && Activator.getOsgiContext() != null) {
			Activator.getOsgiContext().ungetService(ref);
		}
		if (Activator.getOsgiContext() == null) {
			ref = null;
			nmrDataBase = null;
			return;
		}
		ref = Activator.getOsgiContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null) {
			return;
		}

		nmrDataBase = (INMRDataBase) Activator.getOsgiContext().getService(ref);
		if (nmrDataBase == null) {
			ref = null;
			nmrDataBase = null;
			return;
		}
	}
	
	/**
	 * 生成ID
	 * @return id
	 */
	public static String getUUID() {
		// A UUID's 36-character string form loses its four hyphens, leaving 32 hex characters.
		return UUID.randomUUID().toString().trim().replaceAll("-", "");
	}

	/**
	 * SQL字符串字面量转义（单引号加倍）
	 */
	private static String escapeSql(String value) {
		// Doubling quotes turns O'Brien into O''Brien inside the literal. A null passes through
		// and is written by concatenation as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 获取全部增加的溶剂信息
	 * @return solvents
	 */
	public static List<Solvent> getAllSolvent(){
		checkNMRDataBaseService();
		
		List<Solvent> solvents = new ArrayList<>();
		
		solvents = nmrDataBase.selectList("select * from solvent",Solvent.class.getName(),DB_GLOBAL);
		
		// An empty result is reported as null rather than an empty list, so callers must check for
		// null.
		if(solvents == null || solvents.size() <= 0){
			return null;
		}
		
		return solvents;
	}
	
	/**
	 * 判断溶剂是否存在
	 * @param name 名字
	 * @return boolean
	 */
	public static boolean isContainSolvent(String name){
		if(name == null || name.isEmpty()){
			return false;
		}
		
		List<Solvent> solvents = getAllSolvent();
		if (solvents == null) {
			return false;
		}
		for (int i = 0; i < solvents.size(); i++) {
			// Exact, case-sensitive comparison.
			if(solvents.get(i).getName().equals(name)){
				return true;
			}
		}
		
		return false;
		
	}

	/**
	 * 添加溶剂
	 * @param solvent 
	 * @return boolean
	 */
	public static boolean addSolvent(Solvent solvent){
		checkNMRDataBaseService();
		
		if(solvent == null){
			return false;
		}
		
		String sql = "insert into solvent(id,name,description) values('"+getUUID()+"','"+escapeSql(solvent.getName())+"','"+escapeSql(solvent.getDescription())+"')";
		return nmrDataBase.executeSql(sql,DB_GLOBAL);
		
	}
	
	/**
	 * 删除溶剂
	 * @param solvent 
	 * @return boolean
	 */
	public static boolean removeSolvent(Solvent solvent){
		checkNMRDataBaseService();
		
		if(solvent == null){
			return false;
		}
		
		// Matches on name alone, so every row with that name is deleted and the id is ignored.
		String sql = "delete from solvent where name = '"+escapeSql(solvent.getName())+"'";
		return nmrDataBase.executeSql(sql,DB_GLOBAL);
	}
	
	/**
	 * 更新溶剂
	 * @param solvent 
	 * @return boolean
	 */
	public static boolean updateSolvent(Solvent solvent){
		checkNMRDataBaseService();
		
		if(solvent == null){
			return false;
		}
		
		// Only the description changes, and the row is found by name.
		String sql = "update solvent set description = '"+escapeSql(solvent.getDescription())+"' where name = '"+escapeSql(solvent.getName())+"'";
		return nmrDataBase.executeSql(sql,DB_GLOBAL);
	}
}
