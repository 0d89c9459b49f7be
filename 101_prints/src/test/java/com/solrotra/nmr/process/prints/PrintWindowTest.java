/*
 * Exercises parts of the print window under SWT: the menu bar the action bar contributor builds,
 * the editor's confirm dialog, the data sets the editor lists, undo of a projection move, bond
 * painting at a print zoom, axis unit labels, the zoom tool's request type and the export helper's
 * parameter model. A new Shell is made before each test and disposed after it, and every test is
 * skipped without DISPLAY. Several tests install a common editor Activator with an empty
 * PreferenceStore through reflection, and two set private fields the same way.
 */
package com.solrotra.nmr.process.prints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.prints.action.PrintActionBarContributor;
import com.solrotra.nmr.process.prints.action.helper.ExportHelper;
import com.solrotra.nmr.process.prints.command.PrintProjectionMoveCommand;
import com.solrotra.nmr.process.prints.figures.PrintAxisFigure;
import com.solrotra.nmr.process.prints.figures.PrintChemicalBond2Figure;
import com.solrotra.nmr.process.prints.figures.PrintChemicalBond4Figure;
import com.solrotra.nmr.process.prints.figures.PrintVerticalLabel;
import com.solrotra.nmr.process.prints.models.PMultiSpecDiagData;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintHorizontalProjection;
import com.solrotra.nmr.process.prints.tool.PrintZoomTool;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The print window's own menu and the confirm dialog of the print editor.
 */
class PrintWindowTest {

	/**
	 * Stays null when the display assumption aborts the test before it is set, which is why
	 * dispose checks for null.
	 */
	private Shell shell;

	@BeforeEach
	void shell() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void dispose() {
		if (shell != null)
			shell.dispose();
	}

	@Test
	void closeSitsInTheFileMenuOfThePrintWindow() {
		// PrintHandler builds the window's menu bar with this contributor
		new PrintActionBarContributor(shell).createActionBars();
		Menu bar = shell.getMenuBar();
		assertEquals("File", bar.getItem(0).getText());
		Menu file = bar.getItem(0).getMenu();
		// Fires the Show event so that any items added by show listeners exist before the first
		// item is read.
		file.notifyListeners(org.eclipse.swt.SWT.Show, new org.eclipse.swt.widgets.Event());
		assertEquals("Close", file.getItem(0).getText());
	}

	@Test
	void confirmDialogBringsItsOwnTwoButtons() {
		// A one-element array lets the anonymous subclass hand the button bar's children out of
		// initializeBounds.
		Control[][] bar = new Control[1][];
		// ComfirmDialog is an inner class, so it needs an enclosing PrintGraphicalEditor instance;
		// create() calls initializeBounds, where the buttons are captured.
		MessageDialog dialog = new PrintGraphicalEditor().new ComfirmDialog(shell, "Print", null, "Go on?",
				MessageDialog.QUESTION, new String[] { "Yes", "No" }, 0) {
			@Override
			protected void initializeBounds() {
				super.initializeBounds();
				bar[0] = ((Composite) getButtonBar()).getChildren();
			}
		};
		dialog.create();
		try {
			// the labels given are not used: initializeBounds adds the dialog's own two buttons
			assertEquals(2, bar[0].length);
			// Dialog buttons keep their id as widget data; ids 0 and 1 are expected in this order.
			assertEquals(0, bar[0][0].getData());
			assertEquals(1, bar[0][1].getData());
		} finally {
			// Closes the dialog even when an assertion fails, so its shell does not outlive the
			// test.
			dialog.close();
		}
	}

	@Test
	void overlaySpectrumIsListedOnceWithTwoDiagrams() throws Exception {
		editorPreferences();
		// Two diagrams with one data set each are added as main children, with false as the second
		// argument.
		PWorkspaceContainer workspace = new PWorkspaceContainer(new NmrDataID("a.nmr", ""));
		for (int i = 0; i < 2; i++) {
			PrintDiagContainer diagram = new PrintDiagContainer(i);
			diagram.addChild(new PrintDiagData());
			workspace.addChild(diagram, false);
		}
		PrintGraphicalEditor editor = new PrintGraphicalEditor();
		editor.setPWSContainer(workspace);
		// The overlay is added to the other models after the workspace is set; the expected 3 is
		// the two diagram data sets plus this overlay, counted once.
		editor.getOtherModels().add(new PMultiSpecDiagData());
		// PrintMoveHandler and PrintToBoundsHandler act on each listed data set
		assertEquals(3, editor.getPDataSetNodes().size());
	}

	@Test
	void undoneProjectionDragReturnsTheProjection() throws Exception {
		editorPreferences();
		// PrintProjectionMovePolicy: the horizontal projection dragged 40 px down
		PrintHorizontalProjection projection = new PrintHorizontalProjection(LayoutOrient.TOP);
		PrintProjectionMoveCommand move = new PrintProjectionMoveCommand();
		move.setModel(projection);
		move.setOffset(40);
		move.execute();
		// After execute then undo, the offset must be back at its starting value 0, not at the 40
		// px of the drag.
		move.undo();
		assertEquals(0f, projection.getOffset());
	}

	@Test
	void quadrupleBondIsPrintedAtTheZoomedEndsLikeTheDoubleBond() {
		// a horizontal bond from (10,20) to (50,20), printed at twice the screen resolution
		PrintResolutionRatio.getInstance().setPrintfZoominRatio(2);
		// A 200 by 200 offscreen image gives a GC to paint on without opening a window.
		Image image = new Image(Display.getDefault(), 200, 200);
		GC gc = new GC(image);
		SWTGraphics graphics = new SWTGraphics(gc);
		try {
			PointList ends = new PointList();
			ends.addPoint(10, 20);
			ends.addPoint(50, 20);
			PrintChemicalBond2Figure bond2 = new PrintChemicalBond2Figure();
			bond2.setPoints(ends.getCopy());
			bond2.paint(graphics);
			PrintChemicalBond4Figure bond4 = new PrintChemicalBond4Figure();
			bond4.setPoints(ends.getCopy());
			bond4.paint(graphics);
			// the double bond's lines end at x 20..100; the quadruple bond's outer lines lie 18 off y 40
			assertEquals(100, bond2.getNewPointList1().getLastPoint().x);
			// Draw2d bounds end one past the last covered point, so 101 and 59 mean a farthest x
			// of 100 and a farthest y of 58, which is 40 plus 18.
			Rectangle bounds = bond4.getBounds();
			assertEquals(101, bounds.right());
			assertEquals(59, bounds.bottom());
		} finally {
			graphics.dispose();
			gc.dispose();
			image.dispose();
			// The ratio lives in a shared instance, so it is set back to 1 in finally; otherwise
			// later painting would also run at twice the size.
			PrintResolutionRatio.getInstance().setPrintfZoominRatio(1);
		}
	}

	@Test
	void printAxisMovedFromTheBottomToTheSideGetsASideUnitLabel() {
		PrintAxisFigure axis = new PrintAxisFigure();
		axis.setAxisType(1);
		axis.setOrient(LayoutOrient.BOTTOM);
		axis.setUnitLabelText("ppm", "F1");
		// The label is set once at the bottom and again after the move to the left; exactly one
		// child, the vertical label, must remain.
		axis.setOrient(LayoutOrient.LEFT);
		axis.setUnitLabelText("ppm", "F1");
		assertEquals(1, axis.getChildren().size());
		// Expected text is the dimension name, the unit in brackets and a trailing space.
		assertEquals("F1 [ppm] ", ((PrintVerticalLabel) axis.getChildren().get(0)).getText());
	}

	@Test
	void wheelOverAnAxisAsksForTheAxisZoom() throws Exception {
		// Holds the request type read inside the anonymous subclass's initializer.
		Object[] type = new Object[1];
		// The anonymous subclass reaches the tool's protected request methods; all the work runs
		// in its instance initializer.
		new PrintZoomTool() {
			{
				// the request is made during the target lookup, before the axis branch picks style 3
				org.eclipse.gef.Request request = getTargetRequest();
				for (Object[] f : new Object[][] { { "style", 3 }, { "zoomMgr", new DPZoomManager() } }) {
					// style and zoomMgr are private fields of PrintZoomTool, so they are set by
					// reflection to the values the axis case would hold.
					Field field = PrintZoomTool.class.getDeclaredField((String) f[0]);
					field.setAccessible(true);
					field.set(this, f[1]);
				}
				// Updates the request fetched above from the fields just set; its type is read
				// right after.
				updateTargetRequest();
				type[0] = request.getType();
			}
		};
		// PrintAxisMovePolicy gives the axis zoom command only for this type
		assertEquals("req_zoomX", type[0]);
	}

	@Test
	void exportHelperFindsTheParameterListOfTheExportedPage() throws Exception {
		PrintContainer page = new PrintContainer();
		ParamsModel params = new ParamsModel();
		page.addChild(params);
		PrintGraphicalEditor editor = new PrintGraphicalEditor();
		// Sets the editor's private printContainer to the page that holds the ParamsModel.
		Field field = PrintGraphicalEditor.class.getDeclaredField("printContainer");
		field.setAccessible(true);
		field.set(editor, page);
		ExportHelper helper = new ExportHelper();
		// with no viewer nothing is painted or written, but the page is the one exported
		helper.exportImage(editor, new java.io.File(System.getProperty("java.io.tmpdir"), "export.png"),
				org.eclipse.swt.SWT.IMAGE_PNG, 1, false);
		// The helper must report the same ParamsModel that was added to the page.
		assertEquals(params, helper.getParamsModel());
	}

	/**
	 * Replaces the common editor Activator's static plugin field with a subclass whose
	 * getPreferenceStore returns an empty in-memory store; the replacement stays in place for
	 * later tests in the same JVM.
	 */
	private static void editorPreferences() throws Exception {
		// the print models need 085's preference store
		PreferenceStore store = new PreferenceStore();
		Field plugin = com.solrotra.nmr.process.common.editor.Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, new com.solrotra.nmr.process.common.editor.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
	}
}
