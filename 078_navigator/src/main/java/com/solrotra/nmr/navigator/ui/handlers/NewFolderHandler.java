/*
 * Opens the new-folder wizard for the current tree selection and keeps the command's menu label
 * and icon in step with that selection. When the selected container has an experiment catalog
 * item, the label names that item and uses the item's icon; otherwise a generic new-folder label
 * and folder icon are shown.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.ui.expcatalog.ExpCatalog;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.database.H2.bean.expcatalog.Item;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.navigator.ui.wizards.NewFolderWizard;
import com.solrotra.nmr.navigator.util.Messages;

import java.util.Locale;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

@SuppressWarnings("rawtypes")
public class NewFolderHandler extends AbstractNavigatorHandler implements IElementUpdater{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		NewFolderWizard wizard = new NewFolderWizard();
		wizard.init(PlatformUI.getWorkbench(), this.getTreeSelection());
		WizardDialog dialog = new WizardDialog(this.getActiveShell(), wizard);
		// create() builds the shell, so its size can only be read and changed after this call; the
		// width is kept at 500 pixels or more and the height is fixed at 500.
		dialog.create();
		dialog.getShell().setSize(Math.max(500, dialog.getShell().getSize().x), 500);
		dialog.open();
		
		return null;
	}

	@Override
	public void updateElement(UIElement element, Map parameters) {
		
		Item item = null;
		Object selectedObject = SelectionUtil.getFirstElementInSelection();
		if(selectedObject != null && selectedObject instanceof IContainer){
			item = ExpCatalog.getInstance().getItem(selectedObject);
		}
		String text = "";
		String text_zh_CN = "";
		if(item != null){
			text = item.getText();
			// An item with empty text leaves the element's current label and icon unchanged.
			if(text.isEmpty()) return;
			text_zh_CN = item.getText_zh_CN();
			// The Chinese text is used only when the default locale matches zh_CN and that text is
			// present; otherwise the plain text is shown.
			if(Locale.getDefault().toString().equals(Locale.SIMPLIFIED_CHINESE.toString()) && text_zh_CN != null && !text_zh_CN.isEmpty()){
				element.setText(NLS.bind(Messages.NewFolderHandler_name, text_zh_CN));
			}else{
				element.setText(NLS.bind(Messages.NewFolderHandler_name, text));
			}
			ImageDescriptor desc = ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.common.ui", ExpCatalog.getImageFilePath(text));
			if(desc != null){
				element.setIcon(desc);
			}
		}else{
			element.setText(Messages.NewFolderWizard_windowTitle);
			element.setIcon(ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.common.ui",
                    "/resource/icons/folder16.png"));
		}
	}

}
