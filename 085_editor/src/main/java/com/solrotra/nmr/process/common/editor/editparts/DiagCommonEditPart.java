/*
 * Base edit part for a diagram whose figure is a stack of draw2d layers: a printable pane holding
 * a transparent primary layer, with a disabled feedback layer above it. createFigure builds the
 * layers and puts the subclass's primary figure at the bottom of the primary layer. That same
 * figure is the content pane for child figures. The class also finds the owning workspace by
 * walking the model's parent chain to a WorkspaceContainer, adds display parameters to a parameter
 * set, and keeps a plane index overlay on a parent figure in step with a plane-info string.
 * isSpec, which subclasses supply, chooses between processed and acquisition dimensions when
 * deciding whether data is shown as 3D.
 */
package com.solrotra.nmr.process.common.editor.editparts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterLong;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.process.common.editor.figures.PlaneIndexInfoFigure;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.LayerConstants;

@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class DiagCommonEditPart extends DPAbstractEditPart  implements
		LayerConstants {
	
	protected LayeredPane innerLayers;
	private LayeredPane printableLayers;
	
	protected Figure primaryFigure;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		NmrDPLog.proLogger().debug("create Figure start.");
		innerLayers = new LayeredPane();
		// getPrintableLayers creates the printable pane on its first call, so the pane exists
		// before getLayer is used below.
		innerLayers.add(getPrintableLayers(), PRINTABLE_LAYERS);
		innerLayers.add(new FeedbackLayer(), FEEDBACK_LAYER);

		IFigure fidFigure = getPrimaryFigure();
		// getLayer resolves PRIMARY_LAYER from the printable pane; index 0 places the primary
		// figure beneath any later figures in that stacked layer.
		getLayer(PRIMARY_LAYER).add(fidFigure, 0);

		return innerLayers;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
	}

	// Subclasses return the figure that createFigure puts in the primary layer and that
	// getContentPane hands to child edit parts.
	public Figure getPrimaryFigure() {
		return null;
	}
	
	// Because this returns false, the base getTargetEditPart falls back to null and setSelected
	// accepts only SELECTED_NONE.
	public boolean isSelectable() {
		return false;
	}
	
	/**
	 * Used to put scalable feedback on the UI above all other layers but not
	 * printable.
	 */
	public class FeedbackLayer extends Layer {

		/**
		 * Constructor for FeedbackLayer.
		 */
		public FeedbackLayer() {
			// Mouse hit testing skips disabled figures, so feedback drawn here never takes events
			// away from the diagram below.
			setEnabled(false);
		}

		public Dimension getPreferredSize(int wHint, int hHint) {
			// Starts from an empty rectangle at the origin, so a layer with no children reports a
			// preferred size of 0 by 0.
			Rectangle rect = new Rectangle();
			for (int i = 0; i < getChildren().size(); i++)
				rect.union(((IFigure) getChildren().get(i)).getBounds());
			return rect.getSize();
		}
	}
	
	/**
	 * Creates a LayeredPane to which printable layers can be added once any
	 * printable feedback is removed. Layers in this group must also be
	 * transparent.
	 * 
	 * @return the created LayeredPane
	 */
	private LayeredPane createPrintableLayers() {
		LayeredPane pane = new LayeredPane();

		Layer layer = new Layer() {
			// Stacked spectra overlap: a press passes over a spectrum that takes no mouse event
			// there (its legend entries), where draw2d 3.2 stops at the topmost one.
			@Override
			protected IFigure findMouseEventTargetInDescendantsAt(int x, int y) {
				Point point = new Point(x, y);
				// Converts the parent-relative point into this layer's coordinates before testing
				// the children.
				translateFromParent(point);
				// Walks from the last child, which is painted on top, down to the first. Whenever
				// a child covers the point but yields no target, the search falls through to the
				// next child.
				for (int i = getChildren().size() - 1; i >= 0; i--) {
					IFigure child = (IFigure) getChildren().get(i);
					IFigure target = child.isVisible() && child.isEnabled() && child.containsPoint(point.x, point.y)
							? child.findMouseEventTargetAt(point.x, point.y) : null;
					if (target != null)
						return target;
				}
				return null;
			}
		};
		// Kept transparent so stacked figures beneath stay visible; StackLayout sizes every child
		// to the layer's client area.
		layer.setOpaque(false);
		layer.setLayoutManager(new StackLayout());
		pane.add(layer, PRIMARY_LAYER);

		return pane;
	}

	/**
	 * Returns the printable layers.
	 * 
	 * @return the printable layers
	 */
	protected LayeredPane getPrintableLayers() {
		// Created lazily and then kept, so createFigure and getLayer share one pane.
		if (printableLayers == null)
			printableLayers = createPrintableLayers();
		return printableLayers;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getContentPane()
	 */
	public IFigure getContentPane() {
		return getPrimaryFigure();
	}

	public IFigure getLayer(Object key) {
		// Before createFigure has run there are no layers, so the lookup yields null.
		if (innerLayers == null)
			return null;
		// Printable layers are searched first; innerLayers adds only the feedback layer and the
		// printable pane itself.
		IFigure layer = printableLayers.getLayer(key);
		if (layer != null) 
			return layer;
		return (IFigure) innerLayers.getLayer(key);
	}

	public void propertyChange(PropertyChangeEvent event) {
	}

	public NmrDataID getWorkSpaceID() {
		Object element = getModel();
		// Climbs parent links from the model until it finds a WorkspaceContainer. A null parent or
		// an ancestor that is not a DPElement ends the search with null.
		while (element != null) {
			if (element instanceof WorkspaceContainer) {
				WorkspaceContainer wsc = (WorkspaceContainer)element;
				return wsc.getNmrDataID();
			} else if (element instanceof DPElement) {
				element = ((DPElement) element).getParent();
			} else {
				return null;
			}
		}
		return null;
	}

	public WorkSpace getWorkSpace() {
		NmrDataID workId = getWorkSpaceID();
		WorkSpace wksp = null;
		// No workspace ID gives null. An ID whose data set is missing or is not a WorkSpace falls
		// back to getShapekitWS.
		if (null != workId) {
			NmrDataSet nmrDataSet = NmrDataCenter.getInstance().getNmrDataSet(workId);
			if (null != nmrDataSet && nmrDataSet instanceof WorkSpace) {
				wksp = (WorkSpace)nmrDataSet;
			} else {
				wksp = NmrDataCenter.getInstance().getShapekitWS();
			}
		}
		return wksp;
	}

	protected Parameter addParameter(ParameterSet showParaSet, ParaValueType type, String name, Object value) {
		NmrDPLog.proLogger().debug("begin showParaSet: " + showParaSet.getName() + " param name: " + name + " value: " + value.toString());
		// An existing parameter of that name is returned unchanged, and the given value is
		// ignored.
		Object param = showParaSet.getParameter(name);
		if (param != null) {
			NmrDPLog.proLogger().info("Param " + name + " exists.");
			return (Parameter) param;
		}
		// Handles only STRING, REAL, INTEGER and LONG; any other type leaves param null, and the
		// method returns null.
		if (ParaValueType.STRING == type) {
			param = new ParameterString(name, "", null, null, null);
		} else if (ParaValueType.REAL == type) {
			param = new ParameterDouble(name, new Double(0), null, null, null);
		} else if (ParaValueType.INTEGER == type) {
			param = new ParameterInt(name, 0, null, null, null);
		} else if (ParaValueType.LONG == type) {
			param = new ParameterLong(name, new Long(0), null, null, null);
		}
		// The new parameter joins the set only if setValue accepts the value. If setValue refuses,
		// the parameter is still returned but stays outside the set.
		if (showParaSet != null && param != null && ((Parameter)param).setValue(value)) {
			showParaSet.addParameter((Parameter)param);
		}
		NmrDPLog.proLogger().debug("end");
		return (Parameter) param;
	}

	/**
	 * If the parameter already exists, return false without changing it,
	 * else add the parameter and return true.
	 * @param showParaSet
	 * @param type
	 * @param name
	 * @param value
	 * @return
	 */
	protected boolean addParameter2(ParameterSet showParaSet, ParaValueType type, String name, Object value) {
		NmrDPLog.proLogger().debug("begin showParaSet: " + showParaSet.getName() + " param name: " + name + " value: " + value.toString());
		Object param = showParaSet.getParameter(name);
		if (param != null) {
			NmrDPLog.proLogger().info("Param " + name + " exists.");
			return false;
		}
		// The check above means this call takes the creating branch of addParameter. A true result
		// says only that the name was absent, not that setValue accepted the value.
		addParameter(showParaSet, type, name, value);
		return true;
	}
	
	protected void refreshPlaneInfoFigure(Figure parentFigure,
			String planeInfo, int lineWidth) {
		PlaneIndexInfoFigure planeIndexInfoFigure = getPlaneInfoFigure(parentFigure);
		// An empty plane-info string removes the overlay. Otherwise the overlay is reused, or
		// created once, and then refreshed.
		if (planeInfo.isEmpty()) {
			if (planeIndexInfoFigure != null) {
				parentFigure.remove(planeIndexInfoFigure);
			}
		} else {
			WorkSpace ws = getWorkSpace();
			if (planeIndexInfoFigure == null) {
				planeIndexInfoFigure = new PlaneIndexInfoFigure();
				parentFigure.add(planeIndexInfoFigure);
			}
			if (isShow3D()) {
				planeIndexInfoFigure.setPaintCube(true);
			} else {
				planeIndexInfoFigure.setPaintCube(false);
			}
			planeIndexInfoFigure.refreshBlockNums(ws, isSpec());
			planeIndexInfoFigure.setIndexInfo(planeInfo);
			planeIndexInfoFigure.setLineWidth(lineWidth);
			// A copy of the parent's bounds makes the overlay cover the whole parent without
			// sharing its Rectangle.
			planeIndexInfoFigure.setBounds(parentFigure.getBounds().getCopy());
			planeIndexInfoFigure.repaint();
		}
	}
	
	protected PlaneIndexInfoFigure getPlaneInfoFigure(Figure parentFigure) {
		List childFigures = parentFigure.getChildren();
		// Returns the first PlaneIndexInfoFigure child, so this code manages at most one overlay
		// per parent.
		if (null != childFigures && !childFigures.isEmpty()) {
			for (int i = 0; i < childFigures.size(); i++) {
				Figure figure = (Figure) childFigures.get(i);
				if (figure instanceof PlaneIndexInfoFigure) {
					return (PlaneIndexInfoFigure) figure;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	public boolean isShow3D() {
		// When isSpec is true, processed parameters are checked; otherwise acquisition parameters
		// are. Only a three-dimensional result counts.
		CommonStruct.ParaType paraType = isSpec() ? CommonStruct.ParaType.PROC : CommonStruct.ParaType.ACQU;
		WorkSpace ws = getWorkSpace();
		if (ws.getDimension(paraType) == CommonStruct.Dimension.DIM_3) {
			return true;
		}
		return false;
	}
	
	public boolean is3DWs() {
		WorkSpace ws = getWorkSpace();
		// Unlike isShow3D, this asks the workspace for its dimension without choosing a parameter
		// type.
		if (ws.getDimension() == CommonStruct.Dimension.DIM_3) {
			return true;
		}
		return false;
	}
	
	// A true result selects processed parameters in isShow3D, and the value is also passed to the
	// overlay's refreshBlockNums.
	public abstract boolean isSpec();
}
