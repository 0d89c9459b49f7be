/*
 * Takes receive-gain values pushed by the experiment control service and writes them, rounded,
 * into the acquisition parameters of an NMR file. addHttpListener and removeHttpListener look up
 * IExpCtrlInterf through the OSGi context, register or unregister this object with it, and then
 * release the service reference. handleHttpData expects data as "nmrPath|iniPath|gainType" and
 * minor as a Double. It takes the workspace from NmrDataCenter's cache or, if none is cached,
 * reads it from the file. It then updates the active acquisition set and, for gain type 1, the
 * status set too, writing each back to the file.
 */
package com.solrotra.nmr.expmanage.handler;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.expmanage.Activator;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class NewRxgainHandler implements IHttpDataListener {

	private static Logger logger = LoggerFactory.getLogger(NewRxgainHandler.class);

	public void addHttpListener() {
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return;
		}
		IExpCtrlInterf expctrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expctrlService == null) {
			logger.error("expctrlService == null");
			return;
		}
		if (!expctrlService.addHttpDataListener(33, this)) {
			logger.error("failed to addHttpDataListener for autoRxgain");
		}
		// The reference is released whether or not registration succeeded, but not on the two
		// early returns above.
		Activator.getOsgiContext().ungetService(ref);
	}

	public void removeHttpListener() {
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return;
		}
		IExpCtrlInterf expctrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expctrlService == null) {
			logger.error("expctrlService == null");
			return;
		}
		if (!expctrlService.removeHttpDataListener(this)) {
			logger.error("failed to removeHttpDataListener");
		}
		Activator.getOsgiContext().ungetService(ref);
	}

	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		logger.debug("handle autoRxgain data " + info);
		// split takes a regex, so the pipe is escaped; "a.nmr|/exp1|1" gives three parts, while
		// "a.nmr|/exp1|" gives two because split drops trailing empty strings, and is rejected.
		String[] filePath = ((String) data).split("\\|");
		if (filePath.length != 3) {
			logger.error("parameter number should be 3 for autoRxgain filePath.");
			return;
		}
		String nmrFilePath = filePath[0];
		String iniFilePath = filePath[1];
		// A non-numeric third part throws NumberFormatException out of this method.
		int gainType = Integer.valueOf(filePath[2]);
		// minor must be a Double; a null value fails on unboxing.
		double rxgain = (Double) minor;
		logger.debug("nmrFilePath: " + nmrFilePath + " iniFilePath: " + iniFilePath + " rxgain: " + String.valueOf(rxgain) + " gainType: " + String.valueOf(gainType));
		// nmr file string and iniFilePath
		NmrDataID id = new NmrDataID(nmrFilePath, iniFilePath);
		// The cache is keyed on the file path and tree path pair.
		NmrDataSet nmrDataSet = NmrDataCenter.getInstance().getNmrDataSet(id);

		WorkSpace workSpace = null;
		// A cached data set that is not a WorkSpace leaves workSpace null, so nothing is written
		// and the file is not read as a fallback.
		if (nmrDataSet != null) {
			if (nmrDataSet instanceof WorkSpace) {
				workSpace = (WorkSpace) nmrDataSet;
			}
		} else {
			// The file is read only when no data set is cached; if reading fails, workSpace stays
			// null and the method ends without writing.
			try {
				workSpace = new WnmrIn().readWorkSpaceInNmrFile(new File(nmrFilePath), iniFilePath, NmrUser.nmrfilePasswd, false, false);
			} catch (HDFException e) {
				logger.error("read nmrFile failed.");
			}
		}
		if (workSpace != null) {
			ParameterSet parameterSet = workSpace.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);

			// the rxgain value is same in active and status for spectrum mode
			setGainValue(parameterSet, rxgain);
			try {
				// The active set is written under "acqupara" below the tree path; a failed write
				// is logged and the status step below still runs.
				new WnmrOut().writeParameterSetInNmrFile(new File(nmrFilePath), iniFilePath + "/acqupara", parameterSet, false);
			} catch (HDFException e) {
				logger.error("failed to write parameterSet.");
			}

			// acquistion mode
			if (1 == gainType) {
				ParameterSet statuSet = workSpace.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU);
				setGainValue(statuSet, rxgain);
				try {
					// The status set goes to "acquparas", a different node from the active set's
					// "acqupara".
					new WnmrOut().writeParameterSetInNmrFile(new File(nmrFilePath), iniFilePath + "/acquparas", statuSet, false);
				} catch (HDFException e) {
					logger.error("failed to write parameterSet.");
				}
			}
		}
	}

	/**
	 * set the rxgain parameter
	 * 
	 * @param parameterSet
	 * @param rxgain
	 */
	private void setGainValue(ParameterSet parameterSet, double rxgain) {
		// Both callers may pass null if the workspace lacks the requested set, so this guard just
		// logs and skips.
		if (parameterSet == null) {
			logger.error("parameterSet is null.");
			return;
		}
		// A set without a "gain" parameter is left unchanged and no error is logged.
		if (parameterSet.contains("gain")) {
			Parameter gain = parameterSet.getParameter("gain");
			// refer the digits attributies. Do not limit validlist, max and
			// min.
			Map<String, String> attribute = gain.getAttributes();
			// The scale defaults to 2 decimal places; with digits "0", 12.5 becomes 13, and with
			// digits "1", 7.25 becomes 7.3.
			int digit = 2;
			if (attribute.containsKey("digits")) {
				digit = Integer.valueOf(attribute.get("digits"));
			}
			// BigDecimal.valueOf(double) uses the double's decimal string. So 2.675 rounds half up
			// to 2.68, and 30.125 rounds half up to 30.13.
			BigDecimal format = BigDecimal.valueOf(rxgain);
			//round for 5, and plus 1
			gain.setValue(format.setScale(digit, BigDecimal.ROUND_HALF_UP), true, true);
		}
	}
}
