/*
 * Menu action, with a bundled 16-pixel exit icon, that closes the active workbench window when
 * run.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.prints.language.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * 关闭工作台窗口
 *
 *
 */
public class ExitAction extends Action{


	public ExitAction() {
		super();
		this.setText(Messages.ExitAction_name);
		this.setImageDescriptor(ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.process.prints", "/icons/exit16.png"));
	}
	@Override
	public void run() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().close();
	}
}
