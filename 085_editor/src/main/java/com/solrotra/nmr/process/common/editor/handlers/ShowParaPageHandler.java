/*
 * Switches the active data set's editor to page 1, the parameter page, as a guide-process step.
 * The ID is read on the calling thread and the switch is queued on the SWT display thread, so
 * execute returns before the page changes.
 */
package com.solrotra.nmr.process.common.editor.handlers;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;

import org.eclipse.swt.widgets.Display;

public class ShowParaPageHandler implements INMRGuideProcess {
	public void execute() {
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				// 切换到参数页
				NmrDataUpdater.switchPage(id, 1);
			}
		});

	}

}
