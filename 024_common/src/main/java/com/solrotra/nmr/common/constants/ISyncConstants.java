/*
 * Status codes and module names for configuration sync; interface fields are implicitly public
 * static final, so implementers and static imports see them directly.
 */
package com.solrotra.nmr.common.constants;

/**
 * 配置同步参数
 */
public interface ISyncConstants {
	// 同步成功
	static final int SYNC_OK = 1;
	// 同步失败
	static final int SYNC_ERROR = 0;
	// 同步中/未同步
	static final int SYNC_PENDING = 2;
	// 模块名
	static final String NAME = "moduleName";
	/**
	 * Values don't always match field names; MODULES_TEMP is "Temp." with a trailing dot.
	 */
	static final String MODULES_BASE = "Base";
	static final String MODULES_USER = "User";
	static final String MODULES_STM = "STM";
	static final String MODULES_AUTO = "Automation";
	static final String MODULES_SHIM = "Shim";
	static final String MODULES_SOLVENTS = "Solvents";
	static final String MODULES_SPIN = "Spin";
	static final String MODULES_TEMP = "Temp.";
	static final String MODULES_LLM = "LLM";
	static final String MODULES_PRINT = "Print";
	/**
	 * Holds all ten module names in declaration order, so a new module must be added here as well
	 * as declared above.
	 */
	static final String[] MODULES = { MODULES_BASE, MODULES_USER, MODULES_STM, MODULES_AUTO, MODULES_SHIM, MODULES_SOLVENTS, MODULES_SPIN, MODULES_TEMP, MODULES_LLM, MODULES_PRINT };

}
