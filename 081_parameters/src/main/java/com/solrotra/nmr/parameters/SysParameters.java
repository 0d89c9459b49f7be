/*
 * Process-wide registry of named parameter groups, each tied to the file it is saved to. Groups
 * are registered with addGroup, read or changed through getParameter and setParameter, and written
 * back by saveGroup via SysParamXMLIO. Separate helpers read and write acquire parameter set files
 * under a shared lock, and initCfgFile seeds a missing global configuration file.
 */
package com.solrotra.nmr.parameters;

import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.parameters.io.SysParamXMLIO;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class SysParameters
{
	/**
	 * Group name to its parameters, kept in registration order.
	 */
	private Map<String, Map<String, Parameter>> sysParams;
	/**
	 * Group name to save path; as a Hashtable it throws on a null key or value, so addGroup needs
	 * a non-null path.
	 */
	private Map<String, String> groupMap;
	
	private static SysParameters instance = null;
	
	/*
	 * lock guarding reads and writes of acquire parameter set files
	 */
	private  Object lock = new Object();
	
	private SysParameters(){
		sysParams = new LinkedHashMap<String, Map<String, Parameter>>();
		groupMap = new Hashtable<String, String>();
	}
	
	/**
	 * Created lazily on first call; the class-level lock stops two threads from each building an
	 * instance.
	 */
	public static synchronized SysParameters getInstance(){
		if (instance == null) {
			instance = new SysParameters();
		}
		return instance;
	}
	
	/**
	 * A duplicate group name is rejected rather than replacing the existing group.
	 */
	public boolean addGroup(String groupName, Map<String, Parameter> params,String filePath){
		if(params == null)
			return false;
		if (sysParams.containsKey(groupName)) 
			return false;
		sysParams.put(groupName, params);
		groupMap.put(groupName, filePath);
		return true;
	}
	
	public boolean removeGroup(String groupName){
		if (!sysParams.containsKey(groupName)) 
			return false;
		sysParams.remove(groupName);
		groupMap.remove(groupName);
		return true;
	}
	
	public Map<String, Parameter> getGroup(String groupName){
		if(!sysParams.containsKey(groupName))  
			return null;
		return sysParams.get(groupName);
	}
	
	public Parameter getParameter(String groupName, String paraName){
		if(!sysParams.containsKey(groupName))  return null;
		Map<String, Parameter> paraMap = sysParams.get(groupName);
		if(!paraMap.containsKey(paraName)) return null;
		return paraMap.get(paraName);
	}
	
	/**
	 * Returns false for an unknown group or parameter, a null value, or a value setValue rejects.
	 * With isSave set, the result is that of saveGroup.
	 */
	public boolean setParameter(String groupName, String paraName, Object paraValue,boolean isSave){
		if (!sysParams.containsKey(groupName) || paraValue == null) 
			return false;
		Parameter param = getParameter(groupName,paraName);
		if (param == null) 
			return false;
		boolean result = param.setValue(paraValue);
		if (result) {
			if(isSave){
				return saveGroup(groupName);
			}
			else{
				return true;
			}
		}
		else{
			return false;
		}
	}
	
	/**
	 * Writes the whole group to its registered path; fails when no path is known or it is empty,
	 * and when writing throws IOException.
	 */
	public boolean saveGroup(String groupName)
	{
		if(!sysParams.containsKey(groupName))  return false;
		
		String filePath = "";
		if (groupMap.containsKey(groupName)) {
			filePath = groupMap.get(groupName);
		}
		if (filePath.isEmpty()) {
			return false;
		}
		Map<String, Parameter> paraMap = sysParams.get(groupName);
		
		try
		{
			return (new SysParamXMLIO()).writeTo(filePath, paraMap);
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Copies the named resource into the global config directory only when GetSystemGlobalFilePath
	 * finds no file.
	 */
	public void initCfgFile(Class<?> myClass, String relativePath, String fileName) {
		File confFile = ConfigFileManager.GetSystemGlobalFilePath(fileName);
		if (confFile == null)
		{
			ConfigFileManager.copyFileToSystemPath(myClass, relativePath + "/" + fileName, SystemPathManager.getGlobalConfigPath().getAbsolutePath());
		}
	}
	
	/**
	 * Reads a parameter set from the given file.
	 * @param paramFilePath: full name of file
	 */
	public Map<String,Parameter> readParaSetFromFile(String paramFilePath) {
		Map<String,Parameter> loadParams = null;
		synchronized (lock)
		{
			// Reading under the same lock as writeAcquParaSet2File keeps a read from overlapping a
			// write to the same set file.
			loadParams = (new SysParamXMLIO()).read(paramFilePath);
		}
		return loadParams;
	}
	
	public boolean writeAcquParaSet2File(String paramFilePath, Map<String,Parameter> paramSet) {
		synchronized (lock)
		{
			try {
				return (new SysParamXMLIO()).writeAcquParaSetToFile(paramFilePath, paramSet);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
