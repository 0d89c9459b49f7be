/*
 * Keeps one process-wide registry of named parameter sets, each paired with the file it saves to.
 * addGlobalParameters copies the bundled global.xml into the system configuration path if it is
 * missing, reads it through SysParamXMLIO and registers it. addGroup can attach a listener to each
 * parameter so that a change rewrites the group's file through saveGroup, and it sends add and
 * remove events to listeners registered here. File reads and writes made through this class
 * synchronize on a lock object the caller supplies.
 */
package com.solrotra.nmr.sysparameter.manage;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.sysparameter.Activator;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.sysparameter.io.SysParamXMLIO;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 系统参数管理类，用于管理系统的所有配置
 *
 */
public class SysParameters
{
	/**
	 * Maps group name to parameter set; addGroup never stores null and never replaces a name that
	 * is already present.
	 */
	private Map<String, ParameterSet> sysParams = new HashMap<String, ParameterSet>(); // 参数集列表
	/**
	 * Maps group name to the file path its set saves to; addGroup and removeGroup keep it in step
	 * with sysParams.
	 */
	private Map<String, String> groupMap = new Hashtable<String, String>();
	private final PropertyChangeSupport groupChangeListeners = new PropertyChangeSupport(this);

	private static SysParameters instance = null; // 单例模式

	private SysParameters()
	{
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static SysParameters getInstance()
	{
		if (instance == null)
		{
			instance = new SysParameters();
		}
		return instance;
	}

	public boolean addGlobalParameters(){
		// The default file must be copied before GetSystemGlobalFilePath can find it on a first
		// run. If the file is still not found or fails to parse, false is returned and nothing is
		// registered.
		initCfgFile(Activator.class,SysParamConstants.PARAM_FILE_XML_READ_DIR, SysParamConstants.PARAM_GLOBAL_FILE); //初始化全局参数配置文件
		File globalConfFile = ConfigFileManager.GetSystemGlobalFilePath(SysParamConstants.PARAM_GLOBAL_FILE);
		if(globalConfFile != null){
			ParameterSet globalParaSet = readParaSetFromFile( //读取参数
					SysParamConstants.PARAM_GLOBAL_GROUPNAME, globalConfFile.getAbsolutePath(),
					"");
			if(globalParaSet != null){ // 如果读取成功，则添加到列表
				return addGroup(globalParaSet, globalConfFile.getAbsolutePath(), true, true,
						"");
			}
		}
		return false;
		
	}
	
	/**
	 * 添加参数集
	 *
	 * @param params
	 *            参数集
	 * @param filePath
	 *            参数集保存文件路径
	 * @return 添加结果，参数集为null或已存在时返回false
	 */
	public boolean addGroup(final ParameterSet params, final String filePath, boolean isFireGroupChange, Boolean saveFileFlag, Object fileLock)
	{
		if (params == null)
			return false;// 若null，添加无效，直接返回false
		// A duplicate name returns false without changing the maps, firing an event or attaching
		// listeners.
		if (sysParams.containsKey(params.getName()))
			return false; // 如果列表中已经含有该参数集则返回
		sysParams.put(params.getName(), params); // 没有则把该参数集添加进列表
		groupMap.put(params.getName(), filePath);
		// Listeners receive an event named "add group" with a null old value and the set as the
		// new value.
		if(isFireGroupChange)
			fireGroupChange("add group", null, params);
		// saveFileFlag is unboxed here, so a null flag throws after the set is already registered.
		if(saveFileFlag){
			List<Parameter> parameters = params.getParameters();
			for (int i = 0; i < parameters.size(); i++)
			{
				// Only parameters present at this point get a listener, and any property change on
				// one of them rewrites the whole group file under fileLock.
				Parameter param = parameters.get(i);
				// 参数变化时保存所在参数集到文件
				param.addPropertyChangeListener(new PropertyChangeListener()
				{
					
					@Override
					public void propertyChange(PropertyChangeEvent evt)
					{
						// After removeGroup the listener stays attached but does nothing unless
						// this same set is registered again under the same path.
						if(sysParams.get(params.getName()) == params && filePath.equals(groupMap.get(params.getName())))
							saveGroup(params.getName(),filePath,fileLock);
					}
				});
				
			}
		}
		return true;
	}

	/**
	 * 移除参数集
	 *
	 * @param groupName
	 *            参数集名称
	 * @return 移除结果
	 */
	public boolean removeGroup(String groupName)
	{
		if (!sysParams.containsKey(groupName))
			return false; // 不含该参数集则返回false
		sysParams.remove(groupName);
		groupMap.remove(groupName);
		// The remove event carries the group name as a string, not the set, so listeners must tell
		// the two events apart by their names. The file on disk is left in place.
		fireGroupChange("remove group", null, groupName);
		return true; // 移除成功则返回true
	}

	/**
	 * 获取参数集
	 *
	 * @param groupName
	 *            参数集名称
	 * @return 参数集
	 */
	public ParameterSet getGroup(String groupName)
	{
		if (!sysParams.containsKey(groupName))
			return null;// 如果参数里面没有对应的参数组别，返回null
		NmrData paraSet = sysParams.get(groupName); // 返回对应的参数组别
		if (!(paraSet instanceof ParameterSet))
			return null; // 类型不匹配，返回null
		return (ParameterSet) paraSet; // 强制类型转换，返回参数集
	}

	/**
	 * 获取参数
	 *
	 * @param groupName
	 *            参数集名称
	 * @param paraName
	 *            参数名称
	 * @return 参数
	 */
	public Parameter getParameter(String groupName, String paraName)
	{
		if (!sysParams.containsKey(groupName))
			return null; // 参数组名无效，返回null
		NmrData paraSet = sysParams.get(groupName); // 返回对应的参数组别
		if (!(paraSet instanceof ParameterSet))
			return null; // 类型不匹配，返回null
		ParameterSet group = (ParameterSet) paraSet; // 将参数组别转化为参数集
		if (!group.contains(paraName))
			return null; // 参数名称无效，返回null
		Parameter param = group.getParameter(paraName); // 返回对应的参数
		if (!(param instanceof Parameter))
			return null; // 类型不匹配，返回null
		return param; // 返回参数
	}

	/**
	 * 设置参数值
	 *
	 * @param groupName
	 *            参数集名称
	 * @param paraName
	 *            参数名称
	 * @param paraValue
	 *            参数值
	 * @return 设置结果，参数不存在返回false
	 */
	public boolean setParameter(String groupName, String paraName, Object paraValue)
	{
		// A null value is refused before any lookup, and so are unknown group or parameter names.
		if (!sysParams.containsKey(groupName) || paraValue == null)
			return false; // 参数组名无效，返回false
		NmrData paraSet = sysParams.get(groupName); // 返回对应的参数组别
		if (!(paraSet instanceof ParameterSet))
			return false; // 类型不匹配，返回false
		ParameterSet group = (ParameterSet) paraSet;// 将参数组别转化为参数集
		if (!group.contains(paraName))
			return false; // 参数名称无效，返回false
		Parameter param = group.getParameter(paraName); // 返回对应的参数
		if (!(param instanceof Parameter))
			return false; // 类型不匹配，返回false
		param.setValue(paraValue);
		return true;
	}
	
	/**
	 * Writes the registered in-memory set to filePath; a null fileLock makes the synchronized
	 * block throw NullPointerException.
	 */
	public boolean saveGroup(String groupName, String filePath, Object fileLock)
	{
		if (!sysParams.containsKey(groupName))
			return false;
		NmrData param = sysParams.get(groupName);
		if (!(param instanceof ParameterSet))
			return false;
		
		try
		{
			synchronized (fileLock)
			{
				// SysParamXMLIO.writeTo already turns IOException into false, so this catch only
				// covers the declared exception.
				return new SysParamXMLIO().writeTo(filePath, (ParameterSet) param);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 初始化配置文件到系统路径
	 *
	 * @param relativePath
	 *            相对于插件的配置文件路径
	 * @param fileName
	 *            配置文件名
	 */
	public void initCfgFile(Class<?> myClass, String relativePath, String fileName)
	{
		// The copy happens only when the lookup returns null, so this call never overwrites an
		// existing system copy.
		File confFile = ConfigFileManager.GetSystemGlobalFilePath(fileName); // 判断用户安装路径是否存在该配置文件
		if (confFile == null)
			ConfigFileManager.copyFileToSystemPath(myClass, relativePath + "/" + fileName ,SystemPathManager.getGlobalConfigPath().getAbsolutePath(), false); // 如果不存在，考本地文件
	}
	
	public void initDataBaseFile(Class<?> myClass, String relativePath, String fileName)
	{
		// Presence is checked by fileName in the system database path, while the copy source is
		// relativePath + "/" + fileName.
		File databaseFile = ConfigFileManager.GetSystemDataBasePath(fileName); // 判断用户安装路径是否存在该文件
		if (databaseFile == null)
			ConfigFileManager.copyFileToSystemPath(myClass, relativePath + "/" + fileName ,SystemPathManager.getDataBasePath().getAbsolutePath(), false); // 如果不存在，考本地文件
	}

	/**
	 * 从文件读理参数，创建一个参数集
	 *
	 * @param groupName
	 *            参数集名称
	 * @param paramFilePath
	 *            参数文件路径
	 * @return 参数集对象
	 */
	public ParameterSet readParaSetFromFile(String groupName, String paramFilePath, Object fileLock)
	{
		// When reads and writes pass the same lock object, a read cannot see a file half written
		// by writeParaSetToFile or saveGroup.
		synchronized (fileLock)
		{
			return new SysParamXMLIO().read(groupName,paramFilePath);
		}
		
	}

	/**
	 * 读取梯度矩阵参数
	 * 
	 * @param groupName
	 * @param paramFilePath
	 * @return
	 */
	public ParameterSet readShimMatrixParaSetFromFile(String groupName, String paramFilePath, Object fileLock)
	{
		synchronized (fileLock)
		{
			return new SysParamXMLIO().readShimMatrix(groupName,paramFilePath);
		}
	}

	/**
	 * 写参数集到文件
	 *
	 * @param paramFilePath
	 *            参数文件路径
	 * @param paramSet
	 *            参数集对象
	 * @return 写入结果
	 */
	public boolean writeParaSetToFile(String paramFilePath, ParameterSet paramSet, Object fileLock) throws IOException
	{
		synchronized (fileLock)
		{
			return new SysParamXMLIO().writeTo(paramFilePath, paramSet);
		}
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
        groupChangeListeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
    	groupChangeListeners.removePropertyChangeListener(listener);
    }
    
    public void fireGroupChange(String name, Object oldValue, Object newValue) {
    	groupChangeListeners.firePropertyChange(name, oldValue, newValue);
    }
    
    /**
     * 在所有参数集中查找参数
     *
     * @param paraName
     *            参数名称
     * @return 参数
     */
    public Parameter getParameter( String paraName)
    {
    	Parameter param = null;
		// Groups are searched in HashMap order, so when several groups hold the same parameter
		// name, which one is returned is not defined; null means no group has it.
		Iterator<String> iterator = sysParams.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ParameterSet set = sysParams.get(key);
            if (set == null) {
                return null;
            }
            param = set.getParameter(paraName);
            if (param != null) {
                return param;
            }
        }

        return param;
    }

}
