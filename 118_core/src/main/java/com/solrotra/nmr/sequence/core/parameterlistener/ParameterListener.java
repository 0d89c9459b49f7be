/*
 * Keeps the sequence editor's element parts and If parts in step with the active acquisition
 * parameter set of one data ID. At construction it listens on that set and on each of its
 * parameters whose name does not start with "nuc" or "decon". Each event it receives is handled
 * later on the SWT display thread. There, a changed or newly added parameter is registered again
 * in the data ID's script engine, and the registered parts whose checks match the parameter name
 * are refreshed. The owning viewer fills the part lists through the getters.
 * removePropertyListener detaches the listener again.
 */
package com.solrotra.nmr.sequence.core.parameterlistener;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.parts.AbstractElementEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.IfEditPart;
import com.solrotra.nmr.sequence.core.util.RegisterEngineUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * 
 * 	参数监听类
 */
public class ParameterListener implements PropertyChangeListener {

	/**
	 * 类型: Logger<br/>
	 * 说明: 日志类<br/>
	 */
	private Logger log = LoggerFactory.getLogger("sequence");

	/**
	 * 类型: List<AbstractElementEditPart><br/>
	 * 说明: AbstractElementEditPart对象列表<br/>
	 */
	private List<AbstractElementEditPart> editPartList = new ArrayList<>();

	/**
	 * 类型: List<IfEditPart><br/>
	 * 说明: IfEditPart对象列表<br/>
	 */
	private List<IfEditPart> ifEditPartsList = new ArrayList<>();

	/**
	 * 类型: NmrDataID<br/>
	 * 说明: NmrDataID<br/>
	 */
	private NmrDataID nmrDataId = null;

	/**
	 * 类型： List<String><br/>
	 * 说明： 值变化时不处理的参数名<br/>
	 */
	private List<String> keyList = new ArrayList<>();

	/**
	 * 构造函数
	 */
	public ParameterListener(NmrDataID ds) {
		// The data ID must be set before addPropertyListener runs, because that method uses it to
		// look up the parameter set.
		nmrDataId = ds;
		addPropertyListener();
		// propertyChange ignores value events for parameters named "ci" or "cs".
		keyList.add("ci");
		keyList.add("cs");
	}

	/**
	 * 函数名	: getEditPartList<br/>
	 * 函数描述	: 获取所有的AbstractElementEditPart对象<br/>
	 * 参		: 无<br/>
	 * 返回值	: editPartList
	 */
	public List<AbstractElementEditPart> getEditPartList() {
		// Returns the list itself, not a copy. SequenceDiagramGraphicalViewer adds parts to it and
		// removes them from it directly through this getter.
		return editPartList;
	}

	/**
	 * 函数名	: getIfEditPartList<br/>
	 * 函数描述	: 获取所有的IfEditPart对象<br/>
	 * 参		: 无<br/>
	 * 返回值	: ifEditPartsList
	 */
	public List<IfEditPart> getIfEditPartList() {
		return ifEditPartsList;
	}

	/**
	 * 函数名	: addEditPart<br/>
	 * 函数描述	: 添加AbstractElementEditPart<br/>
	 * 参		: editPart
	 * 返回值	: 无
	 */
	public void addEditPart(AbstractElementEditPart editPart) {
		if (editPart != null) {
			editPartList.add(editPart);
		}
	}

	/**
	 * Uses the same null guard as addEditPart. propertyChange re-evaluates parts in this list when
	 * containPara matches a changed parameter's name.
	 */
	public void addIfEditPart(IfEditPart editPart) {
		if (editPart != null) {
			ifEditPartsList.add(editPart);
		}
	}

	/**
	 * 函数名	: removeEditPart<br/>
	 * 函数描述	: 删除对应的AbstractElementEditPart<br/>
	 * 参		: editPart
	 * 返回值	: 无
	 */
	public void removeEditPart(AbstractElementEditPart editPart) {
		if (editPart != null) {
			editPartList.remove(editPart);
		}
	}

	/**
	 * 函数名	: addPropertyListener<br/>
	 * 函数描述	: 为采样参数集及其参数（nuc、decon开头的除外）添加属性监听<br/>
	 * 参		: 无<br/>
	 * 返回值	: 无
	 */
	private void addPropertyListener() {
		log.debug("start addPropertyListener");
		// Only the ACTIVE ACQU set of this data ID is watched. If there is no such set, nothing is
		// registered and this listener receives no events.
		ParameterSet parameterSet = SequenceCorePlugin.getInstance().getParameterSet(nmrDataId,
				CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		if (parameterSet != null) {
			// Listening on the set delivers "addParameter" events for parameters added later.
			// Listening on each parameter delivers its "value" events.
			parameterSet.addPropertyChangeListener(this);
			for (Parameter parameter : parameterSet.getParameters()) {
				// Parameters whose names start with "nuc" or "decon" get no listener, so their
				// value changes never reach propertyChange. Added parameters are filtered the same
				// way.
				if (!parameter.getName().startsWith("nuc") && !parameter.getName().startsWith("decon")) {
					parameter.addPropertyChangeListener(this);
				}
			}
		}
		log.debug("end addPropertyListener");
	}

	/**
	 * 函数名	: removePropertyListener<br/>
	 * 函数描述	: 删除属性监听器<br/>
	 * 参		: 无<br/>
	 * 返回值	: 无
	 */
	public void removePropertyListener() {
		log.debug("start removePropertyListener");
		ParameterSet paraSet = SequenceCorePlugin.getInstance().getParameterSet(nmrDataId,
				CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		if (paraSet != null) {
			paraSet.removePropertyChangeListener(this);
			for (Parameter parameter : paraSet.getParameters()) {
				parameter.removePropertyChangeListener(this);
			}
		}
		if (keyList != null) {
			// After this clear, the "ci" and "cs" filter no longer applies to any event task that
			// is still queued.
			keyList.clear();
		}

		log.debug("end removePropertyListener");
	}

	/**
	 * 函数名	: propertyChange<br/>
	 * 函数描述	: 重写propertyChange函数<br/>
	 * 参		: evt
	 * 返回值	: 无
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Events can come from any thread. Work that touches edit parts is queued on the SWT
		// display thread with asyncExec, so the caller does not wait for it.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// For a value change, the new value is pushed into the script engine first and the
				// parts are refreshed afterwards. For example, a change to "d1" calls
				// refreshDuration("d1") on each element part whose needRefreshDuration("d1")
				// returns true. It also redraws each If part whose containPara("d1") returns true.
				if (evt.getPropertyName().equals("value")) {
					if (evt.getSource() instanceof Parameter) {
						Parameter parameter = (Parameter) evt.getSource();
						if (keyList.contains(parameter.getName())) {
							return;
						}
						JavaScriptEngine scriptEngine = SequenceCorePlugin.getInstance()
								.getScriptEngine(nmrDataId);
						// If this data ID has no script engine, the event is dropped and no part
						// is refreshed.
						if (scriptEngine == null) {
							return;
						}
						scriptEngine.registerParam(parameter);

						if (!editPartList.isEmpty()) {
							for (AbstractElementEditPart editPart : editPartList) {
								if (editPart != null && editPart.needRefreshDuration(parameter.getName())) {
									editPart.refreshDuration(parameter.getName());
								}
							}
						}
						if (!ifEditPartsList.isEmpty()) {
							for (IfEditPart editPart : ifEditPartsList) {
								if (editPart != null && editPart.containPara(parameter.getName())) {
									editPart.refreshCondition();
									editPart.refresh();
								}
							}
						}

					}
				} else if (evt.getPropertyName().equals("addParameter")) {
					// For an added parameter, engine registration happens before the name filter,
					// so "nuc" and "decon" parameters are still registered. Only the other
					// parameters get a listener and a duration refresh. If parts are not refreshed
					// on this path.
					if (evt.getNewValue() instanceof Parameter) {
						Parameter parameter = (Parameter) evt.getNewValue();
						JavaScriptEngine scriptEngine = SequenceCorePlugin.getInstance()
								.getScriptEngine(nmrDataId);
						if (scriptEngine == null) {
							return;
						}
						scriptEngine.registerParam(parameter);
						String name = parameter.getName();
						if (name.startsWith("nuc") || name.startsWith("decon")) {
							return;
						}
						// The helper makes sure the new parameter also reports its later value
						// changes to this listener.
						addPropertyChangeListener(parameter);
						if (editPartList.isEmpty()) {
							return;
						}
						for (AbstractElementEditPart editPart : editPartList) {
							if (editPart != null && editPart.needRefreshDuration(parameter.getName())) {
								editPart.refreshDuration(parameter.getName());
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 函数名	: addPropertyChangeListener<br/>
	 * 函数描述	: 增加属性监听<br/>
	 * 参		: parameter
	 * 返回值	: 无
	 */
	private void addPropertyChangeListener(Parameter parameter) {
		if (parameter != null) {
			// Removing the listener first avoids registering it twice on a parameter that already
			// has it, so one change yields one handled event.
			parameter.removePropertyChangeListener(this);
			parameter.addPropertyChangeListener(this);
		}
	}

	/**
	 * 函数名	: updateRegisterParameter<br/>
	 * 函数描述	: 更新注册的参数<br/>
	 * 参		: 无<br/>
	 * 返回值	: 无
	 */
	private void updateRegisterParameter() {
		// Rebuilds the engine's registrations from scratch in this order: clear, instrument
		// parameters, the active ACQU parameters, functions, then the phase tables, loop index and
		// define parameters parsed from the active pulse sequence text. If there is no ACQU set,
		// it stops after the instrument parameters.
		JavaScriptEngine engine = SequenceCorePlugin.getInstance().getScriptEngine(nmrDataId);
		if (engine == null) {
			return;
		}
		engine.clearRegisterParams();
		RegisterEngineUtil.registerInstParams(engine);
		ParameterSet paraSet = SequenceCorePlugin.getInstance().getParameterSet(nmrDataId,
				CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		if (paraSet == null) {
			return;
		}
		engine.registerParams(paraSet.getParaMap());
		engine.registerFunctions();
		String psText = SequenceCorePlugin.getInstance().getActivePS(nmrDataId);
		RegisterEngineUtil.registerPhase(engine, psText);
		RegisterEngineUtil.registerDefineParams(engine, psText);
	}

}
