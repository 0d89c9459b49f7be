/*
 * Lists the acquisition parameter names of the workspace's current pulse sequence. getPulseParas
 * loads the sequence text into the pulse sequence instance from the factory, reads its acquisition
 * parameters and drops np, acqtime and acqmode1. If the text or the factory list is missing, it
 * logs an error and returns an empty list, not null.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.ServiceReference;

public class PrintParaUtils {

	public static List<String> getPulseParas(WorkSpace ws){
		List<String> pulseParaNames = new CopyOnWriteArrayList<String>();
		String psText = ws.getPulseSequence(CommonStruct.ParaStatus.STATUS);
		if(psText == null || psText.isEmpty()){
			NmrDPLog.proLogger().error("Get ps text failed!");
			return pulseParaNames;
		}
		
		//Get the reference of PSService and instance of current ps
		 List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if(refPulSeq == null){
			NmrDPLog.proLogger().error("Get pulse sequence referrence failed!");
			return pulseParaNames;
		}
		 // The factory list holds the service reference at position 0 and the sequence instance at
		 // position 1.
		 ServiceReference reference = (ServiceReference)refPulSeq.get(0);
		 IPulseSeq pulSeq = (IPulseSeq)refPulSeq.get(1);
		 //Load the ps text
		pulSeq.loadPulseSeq(psText);
		
		//get ps acquParams
		Map<String, ?> acquParams = pulSeq.getPsAcquParams();
		for( Map.Entry<String, ?> para: acquParams.entrySet()){
			String paraName = para.getKey();
			if(!paraName.equals("np") && !paraName.equals("acqtime") && !paraName.equals("acqmode1") ){
				pulseParaNames.add(para.getKey());
			}
				
		}
		
		return pulseParaNames;
	}
}
