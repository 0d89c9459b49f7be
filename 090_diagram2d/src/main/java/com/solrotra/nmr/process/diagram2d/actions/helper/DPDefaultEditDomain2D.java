/*
 * Sends each mouse-wheel event to one of two zoom tools and then returns to the tool that was
 * active before. ZoomTool2D handles the event when the editor input is in spec style and the 2D
 * page is in its DIM_2 state, or when the editor is not a DiagEditorPage2D at all. Otherwise the
 * plain ZoomTool handles it. Both tools are created lazily and then reused.
 */
package com.solrotra.nmr.process.diagram2d.actions.helper;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.tool.ZoomTool;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.tools.ZoomTool2D;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Tool;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;

/**
 * 重写了mouseWheelScrolled（）函数以区别spec/specspec使用滚轮的不同状态
 * 
 */
public class DPDefaultEditDomain2D extends DPDefaultEditDomain {
	
	/**
	 * Created on the first wheel event or the first getZoomTool2D call. The isSpec value passed to
	 * it is fixed at that moment.
	 */
	private ZoomTool2D zoomTool2D;
	private ZoomTool zoomTool;
	
	public DPDefaultEditDomain2D(IEditorPart editorPart){
		super(editorPart);
	}
	
	@Override
	public void mouseWheelScrolled(Event event, EditPartViewer viewer) {
		if(zoomTool2D == null) zoomTool2D = new ZoomTool2D(isSpec());
		if(zoomTool == null) zoomTool = new ZoomTool();
		Tool currentTool = getActiveTool();
		
		//这里使用2d 或者1d，根据状态来判断
		if(this.getEditorPart() instanceof DiagEditorPage2D){
			DiagEditorPage2D page = (DiagEditorPage2D)this.getEditorPart();
			if(isSpec() && page.getDimState().equals(CommonStruct.Dimension.DIM_2)) {
				setActiveTool(zoomTool2D);
				zoomTool2D.mouseWheelScrolled(event, viewer);
			}else{
				setActiveTool(zoomTool);
				zoomTool.mouseWheelScrolled(event, viewer);
			}
		}else{
			setActiveTool(zoomTool2D);
			zoomTool2D.mouseWheelScrolled(event, viewer);
		}
		
		// Restoring the previous tool keeps wheel zooming from replacing the user's chosen tool,
		// and that tool also receives the same event.
		setActiveTool(currentTool);
		if (currentTool != null) {
			currentTool.mouseWheelScrolled(event, viewer);
		}
	}
	
	public ZoomTool2D getZoomTool2D(){
		if(zoomTool2D == null) zoomTool2D = new ZoomTool2D(isSpec());
		return zoomTool2D;
	}
	
	/**
	 * Returns true unless the input is a DiagEditorInput whose show style is 0, so any other kind
	 * of input counts as spec.
	 */
	private boolean isSpec(){
		boolean isSpec = true;
		if(getEditorPart().getEditorInput() instanceof DiagEditorInput){
			DiagEditorInput input = (DiagEditorInput)getEditorPart().getEditorInput();
			if(input.getShowStyle() == 0) isSpec = false;
		}
		return isSpec;
	}
}
