/*
 * Menu action with the localized rename-attribute label. When run, it hands the work to the edit
 * view registered in the shared data center.
 */
package com.solrotra.nmr.experiment.templateedit.action;

import com.solrotra.nmr.experiment.templateedit.helper.TemplateDataCenter;
import com.solrotra.nmr.experiment.templateedit.language.Messages;

import org.eclipse.jface.action.Action;

/**
 * Modify attribute name.
 */
public class ModifyAttrNameAction extends Action
{
	/**
	 * the constructor.
	 */
	public ModifyAttrNameAction()
	{
		super();
		setText(Messages.Action_ModifyAttributeName);
	}
	
	/**
	 * Is enabled.
	 * 
	 * @return always true
	 */
	@Override
	public boolean isEnabled()
	{
		return true;
	}
	
	/**
	 * Run.
	 */
	@Override
	public void run()
	{
		// All work is done by the registered view; running this before a view is registered fails
		// on null.
		TemplateDataCenter.getInstance().getTemplateEditView().modifyAttributeName();
	}
}
