/*
 * Menu action with the localized add-attribute label. When run, it asks the edit view held by the
 * shared data center to add an attribute.
 */
package com.solrotra.nmr.experiment.templateedit.action;

import com.solrotra.nmr.experiment.templateedit.helper.TemplateDataCenter;
import com.solrotra.nmr.experiment.templateedit.language.Messages;

import org.eclipse.jface.action.Action;

/**
 * Add attribute.
 */
public class AddAttrAction extends Action
{
	/**
	 * the constructor.
	 */
	public AddAttrAction()
	{
		setText(Messages.Action_AddAttribute);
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
		// The view must already be registered with the data center, or this call fails on null.
		TemplateDataCenter.getInstance().getTemplateEditView().addAttribute();
	}
}
