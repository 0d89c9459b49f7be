/*
 * Computes power tables and power conversions for script callers; the bundle activator registers
 * one instance as the IPyAttValueCmd service. Every method first aborts with StopException when
 * Py4jUtil reports a stop. attval and attvalFloat read an integer power range from
 * ProbeHeadManager. For each step in that range they scale pw90 by exp((power - step) * 2.303 /
 * 20) and derive 250000 / pw90. attvale and attvalb solve that relation backwards for a single
 * power. No state is kept between calls.
 */
package com.solrotra.nmr.analysis.util.commands.py;

import com.solrotra.nmr.analysis.util.others.Messages;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyAttValueCmd;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class PyAttValueCmd implements IPyAttValueCmd {
	
	/* (non-Javadoc)
	 * @see com.solrotra.nmr.common.interfaces.py.IPyAttValueCmd#attval(java.lang.Double, java.lang.Double)
	 */
	@Override
	public String attval(Double power, Double pw90)
			throws Exception{
		// The stop check comes before validation, so a stop request wins even over null arguments.
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("attval is stopped");
			throw new StopException("attval is stopped.");
		}
		
		NmrDPLog.proLogger().debug("begin");

        if ((null == power) || (null == pw90) ){
            throw new Exception(NLS.bind(Messages.JsAttValueCommand_FormatError, "attval(power,pw90)"));
        }
        
        //功率范围取决于探头头类型
        int powerMin = 0;
        int powerMax = 0;
        String probeID = "probeparam.xml";
        int[] minMaxValue;
        // Element 0 is used as the minimum and element 1 as the maximum; any exception from the
        // lookup propagates to the caller.
        minMaxValue = ProbeHeadManager.getInstance().getMinMaxValue(probeID, "H1", "pulse", "plvl90");
        powerMin = minMaxValue[0];
        powerMax = minMaxValue[1];
        
        // The range is inclusive. If the minimum exceeds the maximum, every power fails this test,
        // so the loop below always runs at least once.
        if ( (power < powerMin) || (power > powerMax) ) {
            throw new Exception(NLS.bind(Messages.JsAttValueCommand_valueRange, powerMin, powerMax));
        }
        
        double tempPower = 0.0;
        double tempPw90 = 0.0;
        double tempB1 = 0.0;
        StringBuffer buffer = new StringBuffer();

        // There is one row per integer power from min to max, so max - min + 1 rows, wherever the
        // given power falls.
        for(int powerValue = powerMin; powerValue <= powerMax; powerValue++){
            tempPower = powerValue;
            // Since 2.303 is close to ln 10, this is about pw90 * 10^((power - step) / 20): pw90 =
            // 10 and a step 20 below power give about 100.0.
            tempPw90 = pw90 * Math.exp((power-powerValue) * 2.303 / 20);
            // B1 is derived from the unrounded pw90. Both values are then rounded half up to one
            // decimal by truncating x*10 + 0.5, so 12.36 becomes 12.4.
            tempB1 = 250000/tempPw90;

            // 四舍五入
            tempPw90 = (int) (tempPw90*10+0.5) / 10.0;
            tempB1 = (int) (tempB1*10+0.5) / 10.0;  
            
            // Math.round drops the B1 decimal, so 2499.0 prints as 2499; each row ends with a
            // newline.
            buffer.append(Math.round(tempPower) + " " + Double.toString(tempPw90) + " " + Math.round(tempB1) + '\n');
        }
        
        NmrDPLog.proLogger().debug("end");
        
        return buffer.toString();			
	}

	/* (non-Javadoc)
	 * @see com.solrotra.nmr.common.interfaces.py.IPyAttValueCmd#attvale(java.lang.Double, java.lang.Double, java.lang.Double)
	 */
	@Override
	public double attvale(Double power, Double pw90, Double pw90_2) throws Exception{
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("attvale is stopped");
			throw new StopException("attvale is stopped.");
		}
		
		double power_2 = 0.0;
		
        if ( (null == power) || (null == pw90) || (null == pw90_2)){
            throw new Exception(NLS.bind(Messages.JsAttValueCommand_FormatError, "attvale(power,pw90,pw90_2)"));
        }

        // With power = 10, pw90 = 10 and pw90_2 = 20, ln 2 * 20 / 2.303 is about 6.02, which gives
        // about 3.98. Unlike attval, no probe bounds are checked.
        power_2 = power - Math.log(pw90_2/pw90)*20/2.303;
		
		return power_2;
	}
	
	/* (non-Javadoc)
	 * @see com.solrotra.nmr.common.interfaces.py.IPyAttValueCmd#attvalb(java.lang.Double, java.lang.Double, java.lang.Double)
	 */
	@Override
	public List<Double> attvalb(Double power, Double pw90, Double b1) throws Exception{
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("attvalb is stopped");
			throw new StopException("attvalb is stopped.");
		}
		
		 double pw_2 = 0.0;
		 double power_2 = 0.0;

		 // Null arguments are logged and yield null instead of an exception.
		 if ( (null == power) || (null == pw90) || (null == b1) ){
	            NmrDPLog.doubleProError(NLS.bind(Messages.JsAttValueCommand_FormatError, "attvalb(power,pw90,b1)"));
	            return null;
	        }
	     b1 -= 0.05;
	     pw_2 = 250000/b1;
	     // b1 = 25000.05 gives pw_2 = 10. With pw90 = 10 the log term is then zero, so power_2
	     // equals power. The list holds power_2 first and pw_2 second.
	     power_2 = power - Math.log(pw_2/pw90)*20/2.303;
	      
	     ArrayList<Double> dataList = new ArrayList<Double>();
	     dataList.add(power_2);
	     dataList.add(pw_2);
	      
	     return dataList;
	}

	/**
	 * Uses the same checks and loop as attval, but each row is a list of power, pw90 and B1, with
	 * B1 kept at one decimal instead of rounded to a whole number.
	 */
	@Override
	public List<List<Double>> attvalFloat(Double power, Double pw90)
			throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("attval is stopped");
			throw new StopException("attval is stopped.");
		}
		
		NmrDPLog.proLogger().debug("begin");

        if ((null == power) || (null == pw90) ){
            throw new Exception(NLS.bind(Messages.JsAttValueCommand_FormatError, "attval(power,pw90)"));
        }
        
        //功率范围取决于探头头类型
        int powerMin = 0;
        int powerMax = 0;
        String probeID = "probeparam.xml";
        int[] minMaxValue;
        minMaxValue = ProbeHeadManager.getInstance().getMinMaxValue(probeID, "H1", "pulse", "plvl90");
        powerMin = minMaxValue[0];
        powerMax = minMaxValue[1];
        
        if ( (power < powerMin) || (power > powerMax) ) {
            throw new Exception(NLS.bind(Messages.JsAttValueCommand_valueRange, powerMin, powerMax));
        }
        
        double tempPower = 0.0;
        double tempPw90 = 0.0;
        double tempB1 = 0.0;
        
        List<List<Double>> result = new ArrayList<List<Double>>();

        for(int powerValue = powerMin; powerValue <= powerMax; powerValue++){
        	List<Double> row = new ArrayList<Double>();
        	
            tempPower = powerValue;
            row.add(tempPower);
            
            tempPw90 = pw90 * Math.exp((power-powerValue) * 2.303 / 20);         
            tempB1 = 250000/tempPw90;
            // 四舍五入
            tempPw90 = (int) (tempPw90*10+0.5) / 10.0;
            row.add(tempPw90);
            tempB1 = (int) (tempB1*10+0.5) / 10.0;  
            
            row.add(tempB1);
           
            result.add(row);
        }
        
        NmrDPLog.proLogger().debug("end");
        
        return result;			
	}
	
}
