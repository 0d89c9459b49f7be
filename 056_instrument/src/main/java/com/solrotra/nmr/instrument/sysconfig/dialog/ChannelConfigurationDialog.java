/*
 * Shows a confirmation dialog that either adds a third channel under a name the user types or
 * deletes the existing third channel. Type 2 selects adding and any other type selects deleting.
 * OK calls ChannelUtil for the change. On success it shows a notice on Q2 consoles, or otherwise
 * offers to restart the experiment controller.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.util.ChannelUtil;
import com.solrotra.nmr.instrument.util.ServicesUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class ChannelConfigurationDialog extends Dialog {

	// 2: 添加第三通道，其他: 删除第三通道
	private int currentType = 2;
	private Text channelNameText = null;
	private String channel3Name = "";

	/**
	 * Uses the active shell as parent, so it should be created on the display thread.
	 */
	public ChannelConfigurationDialog(int type) {
		super(Display.getDefault().getActiveShell());
		this.currentType = type;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		parent.getShell().setText(Messages.CFRFDialog_Title);

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginBottom = 10;

		comp.setLayout(gridLayout);

		if (currentType == 2) {
			SWTUtil.createLabel(comp, Messages.CFRFDialog_UpdateToChannel3, SWTUtil.getFirstColGridData(1));
			// The name field starts as "BB2".
			channelNameText = SWTUtil.createText(comp, SWT.BORDER, "BB2", SWTUtil.getGridData(1));
		} else {
			// May be null; okPressed then skips the delete.
			channel3Name = ChannelUtil.getThirdChannnelName();
			SWTUtil.createLabel(comp, NLS.bind(Messages.CFRFDialog_UpdateToChannel2, channel3Name),
					SWTUtil.getFirstColGridData(1));
		}

		return comp;
	}

	@Override
	protected void okPressed() {
		boolean result = false;

		if (currentType == 2) {
			// Trimmed and uppercased before the check, so " bb " becomes "BB" and is rejected.
			String text = channelNameText.getText().trim().toUpperCase();
			if ("HB".equals(text) || "BB".equals(text) || "D".equals(text)) {
				MessageDialog.openError(getParentShell(), Messages.CFRFDialog_ERROR,
						Messages.CFRFDialog_ChannelNameError);
				// A rejected name keeps the dialog open for correction.
				return;
			} else {
				result = ChannelUtil.addChannel(text);
			}
		} else {
			if (null != channel3Name) {
				result = ChannelUtil.deleteChannel(channel3Name);
			} else {
				// 无三通道无需删除
			}
		}

		// If the change fails, or there is no third channel to delete, no message appears and the
		// dialog still closes.
		if (result) {
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				MessageDialog.openInformation(getParentShell(), Messages.CFRFDialog_PROMPT,
						Messages.CFRFDialog_UpdateSuccessful);
			} else {
				if (MessageDialog.openQuestion(null, Messages.InitSysConfig_Msg_title_restart,
						Messages.CFRFDialog_UpdateSuccessful + Messages.CFRFDialog_RestartSoftware)) {
					ServicesUtil.restartExpCtrl();
				}
			}
		}

		super.okPressed();
	}

}
