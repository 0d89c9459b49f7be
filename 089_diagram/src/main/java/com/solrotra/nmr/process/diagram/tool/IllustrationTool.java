/*
 * Lets the user move or resize a DiagContainer in a diagram by dragging, and shows a marquee over
 * other targets. A press classifies the pointer against the container layout as "move" or as one
 * of eight edge and corner zones. Drag events then either shift the layout directly or draw a
 * half-transparent resize preview. Release runs the target part's command and then writes the
 * final layout and its ratios to the parent layout. The pressed container, the zone and the drag
 * flag are kept in fields between these calls and reset on each release.
 */
package com.solrotra.nmr.process.diagram.tool;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.requests.IllustrationRequest;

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

@SuppressWarnings("restriction")
public class IllustrationTool extends FeedbackTool {
	/**
	 * Shared by two previews: the grey resize rectangle built in performDragInProgress and the red
	 * and yellow marquee from getSelectionFeedbackFigure; eraseSelectionFeedback clears it.
	 */
	private Figure selectionFigure;
	/**
	 * xtemp and ytemp hold the last pointer position, so each move step applies only the change
	 * since the previous event; being static, every instance of the tool shares them.
	 */
	private static int ytemp = 0;

	private static int xtemp = 0;
	/**
	 * Set at press to "move", or to the edge or corner being dragged: U, D, L, R, LU, RU, LD or
	 * RD.
	 */
	private String direction = "move";

	/**
	 * Becomes true on the first drag event over a container with an ID; while it is false,
	 * updateIllustration leaves the layout alone.
	 */
	private boolean Drag = false;
	/**
	 * Pressed container, kept only when its ID is non-null; null means no move or resize is in
	 * progress.
	 */
	private DiagContainer dc;
	/**
	 * Cursors are created once when the class loads: LR for the side edges, UD for top and bottom,
	 * Move for the corners.
	 */
	private static Cursor cursorLR = new Cursor(Display.getCurrent(),
			ResourcesBuffer.getImageData("com.solrotra.nmr.process.diagram", "/resource/icos/LR.png"), 0, 0);

	private static Cursor cursorUD = new Cursor(Display.getCurrent(),
			ResourcesBuffer.getImageData("com.solrotra.nmr.process.diagram", "/resource/icos/UD.png"), 0, 0);

	private static Cursor cursor = new Cursor(Display.getCurrent(),
			ResourcesBuffer.getImageData("com.solrotra.nmr.process.diagram", "/resource/icos/Move.png"), 0, 0);

	public IllustrationTool() {
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);
	}

	protected Request createTargetRequest() {
		Request request = new IllustrationRequest();
		request.setType(getCommandName());
		return request;
	}

	@Override
	protected String getCommandName() {
		return "Req_Illustration";
	}

	/**
	 * A press outside the initial state is consumed. Otherwise the previous drag tracker is
	 * replaced by one from the part under the pointer, the drag mode is chosen, and the part is
	 * locked so later events keep targeting it. Returns false when nothing is under the pointer.
	 */
	protected boolean handleButtonDown(int button) {
		if (!stateTransition(STATE_INITIAL, STATE_DRAG)) {
			resetHover();
			return true;
		}
		resetHover();
		if (getDragTracker() != null)
			getDragTracker().deactivate();

		updateTargetUnderMouse();
		EditPart editpart = getTargetEditPart();

		if (editpart != null) {
			setDragTracker(editpart.getDragTracker(getSelectionRequest()));
			performHandleDown(button);
			lockTargetEditPart(editpart);
			return true;
		}
		return false;
	}

	/**
	 * Uses 20-pixel bands and tests the middle of each side before any corner. With layout
	 * (100,100,200,100), a press at (200,110) has x within 180..220 and y below 120, giving "U". A
	 * press at (110,110) misses every middle band and becomes "LU". Other points keep "move".
	 */
	public void performHandleDown(int button) {
		if (getTargetEditPart() != null && getTargetEditPart() instanceof DiagEditPart) {
			getCurrentViewer().select(getTargetEditPart().getParent());
		}
		dc = null;
		direction="move";
		Drag = false;
		Object model = getTargetEditPart().getModel();
		if (model != null && model instanceof DiagContainer && ((DiagContainer) model).getID() != null) {
			
			dc = (DiagContainer) model;
			Rectangle layout = dc.getLayout();
			int threshold = 20;
			Point point = getLocation();
			xtemp = point.x;
			ytemp = point.y;
			if (point.x > layout.x + layout.width / 2 - threshold && point.x < layout.x + layout.width / 2 + threshold
					&& point.y < layout.y + threshold) {

				direction = "U";
				setCursor(cursorUD);
			} else if (point.x > layout.x + layout.width / 2 - threshold
					&& point.x < layout.x + layout.width / 2 + threshold
					&& point.y > layout.y + layout.height - threshold) {
				direction = "D";
				setCursor(cursorUD);
			} else if (point.y > layout.y + layout.height / 2 - threshold
					&& point.y < layout.y + layout.height / 2 + threshold && point.x < layout.x + threshold) {

				direction = "L";
				setCursor(cursorLR);
			} else if (point.y > layout.y + layout.height / 2 - threshold
					&& point.y < layout.y + layout.height / 2 + threshold
					&& point.x > layout.x + layout.width - threshold) {
				direction = "R";
				setCursor(cursorLR);
			} else if (point.x < layout.x + threshold && point.y < layout.y + threshold) {
				direction = "LU";
				setCursor(cursor);
			} else if (point.x >= layout.x + layout.width - threshold && point.y <= layout.y + threshold) {
				direction = "RU";
				setCursor(cursor);
			} else if (point.x <= layout.x + threshold && point.y >= layout.y + layout.height - threshold) {

				direction = "LD";
				setCursor(cursor);
			} else if (point.x >= layout.x + layout.width - threshold && point.y >= layout.y + layout.height - threshold) {

				direction = "RD";
				setCursor(cursor);
			}

		}

	}

	/**
	 * For a container with an ID, a move shifts the layout by the pointer change. A resize sizes a
	 * preview whose dragged edge follows the pointer while the opposite edge stays on the layout.
	 */
	public void performDragInProgress() {
		Point point = getLocation();
		// Targets whose model is not a DiagContainer only get selection feedback.
		Object targetModel = getTargetEditPart().getModel();
		if (!(targetModel instanceof DiagContainer)) {
			showSelectionFeedback();
			return;
		}
		DiagContainer model = (DiagContainer) targetModel;
		Rectangle layout = model.getLayout();
		if (model.getID() == null) {
			showSelectionFeedback();
		} else {
			// Without tool feedback nothing happens and Drag stays false.
			if (getFeedback() == null)
				return;
			Drag = true;
           
			if ("move".equals(direction)) {

				// A press at (50,50) and then an event at (55,52) shift the layout by (5,2). A
				// next event at (60,52) shifts it by (5,0) only, because the last point was
				// stored.
				model.setLayout(new Rectangle(layout.x + (point.x - xtemp), layout.y + (point.y - ytemp), layout.width,
						layout.height));
				xtemp = point.x;
				ytemp = point.y;
				return;
			} 
			if (selectionFigure == null) {
				selectionFigure = new RectangleFigure() {
				@Override
				protected void fillShape(Graphics graphics) {
					graphics.setAlpha(128);
					super.fillShape(graphics);
				}
			};
				selectionFigure.setBorder(new LineBorder(ColorConstants.black,1));
				
				
				selectionFigure.setBackgroundColor(ResourcesBuffer.getColor(224, 224, 224));
				// The preview is added to the figure three parents above the feedback layer, not
				// through addFeedback.
				Figure figure = (Figure) getDiagEditPart().getLayer(
						LayerConstants.FEEDBACK_LAYER).getParent().getParent().getParent();
				figure.add(selectionFigure);

			}
			// When a zone was chosen, the direction branches below overwrite every field of this
			// rectangle.
			Rectangle rect = getSelectionRectangle();
			selectionFigure.translateToRelative(rect);
			
			if ("U".equals(direction)) {
				
				// Layout (100,100,200,100) with pointer y 80 gives y 80 and height 200 - 80 = 120;
				// the bottom edge stays put.
				rect.x = layout.x;
				rect.width = layout.width;
				rect.y = point.y;
				rect.height = (layout.height + layout.y) - (point.y);
			} else if ("D".equals(direction)) {
				
				
				rect.x = layout.x;
				rect.width = layout.width;
				rect.y = layout.y;
				rect.height = (point.y - layout.y);
			} else if ("L".equals(direction)) {

				rect.x = point.x;
				rect.width = (layout.width + layout.x) - point.x;
				rect.y = layout.y;
				rect.height = (layout.height);
			} else if ("R".equals(direction)) {
				
				rect.x = layout.x;
				rect.width = (point.x - layout.x);
				rect.y = layout.y;
				rect.height = (layout.height);
			} else if ("LU".equals(direction)) {

				rect.x = point.x;
				rect.width = (layout.width + layout.x) - point.x;
				rect.y = point.y;
				rect.height = layout.height + layout.y - point.y;
			} else if ("RU".equals(direction)) {

				rect.x = layout.x;
				rect.width = (point.x - layout.x);
				rect.y = point.y;
				rect.height = layout.height + layout.y - point.y;
			} else if ("LD".equals(direction)) {

				rect.x = point.x;
				rect.width = (layout.width + layout.x) - point.x;
				rect.y = layout.y;
				rect.height = point.y - layout.y;
			} else if ("RD".equals(direction)) {

				rect.x = layout.x;
				rect.width = (point.x - layout.x);
				rect.y = layout.y;
				rect.height = point.y - layout.y;
			}

			selectionFigure.setBounds(rect);
			selectionFigure.validate();
			

		}

	}

	/**
	 * When a container was pressed, its preview is erased before updateTargetRequest, so the
	 * request gets no locations from it. A marquee over other targets is still present and may be
	 * copied in. The command runs before updateIllustration writes the final layout.
	 */
	public void performHandleUp() {

		if (dc != null)
			eraseSelectionFeedback();

		updateTargetRequest();
		unlockTargetEditPart();

		// erase any vestigial figures
		eraseSelectionFeedback();
		setCurrentCommand(getCommand());
		executeCurrentCommand();
		updateIllustration();

	}

	/**
	 * Moves the dragged edge or corner to the release point, then stores the layout as fractions
	 * of the parent layout. For direction "R", layout (100,100,200,100) and release x 250, the
	 * width is 200 - (300 - 250) = 150. With a parent of 800 by 600, the fractions are width
	 * 0.1875, height about 0.167, x 0.125 and y about 0.167. For "move" only the fractions change,
	 * since the layout already moved during the drag.
	 */
	private void updateIllustration() {
		if (dc != null) {

			if (dc.getID() != null) {
				if (Drag) {
					
					Rectangle layout = dc.getLayout();
					Point point = getLocation();
					
					if ("U".equals(direction)) {

						dc.setLayout(new Rectangle(layout.x, point.y, layout.width, layout.height
								+ (layout.y - point.y)));
					} else if ("D".equals(direction)) {

						dc.setLayout(new Rectangle(layout.x, layout.y, layout.width, layout.height
								- (layout.y + layout.height - point.y)));
					} else if ("L".equals(direction)) {

						dc.setLayout(new Rectangle(point.x, layout.y, layout.width + (layout.x - point.x),
								layout.height));
					} else if ("R".equals(direction)) {

						dc.setLayout(new Rectangle(layout.x, layout.y, layout.width - (layout.x + layout.width - point.x),
								layout.height));
					} else if ("LU".equals(direction)) {

						dc.setLayout(new Rectangle(point.x, point.y, layout.width + (layout.x - point.x),
								layout.height + (layout.y - point.y)));
					} else if ("RU".equals(direction)) {

						dc.setLayout(new Rectangle(layout.x, point.y, layout.width - (layout.x + layout.width - point.x),
								layout.height + (layout.y - point.y)));
					} else if ("LD".equals(direction)) {
						dc.setLayout(new Rectangle(point.x, layout.y, layout.width + (layout.x - point.x),
								layout.height - (layout.y + layout.height - point.y)));
					} else if ("RD".equals(direction)) {
						dc.setLayout(new Rectangle(layout.x, layout.y, layout.width - (layout.x + layout.width - point.x),
								layout.height - (layout.y + layout.height - point.y)));
					}
					layout = dc.getLayout();
					Rectangle notillustration = dc.getParent().getLayout();
					// The division is done in float, so a zero parent width or height gives
					// infinity or NaN rather than an exception.
					dc.setwidthZome((float)layout.width/notillustration.width);
					dc.setheightZome((float)layout.height/notillustration.height);
					dc.setxZome((float)layout.x/notillustration.width);
					dc.setyZome((float)layout.y/notillustration.height);
					dc.setLayout(new Rectangle(layout.x, layout.y, layout.width, layout.height));
				}
			}

		}
		// Runs on every release, so each press starts from "move".
		dc = null;
		direction="move";
		Drag = false;
	}

	/**
	 * Sets the selection request's location.
	 */
	protected void updateTargetRequest() {

		// Copies the preview only when it exists and has non-zero width; otherwise the earlier
		// request values stay. The bounds come from the tool feedback, which must then be
		// non-null.
		IllustrationRequest request = (IllustrationRequest) getTargetRequest();
		if (selectionFigure != null) {

			if (selectionFigure.getBounds().width != 0) {
				request.setStartLocation(selectionFigure.getBounds().getTopLeft());
				request.setEndLocation(selectionFigure.getBounds().getBottomRight());
				request.setBounds(this.getFeedback().getBounds());
			}

		}

	}

	/**
	 * Creates the red-bordered, yellow, half-transparent marquee the first time it is needed and
	 * registers it with addFeedback.
	 */
	private IFigure getSelectionFeedbackFigure() {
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

	/**
	 * Fits the marquee inside the feedback figure, 2 pixels in from its top and bottom and clipped
	 * on the left and right. Feedback (0,0,100,50) gives y 2 and height 46. A marquee at x 80 with
	 * width 40 becomes width 100 - 80 - 1 = 19, and one at x -10 with width 30 becomes x 0, width
	 * 20.
	 */
	private void showSelectionFeedback() {
		if (getFeedback() == null)
			return;
		Rectangle rect = getSelectionRectangle();
		IFigure selectionFigure = getSelectionFeedbackFigure();
		selectionFigure.translateToRelative(rect);
		rect.y = getFeedback().getBounds().y + 2;
		rect.height = getFeedback().getBounds().height - 4;

		int maxX = getFeedback().getBounds().x + getFeedback().getBounds().width;
		if (rect.x + rect.width > maxX)
			rect.width = maxX - rect.x - 1;

		if (rect.x < getFeedback().getBounds().x) {
			rect.width = rect.x + rect.width - getFeedback().getBounds().x;
			rect.x = getFeedback().getBounds().x;
		}
		selectionFigure.setBounds(rect);
		selectionFigure.validate();
	}

	private Rectangle getSelectionRectangle() {
		if (getStartLocation().x > getLocation().x)
			return new Rectangle(getLocation(), getStartLocation());
		else
			return new Rectangle(getStartLocation(), getLocation());
	}

	private void eraseSelectionFeedback() {
		if (selectionFigure != null) {
			removeFeedback(selectionFigure);
			selectionFigure = null;
		}
	}

	/**
	 * Returns the command contributed by the current target part
	 * 
	 * @return
	 */
	protected Command getCommand() {
		if (getTargetEditPart() == null)
			return null;
		return getTargetEditPart().getCommand(getTargetRequest());
	}

	/**
	 * Performs the erase of the feedback figure.
	 * 
	 * @return
	 */
	protected boolean handleInvalidInput() {
		eraseSelectionFeedback();
		return true;
	}

	public DPSelectionTool.ToolType getToolType() {
		return DPSelectionTool.ToolType.Radio;
	}

	/**
	 * Mirrors the zones and test order of performHandleDown, so the hover cursor shows what a
	 * press would pick; change both together. Containers without an ID, points outside every zone
	 * and empty space get the default hand cursor.
	 */
	protected org.eclipse.swt.graphics.Cursor calculateCursor() {
		EditPart targetEditPart = getTargetEditPart();
        if (targetEditPart == null) {
            return getDefaultCursor();
        }
          
		Object model = getTargetEditPart().getModel();
		if (model != null && model instanceof DiagContainer) {
			Rectangle layout = ((DiagContainer) model).getLayout();

			if (((DiagContainer) model).getID() == null) {
				return getDefaultCursor();
			} else {
				int threshold = 20;
				Point point = getLocation();
				if (point.x > layout.x + layout.width / 2 - threshold
						&& point.x < layout.x + layout.width / 2 + threshold && point.y < layout.y + threshold) {
					return cursorUD;
				} else if (point.x > layout.x + layout.width / 2 - threshold
						&& point.x < layout.x + layout.width / 2 + threshold
						&& point.y > layout.y + layout.height - threshold) {
					return cursorUD;
				} else if (point.y > layout.y + layout.height / 2 - threshold
						&& point.y < layout.y + layout.height / 2 + threshold && point.x < layout.x + threshold) {

					return cursorLR;
				} else if (point.y > layout.y + layout.height / 2 - threshold
						&& point.y < layout.y + layout.height / 2 + threshold
						&& point.x > layout.x + layout.width - threshold) {

					return cursorLR;
				} else if (point.x < layout.x + threshold && point.y < layout.y + threshold) {

					return cursor;
				} else if (point.x >= layout.x + layout.width - threshold && point.y <= layout.y + threshold) {

					return cursor;
				} else if (point.x <= layout.x + threshold && point.y >= layout.y + layout.height - threshold) {

					return cursor;
				} else if (point.x >= layout.x + layout.width - threshold && point.y >= layout.y + layout.height - threshold) {

					return cursor;
				}
			}
		}
		return getDefaultCursor();
	}

}
