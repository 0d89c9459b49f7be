/*
 * Toggles the selected flag of the integral shown by the first selected edit part, in both 1D and
 * 2D diagram editors. calculateEnabled allows the action only when the part is a DiagEditorPage or
 * DiagEditorPage2D whose workspace is in the AddIntegral state, and the first selected object is
 * an IntegrationEditPart or IntegrationEditPart2D. It also sets the label from the model's current
 * selected flag. run reads element 0 of the selection without checking it, so it depends on that
 * check having passed.
 */
package com.solrotra.nmr.analysis.integration.action;

import com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart;
import com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart2D;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;

import java.util.List;

/**
 * <b>function:</b> 选择积分操作(包括普通模式和叠加模式)
 */

public class SelectIntegrationAction extends DPAbstractAction {
	/**
	 * ID
	 */
	public static final String ID = "com.solrotra.nmr.analysis.integration.popupactions.SelectIntegration";
	
	/**
	 * 构造函数 
	 */
	public SelectIntegrationAction() {
		// Setting ID as both the action id and the definition id ties this action to the command
		// with the same id.
		super.setId(ID);
		super.setActionDefinitionId(ID);
		this.setText(Messages.SelectIntegratAction_name);           //设置名称
	}
	
	/**
	 * 是否可用
	 */
	protected boolean calculateEnabled() {
		if(this.getWorkbenchPart() == null){
			return false;
		}
		// Only these two editor types get past this point, which makes the cast to
		// DiagCommonEditor below valid.
		if(!(this.getWorkbenchPart() instanceof DiagEditorPage) && !(this.getWorkbenchPart() instanceof DiagEditorPage2D)){
			return false;
		}

		DiagCommonEditor editor = (DiagCommonEditor)this.getWorkbenchPart();
		
		if (ProcessState.AddIntegral != editor.getWorkSpace().getProcessState()) {
			//必须是在手动积分的状态
			return false;
		}
		
		List objects = this.getSelectedObjects();
		if (objects != null && objects.size() > 0)
		{
			// Only the first selected object is examined, and any further selected parts are
			// ignored.
			if(objects.get(0) instanceof IntegrationEditPart){
			    IntegrationEditPart editPart = (IntegrationEditPart)objects.get(0);
			    Integration integration = (Integration)editPart.getModel();                     //获得选中的积分
			    // The label is SelectIntegratAction_name1 when the integral is already selected
			    // and SelectIntegratAction_name otherwise, so it tracks the toggle that run would
			    // perform.
			    if (integration != null && integration.isSelected()) {                //要求被选中
			    	this.setText(Messages.SelectIntegratAction_name1); 
			    }
			    else {
			    	this.setText(Messages.SelectIntegratAction_name); 
			    }
			    // Enablement does not depend on the flag: any 1D integration part in first
			    // position enables the action.
			    return true;
			}
			else if(objects.get(0) instanceof IntegrationEditPart2D){
				IntegrationEditPart2D editpart = (IntegrationEditPart2D)objects.get(0);
				Integration2D integration = (Integration2D)editpart.getModel();
				if(integration != null && integration.isSelected())
				{
					this.setText(Messages.SelectIntegratAction_name1);
				}
				else
				{
					this.setText(Messages.SelectIntegratAction_name);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * run
	 */
	public void run() {			
		List objects = this.getSelectedObjects();
		
		if(objects.get(0) instanceof IntegrationEditPart){
			IntegrationEditPart ep = (IntegrationEditPart)objects.get(0);
			Integration integration = (Integration)ep.getModel();                             //获取选择的积分
			// Flips the flag, so a selected integral becomes unselected and an unselected one
			// becomes selected.
			integration.setSelected(!integration.isSelected());
		}
		else if(objects.get(0) instanceof IntegrationEditPart2D){
			IntegrationEditPart2D ep = (IntegrationEditPart2D)objects.get(0);
			Integration2D integration = (Integration2D)ep.getModel();
			integration.setSelected(!integration.isSelected());
		}
	}
}
