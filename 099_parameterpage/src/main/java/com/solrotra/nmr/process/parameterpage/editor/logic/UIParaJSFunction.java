/*
 * Script-callable helpers for the parameter page: they list nuclei, open the parameter-array
 * dialog and add the parameters for another nucleus channel. addNucleus runs on the UI thread. It
 * copies any missing channel parameters from the "acqupara.xml" configuration set into both the
 * active and the status acquisition sets of the active workspace, then writes the nucleus value
 * back through its script setter.
 */
package com.solrotra.nmr.process.parameterpage.editor.logic;

import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.parameterpage.editor.dialog.ParaArrayDialog;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;

public class UIParaJSFunction {
	
	@WrapToScript
	public String[] getNucFromSystem() {
		return NMRUtil.getNucFromSystem();
	}
	
	/**
	 * Scripts call this as "parray". Without an active workspace it only logs a warning; otherwise
	 * the dialog opens later on the display thread.
	 */
	@WrapToScript(alias ="parray")
	public void paraArrayValue() {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProWarn(Messages.noActiveWks);
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				ParaArrayDialog dialog = new ParaArrayDialog(Display.getCurrent().getActiveShell());
				dialog.open();
			}
		});

	}
	
	/**
	 * A missing workspace, parameter set or configuration logs an error and stops before either
	 * set is changed. The active set is filled before the status set.
	 */
	public static void addNucleus (final int id){
		Display.getDefault().asyncExec(new Runnable() {			
			@Override
			public void run() {
				
				WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
				if (workSpace == null) {
					NmrDPLog.doubleProError(Messages.noActiveWks);
					return;
				}
				ParameterSet acquActiveParams = workSpace.getParameterSet("acqupara");
				if(acquActiveParams == null) {
					NmrDPLog.doubleProError(Messages.UIParaJSFunction_noActiveAcquParams);
					return;
				}
				ParameterSet acquStatusParams = workSpace.getParameterSet("acquparas");
				if(acquStatusParams == null) {
					NmrDPLog.doubleProError(Messages.UIParaJSFunction_noStatusAcquParams);
					return;
				}
				ParameterSet configParams = ParamSetUtils.getConfigParaSet("acqupara.xml");
				if (configParams == null){
					NmrDPLog.doubleProError(Messages.UIParaJSFunction_getConfigParamsFailed);
					return;
				}
				
				addNucRelatedParams(acquActiveParams, configParams, id);
				addNucRelatedParams(acquStatusParams, configParams, id);		

				configParams = null;
			}
		});
	}
	
	/**
	 * Returns false only when a set is null. Names that the configuration lacks are skipped, and
	 * parameters the set already has are left untouched.
	 */
	private static boolean addNucRelatedParams(ParameterSet params, ParameterSet configParams, int id) {
		
		if (params == null || configParams == null) {
			return false;
		}
		// Base names; rebuildParamNames adds the channel suffix to this array in place.
		String[] paramNames = {"nuc", "frqo", "frqohz", "frqb", "sfrq", "decon", "decpw","dectype","decplvl" };
		rebuildParamNames(paramNames, id);
		Parameter temp = null;
		for (String paramName : paramNames) {
			if (!params.contains(paramName)) {
				temp = configParams.getParameter(paramName);
				if (temp != null)
					params.addParameter(temp);
			}
		}
		triggerNuc(params, id);
		paramNames = null;
		
		return true;
	}
	
	private static void rebuildParamNames(String[] paramNames, int id) {
		// An id of 0 or less keeps the plain names such as "nuc" and "frqo", while id 2 gives
		// "nuc2", "frqo2" and so on up to "decplvl2".
		if (id > 0) {
			for(int i = 0; i < paramNames.length; i ++) {
				paramNames[i] = "" + paramNames[i] + id;
			}
		}
		return;
	}
	
	private static void triggerNuc(ParameterSet acquActiveParams, int id) {
		
		String nuc = "nuc";
		if (id > 0) {
			nuc = nuc + id;
		}
		Parameter nucParam = acquActiveParams.getParameter(nuc);
		if( nucParam != null && nucParam instanceof ParameterString){
			String nucValue = ((ParameterString)nucParam).getStringValue();
			if (nucValue != null) {
				// The stored nucleus is blanked and then written back through setValueWithJS. This
				// makes the script-based setter process the same value again now that the
				// channel's other parameters exist.
				nucParam.setValue("", true, false);
				nucParam.setValueWithJS(nucValue);
			}
		}
		return;
	} 
	
}
