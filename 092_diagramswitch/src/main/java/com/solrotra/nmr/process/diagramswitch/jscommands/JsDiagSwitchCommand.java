/*
 * Provides script commands, exposed through EASE aliases, that switch the active editor between
 * FID and spectrum display. Each command posts its work to the SWT UI thread with asyncExec, so
 * the caller returns before anything is checked or drawn. showFid and showSpec check that the data
 * exists and the handler state is valid, then call updateFidSpecShow, with false from showFid and
 * true from showSpec. showSpec3D first reads the 3D block counts from the dataset file. It then
 * sizes the workspace spectrum's traces for the requested plane, reads that plane into it, and
 * shows the spectrum.
 */
package com.solrotra.nmr.process.diagramswitch.jscommands;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagramswitch.others.Messages;

import java.io.File;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class JsDiagSwitchCommand extends AbstractHandler{
	@WrapToScript(alias = "showfid")
	public void showFid(){
		// The data and state checks run when the UI thread executes this Runnable, not at call
		// time.
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				NmrDPLog.proLogger().debug("JsDiagSwitchCommand.showFid() begin");
				
				if(!hasFidData() || !isValidState())
					return;
				
				updateFidSpecShow(false, new boolean[]{true});
				
				NmrDPLog.proLogger().debug("JsDiagSwitchCommand.showFid() end");
			}
		});
	}
	
	@WrapToScript(alias = "showspec")
	public void showSpec(){
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				NmrDPLog.proLogger().debug("JsDiagSwitchCommand.showSpec() begin");
				
				if(!hasSpectrumData() || !isValidState())
					return;
				
				updateFidSpecShow(true, new boolean[]{true});
				
				NmrDPLog.proLogger().debug("JsDiagSwitchCommand.showSpec() end");
			}
		});
	}
	/**
	 * Has no WrapToScript alias, unlike the two methods above. indexInfo must start with a plane
	 * pair such as "F3-F2"; the rest of the string is passed unchanged to the plane reader.
	 */
	public void showSpec3D(final String indexInfo){
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				NmrDPLog.proLogger().debug("JsDiagSwitchCommand.showSpec() begin");
				if(!support(CommonStruct.ParaType.PROC,  new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_3}) || !isValidState())
				{
					return;
				}
				
				NmrDataID dataSetID = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
				SpectrumData spec = ws.getSpectrumData();
				
				try{					
					//read spec from file and draw 3d trace.	
					int[] blockNum = new WnmrIn().read3DBlockNums(new File(dataSetID.filePath), dataSetID.treePath+"/"+spec.getName());					
					// The block counts come back in the order F3, F2, F1.
					int f3Num = blockNum[0];
					int f2Num = blockNum[1];
					int f1Num = blockNum[2];						
					
					int traceNum = 0;
					int pointNum = 0;
					// Within a pair, the higher-numbered axis gives the points per trace and the
					// other axis gives the trace count, whichever order the names appear in. For
					// example, "F1-F2..." gives f2Num points per trace and f1Num traces. Any other
					// prefix is logged and the method returns before the spectrum is changed.
					if(indexInfo.startsWith("F3-F2") ||indexInfo.startsWith("F2-F3")){
						pointNum = f3Num;
						traceNum = f2Num;
					}else if(indexInfo.startsWith("F3-F1") ||indexInfo.startsWith("F1-F3")){
						pointNum = f3Num;
						traceNum = f1Num;
					}else if(indexInfo.startsWith("F2-F1") ||indexInfo.startsWith("F1-F2")){
						pointNum = f2Num;
						traceNum = f1Num;
					}else{
						NmrDPLog.doubleProError(NLS.bind(Messages.JsDiagSwitchCommand_InputError, indexInfo));
						return;
					}
					
					// The traces are sized for the chosen plane before the read call, which
					// receives this spectrum.
					spec.createTraces(pointNum, traceNum);			
					
					// The path is joined without a doubled slash here, whereas the block-count
					// read above always inserts "/".
					String inPath = "";
					if (dataSetID.treePath.endsWith("/")) {
						inPath = dataSetID.treePath + spec.getName();
					} else {
						inPath = dataSetID.treePath + "/" + spec.getName();
					}
					WnmrIn in = new WnmrIn();
					in.read3DPartFidSpetrumInNmrFile(new File(dataSetID.filePath), inPath, indexInfo, spec, true, "", false);
				}catch(HDFException e){
					NmrDPLog.doubleProError(Messages.JsDiagSwitchCommand_Read3DFailed);
					return;
				}
				updateFidSpecShow(true, new boolean[]{true});
				
				NmrDPLog.proLogger().debug("JsDiagSwitchCommand.showSpec() end");
			}
		});
	}
	
}
