/*
 * Loads, exposes, saves and drops the instrument parameter group held in the shared SysParameters
 * registry. initParams copies the bundled InsParam.xml into the console-version config directory
 * without replacing an existing copy, reads it back as a parameter set, re-registers it under the
 * name "instrument" and then maps its specreverse value onto the global spectrum direction.
 * getInstParams and disposeParams address the group only by that fixed name, which initParams
 * assigns. writeInstParams writes a given set to the same file path that initParams reads.
 */
package com.solrotra.nmr.instrument.param;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.IOException;

import org.slf4j.Logger;

/**
 * 仪器参数管理器，负责处理相关操作
 * 
 */
public class InsParamManager {
	/** 日志对象 */
	private Logger log = LoggerFactory.getLogger(InsParamManager.class);

	/** 单例对象 */
	private static InsParamManager instance = null;

	/**
	 * 默认的构造器
	 */
	private InsParamManager() {
	}

	/**
	 * 获取单例
	 * 
	 * @return InsParamManager
	 */
	public static synchronized InsParamManager getInstance() {
		// Runs inside the synchronized method, so concurrent first calls still create a single
		// instance.
		if (instance == null)
			instance = new InsParamManager();
		return instance;
	}

	/**
	 * 初始化仪器参数
	 */
	public void initParams() {

		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		// The config directory depends on the console version; without one, nothing is copied or
		// loaded and any registered group is left as it was.
		if (SystemPathManager.getConsoleConfigPath(consoleVersion) == null) {
			log.error("Not found system config path");
			return;
		}

		// 仪器参数文件拷贝到相应的config目录，默认不替换
		ConfigFileManager.copyFileToSystemPath(Activator.class,
				InsParamConst.PARAM_FILE_XML_READ_DIR + "/" + InsParamConst.PARAM_FILE_NAME,
				SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath(), false);

		// Built the same way as in writeInstParams, so loading and saving touch the same file.
		String paramFilePath = SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath() + "/"
				+ InsParamConst.PARAM_FILE_NAME;
		// 从文件读取参数组
		ParameterSet params = SysParameters.getInstance().readParaSetFromFile(InsParamConst.PARAMSET_NAME, paramFilePath,
				InsParamConst.PARAM_FILE_NAME);
		// A failed read returns before removeGroup, so an already registered group survives.
		if (params == null) {
			log.error("Instrument parameter file does not exist");
			return;
		}

		// 将旧参数组删除，重新添加进去
		SysParameters.getInstance().removeGroup(params.getName());
		// Removal above used whatever name the loaded set carried; forcing the name here makes
		// lookups by PARAMSET_NAME find this set.
		params.setName(InsParamConst.PARAMSET_NAME);
		SysParameters.getInstance().addGroup(params, paramFilePath, false, true, InsParamConst.PARAM_FILE_NAME);

		// 处理谱图方向
		if (params.contains(PageConstant.HARDWARE_SPECREVERSE)) {
			try {
				int reverse = params.getParameter(PageConstant.HARDWARE_SPECREVERSE).getIntValue();
				// Only 0 means normal direction; any other integer, such as 1 or -1, sets reverse.
				if (reverse == 0) {
					NMRGlobal.getInstance().setSpecReverse(false);
				} else {
					NMRGlobal.getInstance().setSpecReverse(true);
				}
			} catch (Exception e) {
				// A missing or unreadable value is only logged; the group stays registered and the
				// global direction is left unchanged.
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * 获取系统参数
	 * 
	 * @return ParameterSet
	 */
	public ParameterSet getInstParams() {
		return SysParameters.getInstance().getGroup(InsParamConst.PARAMSET_NAME);
	}

	/**
	 * 把系统参数组存入参数文件中
	 * 
	 * @return boolean
	 * @throws IOException
	 */
	public boolean writeInstParams(ParameterSet parameterSet) throws IOException {
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		if (SystemPathManager.getConsoleConfigPath(consoleVersion) == null) {
			log.error("Not found system config path");
			return false;
		}
		String paramFilePath = SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath() + "/"
				+ InsParamConst.PARAM_FILE_NAME;

		// False is returned both here on a failed write and earlier when no config path exists.
		boolean result = SysParameters.getInstance().writeParaSetToFile(paramFilePath, parameterSet,
				InsParamConst.PARAM_FILE_NAME);
		return result;
	}

	/**
	 * 析构函数, 删除参数组
	 */
	public void disposeParams() {
		SysParameters.getInstance().removeGroup(InsParamConst.PARAMSET_NAME);
	}
}
