/*
 * Command handler that opens the template editor. It first checks the user's permission, then
 * refuses to open a second editor. Otherwise it shows a modal template picker, and on OK with a
 * selection it stores the chosen template in the shared data center before showing the edit view.
 */
package com.solrotra.nmr.experiment.templateedit.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.experiment.template.ui.TemplateSelectionContainer;
import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.templateedit.helper.TemplateDataCenter;
import com.solrotra.nmr.experiment.templateedit.language.Messages;
import com.solrotra.nmr.experiment.templateedit.ui.TemplateEditView;
import com.solrotra.nmr.experiment.templateedit.util.ViewsUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Template editor's handler.
 */
public class TemplateEditHandler extends AbstractHandler
{
	/**
	 * Lets the user pick a template and opens it in the template editor view.
	 * 
	 * @param event ExecutionEvent
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Without the permission, only a log entry is written and the user sees no dialog.
		if (!UserPermissionsUtil.hasPermissions("Template Editor")) //$NON-NLS-1$
		{
			NMRLog.warn(UserPermissionsUtil.getPermisLog());
			return null;
		}

		// A non-null view means an editor is already open, so the user is warned and no picker is
		// shown.
		TemplateEditView templateEditView = ViewsUtil.getTemplateEditView();
		if (templateEditView != null)
		{
			MessageBox messagebox = new MessageBox(Display.getDefault().getActiveShell(), SWT.NONE);
			messagebox.setText(Messages.warningTitle);
			messagebox.setMessage(Messages.viewOpened);
			messagebox.open();
			return null;
		}
		TemplateSelectionContainer container = new TemplateSelectionContainer(Display.getDefault().getActiveShell(), null, true);
		// Blocking makes open() return only after the picker closes, so its return code and
		// selection can be read next.
		container.setBlockOnOpen(true);
		int retCode = container.open();
		if (retCode == MessageDialog.OK)
		{
			TemplateInfoBean bean = container.getSelectedTemplate();
			// Pressing OK with nothing selected closes the picker without opening the editor.
			if (bean != null)
			{
				// The bean is stored first so it is already in the data center when the view is
				// shown.
				TemplateDataCenter.getInstance().setBean(bean);
				ViewsUtil.showTemplateEditView();
			}
		}
		return null;
	}

}
