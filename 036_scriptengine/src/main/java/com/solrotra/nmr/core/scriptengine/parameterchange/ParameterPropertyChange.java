package com.solrotra.nmr.core.scriptengine.parameterchange;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.scriptengine.ease.ImporterTopLevel;
import com.solrotra.nmr.core.scriptengine.ease.NativeObject;
import com.solrotra.nmr.core.scriptengine.util.JSEngineUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Property change for instrument parameters and all others parameter. These
 * parameters could be used in JS directly.
 * 
 */
public class ParameterPropertyChange implements PropertyChangeListener {

	private Logger logger = LoggerFactory.getLogger(ParameterPropertyChange.class);

	private Map<String, PropertyChangeListener> parameterSetListeners = new HashMap<String, PropertyChangeListener>();

	/**
	 * Constructing an instance subscribes it to both singletons, so each instance handles every
	 * event once more.
	 */
	public ParameterPropertyChange() {

		// listen to workspaces change
		NmrDataCenter.getInstance().addPropertyChangeListener(this);

		// listen inst&other para change
		SysParameters.getInstance().addPropertyChangeListener(this);

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		Object sourceObject = evt.getSource();
		String propertyName = evt.getPropertyName();
		Object value = evt.getNewValue();

		// data center
		if (sourceObject instanceof NmrDataCenter) {
			// Only workspace data sets are handled; events carrying any other value are ignored.
			if (value != null && value instanceof WorkSpace) {
				// add wks ,register parameters
				if (propertyName.equals("add NmrDataSet")) {
					JSEngineUtil.registerWorkSpace((WorkSpace) value);
					// add propertychange for workspace parameters
					addParameterSetPropertyChangeListener((WorkSpace) value);
				}
				// set active wks ,register parameters
				else if (propertyName.equals("set active NmrDataSet id")) {

					WorkSpace activeWorkSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
					if (activeWorkSpace != null) {
						// A workspace whose "wksN" variable already exists was registered earlier,
						// so this return keeps activation from registering it again or adding a
						// second pair of listeners.
						if(ScriptEngineUtil.getVariables().keySet().contains("wks" + activeWorkSpace.getWorkSpaceIndex())){
							return;
						}
						JSEngineUtil.registerWorkSpace(activeWorkSpace);
						// add propertychange for workspace parameters
						addParameterSetPropertyChangeListener(activeWorkSpace);
					}

				}
				// remove wks unregister parameters
				else if (propertyName.equals("remove NmrDataSet")) {
					long index = ((WorkSpace) value).getWorkSpaceIndex();
					// The script name is "wks" plus the index, so index 2 gives "wks2". It must
					// match the name built at registration.
					JSEngineUtil.unregisterWorkspace("wks" + index);
					
					removeParameterSetPropertyChangeListener((WorkSpace) value);
				}
			}
		}
		// sys parameters
		else if (sourceObject instanceof SysParameters) {
			// add parameters
			if (propertyName.equals("add group")) {
				if (value != null && value instanceof ParameterSet) {
					registerParametersInTopLevel((ParameterSet) value);
				}
			}
			// remove parameters
			else if (propertyName.equals("remove group")) {
				// For this event the new value is taken as the group name and must not be null.
				unregisterParametersFromTopLevel(value.toString());
			}
		}
		// others
		else {
			logger.debug("propertyChange: No suitable type.");
		}
	}

	/**
	 * Register sys parameter group to engine top level.
	 * 
	 * @param parameterSet
	 */
	private void registerParametersInTopLevel(ParameterSet parameterSet) {
		if (parameterSet == null) {
			logger.debug("ParameterSet is null");
			return;
		}

		logger.debug("Register instrument parameter group " + parameterSet.getName());

		List<Parameter> parameters = parameterSet.getParameters();
		for (Parameter parameter : parameters) {

			JSEngineUtil.registerParameter(parameter.getName(), parameter.getValue());
		}

	}

	/**
	 * Unregister sys parameter group from engine top level.
	 * 
	 * @param name
	 */
	private void unregisterParametersFromTopLevel(String name) {

		logger.debug("Unregister instrument parameter group " + name);

		// The group is looked up again by name, so if SysParameters no longer holds it, nothing is
		// unregistered.
		ParameterSet parameterSet = SysParameters.getInstance().getGroup(name);
		if (parameterSet == null)
			return;
		
		List<Parameter> parameters = parameterSet.getParameters();
		for (Parameter parameter : parameters) {

			JSEngineUtil.unregisterParameter(parameter.getName());
		}

	}

	/**
	 * Listen to parameter set in workspace.
	 * <p>
	 * 建立PropertChangeListener 监听
	 * <p>
	 * add parameter
	 * 
	 * @param workSpace
	 */
	private void addParameterSetPropertyChangeListener(WorkSpace workSpace) {
		if (workSpace == null) {
			logger.error("WorkSpace is null.");
			return;
		}

		// get variable name for workspace in js
		final String workSpaceNameInJs = "wks" + workSpace.getWorkSpaceIndex();

		// acqu or proc
		ParameterSet acquActiveParams = workSpace.getParameterSet("acqupara");

		// add propertyChange listener
		PropertyChangeListener listener = getPropertyChangeListener(workSpaceNameInJs);
		parameterSetListeners.put(workSpaceNameInJs, listener);
		acquActiveParams.addPropertyChangeListener(listener);

		// others
		ParameterSet procActiveParams = workSpace.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC);
		procActiveParams.addPropertyChangeListener(listener);

	}

	/**
	 * PropertyChange listener.
	 * 
	 * @param workSpaceNameInJs
	 *            workspace name in js.
	 * @return
	 */
	private PropertyChangeListener getPropertyChangeListener(final String workSpaceNameInJs) {
		return new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {

				String propertyName = evt.getPropertyName();
				Object newValue = evt.getNewValue();

				if (propertyName.equals("addParameter")) {
					Parameter parameter = null;
					if (newValue != null && newValue instanceof Parameter) {
						parameter = (Parameter) newValue;
					}
					if(parameter == null)
						return;
					
					//add to wks
					Object object = ScriptEngineUtil.getVariable(workSpaceNameInJs);
					// If "wksN" is missing or is not a NativeObject, the add or remove is dropped
					// silently.
					if(object != null && object instanceof NativeObject){
						// The parent scope must be an ImporterTopLevel, or this cast throws
						// ClassCastException.
						ImporterTopLevel topLevel = (ImporterTopLevel)((NativeObject)object).getParentScope();
						// The flag is off only while the property is defined and is set back on
						// right after. If defineProperty throws, it stays off.
						topLevel.setChangeParaInWs(false);
						//define a new parameter
						((NativeObject)object).defineProperty(parameter.getName(), parameter.getValue(), 2);
						topLevel.setChangeParaInWs(true);
						
					}
				}else if(propertyName.equals("removeParameter")){
					Parameter parameter = null;
					if (newValue != null && newValue instanceof Parameter) {
						parameter = (Parameter) newValue;
					}
					if(parameter == null)
						return;
					
					//remove from wks
					Object object = ScriptEngineUtil.getVariable(workSpaceNameInJs);
					if(object != null && object instanceof NativeObject){
						((NativeObject)object).remove(parameter.getName());
						
					}
					
				}

			}
		};
	}

	/**
	 * Called for a workspace being removed.
	 * 
	 * @param workSpace
	 */
	private void removeParameterSetPropertyChangeListener(WorkSpace workSpace) {
		if (workSpace == null) {
			logger.error("WorkSpace is null.");
			return;
		}

		// get variable name for workspace in js
		String workSpaceNameInJs = "wks" + workSpace.getWorkSpaceIndex();

		// acqu or proc
		ParameterSet acquActiveParams = workSpace.getParameterSet("acqupara");

		PropertyChangeListener listener = parameterSetListeners.remove(workSpaceNameInJs);
		acquActiveParams.removePropertyChangeListener(listener);

		// others
		ParameterSet procActiveParams = workSpace.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC);
		procActiveParams.removePropertyChangeListener(listener);
	}

}
