/*
 * Drives DPPartZoomInTool and CrosshairTool with synthetic SWT mouse events in a real GEF viewer
 * on a Shell, checking what a left or right press selects and targets and what it reports to the
 * press hook. Each viewer test lays out one part at 40,40 sized 30 by 30 and presses at 50,50,
 * inside it. The edit domain's editor is a DiagEditorPage with one counting selection action, so a
 * test can see whether actions were updated at the press. Every test is skipped without an X
 * display.
 */
package com.solrotra.nmr.process.diagram.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.ScalableLayeredPane;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

/** The 1D page's default tool in a GEF viewer: a right-click selects the part under the pointer
 * and reaches the tool's press hook. */
class DPAbstractDragToolTest {

	/**
	 * A bare graphical edit part: its figure places children by XYLayout constraints, and it
	 * installs no edit policies.
	 */
	static class Part extends AbstractGraphicalEditPart {
		@Override
		protected IFigure createFigure() {
			Figure f = new Figure();
			f.setLayoutManager(new XYLayout());
			return f;
		}

		@Override
		protected void createEditPolicies() {
		}

		/**
		 * Inserts the child at index 0, which is enough with one child per parent.
		 */
		void add(Part child) {
			addChild(child, 0);
		}
	}

	/**
	 * Counts its update calls in a shared array slot so the test can read the count.
	 */
	static class UpdatingAction extends org.eclipse.jface.action.Action implements UpdateAction {
		private final int[] updates;

		UpdatingAction(int[] updates) {
			setId("updating");
			this.updates = updates;
		}

		@Override
		public void update() {
			updates[0]++;
		}
	}

	@Test
	void rightClickSelectsThePartUnderThePointerLeftClickDoesNot() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Shell shell = new Shell(Display.getDefault());
		try {
			ScrollingGraphicalViewer viewer = new ScrollingGraphicalViewer();
			viewer.createControl(shell);
			// The control needs bounds so that the press at 50,50 lands inside it.
			viewer.getControl().setBounds(0, 0, 200, 200);
			shell.open();
			viewer.setRootEditPart(new ScalableRootEditPart());
			// the 1D page with a selection action that counts its updates
			int[] updates = { 0 };
			DiagEditorPage editor = new DiagEditorPage() {
				{
					createAction(new UpdatingAction(updates));
				}
			};
			viewer.setEditDomain(new DefaultEditDomain(editor));
			Part contents = new Part();
			Part peak = new Part();
			viewer.setContents(contents);
			contents.add(peak);
			// With the constraint set, validation lays out the figures, so hit testing finds the
			// part under the pointer.
			contents.getFigure().getLayoutManager().setConstraint(peak.getFigure(), new Rectangle(40, 40, 30, 30));
			((FigureCanvas) viewer.getControl()).getLightweightSystem().getUpdateManager().performValidation();

			// Records each button that the press hook receives, in order.
			StringBuilder pressed = new StringBuilder();
			DPPartZoomInTool tool = new DPPartZoomInTool() {
				@Override
				public void performHandleDown(int button) {
					pressed.append(button);
				}
			};
			tool.setEditDomain(viewer.getEditDomain());
			tool.activate();
			tool.mouseDown(press(viewer.getControl(), 1), viewer);
			tool.mouseUp(press(viewer.getControl(), 1), viewer);
			// A left press and release must leave the part unselected.
			assertEquals(EditPart.SELECTED_NONE, peak.getSelected());

			// A right press that gets no release.
			tool.mouseDown(press(viewer.getControl(), 3), viewer);
			assertEquals(EditPart.SELECTED_PRIMARY, peak.getSelected());
			// the popup menu built at this press sees actions updated to the new selection
			assertEquals(1, updates[0]);
			// the right press reaches the tool too (the 2D phase peak picker reads its position)
			assertEquals("13", pressed.toString());
			// a popup menu takes the right release: the next presses still reach the tool
			tool.mouseDown(press(viewer.getControl(), 1), viewer);
			// The right press got no release before this left press, so the tool has to leave its
			// invalid state at the press itself; the left press, the right press with its release,
			// and the last left press add 1, 3 and 1 to the earlier 13.
			tool.mouseUp(press(viewer.getControl(), 1), viewer);
			tool.mouseDown(press(viewer.getControl(), 3), viewer);
			tool.mouseUp(press(viewer.getControl(), 3), viewer);
			tool.mouseDown(press(viewer.getControl(), 1), viewer);
			assertEquals("13131", pressed.toString());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void rightClickOnANoteThatSwapsTheToolStillUpdatesTheActions() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Shell shell = new Shell(Display.getDefault());
		try {
			int[] updates = { 0 };
			Part note = new Part();
			ScrollingGraphicalViewer viewer = viewerWith(shell, note, updates);
			// as a selected illustration does (DiagContainerEditPartListener): its own tool takes over
			note.addEditPartListener(new org.eclipse.gef.EditPartListener.Stub() {
				@Override
				public void selectedStateChanged(EditPart part) {
					viewer.getEditDomain().setActiveTool(new DPPartZoomInTool());
				}
			});
			DPPartZoomInTool tool = new DPPartZoomInTool();
			viewer.getEditDomain().setActiveTool(tool);

			tool.mouseDown(press(viewer.getControl(), 3), viewer);
			assertEquals(EditPart.SELECTED_PRIMARY, note.getSelected());
			// The count is 1 only if the tool still reaches the viewer after the selection
			// deactivated it.
			assertEquals(1, updates[0]);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aPressWithNoMoveBeforeItTargetsThePartUnderThePointer() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Shell shell = new Shell(Display.getDefault());
		try {
			Part spectrum = new Part();
			ScrollingGraphicalViewer viewer = viewerWith(shell, spectrum, new int[1]);
			// the policy a tool mode installs on the spectrum (e.g. 009's Integration2DPolicy)
			spectrum.installEditPolicy("target", new org.eclipse.gef.editpolicies.AbstractEditPolicy() {
				@Override
				public EditPart getTargetEditPart(org.eclipse.gef.Request request) {
					return getHost();
				}
			});
			EditPart[] target = new EditPart[1];
			DPPartZoomInTool tool = new DPPartZoomInTool() {
				@Override
				public void performHandleDown(int button) {
					// Captures the target at the press hook, before the tool locks it.
					target[0] = getTargetEditPart();
				}
			};
			viewer.getEditDomain().setActiveTool(tool);
			// No move or viewer entry comes before this press, so the target must have been looked
			// up at the press itself.
			tool.mouseDown(press(viewer.getControl(), 1), viewer);
			assertEquals(spectrum, target[0]);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void crosshairSitsUnderThePointerOnAZoomedDiagram() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display.getDefault();
		// a feedback layer shown at twice its size
		Figure root = new Figure();
		ScalableLayeredPane zoomed = new ScalableLayeredPane();
		// At scale 2 a screen point sits at half its coordinates inside the zoomed layers.
		zoomed.setScale(2);
		root.add(zoomed);
		Layer feedback = new Layer();
		zoomed.add(feedback);
		CrosshairTool tool = new CrosshairTool() {
			@Override
			protected Point getLocation() {
				// A fixed pointer location, so no viewer or event is needed.
				return new Point(100, 60);
			}
		};
		// The feedback layer is set straight on the tool's field, with no viewer involved.
		tool.feedbackLayer = feedback;
		tool.performHandleMove();
		tool.performHandleMove();
		// The second move must reuse the cross figure and leave one child in the layer.
		assertEquals(1, feedback.getChildren().size());
		// 100,60 on screen divided by the scale 2 is 50,30 in the layer.
		assertEquals(new Point(50, 30), ((CrosshairTool.ShowFigure) feedback.getChildren().get(0)).getCrossLocation());
	}

	/** A viewer on the 1D page (whose one selection action counts its updates) showing part at 40,40. */
	private static ScrollingGraphicalViewer viewerWith(Shell shell, Part part, int[] updates) {
		ScrollingGraphicalViewer viewer = new ScrollingGraphicalViewer();
		viewer.createControl(shell);
		viewer.getControl().setBounds(0, 0, 200, 200);
		shell.open();
		viewer.setRootEditPart(new ScalableRootEditPart());
		DiagEditorPage editor = new DiagEditorPage() {
			{
				createAction(new UpdatingAction(updates));
			}
		};
		viewer.setEditDomain(new DefaultEditDomain(editor));
		Part contents = new Part();
		viewer.setContents(contents);
		contents.add(part);
		contents.getFigure().getLayoutManager().setConstraint(part.getFigure(), new Rectangle(40, 40, 30, 30));
		((FigureCanvas) viewer.getControl()).getLightweightSystem().getUpdateManager().performValidation();
		return viewer;
	}

	private static MouseEvent press(org.eclipse.swt.widgets.Control control, int button) {
		// stateMask stays 0, so no modifier key or held button is reported with the event.
		Event e = new Event();
		e.widget = control;
		e.button = button;
		e.x = 50;
		e.y = 50;
		return new MouseEvent(e);
	}
}
