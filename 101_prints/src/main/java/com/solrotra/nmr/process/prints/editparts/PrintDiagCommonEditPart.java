/*
 * Abstract base for print edit parts that show a diagram. Its figure is a layered pane that holds
 * a printable pane and, above it, a feedback layer. The primary figure from getPrimaryFigure is
 * placed in the printable pane's stack-laid primary layer and also serves as the content pane. The
 * workspace for the model is found by walking up DPElement parents to the nearest
 * PWorkspaceContainer, falling back to the active print workspace. Helpers add typed parameters to
 * a ParameterSet and keep a plane-index overlay on a 2D diagram figure.
 */
package com.solrotra.nmr.process.prints.editparts;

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
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintNmrDataCenter;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.LayerConstants;

public abstract class PrintDiagCommonEditPart extends PrintAbstractEditPart implements LayerConstants {
	/**
	 * Assigned only in createFigure; until then getLayer answers null.
	 */
	protected LayeredPane innerLayers; 
	/**
	 * Created lazily by getPrintableLayers, so it may be null before createFigure runs.
	 */
	private LayeredPane printableLayers;
	protected Figure primaryFigure;

	@Override
	protected IFigure createFigure() {
		NmrDPLog.proLogger().debug("create Figure start.");
		innerLayers = new LayeredPane();
		innerLayers.setOpaque(false);
		// Layers added later paint above earlier ones, so the feedback layer draws over the
		// printable content.
		innerLayers.add(getPrintableLayers(),"Printable Layers");
		innerLayers.add(new FeedbackLayer(),"Feedback Layer");
		IFigure fidFigure = getPrimaryFigure();
        // The lookup succeeds here because innerLayers was assigned above and the printable pane
        // registered its primary layer under this key. Index 0 puts the figure first among the
        // layer's children.
        getLayer("Primary Layer").add(fidFigure, 0);
        
		return innerLayers;
	}
	
	@Override
	public boolean isSelectable()
	{
		return false;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}
	
	/**
	 * The base version returns null. Both the figure added to the primary layer and the content
	 * pane come from this method.
	 */
	public Figure getPrimaryFigure(){
		return null;
	}
	
	@Override
	protected void createEditPolicies() {
	}
	
	/**
	 * A disabled, transparent layer whose preferred size is the bounding box of its children.
	 */
	public class FeedbackLayer extends Layer {

		public FeedbackLayer() {
			setEnabled(false);
			setOpaque(false);
		}

		@SuppressWarnings("unchecked")
		public Dimension getPreferredSize(int wHint, int hHint) {
			// Union also keeps the empty rectangle's origin, so one child at (10,10) of size 5x5
			// gives 15x15. With no children the size is 0x0.
			Rectangle rect = new Rectangle();
			for (int i = 0; i < getChildren().size(); i++) {
				IFigure f = (IFigure) getChildren().get(i);
				rect.union(f.getBounds());
			}
			return rect.getSize();
		}
	}
	
	private LayeredPane createPrintableLayers() {
		LayeredPane layeredPane = new LayeredPane();
		layeredPane.setOpaque(false);

		Layer primaryLayer = new Layer();
		primaryLayer.setOpaque(false);
        // StackLayout gives each child the layer's whole client area, so the primary figure fills
        // the layer.
        primaryLayer.setLayoutManager(new StackLayout());
		layeredPane.add(primaryLayer, PRIMARY_LAYER);

		return layeredPane;
	}
	
	protected LayeredPane getPrintableLayers() {
		if (printableLayers == null)
			printableLayers = createPrintableLayers();
		return printableLayers;
	}
	
	public IFigure getContentPane() {
		return getPrimaryFigure();
	}
	
	/**
	 * Finds the layer registered under the given key, searching the
	 * printable layers first and then the inner layers.
	 *
	 * @param key the key used to register the layer
	 * @return the named layer or <code>null</code>
	 */
	public IFigure getLayer(Object key) {
		// The printable layers are searched first, so a key registered in both panes resolves to
		// the printable one.
		if (innerLayers == null)
			return null;

		IFigure layer = printableLayers.getLayer(key);
		if (layer != null) {
			return layer;
		}else{
			layer = innerLayers.getLayer(key);
			return layer;
		}
	}
	
	/**
	 * The loop climbs parents until it meets a workspace container. It returns null as soon as the
	 * chain reaches null or an object that is not a DPElement.
	 */
	public NmrDataID getWorkSpaceID(){
		Object temp= getModel();
		while(temp!=null){
			if(temp instanceof PWorkspaceContainer){
				PWorkspaceContainer  workspace = (PWorkspaceContainer) temp;
				return workspace.getNmrDataID();
			}else if(temp instanceof DPElement){
				temp = ((DPElement) temp).getParent();
			}else{
				return null;
			}
		}
		return null;
	}
	
	public WorkSpace getWorkSpace(){
		NmrDataID id = getWorkSpaceID();
		WorkSpace workSpace = null;
		if(id!=null){
			NmrDataSet nmrDataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
			if(nmrDataSet!=null && nmrDataSet instanceof WorkSpace){
				workSpace = (WorkSpace) nmrDataSet;
			}
		}
		// The fallback applies when there is no ID, the data set is missing, or the data set is
		// not a WorkSpace.
		if(workSpace==null){
			workSpace = PrintNmrDataCenter.getInstance().getActiveWorkSpace();
		}
		return workSpace;
	}
	
	
	/**
	 * If the name already exists, the existing parameter is returned and value is not applied.
	 * Otherwise a parameter with a zero or empty default is created and given value. It is added
	 * to the set only if setValue succeeds, but it is returned either way. An unlisted type
	 * returns null. showParaSet and value must be non-null, because the debug message dereferences
	 * both.
	 */
	protected Parameter addParameter(ParameterSet showParaSet, ParaValueType type, String paramName, Object value) {
		NmrDPLog.proLogger().debug("begin showParaSet: " + showParaSet.getName() + " param name: " + paramName + " value: " + value.toString());
		Parameter sampleLabel = showParaSet.getParameter(paramName);
		if (sampleLabel != null) {
			NmrDPLog.proLogger().info("Param " + paramName + " exists.");
			return sampleLabel;
		}
		if (ParaValueType.STRING == type) {
			sampleLabel = new ParameterString(paramName, "", null, null, null);
		} else if (ParaValueType.REAL == type) {
			sampleLabel = new ParameterDouble(paramName, new Double(0), null, null, null);
		} else if (ParaValueType.INTEGER == type) {
			sampleLabel = new ParameterInt(paramName, 0, null, null, null);
		} else if (ParaValueType.LONG == type) {
			sampleLabel = new ParameterLong(paramName, new Long(0), null, null, null);
		} 
		if (showParaSet != null && sampleLabel != null) {
			boolean succ = sampleLabel.setValue(value);
			if (succ) {
				showParaSet.addParameter(sampleLabel);
			}
		}
		NmrDPLog.proLogger().debug("end");
		return sampleLabel;
	}
	
	/**
	 * Returns false only when the name already exists. It returns true even if addParameter adds
	 * nothing because of an unlisted type or a rejected value.
	 */
	protected boolean addParameter2(ParameterSet showParaSet, ParaValueType type, String paramName, Object value) {
		NmrDPLog.proLogger().debug("begin showParaSet: " + showParaSet.getName() + " param name: " + paramName + " value: " + value.toString());
		Parameter sampleLabel = showParaSet.getParameter(paramName);
		if (sampleLabel != null) {
			NmrDPLog.proLogger().info("Param " + paramName + " exists.");
			return false;
		}
		addParameter(showParaSet, type, paramName, value);
		return true;
	}
	
	public abstract boolean isShow3D();
	public abstract boolean isSpec();
	
	/**
	 * Reuses the first PlaneIndexInfoFigure child, or adds one, then refreshes its block numbers
	 * and index text from the workspace for the current spec flag.
	 */
	protected void refreshPlaneInfoFigure(Figure diagFigure2D) {
		PlaneIndexInfoFigure planeIndexInfoFigure = getPlaneInfoFigure(diagFigure2D);
		WorkSpace ws = this.getWorkSpace();
		if (planeIndexInfoFigure == null) {
			planeIndexInfoFigure = new PlaneIndexInfoFigure();
			diagFigure2D.add(planeIndexInfoFigure);
		}
		boolean isSpec = isSpec();
		planeIndexInfoFigure.refreshBlockNums(ws,isSpec);
		planeIndexInfoFigure.setIndexInfo(ws.getShowPlaneInfo(isSpec()));
		Rectangle bounds = diagFigure2D.getBounds().getCopy();
		// The overlay takes the parent's full bounds, same origin and size.
		planeIndexInfoFigure.setBounds(bounds);
		planeIndexInfoFigure.repaint();
	}
	
	/**
	 * Returns the first child that is a PlaneIndexInfoFigure, or null when there are no children
	 * or none match.
	 */
	protected PlaneIndexInfoFigure getPlaneInfoFigure(Figure parentFigure) {
		List childFigures = parentFigure.getChildren();
		if (childFigures == null || childFigures.isEmpty()) {
			return null;
		}
		for (int i = 0; i < childFigures.size(); i++) {
			Figure child = (Figure) childFigures.get(i);
			if (child instanceof PlaneIndexInfoFigure) {
				return (PlaneIndexInfoFigure) child;
			}
		}
		return null;
	}
}
