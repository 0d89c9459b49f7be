/*
 * Hides or deletes elements of a print layout selected in a PrintGraphicalEditor. calculateEnabled
 * admits only that editor and a first selection of one of five edit part types, and run branches
 * on the same types. Workspace, logo and params models are hidden rather than removed. A diagram
 * container hides the workspace that holds it. Description texts are hidden or removed depending
 * on their type. Hiding the params model also widens the workspace through
 * adjustWorkspaceForParamsVisibility, which reads its models from DPPrintUtils instead of the
 * selection.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.editparts.DescriptionEditPart;
import com.solrotra.nmr.process.prints.editparts.LogoEditPart;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.ParamsEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.LayoutSingleton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

public class DeleteWSAction extends DPAbstractAction{

	/**
	 * The same string serves as both the action id and the action definition id.
	 */
	public final static String ID = "com.solrotra.nmr.process.prints.popupactions.deletews";
	
	public DeleteWSAction() {
		super();
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.Delete);
		setLazyEnablementCalculation(false);
	}
	
	@Override
	protected boolean calculateEnabled() {
		
		if(getWorkbenchPart()==null){
			return false;
		}
		if(!(getWorkbenchPart() instanceof PrintGraphicalEditor)){
			return false;
		}
		List<Object> selectedObjects = getSelectedObjects();
		if(selectedObjects!=null&&selectedObjects.size()>0){
			// Only the first selected object decides enablement, and run acts on that object
			// alone.
			if(selectedObjects.get(0) instanceof PWorkspaceEditPart
					|| selectedObjects.get(0) instanceof PrintDiagContainerEditPart
					|| selectedObjects.get(0) instanceof DescriptionEditPart
					|| selectedObjects.get(0) instanceof LogoEditPart
					|| selectedObjects.get(0) instanceof ParamsEditPart){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void run() {
		List<Object> selectedObjects = getSelectedObjects();
		if(selectedObjects!=null && selectedObjects.size()>0){
			
			// Each branch repeats a type test from calculateEnabled, so a first object of any
			// other type makes run do nothing.
			if(selectedObjects.get(0) instanceof PWorkspaceEditPart){
				PWorkspaceEditPart workspaceEditPart = (PWorkspaceEditPart)selectedObjects.get(0);
				PWorkspaceContainer workspaceModel = (PWorkspaceContainer)workspaceEditPart.getModel();
				// Hiding keeps the model in its parent, so setting it visible again restores the
				// element where it was.
				workspaceModel.setVisible(false);
			}else 
			if(selectedObjects.get(0) instanceof LogoEditPart){
				LogoEditPart logoEditPart = (LogoEditPart)selectedObjects.get(0);
				LogoModel logoModel = (LogoModel)logoEditPart.getModel();
				logoModel.setVisible(false); 
			}
			else if(selectedObjects.get(0) instanceof ParamsEditPart){
				ParamsEditPart paramsEditPart = (ParamsEditPart)selectedObjects.get(0);
				ParamsModel paramsModel = (ParamsModel)paramsEditPart.getModel();
				paramsModel.setVisible(false);
				// The hidden params area leaves width free, and the false case stretches the
				// workspace across the page border.
				adjustWorkspaceForParamsVisibility(false);
			}
			else if(selectedObjects.get(0) instanceof PrintDiagContainerEditPart){
				PrintDiagContainerEditPart diagContainerEditPart = (PrintDiagContainerEditPart)selectedObjects.get(0);
				// The parent edit part must be a PWorkspaceEditPart, or this cast throws
				// ClassCastException.
				PWorkspaceEditPart pWorkspaceEditPart = (PWorkspaceEditPart)diagContainerEditPart.getParent();
				PWorkspaceContainer workspaceModel = (PWorkspaceContainer)pWorkspaceEditPart.getModel();
				// Deleting the diagram hides the whole workspace that holds it, not the diagram
				// alone.
				workspaceModel.setVisible(false);
			}
			else if (selectedObjects.get(0) instanceof DescriptionEditPart) {
				DescriptionEditPart descriptionEditPart = (DescriptionEditPart)selectedObjects.get(0);
				DescriptionModel descriptionModel = (DescriptionModel) descriptionEditPart.getModel();
				
				// 获取、设置 父容器
				DPElement parent = descriptionModel.getParent();
				if(descriptionModel.getTextType()==DescriptionModel.TextType.ESIGN){
					descriptionModel.setVisible(false);
				}else if(descriptionModel.getTextType()==DescriptionModel.TextType.TITLE){
					descriptionModel.setVisible(false);
				}else if(descriptionModel.getTextType()==DescriptionModel.TextType.PAGINATION){
					descriptionModel.setVisible(false);
				}else {
					// E-sign, title and pagination texts are only hidden. Every other description
					// is removed from its parent, so it leaves the model instead of waiting to be
					// shown again.
					parent.removeChild(descriptionModel);
				}
			}
		}
		
	}

	/**
	 * 根据Params的显示/隐藏状态调整绘图区域
	 */
	private void adjustWorkspaceForParamsVisibility(boolean isParamsVisible){
		// The models come from DPPrintUtils, not from the selection, and the method does nothing
		// if either model or the workspace layout is missing.
		PWorkspaceContainer wsContainer = DPPrintUtils.getWsModel();
		ParamsModel paramsModel = DPPrintUtils.getParamModel();
		if(wsContainer == null || paramsModel == null) return;
		Rectangle wsLayout = wsContainer.getLayout();
        if (wsLayout == null) return;
        if (isParamsVisible) {
            // Params可见时，恢复默认布局
        	List<PrintLayoutModel> layoutModels = null;
        	
            if(layoutModels == null || layoutModels.isEmpty()){
            	// Default layout models hold positions and sizes as fractions of the print
            	// container's size.
            	layoutModels = LayoutSingleton.getInstance().getDefaultLayoutModels();
            }
            if(layoutModels != null){
            	PrintContainer container = DPPrintUtils.getPrintContainer();
        		Rectangle containerLayout = container.getLayout();
                    // Entries are matched by the names "workspace" and "params", and any other
                    // name is skipped. If a name appears twice, the later entry's layout is the
                    // one that stays.
                    for (PrintLayoutModel lm : layoutModels) {
                        // 查找 workspace 和 params 的默认布局
                        if ("workspace".equals(lm.getName())) {
                            // Fractions are scaled by the container size and rounded to whole
                            // units. For example, a width fraction of 0.6 in a container 1000 wide
                            // gives 600, and an x fraction of 0.05 gives 50.
                            int initialWidth = (int) Math.round(lm.getWidth() * containerLayout.width);
                            int initialHeight = (int) Math.round(lm.getHeight() * containerLayout.height);
                            int initialX = (int) Math.round(lm.getX() * containerLayout.width);
                            int initialY = (int) Math.round(lm.getY() * containerLayout.height);
                            wsContainer.setLayout(new Rectangle(initialX, initialY, initialWidth, initialHeight));
                        } else if ("params".equals(lm.getName())) {
                            int initialWidth = (int) Math.round(lm.getWidth() * containerLayout.width);
                            int initialHeight = (int) Math.round(lm.getHeight() * containerLayout.height);
                            int initialX = (int) Math.round(lm.getX() * containerLayout.width);
                            int initialY = (int) Math.round(lm.getY() * containerLayout.height);
                            paramsModel.setLayout(new Rectangle(initialX, initialY, initialWidth, initialHeight));
                        }
                    }
            }
        } else {
        	
            // Params不可见时，Workspace占据剩余宽度
            PrintContainer printContainer = DPPrintUtils.getPrintContainer();
            Rectangle borderLayout = printContainer.getBorderLayout();
            if (borderLayout != null) {
            	// The workspace keeps its y and height and takes the border's width with small
            	// insets. For example, a border at x=20 that is 500 wide gives x=21 and width 497.
            	// If the border layout is null, the workspace stays as it was.
            	wsContainer.setLayout(new Rectangle(
                        borderLayout.x + 1, 
                        wsLayout.y,  
                        borderLayout.width - 3,
                        wsLayout.height
                    ));
            }
        }
		
	}
	
	/**
	 * Collects the models of selected DiagContainerEditParts whose number equals no. Other
	 * selected objects are skipped, and if nothing matches the list is empty.
	 */
	private List<DiagContainer> getIllustrations(int no){
		List<DiagContainer> containers = new ArrayList<DiagContainer>();
		
		List<Object> selectedObjects =  getSelectedObjects();
		for (Object object : selectedObjects) {
			if(!(object instanceof DiagContainerEditPart)){
				continue;
			}
			DiagContainer container = (DiagContainer)((DiagContainerEditPart)object).getModel();
			if(container.getNo()==no){
				containers.add(container);
			}
		}
		
		return containers;
	}
	
}
