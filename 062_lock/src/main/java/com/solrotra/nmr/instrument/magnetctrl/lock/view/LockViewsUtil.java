/*
 * Static helpers for the lock pages. They find, open or close the lock display view on the active
 * workbench page. They also set the enabled and editable state of keyed buttons and text fields,
 * with special handling of the phase controls when the configured lock is digital.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.instrument.magnetctrl.lock.constants.Constants;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * ClassName：LockViewsUtil<br>
 * Const: LockViewsUtil针对锁场页面分类工具类方法
 * 
 */
public class LockViewsUtil {

	/**
	 * 
	 * Method Name：getLockDisplayView <br>
	 * 锁场显示视图
	 * 
	 * @return
	 */
	public static LockDisplayView getLockDisplayView() {
		// Returns null when the view is not open on the active page.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return (LockDisplayView) page.findView(LockDisplayView.ID);
	}

	/**
	 * 
	 * Method Name：showLockDisplayView <br>
	 */
	public static void showLockDisplayView() {
		try {
			// Opens or activates the view; if it cannot be created, the stack trace is only
			// printed.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(LockDisplayView.ID);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	public static void closeLockDisplayView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		LockDisplayView view = (LockDisplayView) page.findView(LockDisplayView.ID);
		if (view != null) {// 判断视图是否存在
			page.hideView(view);
		}
	}

	public static void enableButtenAndText(boolean enable, HashMap<Integer, Button> buttons,
			HashMap<Integer, Text> texts, boolean isPhaseEdit) {

		// The lock type is read once per call and decides whether the phase controls get special
		// handling.
		boolean isDigital = CompManager.getInstance().getLock().type.equals("Digital");

		for (Map.Entry<Integer, Button> butEntry : buttons.entrySet()) {

			// With enable true on a digital lock, phase buttons 1, 4 and 16 follow isPhaseEdit
			// instead; with enable false every button is disabled. E.g. enable=true with
			// isPhaseEdit=false leaves those three disabled and all others enabled.
			if (enable) {
				int buttonKey = butEntry.getKey();

				if (isDigital
						&& (buttonKey == Constants.BUTTON_LOCKPHASE_1 || buttonKey == Constants.BUTTON_LOCKPHASE_4 || buttonKey == Constants.BUTTON_LOCKPHASE_16)) {

					butEntry.getValue().setEnabled(isPhaseEdit);
					continue;
				}
			}

			butEntry.getValue().setEnabled(enable);
		}

		for (Map.Entry<Integer, Text> butEntry : texts.entrySet()) {

			int buttonKey = butEntry.getKey();

			// On a digital lock, the phase text's enabled state follows enable and its editability
			// follows isPhaseEdit, so it can be enabled yet read-only.
			if (isDigital && buttonKey == Constants.TEXT_LOCKPHASE) {

				butEntry.getValue().setEnabled(enable);
				butEntry.getValue().setEditable(isPhaseEdit);
				continue;
			}

			butEntry.getValue().setEnabled(enable);
		}
	}
}
