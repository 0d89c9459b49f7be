/*
 * Provides the toolbar panel for creating, editing and saving integral regions on one-dimensional
 * spectra in the diagram editor. createProcessToolbar builds nine buttons whose ids are their
 * array positions, and widgetSelected dispatches clicks on them by that id. The scale and move
 * buttons (ids 5 and 6) instead act through the mouse and wheel listeners attached in init.
 * Integrals are Integration children of each DiagData node, and their zoom and move factors are
 * changed on every node at once. savePressed writes the integral list and the display factors to
 * the workspace, and dispose restores the default tool and removes integrals from every node.
 */
package com.solrotra.nmr.analysis.integration.ui;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.others.IntegrationUtils;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.analysis.integration.tool.ManualIntegrationTool;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class IntegrationUI extends AbstractProcessUI{
	/**
	 * Set in init when a one-dimensional workspace has more than one trace; here it only chooses
	 * which warning text the scale-dialog button shows.
	 */
	private boolean isArray = false;
	@Override
	protected void createProcessToolbar(Composite container) {
		String[] tooltips={
				Messages.IntegrationUI_integration,
				Messages.IntegrationUI_add,
				Messages.IntegrationUI_delete,
				Messages.IntegrationUI_deleteAll,
				Messages.IntegrationUI_expandX,
				Messages.IntegrationUI_expand,
				Messages.IntegrationUI_MoveV,
				Messages.IntegrationUI_ShowFull,
				Messages.IntegrationUI_applyToAll
		};
		String imagePath = "/resource/icons/";
		String[] images={
				"integration"+25+".png",//$NON-NLS-1$
				"integralAdd"+25+".png",//$NON-NLS-1$
				"integralDelete"+25+".png",//$NON-NLS-1$
				"integralDeleteAll"+25+".png",//$NON-NLS-1$
				"integralScaleX"+25+".png",//$NON-NLS-1$
				"integralScale1.15_"+25+".png",//$NON-NLS-1$
				"integralMove"+25+".png",//$NON-NLS-1$
				"full"+25+".png",//$NON-NLS-1$
				"integralApplyToAll"+25+".png",//$NON-NLS-1$
		};
		// Each button's id is its index i, which widgetSelected, getButton and init rely on, so
		// reordering these arrays changes behaviour; the first button uses the overload with the
		// extra argument 2.
		for (int i = 0; i < images.length; i++) {
			if(i==0){
				createToolbarButton(container, 2, tooltips[i],
						"com.solrotra.nmr.analysis.integration", imagePath+images[i], i);
			}else{
				createToolbarButton(container,tooltips[i],"com.solrotra.nmr.analysis.integration",
						imagePath+images[i],i);
			}

		}
		// The base toolbar contents are added after these nine buttons.
		super.createProcessToolbar(container);
	}

	@Override
	protected void init(){
		super.init();
		//set selection of first button
		getButton(0).setSelection(true);
		//set mouse listener
		Button btnExpand = getButton(5);
		// Left click (button 1) multiplies every integral's zoom by 1.15, and any other non-middle
		// button divides it by 1.15; for example, two left clicks take a zoom of 1.0 to about
		// 1.3225.
		btnExpand.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDown(MouseEvent e) {
				if(e.button ==2){
					return;
				}
				float factor = (e.button==1?1.15f:(1/1.15f));
				multiZoomFactor(factor);
			}

		});
		// The wheel has no middle-button check: a positive count scales up by 1.15, and a zero or
		// negative count scales down by 1/1.15.
		btnExpand.addMouseWheelListener(new MouseWheelListener(){
			@Override
			public void mouseScrolled(MouseEvent e) {
				float factor = (e.count>0?1.15f:(1/1.15f));
				multiZoomFactor(factor);
			}

		});

		Button btnMove= getButton(6);
		// Left click shifts every integral's move factor by -0.02 and other non-middle clicks by
		// +0.02; from 0, three left clicks give -0.06.
		btnMove.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDown(MouseEvent e) {
				if(e.button ==2){
					return;
				}
				float movefactor = (e.button==1?-0.02f:0.02f);
				appendMoveFactor(movefactor);
			}
		});
		btnMove.addMouseWheelListener(new MouseWheelListener(){
			@Override
			public void mouseScrolled(MouseEvent e) {
				float movefactor = (e.count>0?-0.02f:0.02f);
				appendMoveFactor(movefactor);
			}
		});
		WorkSpace workSpace = getWorkspace();
		// Only a one-dimensional workspace is checked; a single trace hides the apply-to-all
		// button (id 8), while a null or non-1D workspace leaves it visible and isArray false.
		if(workSpace!=null && workSpace.getDimension()==CommonStruct.Dimension.DIM_1){
			if(workSpace.getSpectrumData().getTraceNum()>1){
				isArray =true;
			}else{
				//hide this button
				Button button = getButton(8);
				SWTUtil.setVisible(false, new Control[]{button});
			}
		}

		NmrDPLog.proLogger().debug("IntegrationUI.init() beign - setActiveTool(ManualIntegrationTool)");//$NON-NLS-1$
		if(editor!=null){
			// The manual integration tool is made active on open, matching the first button being
			// shown as selected.
			editor.getEditDomain().setActiveTool(new ManualIntegrationTool());
		}
		NmrDPLog.proLogger().debug("IntegrationUI.init() end");//$NON-NLS-1$
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		// The base handler runs for every event before this filter; ids 5 and 6 have no branch
		// here and act only through their listeners.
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
		}else if(4 == buttonId){
			// Scaling by dialog needs integrals on the target node, yet multiZoomFactor then
			// changes the integrals on every data set node.
			DiagData dd = getTargetDiagData();
			if(dd==null ){
				return;
			}
			List<Integration> integrations = dd.getChildren(Integration.class);
			if(integrations==null ||integrations.isEmpty() ){
				String message = (isArray?Messages.IntegrationUI_message_array_addIntegral:Messages.IntegrationUI_message_addIntegral);
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
						null, message);
				return;
			}
			InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(),
					Messages.InputDialog_scale_title,
					Messages.InputDialog_scale_message,
					Messages.InputDialog_scale_factorLabel);
			// The entered value multiplies the current factors, so entering 2 doubles each zoom
			// rather than setting it to 2.
			if(dialog.open()==MessageDialog.OK){
				multiZoomFactor(dialog.getValue());
			}
		}else if(7 == buttonId){
			showFull();
		}else if(8 == buttonId){
			applyToAll();
		}
	}


	protected ProcessState getProcessState() {
		return ProcessState.AddIntegral;
	}

	/**
	 * The dialog's range starts from the target's x extent rounded to whole numbers; a null
	 * integral from IntegrateProcess adds nothing.
	 */
	private void addIntegration(){
		DiagData dd = getTargetDiagData();
		if(dd==null){
			return;
		}

		AddIntegrationDialog dialog = new AddIntegrationDialog(Display.getDefault().getActiveShell(),null,dd,Math.round(dd.getStartX()),Math.round(dd.getEndX()));
		if (dialog.open() == MessageDialog.OK ) {
			Integration integration = IntegrateProcess.get1DIgtWithSet(dd,dialog.getStartIndex(),dialog.getEndIndex());
			if(integration!=null){
				dd.addChild(integration);
			}
		}
	}

	/**
	 * Only selected integrals are removed, and with none selected a warning is logged and nothing
	 * changes; after removal, max and min are recomputed across all data nodes.
	 */
	private void deleteIntegrations(){
		DiagData dd = getTargetDiagData();
		if(dd==null){
			return;
		}
		List<Integration> integrations = dd.getChildren(Integration.class);
		List<Integration> deleted = new ArrayList<Integration>();
		for(Integration integration : integrations){
			if(integration.isSelected()){
				deleted.add(integration);
			}
		}
		if(deleted.isEmpty()){
			String message = Messages.IntegrationUI_message_noSelected;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		dd.removeChildren(deleted);
		//cal all integral list max min
		List<DiagData> diagDatas = getAllDiagDatas();
		IntegrateProcess.calAllIntegrationsMaxMin(diagDatas);
	}

	private void deleteAllIntegrations(){
		DiagData dd = getTargetDiagData();
		if(dd==null){
			return;
		}
		// Presence is checked by element type, while clearing works by class.
		if(!dd.contains(DPElementType.Integral)){
			String message = Messages.IntegrationUI_message_noIgts;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		dd.clearChildren(Integration.class);
		//cal all integral list max min
		List<DiagData> diagDatas = getAllDiagDatas();
		IntegrateProcess.calAllIntegrationsMaxMin(diagDatas);

	}

	/**
	 * Uses the active graphical editor, cast to DiagEditorPage, not the editor field; a null or
	 * empty node list does nothing.
	 */
	private void multiZoomFactor(float factor){
		DiagEditorPage diagEditorPage = (DiagEditorPage)DPUtils.getActiveGraphicalEditor();
		List<DiagData> diagDatas = diagEditorPage.getDataSetNodes();
		if(diagDatas==null || diagDatas.size()==0){
			return;
		}
		for(DiagData dd:diagDatas){
			List<Integration> integrations = dd.getChildren(Integration.class);
			for(Integration integration: integrations){
				integration.setZoomFactor(integration.getZoomFactor()*factor);
			}
		}
	}
	/**
	 * Resets zoom to 1 and move to 0 on every integral of every node, undoing all scale and move
	 * changes.
	 */
	private void showFull(){
		DiagEditorPage diagEditorPage = (DiagEditorPage)DPUtils.getActiveGraphicalEditor();
		List<DiagData> diagDatas = diagEditorPage.getDataSetNodes();
		if(diagDatas==null || diagDatas.size()==0){
			return;
		}
		for(DiagData dd:diagDatas){
			List<Integration> integrations = dd.getChildren(Integration.class);
			for(Integration integration: integrations){
				integration.setZoomFactor(1.0f);
				integration.setMoveFactor(0.0f);
			}
		}
	}

	/**
	 * Offsets accumulate; each call adds the factor to the current move factor of every integral
	 * on every node.
	 */
	private void appendMoveFactor(float factor){
		DiagEditorPage diagEditorPage = (DiagEditorPage)DPUtils.getActiveGraphicalEditor();
		List<DiagData> diagDatas = diagEditorPage.getDataSetNodes();
		if(diagDatas==null || diagDatas.size()==0){
			return;
		}
		for(DiagData dd:diagDatas){
			List<Integration> integrations = dd.getChildren(Integration.class);
			for(Integration integration: integrations){
				integration.setMoveFactor(integration.getMoveFactor()+factor);
			}
		}

	}
	//apply to all
	private void applyToAll(){
		// Copies the target node's integral regions to every other data set node. Other nodes are
		// cleared first, even when the target has no integrals, in which case the method stops
		// after clearing. Index pairs are then collected, integrals are rebuilt on each other node
		// at the same indexes, given the first integral's zoom, move and label settings, and max
		// and min are recomputed before they are added.
		DiagData ddCurr = getTargetDiagData();
		if(ddCurr==null||editor==null ||!(editor instanceof DiagEditorPage)){
			return;
		}
		List<Integer> indexes = new ArrayList<Integer>();
		List<Integration> children = ddCurr.getChildren(Integration.class);
		List<DiagData> dds = ((DiagEditorPage)editor).getDataSetNodes();
		for(DiagData dd : dds){
			// Nodes are matched by hashCode, so the target keeps its own integrals.
			if(ddCurr.hashCode() == dd.hashCode()){
				continue;
			}
			dd.clearChildren(Integration.class);
		}
		if(children==null||children.isEmpty()){
			return;
		}
		//cal all integral list max min
		IntegrateProcess.calAllIntegrationsMaxMin(dds);

		// The indexes are stored flat as start,end pairs: integrals 100–150 and 300–320 give
		// [100,150,300,320].
		for(Integration child : children){
			indexes.add(child.getStartIndex());
			indexes.add(child.getEndIndex());
		}
		//current factor
		float zoomFactor = 1.0f;

		float moveFactor = 0.f;
		// Only the first integral's zoom and move factors are given to all the copies.
		Integration firstIntegration = children.get(0);
		zoomFactor = firstIntegration.getZoomFactor();
		moveFactor = firstIntegration.getMoveFactor();

		for(DiagData dd : dds){
			if(ddCurr.hashCode()==dd.hashCode()){
				continue;
			}
			List<Integration> integrations = this.getIntegrationsFromIndex(dd, indexes);
			IntegrateProcess.setIntegrationsFactor(integrations, zoomFactor, moveFactor);

			IntegrateProcess.setIntegrationsLabel(firstIntegration,integrations);
			// Max and min are computed with the new integrals before they are attached to the
			// node.
			IntegrateProcess.calAllIntegrationsMaxMin(dds,integrations);

			dd.addChildren(integrations);
		}

	}

	/**
	 * Reads indexes in pairs: [100,150,300,320] runs i=0 and 1, building 100–150 and 300–320.
	 * Integer division ignores an odd trailing element, and null results are skipped; null or
	 * empty input gives an empty list.
	 */
	private List<Integration> getIntegrationsFromIndex(DiagData dd,List<Integer> indexes){
		List<Integration> integrations = new ArrayList<Integration>();
		if(dd==null|| indexes==null|| indexes.isEmpty()){
			return integrations;
		}
		for(int i=0;i<indexes.size()/2;i++){
			Integration integration = IntegrateProcess.get1DIntegration(dd,indexes.get(i*2),indexes.get(i*2+1));
			if(integration!=null){
				integrations.add(integration);
			}
		}
		return integrations;
	}
	/**
	 * get target diag data
	 */
	private DiagData getTargetDiagData(){
		// Returns null when no target edit part exists; otherwise its model is cast to DiagData.
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
		if(editPart!=null){
			return (DiagData)editPart.getModel();
		}
		return null;
	}
	/**
	 * Returns null when the editor is missing or is not a DiagEditorPage.
	 */
	private List<DiagData> getAllDiagDatas(){
		if(editor!=null && editor instanceof DiagEditorPage){
			return ((DiagEditorPage)editor).getDataSetNodes();
		}
		return null;
	}
	/**
	 * Toggles: if the zoom-in tool is active, manual integration is restored; any other tool,
	 * including manual integration itself, switches to the default tool.
	 */
	private void switchActiveTool(){
		if(editor!=null){
			DefaultEditDomain editDomain = editor.getEditDomain();
			if(editDomain.getActiveTool() instanceof DPPartZoomInTool){
				editDomain.setActiveTool(new ManualIntegrationTool());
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
		// A null list skips saving both the integrals and the display factors, but the base save
		// still runs.
		IntegralList integralList = IntegrateProcess.getIntegralList(editor);
		if(integralList!=null){
			//save to workspace
			IntegrateProcess.save(editor,integralList);

			//save integral parameter
			saveIntegralShowParas(editor);

		}
		super.savePressed();
		NmrDPLog.proLogger().debug("Finish saveing integrations");//$NON-NLS-1$
		NmrDPLog.proLogger().debug("IntegrationUI.savePressed() end");//$NON-NLS-1$
	}
	/**
	 * The saved factors come from the first integral of the last node that has integrals, since
	 * later nodes overwrite earlier ones; with no integrals, move 0 and zoom 1 are stored.
	 * initShowParas runs before the "specshowparas" set is read.
	 */
	private void saveIntegralShowParas(DiagCommonEditor editor){
		if(editor==null ||!(editor instanceof DiagEditorPage)){
			NmrDPLog.proLogger().error("Input editor is invalid!");//$NON-NLS-1$
			return;
		}
		List<DiagData> diagDatas = ((DiagEditorPage) editor).getDataSetNodes();
		if(diagDatas==null||diagDatas.isEmpty()){
			return;
		}
		float moveFactor = 0.0f;
		float zoomFactor = 1.f;
		for(DiagData dd : diagDatas){
			List<Integration> integrations = dd.getChildren(Integration.class);
			if(integrations==null|| integrations.size()==0){
				continue;
			}
			moveFactor= integrations.get(0).getMoveFactor();
			zoomFactor= integrations.get(0).getZoomFactor();
		}
		WorkSpace ws = editor.getWorkSpace();
		IntegrationUtils utils = new IntegrationUtils();
		utils.initShowParas(ws);
		ParameterSet specShowParas = ws.getParameterSet("specshowparas");//$NON-NLS-1$
		Parameter moveFactor_para = specShowParas.getParameter("integral_move_factor");//$NON-NLS-1$
		moveFactor_para.setValue(moveFactor);
		Parameter zoomFactor_para = specShowParas.getParameter("integral_zoom_factor");//$NON-NLS-1$
		zoomFactor_para.setValue(zoomFactor);
		List<Parameter> paras = new ArrayList<Parameter>();
		paras.add(moveFactor_para);
		paras.add(zoomFactor_para);
		if(paras.size()>0){
			WorkSpaceUtils.saveShowPara(editor.getWorkSpaceID(), specShowParas, paras);
		}
	}

	@Override
	public void dispose() {
		// The tool is reset only for a DPDefaultEditDomain; then integrals are removed from every
		// data set node before the base dispose.
		if(editor!=null){
			EditDomain editDomain = editor.getEditDomain();
			if(editDomain!=null &&editDomain instanceof DPDefaultEditDomain){
				editDomain.setActiveTool(editDomain.getDefaultTool());
			}
		}
		if(editor instanceof DiagEditorPage){
			List<DiagData> dds = ((DiagEditorPage)editor).getDataSetNodes();
			for(DiagData dd : dds){
				dd.clearChildren(Integration.class);
			}
		}
		super.dispose();
	}

}
