/*
 * Implements the IRegistLicense service by passing module state and hardware info queries to
 * InfoProceUtil, and by turning a numeric state code into a localized message.
 */
package com.solrotra.nmr.register;

import com.solrotra.nmr.consolecomm.interfaces.IRegistLicense;
import com.solrotra.nmr.consolecomm.parameter.ParamRegist;
import com.solrotra.nmr.register.language.Messages;

public class RegistLicense implements IRegistLicense {
	public int getModuleState(ParamRegist.moduleType module) {
		return InfoProceUtil.getModuleState(module);
	}
	/**
	 * The result always starts with a single space. Codes 1 to 7 each pick a message, and any
	 * other code picks StateError. For example, state 7, which RegistState stores on a
	 * SecurityException, gives " " plus NeedPermission.
	 */
	public String getStateInfo(ParamRegist.moduleType module, int state) {
		String stateInfo = " ";
		switch (state) {
		case 1: stateInfo += Messages.UnRegisteInWhiteList; break;
		case 2: stateInfo += Messages.UnRegisteNotInWhiteList; break;
		case 3: stateInfo += Messages.ChangeTimeTip; break;
		case 4: stateInfo += Messages.ExpireInWhiteList; break;
		case 5: stateInfo += Messages.ExpireNotInWhiteList; break;
		case 6: stateInfo += Messages.UnExpire; break;
		case 7: stateInfo += Messages.NeedPermission; break;
		default:
			stateInfo += Messages.StateError;
			break;
		}
		return stateInfo;
	}
	public String getHardInfo() {
		return InfoProceUtil.getHardInfo();
	}
}
