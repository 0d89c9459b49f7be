/*
 * Lets the user drag on a 2D diagram either to draw a new zoom-in region or to move and resize an
 * existing illustration container. On press, performHandleDown tests the pointer against the
 * container's layout to pick a direction, and keeps it in the direction, dc and Drag fields.
 * During the drag, performDragInProgress either rubber-bands a new region or moves the model and
 * previews a resize. On release, performHandleUp sends the request built by updateTargetRequest to
 * the target part, then updateIllustration commits the resize and the container's ratios to its
 * parent and resets the drag fields.
 */
package com.solrotra.nmr.process.diagram2d.tools;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.common.ui.figures.PointInfoFigure;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.requests.DPPartZoomInRequest2D;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class IllustrationTool2D extends FeedbackTool2D {
	/** 上次鼠标位置的Y值 */
	private int ytemp = 0;
	/** 上次鼠标位置的X值 */
	private int xtemp = 0;
	/** 当前拖动的方向 */
	private String direction = "move";
	/** 是否拖动 */
	private boolean Drag = false;/**选中的Container**/
	/**
	 * dc is set only when a press hits a container with an ID, and updateIllustration clears it
	 * again on release.
	 */
	private DiagContainer dc;/**选中的Diag的Bounds**/
	/**
	 * Overwritten in updateTargetRequest with the diagram figure's client area, whose origin the
	 * request's start and end points are measured from.
	 */
	private Rectangle diagBounds = new Rectangle();/**选中的Container的矩形框**/
	/**
	 * Both drag paths share this figure: whichever path creates it first, the other reuses it
	 * until eraseSelectionFeedback sets it back to null.
	 */
	private Figure selectionFigure;/**文字提示框**/
	private PointInfoFigure fig;/**鼠标在左右边缘移动时的图标**/
	/**
	 * The cursor images load from the diagram plug-in when the tool is constructed, with the
	 * hotspot at the image's top-left corner.
	 */
	private Cursor cursorLR = new Cursor(Display.getCurrent(), ResourcesBuffer
			.getImageData("com.solrotra.nmr.process.diagram",
					"/resource/icos/LR.png"), 0, 0);/**鼠标在上下边缘移动时的图标*/
	private Cursor cursorUD = new Cursor(Display.getCurrent(), ResourcesBuffer
			.getImageData("com.solrotra.nmr.process.diagram",
					"/resource/icos/UD.png"), 0, 0);
	/**鼠标在四角移动时的图标*/
	private Cursor cursor = new Cursor(Display.getCurrent(), ResourcesBuffer
			.getImageData("com.solrotra.nmr.process.diagram",
					"/resource/icos/Move.png"), 0, 0);
	
	/**
	 * Hand cursor over targets and arrow when disabled; fig is a red point-info figure that
	 * showSelectionFeedback removes from the feedback layer.
	 */
	public IllustrationTool2D() {
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);
		fig = new PointInfoFigure(ColorConstants.red);
	}
	
	/**
	 * The request type is the command name, so target parts receive "Req_Illustration_2D" as the
	 * request type.
	 */
	protected Request createTargetRequest() {
		Request request = new DPPartZoomInRequest2D();
		request.setType(getCommandName());
		return request;
	}
	
	@Override
	protected String getCommandName() {
		return "Req_Illustration_2D";
	}
	
	@Override
	protected boolean handleButtonDown(int button) {
		// Only a press in the initial state starts a drag; in any other state the press just
		// clears hover and is consumed.
		if (stateTransition(1, 2)) {
			resetHover();
		} else {
			resetHover();
			return true;
		}
		// A tracker left from an earlier press is deactivated before a new one is taken from the
		// part under the mouse.
		if (getDragTracker() != null)
			getDragTracker().deactivate();
		updateTargetUnderMouse();
		EditPart editpart = getTargetEditPart();
		if (editpart != null) {
			setDragTracker(editpart.getDragTracker(getSelectionRequest()));
			performHandleDown(button);
			// Locking keeps the pressed part as the target for the whole drag, so later location
			// updates don't move the target to other parts.
			lockTargetEditPart(editpart);
		} else {
			// A press over no part reports the event as unhandled.
			return false;
		}
		return true;
	}
	
	@Override
	public void performHandleDown(int button) {
		// Pressing on a diagram part selects its parent container instead.
		if (getTargetEditPart() != null
				&& getTargetEditPart() instanceof DiagEditPart)
			getCurrentViewer().select(getTargetEditPart().getParent());
		dc = null;
		direction = "move";
		Drag = false;
		Object model = getTargetEditPart().getModel();
		// Only containers with an ID can be moved or resized; for any other model dc stays null
		// and direction stays "move".
		if (model != null && model instanceof DiagContainer
				&& (((DiagContainer) model).getID() != null)) {
			dc = (DiagContainer) model;
			Rectangle layout = dc.getLayout();
			// Handles are 20-pixel bands around edge midpoints and corners. Example: layout
			// (100,100,200,100) has its centre at x 200, so the top handle takes x from 181 to 219
			// with y below 120, and a press at (200,110) gives "U". The tests don't check that the
			// point lies inside the layout.
			int density = 20;
			Point point = getLocation();
			if (point.x > layout.x + layout.width / 2 - density
					&& point.x < layout.x + layout.width / 2 + density
					&& point.y < layout.y + density) {
				direction = "U";
				this.setCursor(cursorUD);
			} else if (point.x > layout.x + layout.width / 2 - density
					&& point.x < layout.x + layout.width / 2 + density
					&& point.y > layout.y + layout.height - density) {
				direction = "D";
				this.setCursor(cursorUD);
			}
			else if (point.y > layout.y + layout.height / 2 - density
					&& point.y < layout.y + layout.height / 2 + density
					&& point.x < layout.x + density) {
				direction = "L";
				this.setCursor(cursorLR);
			} else if (point.y > layout.y + layout.height / 2 - density
					&& point.y < layout.y + layout.height / 2 + density
					&& point.x > layout.x + layout.width - density) {
				direction = "R";
				this.setCursor(cursorLR);
			}
			else if (point.x < layout.x + density
					&& point.y < layout.y + density){
				direction = "LU";
				this.setCursor(cursor);
			}
			else if (point.x >= layout.x + layout.width - density
					&& point.y <= layout.y + density){
				direction = "RU";
				this.setCursor(cursor);
			}
			else if (point.x <= layout.x + density
					&& point.y >= layout.y + layout.height - density){
				direction = "LD";
				this.setCursor(cursor);
			}
			else if (point.x >= layout.x + layout.width - density
					&& point.y >= layout.y + layout.height - density){
				direction = "RD";
				this.setCursor(cursor);
			}
		}
	}

	/*拖动后获取拖动的矩形信息*/
	@Override
	public void performDragInProgress() {
		Point point = getLocation();
		Object target = getTargetEditPart().getModel();
		DiagContainer model = target instanceof DiagContainer ? (DiagContainer) target : null;
		Rectangle layout = model != null ? model.getLayout() : null;
		// available() is true when the target is not among the viewer's illustrations; then the
		// drag rubber-bands a new region, otherwise it edits the illustration.
		if(available()){
			showSelectionFeedback();
		}else{
			if (getFeedback() == null || model == null || (model.getID() == null))
				return;
			// Created lazily as a gray, half-transparent preview and added to the figure three
			// parents above the feedback layer, not through addFeedback.
			if (this.selectionFigure == null) {
				this.selectionFigure = new RectangleFigure() {
					@Override
					protected void fillShape(Graphics graphics) {
						graphics.setAlpha(128);
						super.fillShape(graphics);
					}
				};
				selectionFigure.setBorder(new LineBorder(ColorConstants.black,
						1));
				selectionFigure.setBackgroundColor(ResourcesBuffer.getColor(224, 224, 224));
				Figure figure = (Figure) getDiagEditPart().getLayer(
						LayerConstants.FEEDBACK_LAYER).getParent().getParent()
						.getParent();
				figure.add(this.selectionFigure);
			}

			// Drag records that the mouse actually moved, so updateIllustration commits only after
			// a real drag.
			Drag = true;
			// A move changes the model on each step by the distance from the last recorded point.
			// Example: layout.x 100, xtemp 150 and pointer x 160 give x 110, and xtemp becomes 160
			// for the next step.
			if ("move".equals(direction)) {
				model.setLayout(new Rectangle(layout.x + point.x - xtemp,
						layout.y + point.y - ytemp, layout.width,
						layout.height));
				xtemp = point.x;
				ytemp = point.y;
			} else {
				// A resize changes only the preview: the edges opposite the handle stay at the
				// layout while the dragged edges follow the pointer. Example: "U" with layout y
				// 100, height 100 and pointer y 80 gives y 80 and height 120, so the bottom stays
				// at 200.
				Rectangle rect = getSelectionRectangle();
				selectionFigure.translateToRelative(rect);
				if ("U".equals(direction)) {
					rect.x = layout.x;
					rect.width = layout.width;
					rect.y = point.y;
					rect.height = layout.height + layout.y - point.y;
				} else if ("D".equals(direction)) {
					rect.x = layout.x;
					rect.width = layout.width;
					rect.y = layout.y;
					rect.height = point.y - layout.y;
				} else if ("L".equals(direction)) {
					rect.x = point.x;
					rect.width = layout.width + layout.x - point.x;
					rect.y = layout.y;
					rect.height = layout.height;
				} else if ("R".equals(direction)) {
					rect.x = layout.x;
					rect.width = point.x - layout.x;
					rect.y = layout.y;
					rect.height = layout.height;
				}
				else if ("LU".equals(direction)) {
					rect.x = point.x;
					rect.width = layout.width + layout.x - point.x;
					rect.y = point.y;
					rect.height = layout.height + layout.y - point.y;
				}
				else if ("RU".equals(direction)) {
					rect.x = layout.x;
					rect.width = point.x - layout.x;
					rect.y = point.y;
					rect.height = layout.height + layout.y - point.y;
				}
				else if ("LD".equals(direction)) {
					rect.x = point.x;
					rect.width = layout.width + layout.x - point.x;
					rect.y = layout.y;
					rect.height = point.y - layout.y;
				}
				else if ("RD".equals(direction)) {
					rect.x = layout.x;
					rect.width = point.x - layout.x;
					rect.y = layout.y;
					rect.height = point.y - layout.y;
				}
				selectionFigure.setBounds(rect);
				selectionFigure.validate();
			}
		}
	}
	
	/**
	 * Reads the viewer's "Illustrations" property as a list of containers and looks up the
	 * target's model with contains.
	 */
	private boolean available(){
		Object model = getTargetEditPart().getModel();
		Object property = getTargetEditPart().getViewer().getProperty("Illustrations");
		List<Container> bins = (List<Container>)property;
		if(bins.contains(model))
			return false;
		else 
			return true;
	}

	@Override
	public void performHandleUp() {
		// When a container was hit, the preview is cleared before updateTargetRequest, so no start
		// or end is set; for a new region the figure is still present and its bounds reach the
		// request.
		if (dc != null) {
			eraseSelectionFeedback();
		}
		updateTargetRequest();
		unlockTargetEditPart();
		eraseSelectionFeedback();
		// The target's command runs before updateIllustration commits the resize to the model.
		setCurrentCommand(getCommand());
		executeCurrentCommand();
		updateIllustration();
	}

	/*修改Illustration的position和Rectangle*/
	private void updateIllustration() {
		// Commits only for a container with an ID that was really dragged; a plain move was
		// already applied during the drag and matches no branch.
		if (dc != null && dc.getID() != null && Drag) {
			Rectangle layout = dc.getLayout();
			Point point = getLocation();
			// Example for "D": layout y 100, height 100 and pointer y 250 give a height of 100 -
			// (200 - 250) = 150, i.e. pointer y minus the top.
			if ("U".equals(direction))
				dc.setLayout(new Rectangle(layout.x, point.y, layout.width,
						layout.height + layout.y - point.y));
			else if ("D".equals(direction))
				dc.setLayout(new Rectangle(layout.x, layout.y, layout.width,
						layout.height - (layout.y + layout.height - point.y)));
			else if ("L".equals(direction))
				dc.setLayout(new Rectangle(point.x, layout.y, layout.width
						+ layout.x - point.x, layout.height));
			else if ("R".equals(direction))
				dc.setLayout(new Rectangle(layout.x, layout.y, layout.width
						- (layout.x + layout.width - point.x), layout.height));
			else if ("LU".equals(direction))
				dc.setLayout(new Rectangle(point.x, point.y, layout.width
						+ layout.x - point.x, layout.height + layout.y - point.y));
			else if ("RU".equals(direction))
				dc.setLayout(new Rectangle(layout.x, point.y, layout.width
						- (layout.x + layout.width - point.x), layout.height + layout.y - point.y));
			else if ("LD".equals(direction))
				dc.setLayout(new Rectangle(point.x, layout.y, layout.width
						+ layout.x - point.x, layout.height - (layout.y + layout.height - point.y)));
			else if ("RD".equals(direction))
				dc.setLayout(new Rectangle(layout.x, layout.y, layout.width
						- (layout.x + layout.width - point.x), layout.height - (layout.y + layout.height - point.y)));
			layout = dc.getLayout();
			// Stores position and size as fractions of the parent's layout. Example: layout
			// (50,20,100,40) in a 200 by 100 parent gives widthZome 0.5, heightZome 0.4, xZome
			// 0.25 and yZome 0.2.
			Rectangle notillustration = dc.getParent().getLayout();
			dc.setwidthZome((float) layout.width / notillustration.width);
			dc.setheightZome((float) layout.height / notillustration.height);
			dc.setxZome((float) layout.x / notillustration.width);
			dc.setyZome((float) layout.y / notillustration.height);
			// The layout is set again as a fresh Rectangle after the ratios are stored.
			dc.setLayout(new Rectangle(layout.x,layout.y,layout.width,layout.height));
		}
		// The reset runs on every release, even when nothing was committed.
		dc = null;
		direction = "move";
		Drag = false;
	}
	
	/*4.添加Illustration时获取放大的单位*/
	@Override
	protected void updateTargetRequest() {
		DPPartZoomInRequest2D request = (DPPartZoomInRequest2D) getTargetRequest();
		// Start and end are set only when a selection figure with width exists; with no 2D diagram
		// part the method returns before updating the cursor.
		if(selectionFigure != null && selectionFigure.getBounds().width != 0){
			DiagEditPart2D part = null;
			if (getTargetEditPart() instanceof DiagContainerEditPart) {
				part = (DiagEditPart2D) (Object) ((DiagContainerEditPart) getTargetEditPart())
						.getEditPart(DPElementType.DiagData2D);
			}
			if (part == null)
				return;
			// Example: a diagram client area at (40,30) and a selection at (100,80,60,50) give
			// start (60,50) and end (120,100).
			diagBounds = part.getPrimaryFigure().getClientArea();
			Rectangle bounds = selectionFigure.getClientArea();
			request.setStart(new Point(bounds.x - diagBounds.x, bounds.y
					- diagBounds.y));
			request.setEnd(new Point(bounds.x + bounds.width - diagBounds.x,
					bounds.y + bounds.height - diagBounds.y));
		}
		EditPart targetEditPart = getTargetEditPart();
		if (targetEditPart == null) {
			return;
		}
		Object model = getTargetEditPart().getModel();
		if (model != null && model instanceof DiagContainer) {
			Rectangle layout = ((DiagContainer) model).getLayout();
			if (((DiagContainer) model).getID() == null)
				return;
			// Uses the same bands as performHandleDown, but with inclusive bounds; no branch
			// restores the cursor when the pointer leaves every band.
			int density = 20;
			Point point = getLocation();
			if (point.x >= layout.x + layout.width / 2 - density
					&& point.x <= layout.x + layout.width / 2 + density
					&& point.y <= layout.y + density) {
				this.setCursor(cursorUD);
			} else if (point.x >= layout.x + layout.width / 2 - density
					&& point.x <= layout.x + layout.width / 2 + density
					&& point.y >= layout.y + layout.height - density) {
				this.setCursor(cursorUD);
			}
			else if (point.y >= layout.y + layout.height / 2 - density
					&& point.y <= layout.y + layout.height / 2 + density
					&& point.x <= layout.x + density) {
				this.setCursor(cursorLR);
			} else if (point.y >= layout.y + layout.height / 2 - density
					&& point.y <= layout.y + layout.height / 2 + density
					&& point.x >= layout.x + layout.width - density) {
				this.setCursor(cursorLR);
			}
			else if (point.x <= layout.x + density
					&& point.y < layout.y + density){
				this.setCursor(cursor);
			}
			else if (point.x >= layout.x + layout.width - density
					&& point.y <= layout.y + density){
				this.setCursor(cursor);
			}
			else if (point.x <= layout.x + density
					&& point.y >= layout.y + layout.height - density){
				this.setCursor(cursor);
			}
			else if (point.x >= layout.x + layout.width - density
					&& point.y >= layout.y + layout.height - density){
				this.setCursor(cursor);
			}
			// This recorded point is the base for the first move step in performDragInProgress.
			xtemp = point.x;
			ytemp = point.y;
		}
	}

	/*1.获取选择区域，显示图元*/
	private IFigure getSelectionFeedbackFigure() {
		// Created lazily as a red-bordered, half-transparent yellow rectangle and added through
		// addFeedback.
		if (selectionFigure == null) {
			selectionFigure = new RectangleFigure() {
				@Override
				protected void fillShape(Graphics graphics) {
					graphics.setAlpha(128);
					super.fillShape(graphics);
				}
			};
			selectionFigure.setBorder(new LineBorder(ColorConstants.red, 1));
			selectionFigure.setBackgroundColor(ColorConstants.yellow);
			addFeedback(selectionFigure);
		}
		return selectionFigure;
	}

	/*1.移动后显示区域*/
	private void showSelectionFeedback() {
		IFigure feedbackLayer = getFeedback();
		if (feedbackLayer == null)
			return;
		Rectangle bounds = feedbackLayer.getBounds();
		removeFeedback(fig);
		// The rectangle spans both points whichever way the drag goes; e.g. start (50,60) and
		// pointer (20,90) give (20,60,30,30).
		Rectangle rect = getSelectionRectangle();
		IFigure selectionFigure = getSelectionFeedbackFigure();
		// A rectangle that reaches past the feedback layer's right or bottom edge gets its size
		// clamped to that edge.
		if (rect.x + rect.width > bounds.x + bounds.width) {
			rect.width = bounds.x + bounds.width - rect.x;
		}
		if (rect.y + rect.height > bounds.y + bounds.height) {
			rect.height = bounds.y + bounds.height - rect.y;
		}
		selectionFigure.translateToRelative(rect);
		selectionFigure.setBounds(rect);
		selectionFigure.validate();
	}

	/*1.获取Selection区域*/
	private Rectangle getSelectionRectangle() {
		return new Rectangle(getStartLocation(), getLocation());
	}

	/*2.完成回复现场*/
	private void eraseSelectionFeedback() {
		// Setting the field to null makes the next drag build a new figure.
		if (selectionFigure != null) {
			removeFeedback(selectionFigure);
			selectionFigure = null;
		}
	}
	
	/*3.执行添加Illustration命令*/
	@Override
	protected Command getCommand() {
		// Returns null when there is no target part.
		if (getTargetEditPart() == null)
			return null;
		return getTargetEditPart().getCommand(getTargetRequest());
	}

	@Override
	protected boolean handleInvalidInput() {
		// Invalid input clears the preview and is consumed.
		eraseSelectionFeedback();
		return true;
	}
	
	/*6.工具栏中的工具类型*/
	public DPSelectionTool.ToolType getToolType() {
		// The toolbar shows this tool as a radio item.
		return DPSelectionTool.ToolType.Radio;
	}
}
