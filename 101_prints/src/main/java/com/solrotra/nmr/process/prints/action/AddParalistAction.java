/*
 * Offers a popup action that is enabled only when the first selected object is a ParamsEditPart;
 * running it opens a ParalistDialog on the active shell, with both remaining arguments null.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.prints.editparts.ParamsEditPart;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.paramedit.ParalistDialog;

import org.eclipse.swt.widgets.Display;

public class AddParalistAction extends DPAbstractAction{

	public AddParalistAction() {
		super();
		String id = "com.solrotra.nmr.process.prints.popupactions.addparamslist";
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.AddParalistAction_name);
		setLazyEnablementCalculation(true);
	}
	
	@Override
	protected boolean calculateEnabled() {
		
		if(getSelectedObjects()==null){
			return false;
		}
		if(getSelectedObjects().size()<=0)
		{
			return false;
		}
		// Only the first selected object is tested, so a mixed selection is enabled whenever it
		// starts with a params part.
		if(getSelectedObjects().get(0) instanceof ParamsEditPart){
			return true;
		}
		return false;
	}

	@Override
	public void run() {

		//      开启列表导入--面板
		ParalistDialog dlg = new ParalistDialog(Display.getCurrent().getActiveShell(),null,null);
		// The result of open is ignored, so nothing here depends on how the dialog closes.
		dlg.open();
	}
	

}
