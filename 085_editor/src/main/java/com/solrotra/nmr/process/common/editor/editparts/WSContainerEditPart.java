/*
 * Edit part for a workspace container: it draws a WSContainerFigure and keeps its bounds, border,
 * title and trace index labels in step with the model. It rebuilds child edit parts when elements
 * are added. On layout changes it also repositions the sole child that is not a DiagContainer,
 * calling into two optional plug-ins through reflection rather than imports. Trace index labels
 * are placed in workspace coordinates, based on each visible diagram's first 1D data element.
 */
package com.solrotra.nmr.process.common.editor.editparts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.figures.TraceIndexLayer;
import com.solrotra.nmr.process.common.editor.figures.WSContainerFigure;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.common.editor.pref.DPPrefPageUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.osgi.framework.Bundle;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class WSContainerEditPart extends DPAbstractEditPart {
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.beans.PropertyChangeListener#propertyChange(java.beans.
	 * PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		// Layout and render events refresh the visuals and return at once, so the add and title
		// checks below are skipped for them.
		String[] evtNames = { "Element_Layout", "Pro_Figure_Render" };
		for (String name : evtNames) {
			if (evt.getPropertyName().equals(name)) {
				refreshVisuals();
				if (name.equals("Element_Layout")) {
					// After a layout change, the non-diagram child is given a layout derived from
					// the container's new layout.
					updateMSContainerLayout(((Container)getModel()).getLayout());
				}
				return;
			}
		}

		if (evt.getPropertyName().equals("Element_Add")) {
			// Rebuilds child edit parts so that parts for newly added model elements appear.
			refreshChildren();
		}

		// If title position change, refresh visuals and children.
		if (evt.getPropertyName().equals("title_position_2D")) {
			refreshVisuals();
			refreshChildren();
		}
	}

	private void updateMSContainerLayout(Rectangle parentLayout) {
		if (parentLayout == null)
			return;

		Container container = (Container) getModel();
		List<DPElement> children = container.getChildren();
		List<DiagContainer> dcChildren = container.getChildren(DiagContainer.class);
		// Proceeds only when exactly one child is not a DiagContainer. For example, 3 children of
		// which 2 are DiagContainers leave 1, and the method continues; 0 or 2 such children make
		// it return.
		if (children.size() - dcChildren.size() != 1)
			return;
		
		DPElement msContainer = null;
		// The loop keeps the last child that is not a DiagContainer, which the check above makes
		// the only one.
		for (DPElement element : children) {
			if (element instanceof DiagContainer) {
				continue;
			}
			msContainer = element;
		}
		
		if (msContainer == null)
			return;

		try {
			// If either plug-in is absent, a warning is logged and the update ends with the layout
			// unchanged.
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.moleculestructure");
			if (bundle == null) {
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.moleculestructure)");
				return ;
			}
			Class utilClazz = bundle.loadClass("com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil");
			Method rectangleMethod = utilClazz.getMethod("getDPMoleculeStructureContainerLayout", Rectangle.class);
			// Called as a static method with a null target; it maps the container's layout to the
			// child's new layout.
			Rectangle newLayout = (Rectangle) rectangleMethod.invoke(null, parentLayout);
			Bundle multipletBundle = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
			if (multipletBundle == null) {
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.multiplets)");
				return ;
			}
			Class containerClazz = multipletBundle.loadClass("com.solrotra.nmr.analysis.multiplets.model.DPMoleculeStructureContainer");
			Method setLayoutMethod = containerClazz.getMethod("setLayoutWithoutValidCheck", Rectangle.class);
			
			if (newLayout != null) {
				// Reflection failures are caught below and logged as warnings, including a child
				// that is not an instance of the loaded class.
				setLayoutMethod.invoke(msContainer, newLayout);
			}
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException
				| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		IFigure figure = new WSContainerFigure();

		return figure;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#refreshVisuals()
	 */
	protected void refreshVisuals() {
		WSContainerFigure figure = (WSContainerFigure) getFigure();
		WorkspaceContainer container = (WorkspaceContainer) getModel();
		WsFigRender wfr = (WsFigRender) container.getFigureRender();

		figure.setLayout(container.getLayout());
		figure.setHasBorder(wfr.isHasWsBorder());

		updateTraceIndex();
		List<DiagContainer> dcChildren = container.getNotIllustrations();
		// More than one non-illustration diagram counts as a 1D array, which gets a title when the
		// render settings allow it.
		boolean is1DArray = dcChildren.size() > 1;
		boolean is2DAndOut = false;
		CommonStruct.Dimension dimension = container.getDimension();
		if (dimension != null && dimension == CommonStruct.Dimension.DIM_2) {
			if (CommonStruct.TitlePositionIn2D.OutsideSpec.toString().equals(
					DPPrefPageUtil.getValueOfTitlePosIn2D())) {
				is2DAndOut = true;
			}
		}
		// For example, a single 2D diagram with the title-outside preference and showTitle on
		// shows its title, while a single 1D diagram never does.
		figure.setShowTitle((is1DArray || is2DAndOut) && wfr.isShowTitle());
		figure.repaint();
	}

	public void updateTraceIndex() {
		WSContainerFigure figure = (WSContainerFigure) getFigure();
		WorkspaceContainer container = (WorkspaceContainer) getModel();
		// The bounds and style of the trace layer are updated even when there is only one diagram
		// and no labels result.
		figure.updateTraceIndexLayerBounds(container.getLayout());
		figure.getTraceIndexLayer().setLayoutStyle(container.getLayoutStyle());
		List<DiagContainer> dcChildren = container.getNotIllustrations();
		if (dcChildren.size() > 1) {
			List<TraceIndexLayer.TraceIndexInfo> infos = new ArrayList<TraceIndexLayer.TraceIndexInfo>();
			for (DiagContainer dc : dcChildren) {
				// Hidden diagrams, and diagrams with no DiagData1D child, get no label, yet they
				// still count in the total passed below.
				if (!dc.isVisible())
					continue;

				List<DPElement> diagDataList = dc
						.getChildren(DPElementType.DiagData1D);
				if (diagDataList == null || diagDataList.isEmpty())
					continue;

				Rectangle diagDataLayout = 
						diagDataList.get(0).getLayout().getCopy();
				Rectangle dcLayout = dc.getLayout();
				// Shifts the data layout by its container's origin into workspace coordinates; for
				// example, data at (5,10) in a container at (100,200) lands at (105,210).
				diagDataLayout.x += dcLayout.x;
				diagDataLayout.y += dcLayout.y;

				infos.add(new TraceIndexLayer.TraceIndexInfo(dc.getNo(),
						diagDataLayout, dc.isSelected()));
			}
			figure.getTraceIndexLayer().setTraceIndexInfos(infos,
					dcChildren.size());
		} else {
			// With zero or one diagram, no labels are shown and the count passed is 1.
			figure.getTraceIndexLayer().setTraceIndexInfos(null, 1);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
	 */
	protected List getModelChildren() {
		return ((Container) getModel()).getChildren();
	}
}
