/*
 * Holds the string keys and file names for field-lock settings: lock parameter names, the XML
 * files and node names that store digital lock and loop filter parameters, and the operation names
 * for editing those parameters. Every member is a public static final constant, so callers use the
 * fields directly and never need an instance.
 */
package com.solrotra.nmr.consolecomm.constants;

public class ILockConstants {
	/**
	 * The seven lock parameter names have exactly the same text as the PARAM_NAME_LOCK fields of
	 * IParamConstants, so either set of fields gives the same key; PARA_LOCK_RATE holds
	 * lockratemode.
	 */
	public static final String PARA_LOCK_ON = "lockon";
	public static final String PARA_LOCK_FREQ = "lockfrq";
	public static final String PARA_LOCK_POWER = "lockpower";
	public static final String PARA_LOCK_GAIN = "lockgain";
	public static final String PARA_LOCK_PHASE = "lockphase";
	public static final String PARA_LOCK_POINT = "lockpoint";
	public static final String PARA_LOCK_RATE = "lockratemode";
	
	public static final String RESOURCE_PATH = "/resource/config";// resource/config文件目录
	public static final String RXGAINPARAM_FILE_NAME = "rxgain.xml";// 接收增益参数文件
	/**
	 * TYPE_ANALOG and TYPE_DIGITAL are the text forms of the lock type, and LOCKTYPE_ANALOG (0)
	 * and LOCKTYPE_DIGITAL (1) are the matching numeric codes, paired by name.
	 */
	public static final String TYPE_ANALOG="Analog";
	public static final String TYPE_DIGITAL="Digital";
	public static final int LOCKTYPE_ANALOG=0;
	public static final int LOCKTYPE_DIGITAL=1;
	
	public static final String DIGITAL_FILENAME="digitalLockParam.xml";		//锁场参数文件名
	public static final String LOOPFILTER_FILENAME="LoopFilterParam.xml";	//环路滤波器参数文件名
	public static final String DIGITALDIFF_FILENAME="digitalLockDiff.xml";	//锁场参数-环路滤波器索引表文件名
	
	/**
	 * Element names in the lock parameter XML files; XML names are case-sensitive, so the
	 * capitalised LoopFilter differs from the lower-case parameters, global and solvents.
	 */
	public static final String DIGITAL_NODE_PARAMTERS="parameters";
	public static final String DIGITAL_NODE_GLOBAL="global";
	public static final String DIGITAL_NODE_SOLVENTS="solvents";
	public static final String LOOPFILTER_NODE_LOOPFILTER="LoopFilter";
	public static final String DIGITAL_LOCK_PARAM="digitalLockParam";
	
	public static final String DIGITAL_PARAM_PARAM="param"; 				//参数节点
	public static final String DIGITAL_PARAM_FEEDBACKDIR="FeedbackDirection";//自动锁场方向
	public static final String DIGITAL_PARAM_LOCKPHASE="LockPhase";
	public static final String DIGITAL_PARAM_LOCKGAIN="LockGain";
	public static final String DIGITAL_PARAM_LOCKPOWER="LockPower";
	public static final String DIGITAL_PARAM_MAXLOCKPOWER="MaxLockPower";
	public static final String DIGITAL_PARAM_LOOPFILTER="LoopFilter";
	public static final String DIGITAL_PARAM_LOOPCHAN="LoopChan";
	/**
	 * P, I, D, A0, A1, A2, B0, B1 and CIC are parameter names whose stored text is the bare
	 * letters, so renaming a field leaves the key unchanged.
	 */
	public static final String DIGITAL_PARAM_P="P";
	public static final String DIGITAL_PARAM_I="I";
	public static final String DIGITAL_PARAM_D="D";
	public static final String DIGITAL_PARAM_A0="A0";
	public static final String DIGITAL_PARAM_A1="A1";
	public static final String DIGITAL_PARAM_A2="A2";
	public static final String DIGITAL_PARAM_B0="B0";
	public static final String DIGITAL_PARAM_B1="B1";
	public static final String DIGITAL_PARAM_CIC="CIC";
	/**
	 * description, name, value, type, max and min are lower-case, unlike the capitalised parameter
	 * names above.
	 */
	public static final String DIGITAL_PARAM_DESCRIPTION="description";
	public static final String DIGITAL_PARAM_NAME="name";
	public static final String DIGITAL_PARAM_VALUE="value";
	public static final String DIGITAL_PARAM_TYPE="type";
	public static final String DIGITAL_PARAM_MAX="max";
	public static final String DIGITAL_PARAM_MIN="min";
	public static final String DIGITAL_PARAM_SOLVENT="solvent";				//锁场参数列表中的溶剂参数
	
	
	//锁场参数修改的操作
	public static final String DIGITAL_OPERATE_GETLOCKPARAM="getLockParam";
	public static final String DIGITAL_OPERATE_SAVELOCKPARAM="saveLockParam";
	public static final String DIGITAL_OPERATE_ADDLOCKPARAM="addLockParam";
	public static final String DIGITAL_OPERATE_DELLOCKPARAM="delLockParam";
	public static final String DIGITAL_OPERATE_SETLOCKPARAM="setLockParam";
	public static final String DIGITAL_OPERATE_SAVETOALL="saveLockParamToAll";
	
	
}
