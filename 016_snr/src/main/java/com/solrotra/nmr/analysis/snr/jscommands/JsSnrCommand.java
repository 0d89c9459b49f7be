/*
 * Exposes signal-to-noise commands to EASE scripts: dsn opens the interactive S/N command, and
 * dsnmax runs a one-shot calculation over the whole displayed spectrum. Both check permission,
 * dimension and page state on the calling thread, then do their work in a runnable queued on the
 * SWT display thread. The calculation builds a five-value array of signal limits, noise limits and
 * noise width. canCalculate reorders it and validates it against the range derived from reffrq and
 * sw, SnrOptimizeProcess computes the result, and an information dialog reports the limits and
 * ratio. Validation failures open warning dialogs instead of throwing.
 */
package com.solrotra.nmr.analysis.snr.jscommands;

import com.solrotra.nmr.analysis.snr.algorithms.SnrOptimizeProcess;
import com.solrotra.nmr.analysis.snr.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.IHandlerService;

public class JsSnrCommand extends AbstractHandler {
	
	//default value
    public static final float defaultNoiseWidth = 200.0f;
	
	/**
	 * show sino dialog.
	 */
	@WrapToScript(alias = "dsn")
	public void displaySinoUI() {
		// isValidState() and switchFidSpecPage() are both evaluated
		if (!verifyPermission("Signal/Noise Ratio")
				|| !support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1})
				|| !(isValidState() & switchFidSpecPage())) {
			return;
		}
		
		// The editor lookup and command execution run later on the UI thread, so displaySinoUI
		// returns before the command runs, and any failure there is only logged.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				NmrDPLog.proLogger().debug("JsSnrCommand.displaySnrUI() begin");
				
			    //check DPE switched to fid or spec page 
				if (!supportFidOrSpec(true)) {
					return;
				}
				
				try {
					DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
					IHandlerService handlerService = editor.getSite().getService(IHandlerService.class);
					handlerService.executeCommand("com.solrotra.nmr.analysis.snr.commands.snr", null);
				} 
				catch (Exception e) {
					NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
				}
				
				NmrDPLog.proLogger().debug("JsSnrCommand.displaySnrUI() end");
			}
		});
	}
	
	/**
	 * Calculate max snr.
	 * @param {number} noiseWidth - noise Width for sliding window. Default:200Hz 
	 */
	@WrapToScript(alias = "dsnmax")
	public void calculateMaxSino(@ScriptParameter(defaultValue = "org.eclipse.ease.modules.ScriptParameter.null") final Float noiseWidth) {
		NmrDPLog.proLogger().debug("JsSnrCommand.calculateMaxSnr() begin");
		
		// Unlike displaySinoUI, this chain short-circuits, so the first failing check skips the
		// rest; it also requires verifyFileLock to pass.
		if (!verifyFileLock() || !verifyPermission("Signal/Noise Ratio")
				|| !support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1})
				|| !isValidState() || !switchFidSpecPage()) {
			return;
		}
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				//check DPE switched to fid or spec page 
				if (!supportFidOrSpec(true)) {
					return;
				}
				
				// Example: dsnmax(0) or dsnmax(NaN) keeps the 200 Hz default, while dsnmax(50)
				// uses 50 Hz.
				float slideWinWidth = defaultNoiseWidth;
				if (noiseWidth != null && Float.isFinite(noiseWidth) && noiseWidth > 0) {
					slideWinWidth = noiseWidth;
				}
				
				//1.获取当前坐标系选中图谱
				int specNo = EditPartUtils.getSelectedIndex();
				DiagEditPart targetEditPart = EditPartUtils.getTargetDiagEditPart();
				// With no target diagram the command ends silently, without a dialog.
				if(targetEditPart == null) {
					return;
				}
				final DiagData dd = (DiagData) targetEditPart.getModel();
				
				// Layout expected by calculateSino: [0] and [1] are the signal limits, [2] and [3]
				// the noise limits, and [4] the noise width. Both regions start as the full
				// displayed x range.
				float[] ppms = new float[5];
				ppms[0] = ppms[2] = dd.getxMaxMin()[0];
				ppms[1] = ppms[3] = dd.getxMaxMin()[1];
				// This local shadows the script parameter and holds the width already converted to
				// ppm, or null when the conversion failed.
				Float noiseWidth = getNoiseWidth(NmrDataCenter.getInstance().getActiveWorkSpace(), slideWinWidth);
				// The fallback equals the noise region width, so it passes canCalculate's
				// width-versus-region check whenever the region itself is valid.
				ppms[4] = noiseWidth != null ? noiseWidth : Math.abs(ppms[3] - ppms[2]);
				calculateSino(dd.getTrace(), ppms, specNo);
				
				NmrDPLog.proLogger().debug("JsSnrCommand.calculateMaxSnr() end");
			}
		});
	}
	
	/**
	 * Calculate Sino 
	 * @param trace - Y-axis
	 * @param ppms - x-axis & noise Width. Noise Width is not 0. 
	 * @param specNo - spectrum number
	 */
	public static boolean calculateSino(Trace trace, float[] ppms, int specNo) {
		NmrDPLog.proLogger().info("Start processing");
		
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		// canCalculate sorts ppms in place before validating, so the copy into positions below
		// already holds each pair high-first.
		if (!canCalculate(workSpace, ppms, specNo)) {
			return false;
		}
		
		// Only the four limits go to the optimizer as positions; the noise width is passed
		// separately as ppms[4].
		float[] positions = new float[4];
		System.arraycopy(ppms, 0, positions, 0, 4);
		SnrOptimizeProcess process = new SnrOptimizeProcess(positions, workSpace.getParameterSet("procparas"),
				                                            workSpace.getParameterSet("acquparas"), ppms[4], specNo);
        Map<String, Float> result = process.execute(trace);
		if (result != null && !result.isEmpty()) {
			// The signal limits are reported as given, while the noise limits are replaced by the
			// ones SnrOptimizeProcess settled on.
			positions[2] = process.getPositions()[2];
			positions[3] = process.getPositions()[3];
			NmrDPLog.proLogger().info("Finish processing");
			List<String> values = new ArrayList<>();
            for (int i = 0; i < positions.length; i++) {
                values.add(MathUtils.getStrForNDecimal(positions[i], 4));
            }
            // Trace of the inserts: [p0,p1,p2,p3] becomes [p0,p1,signal,p2,p3] and then
            // [p0,p1,signal,p2,p3,noise], the six arguments bound into the limits message.
            values.add(2, MathUtils.getStrForNDecimal(result.get("signal"), 4));
            values.add(5, MathUtils.getStrForNDecimal(result.get("noise"), 4));
            StringBuilder message = new StringBuilder();
            message.append(NLS.bind(Messages.JsSnrCommand_limits, values.toArray())).append("\n");
            message.append(NLS.bind(Messages.JsSnrCommand_snr, MathUtils.getStrForNDecimal(result.get("snr"), 4)));
			// SWT dialogs need the UI thread, which the dsnmax runnable provides.
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.JsSnrCommand_messageDialog_title_sino, message.toString());
			return true;
		}
		// A null or empty result map counts as a failed calculation.
		NmrDPLog.doubleProError(Messages.JsSnrCommand_calSnrError);
		return false;
	}

	/**
	 * is valid SNR range 
	 */
	public static boolean canCalculate(WorkSpace workSpace, float[] ppms, int specNo) {
	    float[] xRange = getXRange(workSpace, specNo);
        // A null range comes from a lookup failure that getXRange has already logged, so this case
        // returns false without a warning dialog.
        if(xRange == null || ppms == null) {
            return false;
        }
        
	    //check position
		for (int i = 0; i / 2 <= 1; i += 2) {
			// The loop visits only i = 0 and i = 2 (at i = 4, 4 / 2 = 2 ends it) and swaps each
			// pair so the larger value comes first. For example, signal limits {1.0, 9.0} become
			// {9.0, 1.0}. The caller's array is changed.
			if (ppms[i] < ppms[i + 1]) {
				float temp = ppms[i];
				ppms[i] = ppms[i + 1];
				ppms[i + 1] = temp;
			}
		}
        String title = Messages.JsSnrCommand_messageDialog_title_sino;
		// Rejects a signal region narrower than 1e-05, or one that reaches above xRange[0] or
		// below xRange[1] by more than that tolerance. Example: with xRange {10, -2}, limits
		// {10.5, 0} fail because 10.5 - 10 > 1e-05.
		if (   Math.abs(ppms[0] - ppms[1]) < 1e-05
			|| ppms[0]-xRange[0] > 1e-05 || ppms[1]-xRange[1] < -1e-05) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, Messages.JsSnrCommand_invalidSignalLimits);
			return false;
		}
        if (   Math.abs(ppms[2] - ppms[3]) < 1e-05
            || ppms[2]-xRange[0] > 1e-05 || ppms[3]-xRange[1] < -1e-05) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, Messages.JsSnrCommand_invalidNoiseLimits);
            return false;
        }
		
		// check noiseWidth
        if (Math.abs(ppms[4]) < 1e-05) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, Messages.JsSnrCommand_0NoiseWidth);
            return false;
        }
        float diff = Math.abs(ppms[2] - ppms[3]);
        // Because diff - width < -1e-05 already implies the absolute test, this rejects only a
        // width larger than the noise region by more than the tolerance. Example: a region of 2.0
        // with width 2.5 fails, while width 2.0 passes.
        if (Math.abs(diff - ppms[4]) > 1e-05 && diff - ppms[4] < -1e-05) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, Messages.JsSnrCommand_invalidNoiseWidth);
            return false;
        }
		
		return true;
	}
	
	//Convert initial value from Hz to ppm
	public static Float getNoiseWidth(WorkSpace workSpace, float noiseWidthHz) {
		try {
            // The channel and dimension count select the frqb parameter name for the first
            // dimension; frqb is then the base handed to UnitConverter.hzToPPM.
            int currChannel = workSpace.getCurrchannel();
            String nucAppend_1 = ParameterManager.getNucAppendName(currChannel, CommonStruct.DimensionType.D1,
                    workSpace.getDimFns(CommonStruct.ParaStatus.STATUS));
		    double frqb = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU,
		            "frqb" + nucAppend_1).getDoubleValue();
			// A non-finite frqb returns null, so the caller falls back to the whole noise region
			// width.
			if(!Double.isFinite(frqb)) {
				return null;
			}
			return UnitConverter.hzToPPM(noiseWidthHz, (float) frqb);
		} 
		catch (Exception e) {
			// Any exception during the lookup or conversion is logged and also yields null.
			NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
		}
		return null;
	}
	
    /**
     * Returns {upper, lower}, where upper is reffrq of the given spectrum index from the status
     * processing parameters and lower is reffrq minus the acquisition sw; for example, reffrq 10
     * and sw 12 give {10, -2}. Any exception is logged and yields null.
     */
    public static float[] getXRange(WorkSpace workSpace, int index) {
        try {
            int currChannel = workSpace.getCurrchannel();
            String swAppend = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
            String procAppend = ParameterManager.getProcAppendName(CommonStruct.DimensionType.D1);
            
            //get parameter
            float reffrq = ParamSetUtils.getParamter(workSpace.getParameterSet(CommonStruct.ParaStatus.STATUS,
                    CommonStruct.ParaType.PROC), "reffrq" + procAppend, index);
            float sw = ParamSetUtils.getParamter(workSpace.getParameterSet(CommonStruct.ParaStatus.STATUS,
                    CommonStruct.ParaType.ACQU), "sw" + swAppend);
            return new float[]{reffrq, reffrq - sw};
        } 
        catch (Exception e) {
            NmrDPLog.proLogger().error("Get initial spectrum range error. " + e.getMessage());
            return null;
        }   
    }
}
