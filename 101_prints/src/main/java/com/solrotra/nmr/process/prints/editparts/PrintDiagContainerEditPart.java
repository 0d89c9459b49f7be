/*
 * Edit part for a diagram container in a print layout. It builds a PrintDiagContainerFigure,
 * installs layout and move policies, mirrors the model's visibility and layout onto the figure,
 * and takes its child parts from the container model. Bounds and create requests are redirected to
 * the grandparent. Selections mostly go to the parent after the trace index is recorded, and
 * orphan requests become moves. setSelected also pushes the selection flag to a DiagData1D child
 * part when one exists.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.prints.editpolicys.PrintEditLayoutPolicy;
import com.solrotra.nmr.process.prints.editpolicys.PrintMovePolicy;
import com.solrotra.nmr.process.prints.figures.PrintDiagContainerFigure;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.SelectionRequest;

public class PrintDiagContainerEditPart extends PrintAbstractEditPart {

	public PrintDiagContainerEditPart() {
		// getEditPart on the parent compares child parts by this type value.
		type = DPElementType.PrintDiagContainer;
	}

	@Override
	protected IFigure createFigure() {
		PrintDiagContainerFigure figure = new PrintDiagContainerFigure();
		figure.initLayoutManager(getClass());
		return figure;
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy("LayoutEditPolicy", new PrintEditLayoutPolicy());
		installEditPolicy("PrintMovePolicy_Role", new PrintMovePolicy());
	}
	
	@Override
	public void refreshVisuals() {
		PrintDiagContainerFigure figure = (PrintDiagContainerFigure) getFigure();
		PrintDiagContainer container = (PrintDiagContainer) getModel();
		figure.setVisible(container.isVisible());
		figure.setLayout(container.getLayout());
	}

	protected List<DPElement> getModelChildren() {
		Container diagContainer = (Container) getModel();
		return diagContainer.getChildren();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Layout or visibility events refresh the visuals and stop. Element_Add rebuilds the child
		// parts from getModelChildren, and all other events are ignored.
		String[] eventsName = new String[] { "Element_Layout", "Pro_Dc_Visible" };
		for (String eventName : eventsName) {
			if (evt.getPropertyName().equals(eventName)) {
				refreshVisuals();
				return;
			}
		}
		if (evt.getPropertyName().equals("Element_Add")) {
			refreshChildren();
		}
	}
	
	/**
	 * Bounds and create requests go to the grandparent; selection requests
	 * are forwarded to the parent unless they are zoom requests or the
	 * diagram belongs to an illustration.
	 */
	@Override
	public EditPart getTargetEditPart(Request request) {
		if (request instanceof ChangeBoundsRequest || request instanceof CreateRequest) {
			return getParent().getParent();
		} else if (request instanceof SelectionRequest) {
			String requestType = (String) request.getType();
			//zoom menu
			if(requestType.equals("Part_zoom__2D")){
				return this;
			}
			//diag 转发选择
			PrintDiagContainer diagContainer = (PrintDiagContainer) getModel();
			if (diagContainer.getIlluID() != null) {
				return this;
			} else {
				// The parent model must be a PWorkspaceContainer. This container's number is
				// stored there as the selected trace index before the parent takes the selection.
				int currIndex = diagContainer.getNo();
				PWorkspaceContainer workspaceContainer = (PWorkspaceContainer) diagContainer.getParent();
				workspaceContainer.setSelectTraceIndex(currIndex);
				return this.getParent();
			}
		} else {
			// Any other request type targets this part.
			return this;
		}	
	}
	
	/**
	 * Every child part must be a PrintAbstractEditPart. Returns the first one whose type equals
	 * the argument, or null.
	 */
	public PrintAbstractEditPart getEditPart(DPElementType type){
		if (this.children.isEmpty()) return null;
		for(Object ep:this.children){
			PrintAbstractEditPart chartEP=(PrintAbstractEditPart) ep;
			if(chartEP.getType().equals(type)) return chartEP;
		}
		return null;
	}
	
	@Override
	public void activate() {
		super.activate();
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
	}
	
	public Command getCommand(Request request) {
		// Comparing from the constant side tolerates a null request type.
		if (RequestConstants.REQ_ORPHAN.equals(request.getType())) {
			request.setType(RequestConstants.REQ_MOVE);
		}
		return super.getCommand(request);
	}
	
	public void setSelected(int value) {
		PrintAbstractEditPart diagPart = getEditPart(DPElementType.DiagData1D);
		if (diagPart != null) {
			PrintDiagContainer printDiagContainer = (PrintDiagContainer) getModel();
			// Only the primary selection state (GEF's SELECTED_PRIMARY, 2) marks the model
			// selected; SELECTED (1) and SELECTED_NONE (0) clear it.
			printDiagContainer.setSelected(2 == value);
			PrintDiagEditPart t = (PrintDiagEditPart) diagPart;
			// The DiagData1D child must be a PrintDiagEditPart. It is redrawn so its figure
			// reflects the new flag before the inherited selection handling runs.
			t.refreshVisuals();
		}
		super.setSelected(value);
	}

}
