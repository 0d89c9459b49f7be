/*
 * Script-module versions of the same power calculations that print their results to the NmrDPLog
 * output instead of returning them. Each method checks for null arguments on the calling thread,
 * then posts the work to the SWT display thread with asyncExec. The call therefore returns before
 * any output appears, and failures are logged, never thrown.
 */
package com.solrotra.nmr.analysis.util.others;

import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;

import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class JsAttValueCommand {
	@WrapToScript(alias = "attval")
	public void calAttValue(@ScriptParameter(defaultValue = ScriptParameter.NULL) final Double power90,
			@ScriptParameter(defaultValue = ScriptParameter.NULL) final Double pw90) {
		
		//检查参数正确性
        if ( (null == power90) || (null == pw90) ){
        	// A missing argument logs the usage message and returns before anything is queued.
        	NmrDPLog.doubleProError(NLS.bind(Messages.JsAttValueCommand_FormatError, "attval(power,pw90)"));
            return;
        }
        
       
        // The runnable reads the final parameters later on the UI thread, after the script call
        // itself has already returned.
        Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
		        //功率范围取决于探头头类型
		        int powerMin = 0;
		        int powerMax = 0;
		        String probeID = "probeparam.xml";
		        int[] minMaxValue;
		        // Lookup failures are caught here because, once the runnable runs, no caller is
		        // left to receive an exception.
		        try {
					minMaxValue = ProbeHeadManager.getInstance().getMinMaxValue(probeID, "H1", "pulse", "plvl90");
					powerMin = minMaxValue[0];
			        powerMax = minMaxValue[1];
				} catch (Exception e) {
					// If the bounds lookup fails, the error is reported and no table is printed.
					e.printStackTrace();
					NmrDPLog.doubleProError(e.toString());
					return;
				}
		        
		        // A power outside the range logs the bounds and prints no table.
		        if ((power90 < powerMin) || (power90 > powerMax)) {
		            NmrDPLog.doubleProError(NLS.bind(Messages.JsAttValueCommand_valueRange, powerMin, powerMax));
		            return;
		        }
		        
		        double tempPower = 0.0;
		        double tempPw = 0.0;
		        double tempB1 = 0.0;
		        // A title line comes before the rows, which use the same "power pw90 B1" format
		        // and rounding as PyAttValueCmd.attval.
		        NmrDPLog.doubleProInfo(Messages.JsAttValueCommand_title);
		        for(int powerValue = powerMin; powerValue <= powerMax; powerValue++){
		            tempPower = powerValue;
		            tempPw = pw90 * Math.exp((power90-powerValue) * 2.303 / 20);
		            tempB1 = 250000 / tempPw;

		            tempPw = (int) (tempPw*10+0.5) / 10.0;
		            tempB1 = (int) (tempB1*10+0.5) / 10.0; 
		            
		            NmrDPLog.doubleProInfo(Math.round(tempPower) + " " +  Double.toString(tempPw) + " "+ Math.round(tempB1));
		        }
			}
		});
	}
	@WrapToScript(alias = "attvale")
	public void calAttValueExact(@ScriptParameter(defaultValue = ScriptParameter.NULL) final Double power90,
			@ScriptParameter(defaultValue = ScriptParameter.NULL) final Double pw90,
			@ScriptParameter(defaultValue = ScriptParameter.NULL) final Double pw_2) {
		 if ( (null == power90) || (null == pw90) || (null == pw_2)){
	            NmrDPLog.doubleProError(NLS.bind(Messages.JsAttValueCommand_FormatError, "attvale(power,pw90,pw90_2)"));
	            return;
	        }
		
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				 double power_2 = 0.0;
			     // Uses the same inverse formula as PyAttValueCmd.attvale; the result is cast to
			     // float and passed to MathUtils.getStrForNDecimal with 2.
			     power_2 = power90 - Math.log(pw_2/pw90)*20/2.303;
			     NmrDPLog.doubleProInfo(MathUtils.getStrForNDecimal((float)power_2, 2));
				
			}
		});
	}
	
	@WrapToScript(alias = "attvalb")
	public void calAttValueExactByB1(@ScriptParameter(defaultValue = ScriptParameter.NULL) final Double power,
			@ScriptParameter(defaultValue = ScriptParameter.NULL) final Double pw90,
			@ScriptParameter(defaultValue = ScriptParameter.NULL) final Double b1) {
		if ( (null == power) || (null == pw90) || (null == b1) ){
            NmrDPLog.doubleProError(NLS.bind(Messages.JsAttValueCommand_FormatError, "attvalb(power,pw90,b1)"));
            return;
        }
		
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				 double pw_2 = 0.0;
			     double power_2 = 0.0;

			     // The 0.05 offset is applied inline because b1 is final here. b1 = 0.05 makes
			     // pw_2 infinite.
			     pw_2 = 250000/(b1 - 0.05);
			     power_2 = power - Math.log(pw_2/pw90)*20/2.303;
			     
			     // Prints power_2 and then pw_2, separated by a space.
			     NmrDPLog.doubleProInfo(MathUtils.getStrForNDecimal((float)power_2, 2) + " " + MathUtils.getStrForNDecimal((float)pw_2, 2));
			     
			}
		});
	}
}
