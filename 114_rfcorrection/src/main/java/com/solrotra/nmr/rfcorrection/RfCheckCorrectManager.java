/*
 * Implements the IRfCheckCorrect service by forwarding each call unchanged to the RfCheckUtils
 * singleton. It keeps no state of its own, so every result, including a null Double, comes from
 * that shared instance.
 */
package com.solrotra.nmr.rfcorrection;

import com.solrotra.nmr.consolecomm.interfaces.IRfCheckCorrect;
import com.solrotra.nmr.rfcorrection.util.RfCheckUtils;

public class RfCheckCorrectManager implements IRfCheckCorrect{

	/* 
	 * 检测功率和占空比
	 */
	@Override
	public boolean checkPowerAndDuty(double plvl, double freqMHz, int channelNo, double duty){
		// This is the same singleton whose configuration Activator.start loads before registering
		// this service.
		return RfCheckUtils.getInstance().checkPowerAndDuty(plvl, freqMHz, channelNo, duty);
	}

	@Override
	public Double powerDb2Watt(int channelNo, double dB, int dBUnitType) {
		return RfCheckUtils.getInstance().powerDb2Watt(channelNo, dB, dBUnitType);
	}

	@Override
	public Double powerWatt2Db(int channelNo, double watt, int dBUnitType) {
		return RfCheckUtils.getInstance().powerWatt2Db(channelNo, watt, dBUnitType);
	}

	@Override
	public int getChannelNoByName(String chanName) {
		return RfCheckUtils.getInstance().getChannelNoByName(chanName);
	}

	@Override
	public double[] getRefPowerByChannelNo(int channelNo) {
		return RfCheckUtils.getInstance().getRefPowerByChannelNo(channelNo);
	}
}
