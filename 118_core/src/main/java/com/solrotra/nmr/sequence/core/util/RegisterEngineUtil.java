/*
 * Static helpers that fill a data ID's JavaScript engine with what sequence expressions can refer
 * to: console instrument parameters, acquisition parameters, define parameters, and phase tables
 * together with the loop index. registerAllParas clears the engine and then runs the whole chain.
 * The other helpers each add one group, and ParameterListener reuses them. Each helper that needs
 * the sequence text parses it again with a new ParsePulseSequence and returns without registering
 * anything from it if parsing fails.
 */
package com.solrotra.nmr.sequence.core.util;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecfg.InstParamManager;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;

import java.util.Map;

/**
 * 
 * 	注册脚本引擎工具类
 */
public class RegisterEngineUtil {
	/**
	 * 函数名	: registerAllParas<br/>
	 * 函数描述	: 脚本引擎中注册参数<br/>
	 * 参		: nmrDataId、psText
	 * 返回值	: 无
	 */
	public static void registerAllParas(NmrDataID nmrDataId, String psText) {
		JavaScriptEngine engine = SequenceCorePlugin.getInstance().getScriptEngine(nmrDataId);
		if (engine == null) {
			return;
		}
		// The order is clear, functions, then instrument parameters. If the sequence text fails to
		// parse, the engine is left holding only these.
		engine.clearRegisterParams();
		engine.registerFunctions();
		registerInstParams(engine);
		ParsePulseSequence pulseSequence = new ParsePulseSequence();
		boolean isLoaded = pulseSequence.loadPulseSequence(psText);
		if (!isLoaded) {
			return;
		}
		ParameterSet paraSet = SequenceCorePlugin.getInstance().getParameterSet(nmrDataId,
				CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		// The active ACQU set is used when it has at least one parameter. Otherwise the defaults
		// parsed from the sequence's locale-matching Params block are used.
		if ((paraSet == null) || (paraSet.getParameters().size() == 0)) {
			Map<String, Parameter> acquParameterSet = pulseSequence.getPsAcquParams();
			if (acquParameterSet != null) {
				engine.registerParams(acquParameterSet);
			}
		} else {
			engine.registerParams(paraSet.getParaMap());
		}
		// Define parameters are registered after the acquisition parameters.
		Map<String, Parameter> psDefine = pulseSequence.getPsDefineParams();
		if (psDefine != null) {
			engine.registerParams(psDefine);
		}
		// registerPhase parses the same text again to obtain the phase tables and loop index.
		registerPhase(engine, psText);
	}

	/**
	 * 函数名	: registerInstParams<br/>
	 * 函数描述	: 注册仪器参数<br/>
	 * 参		: engine
	 * 返回值	: 无
	 */
	public static void registerInstParams(JavaScriptEngine engine) {
		// Reads the console's instrument parameter map and registers it as console parameters. It
		// needs no data ID.
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> insParams = InstParamManager.getInstance()
				.getInstParaMap();
		engine.registerConsoleParams(insParams);
	}

	/**
	 * 函数名	: registerPhase<br/>
	 * 函数描述	: 注册相位<br/>
	 * 参		: engine、psText
	 * 返回值	: 无
	 */
	public static void registerPhase(JavaScriptEngine engine, String psText) {
		ParsePulseSequence pulSequence = new ParsePulseSequence();
		boolean isLoaded = pulSequence.loadPulseSequence(psText);
		if (!isLoaded) {
			return;
		}
		Map<String, Parameter> psPhase = pulSequence.getPsPhaseTable();
		/* 获取循环的index */
		String loopIndex = pulSequence.getLoopIndex();
		// 将循环的index也加载到psPhase中
		if (!loopIndex.isEmpty()) {
			// The loop index becomes an INTEGER parameter with value "1". It is put into the phase
			// map so that it is registered together with the phase tables, and it replaces a phase
			// table that has the same id.
			Parameter temp = ParameterFactory.creatParameter(ParaValueType.INTEGER.toString(), loopIndex, "1", null,
					null, null);
			if (temp != null && psPhase != null) {
				psPhase.put(loopIndex, temp);
			}
		}
		if (psPhase != null) {
			engine.registerParams(psPhase);
		}
	}

	/**
	 * 函数名	: registerDefineParams<br/>
	 * 函数描述	: 注册define参数<br/>
	 * 参		: engine、psText
	 * 返回值	: 无
	 */
	public static void registerDefineParams(JavaScriptEngine engine, String psText) {
		// Parses the text with a new instance, so defines from an earlier parse do not carry over.
		ParsePulseSequence pulSequence = new ParsePulseSequence();
		boolean isLoaded = pulSequence.loadPulseSequence(psText);
		if (!isLoaded) {
			return;
		}
		Map<String, Parameter> psDefine = pulSequence.getPsDefineParams();
		if (psDefine != null) {
			engine.registerParams(psDefine);
		}
	}

}
