package com.solrotra.nmr.analysis.multiplets.handler;

import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.figures.ThreSholdFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;

/**
 * functions about Set Threshold on figure
 * 
 */
public class SetThrePeakFigHandler implements PropertyChangeListener,MouseMotionListener,MouseListener{
		
	private DiagCommonEditor part = null;
	//the target peak we want to show set/move peak threshold
	private DiagEditPart targetDiagEditPart = null;
		
	private IFigure feedBack = null;
	//the threshold line
	private ThreSholdFigure threSholdFigure = null;	
	//the threshold line which move follow mouse.
	private ThreSholdFigure moveThresFigure = null;	
	private Tool lastTool = null;
	
	//the intensity of threshold
	private float thresholdIntens = 0;
	//the threshold pixel line Y-coordinate position
	private int thresholdIntensPixel = 0;
	
	/**
	 * The previously active tool is kept in lastTool so dispose() can restore it. Expects
	 * getTargetDiagEditPart to find a part, since its primary figure is read straight away.
	 */
	public SetThrePeakFigHandler(DiagCommonEditor part, float thresholdIntens) {
		this.part = part;
		this.thresholdIntens = thresholdIntens;

		if (part != null) {

			EditDomain editDomain = part.getEditDomain();
			lastTool = editDomain.getActiveTool();
			editDomain.setActiveTool(new CursorTool());
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.No);

			// get the target part which is showing
			targetDiagEditPart = EditPartUtils.getTargetDiagEditPart(part);

			addListeners();			
			DiagFigure df = (DiagFigure) targetDiagEditPart.getPrimaryFigure();
			//set initial threshold
			thresholdIntensPixel = df.getCoordinateTf().transformY(df.getMax() - thresholdIntens);
			updateFeedBackFigure(thresholdIntensPixel);
		}
	}
	
	
	public void updateThreSholdFigureByIntes(float intensity){
		thresholdIntens = intensity;
		DiagFigure df = (DiagFigure) targetDiagEditPart.getPrimaryFigure();
		thresholdIntensPixel = df.getCoordinateTf().transformY(df.getMax() - thresholdIntens);
		updateFeedBackFigure(thresholdIntensPixel);
	}	
	
	public DiagEditPart getTargetDiagEditPart() {
		return targetDiagEditPart;
	}
	
	/**
	 * The layer is looked up once and cached. It is null while there is no target part.
	 */
	private IFigure getFeedBack(){
		if(getTargetDiagEditPart() == null)
			return null;
		
		if(feedBack == null){
			feedBack = getTargetDiagEditPart().getLayer("Feedback Layer");
		}
		
		return feedBack;
	}
	
	/**
	 * when multiple target switch, the target peak will change.
	 * @param target
	 */
	public void setTargetDiagEditPart(DiagEditPart target) {
		// Does nothing if the target is unchanged. Otherwise the figures must leave the cached old
		// layer before the target and layer are replaced below, or they would stay on the old
		// part. The new target must not be null.
		if (targetDiagEditPart == null || !targetDiagEditPart.equals(target)) {
			//remove listeners from old part
			removeListeners();
			if (getFeedBack() != null) {
				for (Object figure : getFeedBack().getChildren().toArray()) {
					if (figure == threSholdFigure || figure == moveThresFigure) {
						removeFeedBackFigure((IFigure) figure);
					}
				}
			}
			
			targetDiagEditPart = target;	
			feedBack = getTargetDiagEditPart().getLayer("Feedback Layer");
			//add listeners for new part
			addListeners();
			DiagFigure df = (DiagFigure) targetDiagEditPart.getPrimaryFigure();
			//set initial threshold
			thresholdIntensPixel = df.getCoordinateTf().transformY(df.getMax() - thresholdIntens);
			updateFeedBackFigure(thresholdIntensPixel);
		}
	}
	

	public float getThresholdIntens() {
		return thresholdIntens;
	}
	
	/**
	 * get y of threshold peak.
	 * from y to intensity
	 * @param thresholdPixel
	 */
	public void setThresholdIntens(int thresholdPixel) {
		// The pixel is always stored, but the intensity changes only while there is a target part.
		thresholdIntensPixel = thresholdPixel;
		if(getTargetDiagEditPart() != null){
			DiagFigure diagFigure = (DiagFigure)getTargetDiagEditPart().getPrimaryFigure();
			CoordinateTf ctf = diagFigure.getCoordinateTf();
			DiagData dd = (DiagData)getTargetDiagEditPart().getModel();
			thresholdIntens = dd.getyMaxMin()[0] - ctf.inverseTransformY(thresholdPixel);
		}
	}
	
	/**
	 * init the threshold peak
	 * 
	 * @return
	 */
	private ThreSholdFigure getThresholdFigure() {
		// One green figure is reused. Its bounds are reset on every call so it follows the layer
		// size. Needs a non-null feedback layer.
		if (threSholdFigure == null) {
			threSholdFigure = new ThreSholdFigure(ColorConstants.green);
		}
		// reset bounds
		threSholdFigure.setBounds(getFeedBack().getBounds());

		return threSholdFigure;
	}
	
	/**
	 * new another threshold peak which show on mouse follow-up.
	 * 
	 * @return
	 */
	private ThreSholdFigure getMoveThresFigure() {
		// The red line follows the mouse and is marked "Move", apart from the fixed green line.
		if (moveThresFigure == null) {
			moveThresFigure = new ThreSholdFigure(ColorConstants.red);
			moveThresFigure.setType("Move");
		}
		// reset bounds
		moveThresFigure.setBounds(getFeedBack().getBounds()); 

		return moveThresFigure;
	}
	
	/**
	 * add figure which in feedback layer
	 * 
	 * @param figure
	 */
	private void addFeedBackFigure(IFigure figure) {
		if (figure != null && getFeedBack() != null) {
			getFeedBack().add(figure);
		}
	}

	/**
	 * remove figure which in feedback layer
	 * 
	 * @param figure
	 */
	private void removeFeedBackFigure(IFigure figure) {
		if (figure != null && getFeedBack() != null) {
			// Only figures whose parent is this layer are removed, because draw2d rejects removing
			// a figure that is not a child.
			if (figure.getParent() == getFeedBack()) {
				getFeedBack().remove(figure);
			}
		}
	}

	/**
	 * delete old threshold peak, add new threshold peak
	 * 
	 * @param y
	 */
	private void updateFeedBackFigure(int y) {
		// Both lines are taken down, but only the green one is put back; the red line reappears on
		// the next mouse move. setThreshold reads thresholdIntens, so callers update it before
		// calling this.
		removeFeedBackFigure(getThresholdFigure());
		removeFeedBackFigure(getMoveThresFigure());
		getThresholdFigure().setY(y);
		getThresholdFigure().setThreshold(getThresholdIntens());
		addFeedBackFigure(getThresholdFigure());
	}
	

	public void addListeners() {
		if (getTargetDiagEditPart() == null)
			return;
		DiagFigure df = (DiagFigure) targetDiagEditPart.getPrimaryFigure();
		df.addPropertyChangeListener(this);
		df.addMouseMotionListener(this);
		df.addMouseListener(this);
	}
	
	public void removeListeners() {
		if (getTargetDiagEditPart() == null)
			return;
		DiagFigure df = (DiagFigure) targetDiagEditPart.getPrimaryFigure();
		df.removePropertyChangeListener(this);
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);

	}

	/*
	 * MouseListener Implementations
	 */
	public void mouseDoubleClicked(MouseEvent me) {
	}

	
	/*
	 * left button to update threshold
	 */
	public void mousePressed(MouseEvent me) {
		// Only the left button sets the threshold.
		if (me.button == 1) {
			// The mouse position is converted from absolute to layer-relative coordinates before
			// it is used as a y pixel.
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			getFeedBack().translateToRelative(rect);
			//update threshold
			setThresholdIntens(rect.y);
			//update its present position
			updateFeedBackFigure(rect.y);
			// Assumes the editor's process UI is a MultipletAnalysisUI; any other UI fails this
			// cast.
			MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)this.part.getProcessUI();
			multipletAnalysisUI.refreshNoiseTimesThresParaText(getThresholdIntens());	
		}
	}

	/*
	 * MouseListener Implementations
	 */
	public void mouseReleased(MouseEvent me) {

	}

	/*
	 * MouseMotionListener Implementations
	 */
	public void mouseEntered(MouseEvent me) {

	}
	
	
	/*
	 * remove threshold peak from feedback layer when leave the layer
	 */
	public void mouseExited(MouseEvent me) {
		// Leaving the figure hides only the red follow line; the green threshold stays.
		IFigure parent = getFeedBack();
		ThreSholdFigure moveThresFigure = getMoveThresFigure();
		if (parent != null && 
				moveThresFigure != null && 
				moveThresFigure.getParent() != null) {
			if (moveThresFigure.getParent().equals(parent)) {
				getFeedBack().remove(getMoveThresFigure());				
			}
		}

	}

	/*
	 * MouseMotionListener implementations
	 */
	public void mouseDragged(MouseEvent me) {
		
	}
	
	/*
	 * MouseMotionListener implementations
	 */
	public void mouseHover(MouseEvent me) {
		
	}
	
	
	/**
	 * update threshold peak when mouse move in figure
	 */
	public void mouseMoved(MouseEvent me) {
		//remove old threshold peak and add new one
		removeFeedBackFigure(getMoveThresFigure());
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);		
		getFeedBack().translateToRelative(rect);		
		getMoveThresFigure().setY(rect.y);
		addFeedBackFigure(getMoveThresFigure());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// On a coordinate change the stored intensity is mapped back to a pixel, so the line stays
		// at the same intensity after the view changes.
		if (evt.getPropertyName().equals("Coordinate_Change")) {
			DiagData diagData = (DiagData) getTargetDiagEditPart().getModel();
			DiagFigure diagFigure = (DiagFigure)getTargetDiagEditPart().getPrimaryFigure();
			CoordinateTf ctf = diagFigure.getCoordinateTf();
			int y = ctf.transformY(diagData.getyMaxMin()[0] - getThresholdIntens());
			updateFeedBackFigure(y);
		}
	}

	/**
	 * Listeners go first so no mouse event reaches this handler while it is being torn down. The
	 * previous tool is restored only if another tool is active now.
	 */
	public void dispose() {
		// remove Listeners
		removeListeners();
		if(this.part != null) {
			EditDomain editDomain = this.part.getEditDomain();
			if(!(editDomain.getActiveTool()).equals(lastTool)) {
				editDomain.setActiveTool(lastTool);
			} 
		}
		// remove threshold figures from feedback layer
		if (getTargetDiagEditPart() == null)
			return;

		if (getFeedBack() != null) {
			// Iterating a toArray copy lets figures be removed without changing the list being
			// walked.
			for (Object figure : getFeedBack().getChildren().toArray()) {
				if (figure == threSholdFigure || figure == moveThresFigure) {
					removeFeedBackFigure((IFigure) figure);
				}
			}
		}

	}

}
