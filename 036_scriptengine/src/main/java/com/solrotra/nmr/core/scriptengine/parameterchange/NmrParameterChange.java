/*
 * Reads and writes parameter values for scripts, addressing each value by a workspace index and a
 * name. An index of -1 selects the system parameters. Any other index is matched against the
 * workspace indexes of the data center's data sets, and an unmatched index gives false or null.
 * Inside a workspace, the active acquisition set is searched before the active processing set, so
 * a name found in both resolves to acquisition. Writes go through the parameter's script setter,
 * and reads of array parameters return typed arrays. The annotated methods give scripts the
 * workspace index lookups.
 */
package com.solrotra.nmr.core.scriptengine.parameterchange;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.util.Map;

import org.eclipse.ease.modules.WrapToScript;

public class NmrParameterChange implements IParameterChange {

	@Override
	public boolean setParameterValue(long index, String name, Object value) {
		
		Parameter parameter = null;
		//if index == -1, get sys parameter
		if(index == -1){
			parameter = SysParameters.getInstance().getParameter(name);
		}else{
			WorkSpace workSpace = getWorkSpace(index);
			if (workSpace == null)
				return false;
			Parameter para1 = workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, name);
			if(para1 == null){
				para1 = workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, name);
			}
			if (para1 != null && para1 instanceof Parameter) {
				parameter = para1;
			}
		}
		
		if(parameter != null)
			return parameter.setValueWithJS(value);
		else
			return false;
	}

	//if return null ,no parameter need changed.
	@Override
	public Object getParameterValue(long index, String name) {
		// if index == -1, get sys parameter
		if (index == -1) {
			Parameter parameter = SysParameters.getInstance().getParameter(name);
			if (parameter != null)
				return parameter.getValue();
			return null;
		}
		
		WorkSpace workSpace = getWorkSpace(index);
		if (workSpace != null) {
			//get acqu first
			Parameter para = workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, name);
			//try proc
			if(para == null){
				para = workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, name);
			}
			if (para != null && para instanceof Parameter) {
				return getValue(para);
			}
		}
		
		return null;
	}
	
	@Override
	public long getActiveWorkSpaceIndex() {
		WorkSpace workspace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(workspace != null){
			return workspace.getWorkSpaceIndex();
		}
		// Since -1 also selects system parameters, passing this result back to the setter or
		// getter when no workspace is active reaches the system parameters.
		return -1;
	}
	
	/**
	 * Scans every data set on each call and returns the first workspace whose index matches, or
	 * null.
	 */
	private WorkSpace getWorkSpace(long index){
		Map<NmrDataID, NmrDataSet> datas = NmrDataCenter.getInstance().getDatas();
		for(NmrDataSet dataSet:datas.values()){
			if((Object)dataSet instanceof WorkSpace){
				if(((WorkSpace)(Object)dataSet).getWorkSpaceIndex() == index){
					return (WorkSpace)(Object)dataSet;
				}
			}
		}
		return null;
	}
	
	/**
	 * For an array parameter of type STRING, REAL, INTEGER or LONG, replaces the plain value with
	 * the matching typed array. Any other type, or an exception from the getter, leaves the
	 * getValue result.
	 */
	private Object getValue(Parameter parameter){
		Object value = parameter.getValue();
		if(parameter.IsArray()){
			try{
				switch (parameter.getType()) {
				case STRING:
					value = parameter.getArrayStringValue();
					break;
				case REAL:
					value = parameter.getArrayDoubleValue();
					break;
				case INTEGER:
					value = parameter.getArrayIntValue();
					break;
				case LONG:
					value = parameter.getArrayLongValue();
					break;
				default:
					break;
				}
			}catch(Exception e){
				
			}
		}
		return value;
	}
	
	@WrapToScript
	public long currwksindex(){
		
		return getActiveWorkSpaceIndex();
	}
	
	/**
	 * Looks up the data set by file and tree path. Returns -1 for a null path, or when the data
	 * set is missing or is not a workspace.
	 */
	@WrapToScript
	public static long wksindex(String filePath,String treePath){
		if(filePath == null || treePath == null )
			return -1;
		
		NmrDataID id = new NmrDataID(filePath, treePath);
		NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
		if(dataSet != null && (Object)dataSet instanceof WorkSpace)
			return ((WorkSpace)(Object)dataSet).getWorkSpaceIndex();
		else
			return -1;
		
	}
	
	@WrapToScript
	public static long wksindexcurr(){
		WorkSpace activeWorkSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(activeWorkSpace != null && activeWorkSpace instanceof WorkSpace){
			return activeWorkSpace.getWorkSpaceIndex();
		}else{
			return -1;
		}
		
	}
	
}
