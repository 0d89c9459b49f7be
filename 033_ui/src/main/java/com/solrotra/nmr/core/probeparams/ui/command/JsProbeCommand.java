/*
 * Provides a script-callable command that collects the active workspace, the system probe
 * parameter tree, the workspace's "acqupara" parameter set and its active pulse sequence, and
 * combines them through ProbeParamsManager into one probe tree. That tree is shown in
 * ProbeParamsDialog2 on the UI thread, and after OK the edited tree goes back to the manager with
 * the workspace.
 */
package com.solrotra.nmr.core.probeparams.ui.command;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.probeparams.ProbeParamsManager;
import com.solrotra.nmr.core.probeparams.ui.dialog.ProbeParamsDialog2;
import com.solrotra.nmr.core.probeparams.util.ProbeheadReader;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;

import java.util.List;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;

//getprobegui
public class JsProbeCommand {

	/**
	 * 获取解析后探头的数据并显示窗体
	 */
	@WrapToScript
	public void getprobegui() {
		//1.获取本地workspace
		final WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		// Without an active workspace there are no parameters or pulse sequence to read, so the
		// command logs to both logs and stops before any UI appears.
		if (workSpace == null) {
			NmrLog4j.log().error("No active workspace!");
			NMRLog.error("No active workspace!");
			return;
		}
		
		//2.获取探头数据文件（ss）
		final TreeNode probeParams = ProbeheadReader.getProbeParamsTreeNodeFromSystem();
		
		//3.导入ws的acqupara
		final ParameterSet acquActiveParaSet = workSpace.getParameterSet("acqupara");
		
		//4.导入ws Pulse Sequence
		final List<Object> 	refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		// A null list means no pulse sequence instance was obtained; the command logs and returns
		// without showing a dialog.
		if(refPulSeq==null){
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return;
		}
		// The factory list is read by position: element 0 as the service reference and element 1
		// as the pulse sequence instance.
		ServiceReference reference = (ServiceReference)refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq)refPulSeq.get(1);
		
		// The active pulse sequence must be loaded into pulSeq before the manager builds the probe
		// tree from it.
		pulSeq.loadPulseSeq(workSpace.getPulseSequence(CommonStruct.ParaStatus.ACTIVE));
		final ProbeParamsManager paramsManager = new ProbeParamsManager();
		
		final TreeNode probeTreeNode = paramsManager.getWsProbeParamsTreeNode(acquActiveParaSet, pulSeq, probeParams);
		
		// asyncExec runs the dialog later on the SWT display thread, so this method returns at
		// once and the OK handling happens after it.
		Display.getDefault().asyncExec(new Runnable(){

			@Override
			public void run() {
				ProbeParamsDialog2 dialog = new ProbeParamsDialog2(null, probeTreeNode);
				if (dialog.open() == Dialog.OK) {
					TreeNode node = dialog.getProbeParamTreeNode();
					paramsManager.getProbeParams(workSpace, new TreeNode[]{node});
				}
			}});
	}
}
