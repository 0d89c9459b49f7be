/*
 * Places the children of a 2D print figure by sorting them by kind and giving each kind its own
 * placement rule. Peak2D figures go to a PrintPeakLayout2D. Integral2D figures and
 * PlaneIndexInfoFigure children each get a copy of the parent's full bounds. Range figures and
 * children that are not an AbstractFigure are set to their XYLayout constraint, shifted by the
 * parent's client origin. AbstractFigure children of any other type are given no bounds here.
 */
package com.solrotra.nmr.process.prints.layout;

import com.solrotra.nmr.process.common.editor.figures.PlaneIndexInfoFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.prints.figures.AbstractFigure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class PrintFigure2DLayout extends XYLayout {
	
	int i;
	int j;
	
	boolean OnceMore = false;
	boolean flag ;
	PrintPeakLayoutGroup group;
	PrintPeakLayoutGroup oneGroup;
	PrintPeakLayoutGroup anotherGroup;
	
	IFigure figure;



	public void layout(IFigure parent) {
		Iterator children = parent.getChildren().iterator();
		List<IFigure> otherFigures = new ArrayList<IFigure>();
		List<AbstractFigure> peak2DFigures = new ArrayList<AbstractFigure>();
		List<AbstractFigure> RangeRectFigures = new ArrayList<AbstractFigure>();
		List<AbstractFigure> integration2DFigures = new ArrayList<AbstractFigure>();
		
		IFigure figure;
		//将Figure分类分别去加载.
		
		while (children.hasNext()) {
			
			figure = (IFigure) children.next();
			
			if (figure instanceof AbstractFigure) {

				if (((AbstractFigure)figure).getType().equals(DPElementType.Peak2D)){
					
					peak2DFigures.add((AbstractFigure)figure);
				}

				else if (((AbstractFigure)figure).getType().equals(DPElementType.Integral2D)){
					
					integration2DFigures.add((AbstractFigure)figure);
				}
				else{
					
					if (((AbstractFigure) figure).getType().equals(DPElementType.Range)) {
						
						RangeRectFigures.add((AbstractFigure)figure);
					}
				}
			} else if(figure instanceof PlaneIndexInfoFigure) {
			
				((PlaneIndexInfoFigure) figure).setBounds(parent.getBounds()
				.getCopy());
				
			} else {
				
				otherFigures.add(figure);
			}

		}
		// The lists are filled completely before any placement starts, so each step sees every
		// child of its kind. PlaneIndexInfoFigure children were already sized inside the loop
		// above.
		layoutPeak2D(parent, peak2DFigures);
		layoutIntegration2D(parent, integration2DFigures);
		layoutRangRect(parent, RangeRectFigures);
		layoutOthers(parent, otherFigures);
		
	}

	
	

	private void layoutPeak2D(IFigure parent, List<AbstractFigure> peak2DFigures) {
		
		// A new PrintPeakLayout2D is created on every layout pass, so it starts fresh each time.
		IPrintLayoutUtil IntegrationUtils = new PrintPeakLayout2D();
		IntegrationUtils.layOut(parent, peak2DFigures);
	}
	
	
	

	private void layoutIntegration2D(IFigure parent, List<AbstractFigure> integrationLabels) {

		Iterator children = integrationLabels.iterator();
		while(children.hasNext()) {
			
			AbstractFigure inteLabel = (AbstractFigure) children.next();
			// getCopy gives each label its own rectangle, so later changes to one label's bounds
			// don't share the parent's Rectangle object.
			inteLabel.setBounds(parent.getBounds()
					.getCopy());
			
		}
		
	}

	private void layoutRangRect(IFigure parent, List<AbstractFigure> children) {
		
		Iterator otherFigures = children.iterator();
		Point offset = getOrigin(parent);
		IFigure f;
		Rectangle bounds;
		while (otherFigures.hasNext()) {
			f = (IFigure) otherFigures.next();
			// Children added without a constraint are skipped and keep their previous bounds.
			bounds = (Rectangle) getConstraint(f);
			if (bounds == null)
				continue;
			// A width or height of -1 in the constraint means that side uses the preferred size.
			// The rectangle is copied before it is filled in, so the stored constraint keeps its
			// -1 for the next pass. For example, constraint (10, 20, -1, 30) with preferred size
			// 50x15 becomes (10, 20, 50, 30).
			if (bounds.width == -1 || bounds.height == -1) {
				Dimension preferredSize = f.getPreferredSize(bounds.width,
						bounds.height);
				bounds = bounds.getCopy();
				if (bounds.width == -1)
					bounds.width = preferredSize.width;
				if (bounds.height == -1)
					bounds.height = preferredSize.height;
			}
			// Constraints are relative to the client area: with an origin of (5, 5), the example
			// above ends at (15, 25, 50, 30).
			bounds = bounds.getTranslated(offset);
			f.setBounds(bounds);
		}
	}

	
	
	/**
	 * Applies the same constraint-based placement as layoutRangRect, here to children that are not
	 * an AbstractFigure.
	 */
	private void layoutOthers(IFigure parent, List<IFigure> children) {
		Iterator otherFigures = children.iterator();
		Point offset = getOrigin(parent);
		IFigure f;
		Rectangle bounds;
		while (otherFigures.hasNext()) {
			f = (IFigure) otherFigures.next();
			bounds = (Rectangle) getConstraint(f);
			if (bounds == null)
				continue;
			if (bounds.width == -1 || bounds.height == -1) {
				Dimension preferredSize = f.getPreferredSize(bounds.width,
						bounds.height);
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
	
	
	
	
}
