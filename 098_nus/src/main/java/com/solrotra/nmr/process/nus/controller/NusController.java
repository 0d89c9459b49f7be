/*
 * INusProcess service that other plug-ins reach through the OSGi registry. It opens the NUS
 * settings dialog and returns its result. It can also pass a rate, per-axis point counts and
 * acquisition modes to NusUtil to generate a new point list for one or two axes.
 */
package com.solrotra.nmr.process.nus.controller;

import com.solrotra.nmr.common.interfaces.INusProcess;
import com.solrotra.nmr.process.nus.dialog.NusParamsSettingDialog;
import com.solrotra.nmr.process.nus.util.NusUtil;

import java.util.ArrayList;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * 非均匀采样插件对外提供的服务类
 * 
 */
public class NusController implements INusProcess {

	public ArrayList<String> openNusSettingDialog() {
		NusParamsSettingDialog dialog = new NusParamsSettingDialog(Display.getDefault().getActiveShell());

		// open() blocks until the dialog closes. On OK the list holds the percentage as text at
		// index 0 and the point string at index 1; on Cancel the result is null.
		if (dialog.open() == Window.OK) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(dialog.getSamplingRate()+"");
			list.add(dialog.getNusPt());
			return list;
		}
		return null;
	}

	public String regenerateSamplingPoints(double samplingRate, int np1, String acqMode1) {
		return NusUtil.generateNusPointsByRate(samplingRate, np1, acqMode1);
	}

	public String regenerateSamplingPoints(double samplingRate, int np1, int np2, String acqMode1, String acqMode2) {
		return NusUtil.generateNusPointsByRate(samplingRate, np1, np2, acqMode1, acqMode2);
	}

}
