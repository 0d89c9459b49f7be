/*
 * Command that loads the shim and lock parameters stored in the selected NMR file into the live
 * system parameter groups. It runs only when the system is idle, the file exists and the file's
 * resolution mode matches the current shim coil; then it applies the shim values.
 */
package com.solrotra.nmr.instrument.magnetctrl.handler;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamManger;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.slf4j.Logger;

public class LoadShimHandler extends AbstractHandler {
	private Logger logger = LoggerFactory.getLogger(LoadShimHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// 1 表示系统空闲
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			// 如果系统不是空闲状态，不能执行加载锁匀场操作
			logger.error("The shim values can only be loaded when the system is idle.");
			NMRLog.warn(Messages.LoadShimHandler_Error_Status_Idle_Can_Load_ShimValue);
			return null;
		}

		// The path comes from the first element of the current selection.
		NmrDataID id = SelectionUtil.getIdOfFirstElementInSelection(event);
		WnmrIn in = new WnmrIn();
		File file = new File(id.filePath);
		if (!file.exists()) {
			logger.error("NMR file does not exist, then failed to load lock and shim parameters.");
			NMRLog.info(Messages.LoadShimHandler_Error_NmfFile_NotExist_Failed_Load_LockAndShim);
			return null;
		}

		try {
			// Defaults to low-accuracy when no shim coil is configured.
			boolean isHighResolution = false;
			ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
			if (shimCoil != null) {
				isHighResolution = shimCoil.isHighResolution();
			}

			// An empty attribute means the file has no resolution mark. It is treated as
			// low-accuracy, so it is rejected only on a high-accuracy system.
			String resAttr = in.getAttribute(file, "/shim", "ishighresolution");
			if (resAttr.isEmpty()) {
				if (isHighResolution) {
					logger.error(
							"The current system is high-accuracy mode, and the shimming values in the NMR file("
									+ file.getAbsolutePath() + ") is low-accuracy!");
					NMRLog.error(
							"The current system is high-accuracy mode, and the shimming values in the NMR file("
									+ file.getAbsolutePath() + ") is low-accuracy!");
					return null;
				}
			} else {
				// The stored text must equal "true" or "false" exactly. For example, a
				// low-accuracy system (false) with "true" in the file stops here.
				if (!String.valueOf(isHighResolution).equals(resAttr)) {
					logger.info("Failed to load the shimming value, current system is "
							+ (isHighResolution ? "high-accuracy" : "low-accuracy")
							+ ", and the the shimming values in the NMR file(" + file.getAbsolutePath() + ") is "
							+ (isHighResolution ? "low-accuracy" : "high-accuracy"));
					NMRLog.info("Failed to load the shimming value, current system is "
							+ (isHighResolution ? "high-accuracy" : "low-accuracy")
							+ " mode, and the the shimming values in the NMR file(" + file.getAbsolutePath() + ") is "
							+ (isHighResolution ? "low-accuracy" : "high-accuracy"));
					return null;
				}
			}

			// The lock frequency in the file is never copied, so the system keeps its current
			// value.
			String ignoredParamName = "lockfrq";
			ParameterSet nmrShimSet = in.readParamSetInNmrFile(file, "shim", "", false);
			ParameterSet nmrLockSet = in.readParamSetInNmrFile(file, "lock", "", false);

			ParameterSet lockSet = SysParameters.getInstance().getGroup("lock");
			ParameterSet shimSet = SysParameters.getInstance().getGroup("shim");

			// Only names already in the system group are updated. File entries with unknown names
			// are ignored, and system parameters absent from the file keep their values.
			for (Parameter param : nmrShimSet.getParameters()) {
				if (shimSet.contains(param.getName())) {
					shimSet.getParameter(param.getName()).setValue(param.getValue());
				}
			}

			for (Parameter param : nmrLockSet.getParameters()) {
				if (param.getName().equals(ignoredParamName)) {
					continue;
				}
				if (lockSet.contains(param.getName())) {
					lockSet.getParameter(param.getName()).setValue(param.getValue());
				}
			}

			// Called only after both groups have been updated, so the shim is driven with the
			// loaded values.
			MagnetCtrlParamManger.getInstance().controlShim(true);
			logger.info(Messages.LoadShimHandler_Info_Load_LockAndShim_Success);
			NMRLog.info(Messages.LoadShimHandler_Info_Load_LockAndShim_Success);

		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to load lock and shim parameters.");
			NMRLog.error(Messages.LoadShimHandler_Error_Failed_Load_LockAndShim);
		}
		return null;
	}
}
