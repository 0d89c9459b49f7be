/*
 * Exposes 3D smart shimming and field-map operations to scripts, with the actual work delegated to
 * the SmartShim3DManager and SmartShim3DParamManager singletons. The no-argument script entries
 * queue their work on the SWT display thread and return at once. The nucleus-taking variants run
 * on the caller's thread: they check permission and input, clear the manager's responsed and
 * finished flags, start the procedure, then poll those flags every 100 ms until it reports back, a
 * stop is requested, or the timeout runs out. Field-map reads come in request/read pairs, where a
 * send method clears a flag in the parameter manager before asking for data and a later getter
 * reads what arrived.
 */
package com.solrotra.nmr.instrument.smartshim3d.method;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.IGradShim3DCommand;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim3d.exp.SmartShim3DManager;
import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamManager;
import com.solrotra.nmr.instrument.smartshim3d.view.dialog.SmartShim3DPlotRange;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.slf4j.Logger;

/**
 * The <code>SmartShim3DCommand</code> class provides smart shim and field map
 * functions for python and JavaScript.
 */
public class SmartShim3DCommand implements IGradShim3DCommand {

	/**
	 * Also used from the anonymous Runnables below, which run later on the display thread.
	 */
	private Logger logger = LoggerFactory.getLogger(SmartShim3DCommand.class);

	/**
	 * show 3d shim field map.
	 */
	@WrapToScript
	public void showxyimage() {
		// Queues the canvas refresh on the UI thread, so this returns before any redraw happens.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				SmartShim3DManager.getInstance().updateCanvas();
			}
		});
	}

	/**
	 * JavaScript api for smart shim by 3 usr input parameters.
	 */
	@WrapToScript(alias = "smartshim3d")
	public void smartshim3d() {
		// The permission check and start both run later on the display thread, so the script
		// caller gets no result and failures show only in the logs.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {

				if (UserPermissionsUtil.hasPermissions("3D Smart Shimming") == false) {

					logger.warn(UserPermissionsUtil.getPermisLog());
					logger.error("Do not have the permission to perform 3D smart shimming!");
					UILogs.warn("Permission required for 3D Smart Shimming");
					return;
				}

				/*
				 * start 3d smart shim procedure by 3 usr input parameters.
				 */
				if (!SmartShim3DManager.getInstance().startSmartShim3DJsCommand(false)) {
					// Passing false here, versus true in smartmapshim3d, is the only difference
					// between the two no-argument script entries.
					NMRLog.error(Messages.SmartShim3DCommand_Error_Failed_Start_SmartShim3d);
					return;
				}
			}
		});
	}

	/**
	 * JavaScript api for smart map shim by 3 usr input parameters.
	 */
	@WrapToScript(alias = "smartmapshim3d")
	public void smartmapshim3d() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {

				if (UserPermissionsUtil.hasPermissions("3D Smart Shimming") == false) {

					logger.warn(UserPermissionsUtil.getPermisLog());
					logger.error("Do not have the permission to perform 3D smart shimming!");
					UILogs.warn("Permission required for 3D Smart Shimming");
					return;
				}

				/*
				 * start 3d smart shim procedure by 3 usr input parameters.
				 */
				if (!SmartShim3DManager.getInstance().startSmartShim3DJsCommand(true)) {
					NMRLog.error(Messages.SmartShim3DCommand_Error_Failed_Start_SmartShim3d);
					return;
				}
			}
		});
	}

	/**
	 * start 3d smart shim
	 * 
	 * @param nuc   nucleus
	 * @throws Exception
	 */
	public boolean smartshim3d(String nuc) throws Exception {
		// The default of 1200 is in seconds, because the wait loop turns waitTime into 100 ms
		// ticks.
		return smartshim3d(nuc, 1200);
	}

	/**
	 * start 3d smart shim
	 *
	 * @param nuc   nucleus
	 * @param waitTime  time out
	 * @throws Exception
	 */
	public boolean smartshim3d(String nuc, int waitTime) throws Exception {
		// The catch logs and rethrows every exception, including the StopException and
		// ErrorException thrown below, so the caller receives the original exception.
		try {
			// Lack of permission returns false instead of throwing, so callers must check the
			// result.
			if (UserPermissionsUtil.hasPermissions("3D Smart Shimming") == false) {
				logger.warn(UserPermissionsUtil.getPermisLog());
				logger.warn("Permission required for 3D Smart Shimming");
				UILogs.warn("Permission required for 3D Smart Shimming");
				return false;
			}
			// Only "H1" or "D" pass; null also fails, since equals is called on the literal.
			if (!"H1".equals(nuc) && !"D".equals(nuc)) {
				throw new ErrorException("Nuclear must be equal to 'H1' or 'D'");
			}

			logger.info("start 3D smart shim procedure!");
			NMRLog.info("start 3D smart shim procedure!");

			/*
			 * initialize flag
			 */
			SmartShim3DManager.getInstance().setExpFinished(false);
			// Both flags are cleared before starting, so a leftover result from an earlier run
			// cannot end the wait loop at once.
			SmartShim3DManager.getInstance().setResponsed(false);

			// A stop requested before this point stops the command before the procedure is
			// started.
			if (Py4jUtil.isStopped()) {
				logger.info("Command smartshim3d is stopped!");
				NMRLog.info("Command smartshim3d is stopped!");
				throw new StopException("Command smartshim3d is stopped!");
			}

			/*
			 * start smart shim procedure
			 */
			if (!SmartShim3DManager.getInstance().startSmartShim3DJsCommand(false, nuc)) {
				logger.error("Can't start 3D smart shim procedure!");
				NMRLog.error(Messages.SmartShim3DCommand_Error_Failed_Start_SmartShim3d);
				throw new ErrorException(Messages.SmartShim3DCommand_Error_Failed_Start_SmartShim3d);
			}

			/*
			 * waitting for smart shim procedure finished.
			 */
			logger.info("Waitting for 3D smart shim procedure finished.");

			// Converts seconds to 100 ms ticks, e.g. 1200 becomes 12000 ticks, about 1200 s. A
			// waitTime of zero or less skips the loop and goes straight to the timeout branch.
			waitTime = waitTime * 10;
			while (waitTime > 0) {

				// The manager raises responsed when the procedure reports back; finished then
				// decides between success and failure.
				if (SmartShim3DManager.getInstance().isResponsed()) {

					if (SmartShim3DManager.getInstance().isExpFinished()) {
						logger.info("3D smart shim procedure Finished.");
						NMRLog.info("3D smart shim procedure Finished.");
						// ready for next smart shim.
						SmartShim3DManager.getInstance().setResponsed(false);
	                    return true;

					} else {

						// exception or other unknown failure, stop smart shim3d.
						SmartShim3DManager.getInstance().stopSmartShim3D();
						// Clears responsed after stopping, so the next run starts from a clean
						// state.
						SmartShim3DManager.getInstance().setResponsed(false);
						logger.error("Failed to smartshim3d.");
						throw new ErrorException("Failed to smartshim3d.");
					}
				}
				// The flags are checked before sleeping, so a completion is noticed at most about
				// 100 ms late.
				waitTime--;
				Thread.sleep(100L);

				// A stop is checked after each tick, and the running procedure is stopped before
				// the StopException is thrown.
				if (Py4jUtil.isStopped()) {
					SmartShim3DManager.getInstance().stopSmartShim3D();
					logger.info("Command smartshim3d is stopped!");
					NMRLog.info("Command smartshim3d is stopped!");
					throw new StopException("Command smartshim3d is stopped!");
				}
			}

			/*
			 * Time out
			 */
			if (waitTime <= 0) {
				// Reached only when the tick count has run out without a response, so the
				// procedure is stopped before an error is reported.
				SmartShim3DManager.getInstance().stopSmartShim3D();
				logger.error("Timeout for waitting 3D smart shim procedure.");
				NMRLog.error("Timeout for waitting 3D smart shim procedure.");
				throw new ErrorException("Timeout for waitting 3D smart shim procedure.");
			}

			return false;

		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to start 3D smart shim procedure!");
			throw e;
		}
	}

	/**
	 * start 3d smart map shim
	 * 
	 * @param nuc   nucleus
	 * @param nx    phase encoding resolution on X dimension
	 * @param ny    phase encoding resolution on Y dimension
	 * @throws Exception
	 */
	public boolean smartmapshim3d(String nuc, int nx, int ny) throws Exception {
		// The default of 1500 seconds becomes 15000 ticks in the wait loop.
		return smartmapshim3d(nuc, nx, ny, 1500);
	}

	/**
	 * start 3d smart map shim
	 *
	 * @param nuc       nucleus
	 * @param nx        phase encoding resolution on X dimension
	 * @param ny        phase encoding resolution on Y dimension
	 * @param waitTime  time out
	 * @throws Exception
	 */
	public boolean smartmapshim3d(String nuc, int nx, int ny, int waitTime) throws Exception {
		try {
			if (UserPermissionsUtil.hasPermissions("3D Smart Shimming") == false) {
				logger.warn(UserPermissionsUtil.getPermisLog());
				logger.warn("Permission required for 3D Smart Shimming");
				UILogs.warn("Permission required for 3D Smart Shimming");
				return false;
			}
			if (!"H1".equals(nuc) && !"D".equals(nuc)) {
				throw new ErrorException("Nuclear must be equal to 'H1' or 'D'");
			}

			// The map must be square, e.g. (8, 8) passes but (8, 16) fails here.
			if (nx != ny) {
				throw new ErrorException("Nx must be equal to ny");
			}

			// Because nx equals ny by now, this also limits ny to 4, 8 or 16.
			if (nx != 4 && nx != 8 && nx != 16) {
				throw new ErrorException("Nx must be equal to 4 or 8 or 16");
			}

			logger.info("start 3D smart map shim procedure!");
			NMRLog.info("start 3D smart map shim procedure!");

			/*
			 * initialize flag
			 */
			SmartShim3DManager.getInstance().setExpFinished(false);
			SmartShim3DManager.getInstance().setResponsed(false);

			if (Py4jUtil.isStopped()) {
				logger.info("Command smartmapshim3d is stopped!");
				NMRLog.info("Command smartmapshim3d is stopped!");
				throw new StopException("Command smartmapshim3d is stopped!");
			}

			/*
			 * start smart map shim procedure
			 */
			if (!SmartShim3DManager.getInstance().startSmartShim3DCommand(true, nuc, nx, ny)) {
				// Unlike smartshim3d, this start passes true and both encoding sizes to
				// startSmartShim3DCommand.
				logger.error("Can't start 3D smart map shim procedure!");
				NMRLog.error(Messages.SmartShim3DCommand_Error_Failed_Start_SmartShim3d);
				throw new ErrorException(Messages.SmartShim3DCommand_Error_Failed_Start_SmartShim3d);
			}

			/*
			 * waitting for smart shim procedure finished.
			 */
			logger.info("Waitting for 3D smart map shim procedure finished.");

			// Same conversion as in smartshim3d: seconds to 100 ms ticks.
			waitTime = waitTime * 10;
			while (waitTime > 0) {

				if (SmartShim3DManager.getInstance().isResponsed()) {

					if (SmartShim3DManager.getInstance().isExpFinished()) {
						logger.info("3D smart map shim procedure Finished.");
						NMRLog.info("3D smart map shim procedure Finished.");
						// ready for next smart shim.
						SmartShim3DManager.getInstance().setResponsed(false);
	                    return true;

					} else {

						// exception or other unknown failure, stop smart shim3d.
						SmartShim3DManager.getInstance().stopSmartShim3D();
						SmartShim3DManager.getInstance().setResponsed(false);
						logger.error("Failed to smartmapshim3d.");
						throw new ErrorException("Failed to smartmapshim3d.");
					}
				}
				waitTime--;
				Thread.sleep(100L);

				if (Py4jUtil.isStopped()) {
					SmartShim3DManager.getInstance().stopSmartShim3D();
					logger.info("Command smartmapshim3d is stopped!");
					NMRLog.info("Command smartmapshim3d is stopped!");
					throw new StopException("Command smartmapshim3d is stopped!");
				}
			}

			/*
			 * Time out
			 */
			if (waitTime <= 0) {
				SmartShim3DManager.getInstance().stopSmartShim3D();
				logger.error("Timeout for waitting 3D smart map shim procedure.");
				NMRLog.error("Timeout for waitting 3D smart map shim procedure.");
				throw new ErrorException("Timeout for waitting 3D smart map shim procedure.");
			}

			return false;

		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to start 3D smart map shim procedure!");
			throw e;
		}
	}

	/**
	 * request the current 3D field map data and ask the user for the max and min
	 * field strength of the plot range.
	 * 
	 * @throws Exception
	 */
	public float[] sendGetGMap3DCurrFieldDatasCommand() throws Exception {
		// The request uses whatever nucleus, phase code and map path the parameter manager
		// currently holds.
		String nucleus = SmartShim3DParamManager.getInstance().getNucleus();
		String phaseCode = SmartShim3DParamManager.getInstance().getPhasecode();
		String mapPath = SmartShim3DParamManager.getInstance().getCurrFieldMapPath();

		// Clearing the flag before the request makes getGMap3DCurrFieldDatas throw until the flag
		// is set true again.
		SmartShim3DParamManager.getInstance().setUpdateMapData(false);
		SmartShim3DManager.getInstance().getGMap3DCurrFieldDatas(nucleus, phaseCode, mapPath);

		// Both entries stay 0 unless the user confirms the dialog; the UI job writes into this
		// array.
		float[] ranges = new float[2];

		UIJob job = new UIJob("Check") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				/*
				 * check instrument password
				 */
				if (!Utils.checkInstrumentPwd()) {
					// A failed password check only clears the flag; the range dialog still opens
					// afterwards.
					SmartShim3DParamManager.getInstance().setUpdateMapData(false);
				}

				SmartShim3DPlotRange dd = new SmartShim3DPlotRange(Display.getDefault().getActiveShell());
				int ret = dd.open();
				// Only OK stores the minimum and maximum; cancel leaves zeros and clears the data
				// flag.
				if (ret == IDialogConstants.OK_ID) {
					ranges[0] = dd.getMinimumFieldStrength();
					ranges[1] = dd.getMaximumFieldStrength();

				} else {
					SmartShim3DParamManager.getInstance().setUpdateMapData(false);
				}

				return Status.OK_STATUS;
			}

		};

		// join blocks the calling thread until the UI job has run and the dialog has closed, so
		// ranges is filled before it is returned.
		job.schedule();
		job.join();

		return ranges;
	}

	/**
	 * get current 3D magnetic field map.
	 * @throws Exception
	 */
	public float[][] getGMap3DCurrFieldDatas() throws Exception {

		// The data is returned only while the update flag is set; otherwise an ErrorException is
		// raised.
		if (SmartShim3DParamManager.getInstance().isUpdateMapData()) {
			return SmartShim3DParamManager.getInstance().getCurrFiledDatas();
		} else {
			NMRLog.error("3DCurrFieldDatas not valid");
			throw new ErrorException("3DCurrFieldDatas not valid");
		}
	}
	
	public int[] getCurrPhaseCodes() {
		String phaseCode = SmartShim3DParamManager.getInstance().getPhasecode();
		// Expects a phase code like "8x8", giving {8, 8}. Without an 'x', the second index throws,
		// and non-numeric parts make parseInt throw NumberFormatException.
		String[] phaseCodes = phaseCode.split("x");
		int nx = Integer.parseInt(phaseCodes[0]);
		int ny = Integer.parseInt(phaseCodes[1]);
		return new int[] {nx, ny};
	}

	/**
	 * Request the shim coil field map data.
	 */
	public void sendGetShimCoilFieldMapCommand() throws Exception {
		
		// Clears the existing map in place so entries from an earlier request are not read as new;
		// a null map is skipped.
		Map<String, String> shimcoilField = SmartShim3DParamManager.getInstance().getShimcoilField();
		if (shimcoilField != null) {
			shimcoilField.clear();
		}

		String nucleus = SmartShim3DParamManager.getInstance().getNucleus();
		String phaseCode = SmartShim3DParamManager.getInstance().getPhasecode();
		String mapPath = SmartShim3DParamManager.getInstance().getCurrFieldMapPath();

		// The show flag is cleared before asking, so it starts false for this request.
		SmartShim3DParamManager.getInstance().setShowShimcoilFieldMap(false);
		SmartShim3DManager.getInstance().askGMap3DDatas(nucleus, phaseCode, mapPath);
		
	}
	
	/**
	 * get shim coil filed data.
	 */
	public Map<String, String> getShimCoilFieldMap() throws Exception {
		// Unlike getGMap3DCurrFieldDatas, this makes no readiness check before returning the map.
		return SmartShim3DParamManager.getInstance().getShimcoilField();
	}
	
	/**
	 * Save current 3d field map as default.
	 */
	@WrapToScript
	public void setAsDefault3DFieldMap() {
		// The current settings are read once and passed to setDefaultMap.
		final String nucleus = SmartShim3DParamManager.getInstance().getNucleus();
		final String phaseCode = SmartShim3DParamManager.getInstance().getPhasecode();
		final String mapPath = SmartShim3DParamManager.getInstance().getCurrFieldMapPath();
		
		/*
		 * sending set default map command.
		 */
		if (!SmartShim3DManager.getInstance().setDefaultMap(nucleus, phaseCode, mapPath)) {
			// Failure is only logged; no exception reaches the script caller.
			logger.error("failed to save 3d field map as default.");
			NMRLog.error(Messages.SmartShim3DWizardDialog_Error_Failed_Save_FieldMap_AsDefault);
			
		} else {
			// After a successful save the current path becomes "default", so later requests in
			// this class use that path.
			SmartShim3DParamManager.getInstance().setCurrFieldMapPath("default");
			// Open information dialog
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// The information dialog opens asynchronously on the display thread with no
					// parent shell.
					MessageDialog.openInformation(null, "Info", Messages.SmartShim3DWizardDialog_Msg_Saved_FieldMap_AsDefault);
				}
			});
		}
	}
}
