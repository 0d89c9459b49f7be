/*
 * Groups the parameters of the system "shim" parameter group by their "group" attribute. It
 * returns the positions of the parameters in that group's list, not the parameters themselves.
 * classifyShimCoilsIndex fills five fixed buckets in ManualShimParamConst order. getShimCoilsGroup
 * builds a map keyed by whichever group names occur, in the order they are first seen.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.param;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class ManualShimParamUtil {
	
	private static Logger log = LoggerFactory.getLogger(ManualShimParamUtil.class);
	
	@SuppressWarnings("unchecked")
	public static List<Integer>[] classifyShimCoilsIndex(){
		// Bucket 0 is Axial, 1 is LowOrder, 2 is 3Order, 3 is 4Order and 4 is HighOrder; every
		// bucket is created even if it stays empty.
		List<Integer>[] shimCoilsGroup = new List[5];
		List<Parameter> paramList = SysParameters.getInstance().getGroup("shim").getParameters();
		int i;
		for(i = 0;i < shimCoilsGroup.length;i++){
			shimCoilsGroup[i] = new ArrayList<>();
		}
		Parameter param = null;
		for(i = 0;i < paramList.size();i++){
			param = paramList.get(i);
			
			String group;
			// Each matched case continues the loop, so the error log is reached only for an
			// unrecognised group name, and that parameter is then left out. For example, Axial,
			// LowOrder, Axial gives bucket 0 = [0, 2] and bucket 1 = [1]. A switch on a null
			// String throws NullPointerException.
			switch (group = param.getAttributes().get("group")) {
			case ManualShimParamConst.PARAM_SHIM_COILS_GROUP_AXIAL:
				shimCoilsGroup[0].add(i);
				continue;
			case ManualShimParamConst.PARAM_SHIM_COILS_GROUP_LOWORDER:
				shimCoilsGroup[1].add(i);
				continue;
			case ManualShimParamConst.PARAM_SHIM_COILS_GROUP_3ORDER:
				shimCoilsGroup[2].add(i);
				continue;
			case ManualShimParamConst.PARAM_SHIM_COILS_GROUP_4ORDER:
				shimCoilsGroup[3].add(i);
				continue;
			case ManualShimParamConst.PARAM_SHIM_COILS_GROUP_HIGHORDER:
				shimCoilsGroup[4].add(i);
				continue;
			}
			log.error("Shim coils group information error!");
		}
		
		return shimCoilsGroup;
	}
	
	public static Map<String, List<Integer>> getShimCoilsGroup(){
		List<Parameter> paramList = SysParameters.getInstance().getGroup("shim").getParameters();
		// Returns null rather than an empty map when the shim group has no parameters.
		if(paramList.isEmpty())
			return null;
		// A LinkedHashMap keeps the groups in first-seen order; a parameter with no "group"
		// attribute is filed under a null key.
		Map<String, List<Integer>> groupMap = new LinkedHashMap<>();
		Parameter param = null;
		String groupName = "";
		for(int i = 0;i < paramList.size();i++){
			param = paramList.get(i);
			groupName = param.getAttributes().get("group");
			if(!groupMap.containsKey(groupName)){
				List<Integer> list = new LinkedList<>();
				list.add(i);
				groupMap.put(groupName, list);
			}else{
				List<Integer> list = groupMap.get(groupName);
				list.add(i);
			}
			
		}
		
		
		return groupMap;
	}
}
