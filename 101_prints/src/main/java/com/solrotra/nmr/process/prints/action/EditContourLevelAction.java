/*
 * Offers a popup action that edits the contour levels of a 2D plot in the print editors.
 * Enablement and run both resolve the target from the first selected object: a workspace edit
 * part, whose first child is taken as the diagram container, or a container edit part itself.
 * Enabling also needs the container's 2D data to be drawn as contours. Run reads the current
 * positive and negative base levels and increments from the 2D edit part's contour map and passes
 * them to the levels dialog.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.dialog.PrintEditContourLevelsDialog;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart2D;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

public class EditContourLevelAction extends DPAbstractAction{
	
	
	
	public EditContourLevelAction() {
		String id="com.solrotra.nmr.process.prints.popupactions.EditContourLevelAction";
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.EditContourLevelAction_name);
		// Enablement is computed when it is asked for, so calculateEnabled sees the selection
		// current at that moment.
		setLazyEnablementCalculation(true);
	}
	
	@Override
	protected boolean calculateEnabled() {
		IWorkbenchPart actpart=getWorkbenchPart();
		if(actpart==null)
			return false;
		if(actpart instanceof PrintGraphicalEditor||actpart instanceof PrintDosyGraphicalEditor){
			List list=getSelectedObjects();
			if(list!=null&&list.size()>0){
				PrintDiagContainerEditPart dcep=null;
				if(list.get(0) instanceof PWorkspaceEditPart){
					PWorkspaceEditPart pwsep=(PWorkspaceEditPart)list.get(0);
					if(pwsep.getChildren()==null||pwsep.getChildren().size()<1)
						return false;
					dcep=(PrintDiagContainerEditPart) pwsep.getChildren().get(0);
				}
				else if(list.get(0) instanceof PrintDiagContainerEditPart){
					dcep=(PrintDiagContainerEditPart) list.get(0);
				}
				if(dcep!=null){
					PrintDiagContainer dc=(PrintDiagContainer) dcep.getModel();
					try {
						// A missing property, a value of another type or a null figure type throws
						// here. The catch below turns that into a disabled action instead of a
						// failure.
						PrintDiagData2D diagData2D = (PrintDiagData2D) dc.getProperty(DPElementType.DiagData2D);
						if(!diagData2D.getDiagFigure2DType().equals(DiagFigure2DType.CONTOUR))
							return false;
						return true;
					} catch (Exception e) {
						return false;
					}
				}
			}
		}
		return false;
		
	}
	
	
	public void run(){
		List list=getSelectedObjects();
		if(list!=null&&list.size()>0){
			PrintDiagContainerEditPart dcep=null;
			if(list.get(0) instanceof PWorkspaceEditPart){
				PWorkspaceEditPart pwsep=(PWorkspaceEditPart)list.get(0);
				dcep=(PrintDiagContainerEditPart) pwsep.getChildren().get(0);
			}
			else if(list.get(0) instanceof PrintDiagContainerEditPart){
				dcep=(PrintDiagContainerEditPart) list.get(0);
			}
			if(dcep!=null){
				// The 2D edit part is looked up by element type; without it or its model there are
				// no contour settings to edit.
				PrintDiagEditPart2D dep2d=(PrintDiagEditPart2D) dcep.getEditPart(DPElementType.DiagData2D);
				if(dep2d==null||dep2d.getModel()==null)
					return;
				Map<String,Object> map=dep2d.getContourMap();
				try {
					// Each cast unboxes a Float stored in the map. A missing key or a value of
					// another type throws and is only logged, so no dialog opens.
					float posBl=(float)(map.get("pos_base_level"));
					float negBl=(float)(map.get("neg_base_level"));
					float posInc=(float)(map.get("pos_level_inc"));
					float negInc=(float)(map.get("neg_level_inc"));
					// The dialog takes the positive base and increment first, then the negative
					// base and increment, which is not the order the values are read above.
					PrintEditContourLevelsDialog dialog=new PrintEditContourLevelsDialog(Display.getDefault().getActiveShell(),dep2d,posBl,posInc,negBl,negInc);
					dialog.open();
				} catch (Exception e) {
					NmrDPLog.proLogger().error(e.getClass().getName()+": "+e.getMessage());
				}
				
			}
		}
	}

}
