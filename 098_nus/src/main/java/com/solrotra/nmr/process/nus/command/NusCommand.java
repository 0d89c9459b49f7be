/*
 * Script-exposed NUS command. It runs four guards in order (file lock, a 2D or 3D acquisition
 * editor, editor state, NUS permission) and stops quietly at the first that fails. Without stored
 * NUS parameters in the active workspace it generates and saves default points at once. With
 * stored parameters it opens the settings dialog so the user can edit them.
 */
package com.solrotra.nmr.process.nus.command;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.nus.dialog.NusParamsSettingDialog;
import com.solrotra.nmr.process.nus.language.Messages;
import com.solrotra.nmr.process.nus.util.NusUtil;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;

/**
 * 非均匀采样命令处理类
 * 
 */
public class NusCommand extends AbstractHandler {

	@WrapToScript
	public void nus() {

		//1.验证该窗口是否具有修改文件数据的权限  
		if (!verifyFileLock()){
			return;
		}
				
		//2. 命令支持哪些编辑器
		if (!support(CommonStruct.ParaType.ACQU,
				new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_2, CommonStruct.Dimension.DIM_3})) {
			return;
		}
							
		//3.验证当前编辑器状态是否可用
		if (!isValidState()) {
			return;
		}
				
		//4.是否有用户权限
		if (!verifyPermission("NUS")) {
			return;
		}
		WorkSpace activeWS = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(activeWS == null) {
			NMRLog.error("No active workspace");
			return;
		}
		//判断当前工作是否带有非均匀采样点记录
		String[] nusParams = NusUtil.loadWorkSpaceNusParams(activeWS);
		if(nusParams == null) {
			// 0.2 is a fraction of the points. It is saved below as the percentage 20.0, the same
			// scale the settings dialog reads back into its 0–100 spinner.
			String points = NusUtil.generateNusPointsByRate(activeWS, 0.2);
			if(points == null) {
				NMRLog.error("No active workspace");
				return;
			}
			if(NusUtil.saveNusParamsToWorkSpace(activeWS, 20.0, points)) {
				NMRLog.info(Messages.NusParamsGenerated);
			}
		} else {
			// asyncExec queues the dialog on the UI thread, so nus() returns before the dialog is
			// shown or closed.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					//弹出非均匀采样设置窗口
					NusParamsSettingDialog dialog = new NusParamsSettingDialog(Display.getDefault().getActiveShell());
					dialog.open();
				}
			});
		}
	}
}
