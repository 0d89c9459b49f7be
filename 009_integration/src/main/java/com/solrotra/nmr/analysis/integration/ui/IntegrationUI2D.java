/*
 * Provides the toolbar panel for integral regions on two-dimensional spectra. widgetSelected
 * dispatches clicks on four buttons by index to toggle the tool, add, delete selected, or delete
 * all. Adding goes through the editor's command stack, while deletions change the DiagData2D model
 * directly. savePressed stores only the integral list, and dispose restores the default tool and
 * removes Integration2D children from every container's 2D data.
 */
package com.solrotra.nmr.analysis.integration.ui;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.analysis.integration.tool.ManualIntegration2DTool;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;
import com.solrotra.nmr.process.diagram2d.tools.DPPartZoomInTool2D;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class IntegrationUI2D extends AbstractProcessUI{

	@Override
	protected void createProcessToolbar(Composite container) {
		String[] tooltips={
				Messages.IntegrationUI_integration,
				Messages.IntegrationUI_add,
				Messages.IntegrationUI_delete,
				Messages.IntegrationUI_deleteAll
		};
		String imagePath = "/resource/icons/";
		String[] images={
				"integration"+25+".png",//$NON-NLS-1$
				"integralAdd"+25+".png",//$NON-NLS-1$
				"integralDelete"+25+".png",//$NON-NLS-1$
				"integralDeleteAll"+25+".png",//$NON-NLS-1$
		};
		// Each button's id is its index, which widgetSelected and getButton(0) rely on; the first
		// button uses the overload with the extra argument 2.
		for (int i = 0; i < images.length; i++) {
			if(i==0){
				createToolbarButton(container, 2, tooltips[i],
						"com.solrotra.nmr.analysis.integration", imagePath+images[i], i);
			}else{
				createToolbarButton(container,tooltips[i],"com.solrotra.nmr.analysis.integration",
						imagePath+images[i],i);
			}
		}
		super.createProcessToolbar(container);
	}

	@Override
	protected void init(){
		super.init();
		NmrDPLog.proLogger().debug("IntegrationUI.init() beign - setActiveTool(ManualIntegrationTool)");//$NON-NLS-1$
		//set selection of first button
		getButton(0).setSelection(true);
		if(editor!=null){
			// The 2D manual integration tool is made active on open, matching the first button
			// being shown as selected.
			editor.getEditDomain().setActiveTool(new ManualIntegration2DTool());
		}
		NmrDPLog.proLogger().debug("IntegrationUI.init() end");//$NON-NLS-1$
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		if(e.getSource()==null || !(e.getSource() instanceof Button)){
			return;
		}
		int buttonId = getButtonId((Button)e.getSource());
		if(buttonId == 0){
			switchActiveTool();
		}else if(1 == buttonId){
			addIntegration();
		}else if(2 == buttonId){
			deleteIntegrations();
		}else if(3 == buttonId){
			deleteAllIntegrations();
		}
	}

	protected ProcessState getProcessState() {
		return ProcessState.AddIntegral;
	}

	/**
	 * Wheel events on this panel are ignored.
	 */
	public void mouseScrolled(MouseEvent e) {
		//do nothing
	}

	/**
	 * The dialog gets the target data with null start and end points. On OK, the integral is added
	 * by executing a command on the editor's CommandStack adapter rather than by changing the
	 * model directly.
	 */
	private void addIntegration(){
		DiagData2D dd2D = getTargetDiagData();
		if(dd2D==null){
			return;
		}
		AddIntegration2DDialog dialog = new AddIntegration2DDialog(Display.getDefault().getActiveShell(),dd2D,null,null);
		if (dialog.open() == MessageDialog.OK ) {
			CommandStack cmdStack = (CommandStack) editor.getAdapter(CommandStack.class);
			cmdStack.execute(IntegrateProcess.createCommand(dd2D,dialog.getStartPoint(),dialog.getEndPoint()));
		}
	}
	/**
	 * Only selected integrals are removed, with a warning and no change when none are selected;
	 * unlike the 1D panel, no max or min is recomputed.
	 */
	private void deleteIntegrations(){
		DiagData2D dd2D = getTargetDiagData();
		if(dd2D==null){
			return;
		}
		List<Integration2D> integrations = dd2D.getChildren(Integration2D.class);
		List<Integration2D> deleted = new ArrayList<Integration2D>();
		for(Integration2D integration : integrations){
			if(integration.isSelected()){
				deleted.add(integration);
			}
		}
		if(deleted.isEmpty()){
			String message = Messages.IntegrationUI_message_noSelected;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		dd2D.removeChildren(deleted);
	}
	private void deleteAllIntegrations(){
		DiagData2D dd2D = getTargetDiagData();
		if(dd2D==null){
			return;
		}
		// Presence is checked by class here, not by element type.
		if(!dd2D.contains(Integration2D.class)){
			String message = Messages.IntegrationUI_message_noIgts;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		dd2D.clearChildren(Integration2D.class);

	}

	/**
	 * get current diag data
	 */
	private DiagData2D getTargetDiagData(){
		// The target edit part is resolved for this editor; the result is null when none is found.
		DiagEditPart2D editPart2D = EditPart2DUtils.getTargetDiagEditPart2D(editor);
		if(editPart2D!=null){
			return (DiagData2D)editPart2D.getModel();
		}
		return null;
	}

	/**
	 * Toggles: if the 2D zoom-in tool is active, manual integration is restored; otherwise the
	 * default tool is set.
	 */
	private void switchActiveTool(){
		if(editor!=null){
			DefaultEditDomain editDomain = editor.getEditDomain();
			if(editDomain.getActiveTool() instanceof DPPartZoomInTool2D){
				editDomain.setActiveTool(new ManualIntegration2DTool());
			}else{
				editDomain.setActiveTool(editDomain.getDefaultTool());
			}
		}
	}

	@Override
	protected void savePressed(){
		NmrDPLog.proLogger().debug("IntegrationUI.savePressed() begin");//$NON-NLS-1$
		//get all integrations
		NmrDPLog.proLogger().debug("Start saving integrations");//$NON-NLS-1$
		// Only the integral list is saved; no display factors exist for 2D.
		IntegralList integralList = IntegrateProcess.getIntegralList(editor);
		if(integralList!=null){
			//save to workspace
			IntegrateProcess.save(editor,integralList);
		}
		super.savePressed();
		NmrDPLog.proLogger().debug("Finish saveing integrations");//$NON-NLS-1$
		NmrDPLog.proLogger().debug("IntegrationUI.savePressed() end");//$NON-NLS-1$
	}
	@Override
	public void dispose() {
		if(editor!=null){
			EditDomain editDomain = editor.getEditDomain();
			if(editDomain!=null && editDomain instanceof DPDefaultEditDomain){
				editDomain.setActiveTool(editDomain.getDefaultTool());
			}
			// Each container is expected to hold a DiagData2D property, which is cast and cleared
			// without a null check.
			List<DiagContainer> dcs =  editor.getDiagContainers();
			for(DiagContainer dc : dcs){
				DiagData2D dd2D = (DiagData2D)dc.getProperty(DPElementType.DiagData2D);
				dd2D.clearChildren(Integration2D.class);
			}
		}
		super.dispose();
	}

}
