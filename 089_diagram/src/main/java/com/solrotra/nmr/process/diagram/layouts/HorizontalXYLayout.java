/*
 * Positions the children of a diagram column figure during a draw2d layout pass. layout sorts the
 * children by element type, stretches plane-index and excitation-region figures over the parent,
 * and hands each typed list to a placement method. The label classes come from optional analysis
 * bundles and are reached by reflection, so a missing bundle, class or method only logs a warning
 * and stops that kind of label from being placed. Peak labels are placed after the other figures
 * because their top edge comes from the check-box rows those figures produce. Peak and integration
 * labels both pass through splitGroup, which merges overlapping slots so that the labels sit side
 * by side.
 */
package com.solrotra.nmr.process.diagram.layouts;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;
import com.solrotra.nmr.process.common.editor.figures.PlaneIndexInfoFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.TextCheckFigure;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.figures.ExcitationRegionFigure;
import com.solrotra.nmr.process.diagram.figures.helper.PeakLayoutGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.osgi.framework.Bundle;

/**
 * layout all figures included in a col which is a column of a diagram.
 */
public class HorizontalXYLayout extends XYLayout {

	@Override
	public void layout(IFigure parent) {
		// Runs before any placement, since the integration placement reads this DiagFigure's
		// coordinate transform.
		if(parent instanceof DiagFigure){
			((DiagFigure)parent).setupCoordinateTf();
		}
		
		// Each child goes into at most one list. An AbstractFigure whose type matches none of the
		// branches below is neither placed nor added to otherFigures.
		Iterator children = parent.getChildren().iterator();
		List<IFigure> otherFigures = new ArrayList<IFigure>();
		List<AbstractFigure> peakLabels = new ArrayList<AbstractFigure>();
		List<AbstractFigure> inteLabels = new ArrayList<AbstractFigure>();
		List<AbstractFigure> multipletLabels = new ArrayList<AbstractFigure>();
		List<AbstractFigure> multipletLabelsForFitting = new ArrayList<AbstractFigure>();
		List<AbstractFigure> fittingCurveLabels = new ArrayList<AbstractFigure>();
		List<AbstractFigure> peakRangeLabels = new ArrayList<AbstractFigure>();
		
		
		while (children.hasNext()) {
			IFigure figure = (IFigure) children.next();
			if (figure instanceof AbstractFigure) {
				if (((AbstractFigure)figure).getType().equals( 
						DPElementType.Peak)) {
					peakLabels.add((AbstractFigure) figure);
				} else if (((AbstractFigure)figure).getType().equals(DPElementType.Multiplet)) {
					multipletLabels.add((AbstractFigure) figure);
				} else if (((AbstractFigure)figure).getType().equals(DPElementType.MultipletForFitting)) {
					multipletLabelsForFitting.add((AbstractFigure) figure);
				} else if (((AbstractFigure)figure).getType().equals(DPElementType.FittingCurve)) {
					fittingCurveLabels.add((AbstractFigure) figure);
				} else if (((AbstractFigure)figure).getType().equals( 
						DPElementType.Integral)) {
					inteLabels.add((AbstractFigure) figure);
				} else if (((AbstractFigure)figure).getType().equals( 
						DPElementType.PeakAlignRange)) {
					peakRangeLabels.add((AbstractFigure) figure);
				}
			} else if (figure instanceof PlaneIndexInfoFigure) {
				// getCopy gives the figure its own Rectangle, so it spans the whole column without
				// sharing the parent's bounds object.
				figure.setBounds(parent.getBounds().getCopy());
			} else if (figure instanceof ExcitationRegionFigure) {
				figure.setBounds(parent.getBounds().getCopy());
			} else {
				otherFigures.add(figure);
			}
		}

		// 1. layout integration labels.
		layoutIntegrationLabels(parent, inteLabels);
		// 2. layout multiplet labels.
		layoutMultipetLabels(parent, multipletLabels);
		// 3. layout MultipletsForFitting labels.
		layoutMultipetLabelsForFitting(parent, multipletLabelsForFitting);
		// 4. layout FittingCurve labels.
		layoutFittingCurveLabels(parent, fittingCurveLabels);
		// 5. layout others.
		layoutOthers(parent, otherFigures);
		// Must follow layoutOthers: the peak label top is read from the bounds that layoutOthers
		// has just given the first TextCheckFigure.
		int peakOffset = calPeakLabelStartY(parent, otherFigures);
		// 6. layout peak labels.
		layoutPeakLabels(parent, peakLabels, peakOffset);
		// 7. layout PeakAlignRangeFigure
		layoutPeakAlignRangeLabels(parent, peakRangeLabels);
		
	}


	/**
	 * Keeps each label's x range from getRectangle, widened by 3 pixels on each side, and
	 * stretches it to the parent's full height. For example, a rectangle at x=100 with width 20
	 * becomes x=97 with width 26.
	 */
	private void layoutMultipetLabelsForFitting(IFigure parent, List<AbstractFigure> multipletLabelsForFitting) {
		Iterator children = multipletLabelsForFitting.iterator();
		
		try {
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
			if(bundle == null){
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.multiplets)");
				return ;
			}
			// The class is loaded through the bundle, and the method is resolved once and then
			// invoked on each label. A label that is not of this class makes invoke throw, and the
			// catch below ends the loop.
			Class multipletLabelClazz = bundle.loadClass("com.solrotra.nmr.analysis.multiplets.figures.MultipletLabelForFitting");
			Method rectangleMethod = multipletLabelClazz.getMethod("getRectangle");
			
			while(children.hasNext()){
				AbstractFigure multipletLabel = (AbstractFigure) children.next();
				Rectangle bound  = (Rectangle) rectangleMethod.invoke(multipletLabel);
				multipletLabel.setBounds(new Rectangle(bound.x - 3, parent.getBounds().y, bound.width + 6, parent.getBounds().height));
			}
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			// Labels not yet reached when an exception is thrown keep their previous bounds.
			NmrDPLog.proLogger().warn(e.getMessage());
		} 
	}


	/**
	 * Same placement as the fitting variant, for MultipletLabel: 3 pixels of padding on each side
	 * and the full parent height.
	 */
	private void layoutMultipetLabels(IFigure parent, List<AbstractFigure> multipletLabels) {
		Iterator children = multipletLabels.iterator();
		
		try {
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
			if(bundle == null){
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.multiplets)");
				return ;
			}
			Class multipletLabelClazz = bundle.loadClass("com.solrotra.nmr.analysis.multiplets.figures.MultipletLabel");
			Method rectangleMethod = multipletLabelClazz.getMethod("getRectangle");
			
			while(children.hasNext()){
				AbstractFigure multipletLabel = (AbstractFigure) children.next();
				Rectangle bound  = (Rectangle) rectangleMethod.invoke(multipletLabel);
				multipletLabel.setBounds(new Rectangle(bound.x-3, parent.getBounds().y, bound.width + 6, parent.getBounds().height));
			}
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} 
	}
	
	/**
	 * Each range becomes a band 30 pixels tall whose bottom edge sits at 80% of the parent height,
	 * running horizontally from the start index pixel to the end index pixel.
	 */
	private void layoutPeakAlignRangeLabels(IFigure parent, List<AbstractFigure> rangeFigures) {
		Iterator children = rangeFigures.iterator();
		
		try {
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.batch.peakalign");
			if(bundle == null){
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.batch.peakalign)");
				return ;
			}
			Class multipletLabelClazz = bundle.loadClass("com.solrotra.nmr.analysis.batch.peakalign.mvc.PeakAlignRangeFigure");
			Method getStartIndexMethod = multipletLabelClazz.getMethod("getStartIndex");
			Method getEndIndexMethod = multipletLabelClazz.getMethod("getEndIndex");
			
			
			// The parent must be a DiagFigure here. ClassCastException is not in the catch list,
			// so it would leave layout.
			DiagFigure diagFigure = (DiagFigure) parent;
			while(children.hasNext()){
				AbstractFigure figure = (AbstractFigure) children.next();
				int startIndex = (int) getStartIndexMethod.invoke(figure);
				int endIndex = (int) getEndIndexMethod.invoke(figure);
				int startPixel = diagFigure.getXPixelByIndex(startIndex);
				int endPixel = diagFigure.getXPixelByIndex(endIndex);
				
				Rectangle parentRect = diagFigure.getBounds();
				// Example: parent y=0, height 500 gives y = 400 - 30 = 370. The double sum is
				// truncated by the int cast.
				figure.setBounds(new Rectangle(startPixel, (int)(parentRect.y + parentRect.height * 0.8  - 30), endPixel - startPixel, 30));
			}
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
			e.printStackTrace();
		}
	}
	



	/**
	 * Fitting curve labels get 1 pixel of padding on each side and the full parent height.
	 */
	private void layoutFittingCurveLabels(IFigure parent, List<AbstractFigure> fittingCurveLabels) {
		Iterator children = fittingCurveLabels.iterator();
		
		try {
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
			if(bundle == null){
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.multiplets)");
				return ;
			}
			Class fittingCurveLabelClazz = bundle.loadClass("com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurveLabel");
			Method rectangleMethod = fittingCurveLabelClazz.getMethod("getRectangle");
			
			while(children.hasNext()){
				AbstractFigure fittingCurveLabel = (AbstractFigure) children.next();
				Rectangle bound  = (Rectangle) rectangleMethod.invoke(fittingCurveLabel);
				fittingCurveLabel.setBounds(new Rectangle(bound.x - 1, parent.getBounds().y, bound.width + 2,parent.getBounds().height));
			}
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} 
		
	}

	/**
	 * Each visible label first gets its own slot, minWidth wide and centred on its start point,
	 * with its top at peakOffset. splitGroup then merges overlapping slots, and every label of a
	 * merged group takes consecutive slots.
	 */
	private void layoutPeakLabels(IFigure parent, List<AbstractFigure> peakLabels, int peakOffset) {

		Iterator children = peakLabels.iterator();
		List<PeakLayoutGroup> groups = new ArrayList<PeakLayoutGroup>();
		
		try {
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.peak");
			if(bundle == null){
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.peak)");
				return ;
			}
			
			// Computed once for all labels: the pixel width of the longest ppm string plus one
			// character.
			int textHeight = calPeakLabelTextHeight(peakLabels);
			Class peakLabelClazz = bundle.loadClass("com.solrotra.nmr.analysis.peak.figures.PeakLabel");
			Method setTextHeightMethod = peakLabelClazz.getMethod("setTextHeight", int.class);
			Method startPointMethod = peakLabelClazz.getMethod("getStartPoint");
			Method minWidthMethod = peakLabelClazz.getMethod("getMINWIDTH");
			Method heightMethod = peakLabelClazz.getMethod("getHEIGHT");
			
			int height = 0;
			int minWidth = 0;
			while(children.hasNext()){
				PeakLayoutGroup group = new PeakLayoutGroup();
				
				AbstractFigure peakLabel = (AbstractFigure) children.next();
				setTextHeightMethod.invoke(peakLabel, textHeight);
				
				// height and minWidth are overwritten on each pass, so the second loop uses the
				// values read from the last label.
				height = (int) heightMethod.invoke(peakLabel);
				minWidth = (int) minWidthMethod.invoke(peakLabel);
				Point point = (Point) startPointMethod.invoke(peakLabel);
				int x = point.x;
				// A label whose start point lies left of the parent's left edge gets an empty
				// Rectangle and joins no group.
				if(x >= peakLabel.getParent().getBounds().x) {
					group.addFigure(peakLabel);
					// Example: x=200 and minWidth=40 give a slot from 180 to 220.
					group.setBounds(new Rectangle(x-minWidth/2, peakOffset, minWidth, height));
					groups.add(group);
				} else {
					peakLabel.setBounds(new Rectangle());
				} 
			}
			
			//third iteration: merge and re-set bounds for every group
			splitGroup(groups);
			Method alignmentMethod = peakLabelClazz.getMethod("setAligment", int.class);
			for (PeakLayoutGroup group : groups) {
				for (int i = 0; i < group.getFigures().size(); i++) {
					IFigure figure = group.getFigures().get(i);
					AbstractFigure peakLabel = (AbstractFigure)figure;
					int startX = ((Point) startPointMethod.invoke(peakLabel)).x;
					// The i-th label of a group takes the i-th minWidth slot from the group's left
					// edge. For example, with the group at x=180 and minWidth 40, the second label
					// gets x=220.
					int x = group.getBounds().x + i * minWidth;
					int width = minWidth;
					
					alignmentMethod.invoke(peakLabel, SWT.LEFT);
					// If the slot lies wholly left of the start point, it is stretched right to
					// reach it: a slot at 220 with startX=300 gets width 81. If the start point
					// lies left of the slot, the slot is extended left to it and right aligned: a
					// slot at 220 with startX=200 becomes x=200, width 60.
					if(startX >= x + minWidth) {
						width = startX - x + 1;
					} else if(startX < x){
						width = x - startX + minWidth;
						x = startX;
						alignmentMethod.invoke(peakLabel, SWT.RIGHT);
					}
					
					figure.setBounds(new Rectangle(x,
							                       group.getBounds().y,
							                       width, height
							          ));
				}
			}
			
		} catch (Exception e) {
			// Any exception, reflective or not, is caught and logged here, so a failure leaves the
			// labels not yet reached unplaced.
			NmrDPLog.proLogger().warn(e.getMessage());
		} 
	}

	/**
	 * Converts each label's start and end index to pixels and stores them on the label. A label
	 * that lies fully inside the parent horizontally gets a group slot centred on its midpoint;
	 * any other label gets empty bounds.
	 */
	private void layoutIntegrationLabels(IFigure parent,
			List<AbstractFigure> integrationLabels) {

		Iterator children = integrationLabels.iterator();
		
		try {
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.integration");
			if(bundle == null){
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.integration)");
				return ;
			}
			
			Class integralLabelClazz = bundle.loadClass("com.solrotra.nmr.analysis.integration.figure.IntegrationLabel");
			Method getStartIndexMethod = integralLabelClazz.getMethod("getStartIndex");
			Method getEndIndexMethod = integralLabelClazz.getMethod("getEndIndex");
			Method setStartPointMethod = integralLabelClazz.getMethod("setStartPoint", int.class);
			Method setEndPointMethod = integralLabelClazz.getMethod("setEndPoint",int.class);
			Method setTextStartPMethod = integralLabelClazz.getMethod("setTextStartP", int.class);
			Method setTextEndPMethod = integralLabelClazz.getMethod("setTextEndP", int.class);
			Field minWidthField = integralLabelClazz.getField("MINWIDTH");
			// getInt(null) reads MINWIDTH as a static field of the label class.
			int minWidth = minWidthField.getInt(null);
			
			List<PeakLayoutGroup> groups = new ArrayList<PeakLayoutGroup>();
			
			while (children.hasNext()) {
				AbstractFigure inteLabel = (AbstractFigure) children.next();
				CoordinateTf ctf = ((DiagFigure)parent).getCoordinateTf();
				int startX = ctf.transformX((int) getStartIndexMethod.invoke(inteLabel));
				int endX = ctf.transformX((int) getEndIndexMethod.invoke(inteLabel));
				// Example: startX=100 and endX=160 give middleX=130; with minWidth 50 the group
				// starts at 105.
				int middleX = (startX+endX) / 2;
				
				setStartPointMethod.invoke(inteLabel, startX);
				setEndPointMethod.invoke(inteLabel, endX);
				
				Rectangle parentBounds = inteLabel.getParent().getBounds();
				if(startX >= parentBounds.x  
						&& endX <= parentBounds.getBottomRight().x) {
					PeakLayoutGroup group = new PeakLayoutGroup();
					group.addFigure(inteLabel);
					group.setBounds(new Rectangle(middleX-minWidth/2, parentBounds.y, minWidth, parentBounds.height));
					groups.add(group);
				} else {
					inteLabel.setBounds(new Rectangle());
				}
			}
			
			//third iteration: seperate group
			splitGroup(groups);
			for (PeakLayoutGroup group : groups) {
				for (int i = 0; i < group.getFigures().size(); i++) {
					IFigure figure = group.getFigures().get(i);
					AbstractFigure peakLabel = (AbstractFigure)figure;
					int x = group.getBounds().x + i * minWidth;
					// y holds the right edge of the text slot, not a vertical position.
					int y = x + minWidth;
					
					setTextStartPMethod.invoke(peakLabel, x);
					setTextEndPMethod.invoke(peakLabel, y);
					
					// Every integration label covers the whole parent. Only the text span set just
					// above differs between labels.
					figure.setBounds(new Rectangle(parent.getBounds().x, parent.getBounds().y, parent.getBounds().width, parent.getBounds().height));
				}
			}
			
		} catch (ClassNotFoundException | NoSuchFieldException | SecurityException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		}
	}

	/**
	 * Places figures by their XYLayout constraints translated by getOrigin, and skips figures that
	 * have no constraint. TextCheckFigures are instead laid out as full-width rows.
	 */
	private void layoutOthers(IFigure parent, List<IFigure> children) {
		Iterator<IFigure> otherFigures = children.iterator();
		
		Point offset = getOrigin(parent);

		// Counts the children of the parent's parent, not of parent. The count sets the row
		// positions below.
		int size = parent.getParent().getChildren().size();
		//layout all figures. don't change
		while (otherFigures.hasNext()) {
			IFigure f = otherFigures.next();
			Rectangle bounds = (Rectangle) getConstraint(f);
			if (bounds == null)continue;
			if(f instanceof TextCheckFigure){
				TextCheckFigure checkFigure = (TextCheckFigure) f;
				int x = parent.getBounds().x;
				int height = SWTUtil.convertHeightInCharsToPixels(checkFigure.getFont(), 1);
				int y;
				// Split mode spreads the rows over the parent height. For example, size 4, index 0
				// and height 400 give y0+1+round(400*2/4) = y0+201. Otherwise the rows stack from
				// the top at one text line plus 2 pixels each: a line height of 12 puts index 0 at
				// y0+42.
				if(((DiagFigure)parent).isSplited()){
					y = parent.getBounds().y + 1 + Math.round(parent.getBounds().height  * 
							(size - checkFigure.getIndex() - 2)  * 1.0f / size);
				}else {
					y = parent.getBounds().y + (size - checkFigure.getIndex() - 1) * (height + 2);
				}
				checkFigure.setBounds(new Rectangle(x,
						                       y,
						                       parent.getBounds().width,
						                       height
						                       ));
				continue;
			}
			// A width or height of -1 means the figure's preferred size is used. The copy keeps
			// the stored constraint unchanged.
			if (bounds.width == -1 || bounds.height == -1) {
				Dimension preferredSize = f.getPreferredSize(bounds.width,
						bounds.height);
				bounds = bounds.getCopy();
				if (bounds.width == -1) {
					bounds.width = preferredSize.width;
				}
				if (bounds.height == -1) {
					bounds.height = preferredSize.height;
				}
			}
			bounds = bounds.getTranslated(offset);
			f.setBounds(bounds);
		}
	}

	/**
	 * merge neighbouring groups which overlap, until no overlaps remain
	 * @param groups
	 */
	private void splitGroup(List<PeakLayoutGroup> groups) {
		// Each pass compares every group with its right neighbour and unions them when the left
		// group's right edge passes the neighbour's left edge. Groups are assumed to be ordered
		// left to right. Example: slots 180–220 and 200–240 overlap by 20 and merge; slots that
		// only touch at 220 do not.
		int oldLength = groups.size();
		for (int i = 0; i < groups.size() - 1; i++) {
			PeakLayoutGroup leftGroup = groups.get(i);
			if(i+1 <= groups.size()-1){
				PeakLayoutGroup rightGroup = groups.get(i+1);
				if(leftGroup.getBounds().getBottomRight().x - rightGroup.getBounds().getBottomLeft().x > 0){
					leftGroup.union(rightGroup);
					// After a removal, i still advances, so the merged group is only compared with
					// its new neighbour on the next pass.
					groups.remove(i + 1);
				}
			}
		}
		
		int newLength = groups.size();
		// Recurses until a pass removes nothing, so every pass shrinks the list or ends the
		// recursion.
		if(oldLength == newLength)return;
		else splitGroup(groups);
	}


	/**
	 * Returns the first TextCheckFigure's bottom edge plus 1. Example: y=42 and height 12 give 55.
	 * With no such figure, a DiagFigure adds one text line plus 5 pixels to its client-area top,
	 * and any other parent returns the client-area top.
	 */
	private int calPeakLabelStartY(IFigure parent, List<IFigure> children) {
		
		if(children != null && !children.isEmpty()){
			Iterator<IFigure> otherFigures = children.iterator();
			
			while (otherFigures.hasNext()) {
				IFigure f = otherFigures.next();
				if(f instanceof TextCheckFigure){
					TextCheckFigure checkFigure = (TextCheckFigure) f;
					return checkFigure.getBounds().y + checkFigure.getBounds().height + 1;
				}	
			}
		}
		
		if(!(parent instanceof DiagFigure)){
			return parent.getClientArea().y;
		}
		Font font = ((DiagFigure)parent).getFont();
		int titleHeight = SWTUtil.convertHeightInCharsToPixels(font, 1) + 5;
		return parent.getClientArea().y + titleHeight;
	}
	
	/**
	 * Returns 0 for an empty list, a missing bundle or any exception. Example: the longest value
	 * "7.263" has 5 characters and yields the pixel width of 6 characters in the first label's
	 * font.
	 */
	private int calPeakLabelTextHeight(List<AbstractFigure> peakLabels){
		if (peakLabels == null || peakLabels.isEmpty()) {
			NmrDPLog.proLogger().error("Input is null!");
			return 0;
		}
		
		Iterator children = peakLabels.iterator();
		try {
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.peak");
			if(bundle == null){
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.peak)");
				return 0;
			}
			Class peakLabelClazz = bundle.loadClass("com.solrotra.nmr.analysis.peak.figures.PeakLabel");
			Method getPPMValueMethod = peakLabelClazz.getMethod("getPPMValue");
			
			int maxCharSize = 0;
			while(children.hasNext()){
				String strPPMValue = (String)getPPMValueMethod.invoke(children.next());
				if(strPPMValue.length() > maxCharSize) maxCharSize = strPPMValue.length(); 
			}
			
			return SWTUtil.convertWidthInCharsToPixels(peakLabels.get(0).getFont(), maxCharSize+1);
		} catch (Exception e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		} 
		return 0;
	}
}
