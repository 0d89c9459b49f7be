/*
 * Lays out the children of a 2D diagram figure by sorting them into groups and positioning each
 * group separately. A PlaneIndexInfoFigure gets the parent's bounds at once. Peak2D figures go to
 * a layout class loaded by reflection from the peak bundle, and Integral2D figures get the
 * parent's bounds. Range figures and non-AbstractFigure children are placed at their XYLayout
 * constraints, shifted by the parent's origin. AbstractFigures of any other type get no bounds
 * here.
 */
package com.solrotra.nmr.process.diagram.layouts;

import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;
import com.solrotra.nmr.process.common.editor.figures.PlaneIndexInfoFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.figures.helper.PeakLayoutGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.osgi.framework.Bundle;

public class Figure2DLayout extends XYLayout {

	int i;
	int j;
	 boolean OnceMore = false;
	boolean flag;
	PeakLayoutGroup group;
	PeakLayoutGroup oneGroup;
	PeakLayoutGroup anotherGroup;
	IFigure figure;

	@Override
	public void layout(IFigure parent) {
		Iterator children = parent.getChildren().iterator();
		List<IFigure> otherFigures = new ArrayList<IFigure>();
		List<AbstractFigure> peak2DFigures = new ArrayList<AbstractFigure>();
		List<AbstractFigure> RangeRectFigures = new ArrayList<AbstractFigure>();
		List<AbstractFigure> integration2DFigures = new ArrayList<AbstractFigure>();
		IFigure f;
		
		while(children.hasNext()){
			f = (IFigure) children.next();
			
			if(!(f instanceof AbstractFigure)){
				if(f instanceof PlaneIndexInfoFigure){
					f.setBounds(parent.getBounds().getCopy());
				}else{
					otherFigures.add(f);
				}
			}else{
				if(((AbstractFigure) f).getType().equals(DPElementType.Peak2D)){
					peak2DFigures.add((AbstractFigure) f);
				}else if(((AbstractFigure) f).getType().equals(DPElementType.Integral2D)){
					integration2DFigures.add((AbstractFigure) f);
				}else if(((AbstractFigure) f).getType().equals(DPElementType.Range)){
					RangeRectFigures.add((AbstractFigure) f);
				}
			}
		}
		
		layoutPeak2D(parent,peak2DFigures);
		layoutIntegration2D(parent, integration2DFigures);
		layoutRangRect(parent, RangeRectFigures);
		layoutOthers(parent, otherFigures);
	}
	
	/**
	 * The peak layout class is looked up and instantiated through the OSGi bundle on every layout
	 * pass. If the bundle is absent, a warning is logged and peak figures keep their previous
	 * bounds; reflection failures are printed and leave them unchanged too.
	 */
	private void layoutPeak2D(IFigure parent,List<AbstractFigure> peak2DFigures){
		try {
			//峰图布局由com.zkbp.nmr.analysis.peak插件提供，通过反射加载
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.peak");
			if(bundle!=null){
				Class peakClazz = bundle.loadClass("com.solrotra.nmr.analysis.peak.util.PeakLayout");
				ILayoutUtil IntegrationUtils  = (ILayoutUtil)peakClazz.newInstance();
				IntegrationUtils.layOut(parent, peak2DFigures);
				
			}else{
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.peak)");
			}
			
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
		}
		
		
	}
	
	private void layoutIntegration2D(IFigure parent, List<AbstractFigure> inteLabels){
		Iterator children = inteLabels.iterator();
		AbstractFigure inteLabel;
		
		
		while(children.hasNext()){
			inteLabel = (AbstractFigure)children.next();
			
			// Each integral figure covers the whole parent area with its own copy of the bounds.
			inteLabel.setBounds(parent.getBounds().getCopy());
		}
	}
	
	
	private void layoutRangRect(IFigure parent, List<AbstractFigure> children){
		IFigure f;
		Rectangle bounds;
		Iterator otherFigures = children.iterator();
		// getOrigin is the parent's client-area top-left, so constraints are relative to the
		// client area rather than the outer bounds.
		Point offset = getOrigin(parent);
		
		
		while(otherFigures.hasNext()){
			f = (IFigure) otherFigures.next();
			bounds = (Rectangle) getConstraint(f);
			
			// Children without a Rectangle constraint are skipped and keep their current bounds.
			if (bounds == null)
				continue;
			
			// A width or height of -1 means use the preferred size. The constraint is copied
			// before editing so the stored one keeps its -1. Example: constraint (10, 20, -1, 30)
			// with preferred width 80 and origin (5, 5) becomes (15, 25, 80, 30).
			if (bounds.width == -1 || bounds.height == -1) {
				Dimension preferredSize = f.getPreferredSize(bounds.width, bounds.height);
				bounds = bounds.getCopy();
				if (bounds.width == -1)
					bounds.width = preferredSize.width;
				if (bounds.height == -1)
					bounds.height = preferredSize.height;
			}
			bounds = bounds.getTranslated(offset);
			f.setBounds(bounds);
		}
	}
	
	/**
	 * Same constraint handling as layoutRangRect, applied to children that are not
	 * AbstractFigures.
	 */
	private void layoutOthers(IFigure parent, List<IFigure> children){
		IFigure f;
		Rectangle bounds;
		Iterator otherFigures = children.iterator();
		Point offset = getOrigin(parent);
		
		while(otherFigures.hasNext()){
			f = (IFigure)otherFigures.next();
			bounds = (Rectangle)getConstraint(f);
			
			if(bounds == null){
				continue;
			}
			if(bounds.width == -1 || bounds.height == -1){
				Dimension preferredSize = f.getPreferredSize(bounds.width, bounds.height);
				bounds = bounds.getCopy();
				if(bounds.width == -1){
					bounds.width = preferredSize.width;
				}
				if(bounds.height == -1){
					bounds.height = preferredSize.height;
				}
				
			}
			bounds = bounds.getTranslated(offset);
			f.setBounds(bounds);
		}
	}
}
