/*
 * Builds the settings panel for a one-dimensional spectrum print element and writes each edit
 * straight back into the print model. getAppearance reads the display flags, colors, x unit and
 * line width from one representative diagram container into a map, and createPrivatePart builds
 * the widgets from that map, tagging each with a "name" data key and registering this object as
 * its selection listener. widgetSelected branches on that name and applies the change to every
 * container returned by getValidPDC, so an edit made on a workspace reaches all of its
 * non-illustration diagrams. The map must be filled before the widgets are built, and nothing in
 * the map is written back to the model.
 */
package com.solrotra.nmr.process.prints.view;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.action.ZoomAction;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintAxis;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintIntegration;
import com.solrotra.nmr.process.prints.models.PrintMultiplet;
import com.solrotra.nmr.process.prints.models.PrintPeak;
import com.solrotra.nmr.process.prints.tool.PrintPartZoomInTool;
import com.solrotra.nmr.process.prints.tool.PrintPartZoomInTool2D;
import com.solrotra.nmr.process.prints.utils.DPPrintConstants;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class PrintSpecView1D extends PrintAbstractEditUI {

	/**
	 * Snapshot of the current appearance, keyed by DPPrintConstants names, holding Boolean flags,
	 * Color values, the line width and the x unit; getAppearance replaces it with a new map on
	 * each call and leaves it empty when no usable diagram container is found.
	 */
	private Map<String, Object> map = null;

	public PrintSpecView1D(DPElement model) {
		super(model);
	}

	@Override
	void createPrivatePart(Composite parent) {
		// getAppearance must run first because every widget's starting value comes from the map;
		// an empty map means no container was found, and then no group is built at all.
		getAppearance();
		if (map.isEmpty())
			return;
		Group composite = new Group(parent, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setText(DPPrintConstants.Spectrum);
		// Reuses the group's default font name but one point larger and bold, taken from the
		// shared ResourcesBuffer font cache so that no new font is created here.
		FontData fontData = composite.getFont().getFontData()[0];
		composite.setFont(ResourcesBuffer.getFont(fontData.getName(),
				(int) (fontData.height + 1), SWT.BOLD));
		createPlacement(composite, DPPrintConstants.Spectrum, 4);
		createGroup(composite, Messages.PrintSpecView1D_display, 4);
		createBlack(composite);
		// The order of createCheck and createBlack calls fixes where each check box sits in this
		// composite, so inserting a check or a spacer shifts every check box after it.
		Composite com1 = createComposite(composite, 3, 3);
		createCheck(com1, DPPrintConstants.Grid, 1,
				(Boolean) map.get(DPPrintConstants.Grid));
		createBlack(com1);
		createCheck(com1, DPPrintConstants.Border, 1,
				(Boolean) map.get(DPPrintConstants.Border));
		createCheck(com1, DPPrintConstants.TopAxis, 1,
				(Boolean) map.get(DPPrintConstants.TopAxis));
		createBlack(com1);
		createCheck(com1, DPPrintConstants.BottomAxis, 1,
				(Boolean) map.get(DPPrintConstants.BottomAxis));
		createCheck(com1, DPPrintConstants.LeftAxis, 1,
				(Boolean) map.get(DPPrintConstants.LeftAxis));
		createBlack(com1);
		createCheck(com1, DPPrintConstants.RightAxis, 1,
				(Boolean) map.get(DPPrintConstants.RightAxis));
		createCheck(com1, DPPrintConstants.Integral, 1,
				(Boolean) map.get(DPPrintConstants.Integral));
		createBlack(com1);
		createCheck(com1, DPPrintConstants.PEAK, 1,
				(Boolean) map.get(DPPrintConstants.PEAK));
		createCheck(com1, DPPrintConstants.MULTIPLET, 1,
				(Boolean) map.get(DPPrintConstants.MULTIPLET));
		// The STRUCTURE key is present only when the model is a workspace or a non-illustration
		// diagram container, so the structure check box appears only in those two cases.
		if (map.get(DPPrintConstants.STRUCTURE) != null) {
			createBlack(com1);
			createCheck(com1, DPPrintConstants.STRUCTURE, 1,
					(Boolean) map.get(DPPrintConstants.STRUCTURE));
		}
		// Each color row gets its key and current color; when one of them is clicked,
		// widgetSelected recolors the Label stored under "widght" on the clicked widget.
		createGroup(composite, Messages.PrintSpecView1D_color, 4);
		createColor(composite, DPPrintConstants.COLOR_OF_SPECTRUM_1,
				(Color) map.get(DPPrintConstants.COLOR_OF_SPECTRUM_1));
		createColor(composite, DPPrintConstants.COLOR_OF_GRID,
				(Color) map.get(DPPrintConstants.COLOR_OF_GRID));
		createColor(composite, DPPrintConstants.COLOR_OF_BORDER,
				(Color) map.get(DPPrintConstants.COLOR_OF_BORDER));
		createColor(composite, DPPrintConstants.COLOR_OF_AXIS,
				(Color) map.get(DPPrintConstants.COLOR_OF_AXIS));
		createColor(composite, DPPrintConstants.COLOR_OF_PEAK,
				(Color) map.get(DPPrintConstants.COLOR_OF_PEAK));
		createColor(composite, DPPrintConstants.COLOR_OF_INTEGRAL,
				(Color) map.get(DPPrintConstants.COLOR_OF_INTEGRAL));
		createColor(composite, DPPrintConstants.COLOR_OF_MULTIPLET,
				(Color) map.get(DPPrintConstants.COLOR_OF_MULTIPLET));
		createColor(composite, DPPrintConstants.COLOR_OF_BACKGROUND,
				(Color) map.get(DPPrintConstants.COLOR_OF_BACKGROUND));
		createGroup(composite, Messages.Other, 4);
		createBlack(composite);
		Composite com2 = createComposite(composite, 3, 2);
		// Pressing this button makes widgetSelected resize the model to fill the print container's
		// border.
		Button btnFill = SWTUtils.addButton(com2, DPPrintConstants.FillPaper,
				new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnFill.setData("name", DPPrintConstants.FillPaper);
		btnFill.addSelectionListener(this);
		createBlack(composite);
		// The zoom check box starts checked when the active editor's current tool is one of the
		// part zoom-in tools.
		Button btnZoom = createCheck(composite, DPPrintConstants.EnterZoom, 3,
				isInZoom());
		btnZoom.setData("name", DPPrintConstants.EnterZoom);
		btnZoom.addSelectionListener(this);
		createBlack(composite);
		SWTUtils.addLabel(composite, DPPrintConstants.X_UNIT, new GridData(
				SWT.FILL, SWT.CENTER, false, false, 1, 1));
		Combo comboXUnit = SWTUtils
				.addCombo(composite, SpecXUnit.toArray(), new GridData(
						SWT.FILL, SWT.CENTER, false, false));
		// The combo entry whose text equals the stored x unit is selected; if there is no such
		// entry, indexOf returns -1, which SWT's select ignores, so the combo starts with nothing
		// selected.
		comboXUnit.select(comboXUnit.indexOf(String.valueOf(map.get(DPPrintConstants.X_UNIT))));
		comboXUnit.setData("name", DPPrintConstants.X_UNIT);
		comboXUnit.addSelectionListener(this);
		createBlack(composite);
		createBlack(composite);
		SWTUtils.addLabel(composite, DPPrintConstants.LINE_WIDTH, new GridData(
				SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The field starts at the LINE_WIDTH value read into the map, a float such as "0.5".
		Text textLineW = SWTUtils.addText(composite,
				String.valueOf(map.get(DPPrintConstants.LINE_WIDTH)),
				new GridData(SWT.FILL, SWT.CENTER, false, false));
		textLineW.setData("name", DPPrintConstants.LINE_WIDTH);
		// The verify listener limits typing to non-negative float text but still lets the field
		// become empty, which is why both commit handlers below skip empty text.
		textLineW.addVerifyListener(VerifyListenerUtils
				.getNoNegativeFloatVerifyListener());
		// Losing focus commits the typed width: for example "1.5" is parsed by Float.valueOf and
		// set as the line width on the first PrintDiagData of each valid container.
		textLineW.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Text text = (Text) e.getSource();
				if (text.getText().isEmpty())
					return;
				List<PrintDiagContainer> validList = getValidPDC();
				for (PrintDiagContainer pdc : validList) {
					PrintDiagData diagData = pdc.getChildren(
							PrintDiagData.class).get(0);
					diagData.setLineWidthF(Float.valueOf(text.getText()));
				}
			}
		});
		// Pressing Enter (key code '\r') commits the width the same way as losing focus, so the
		// change takes effect without leaving the field.
		textLineW.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				Text text = (Text) e.getSource();
				if(e.keyCode == '\r' && !text.getText().isEmpty()){
					List<PrintDiagContainer> validList = getValidPDC();
					for (PrintDiagContainer pdc : validList) {
						PrintDiagData diagData = pdc.getChildren(
								PrintDiagData.class).get(0);
						diagData.setLineWidthF(Float.valueOf(text.getText()));
					}
				}
			}
		});
		createBlack(composite);
	}

	/**
	 * Picks one container to read from: for a workspace, the first child container whose first
	 * PrintDiagData is not an illustration, and for a diagram container, the model itself. Like
	 * every handler here, it relies on each container having at least one PrintDiagData child,
	 * since get(0) throws on an empty list.
	 */
	private void getAppearance() {
		map = new LinkedHashMap<String, Object>();
		PrintDiagContainer printDiagContainer = null;
		if (model instanceof PWorkspaceContainer) {
			PWorkspaceContainer pWorkspaceContainer = (PWorkspaceContainer) model;
			List<PrintDiagContainer> diagContainerList = pWorkspaceContainer
					.getChildren(PrintDiagContainer.class);
			if (diagContainerList != null && !diagContainerList.isEmpty()) {
				for (PrintDiagContainer er : diagContainerList) {
					PrintDiagData diagData = er.getChildren(
							PrintDiagData.class).get(0);
					if(!diagData.isIllustration()){
						printDiagContainer=er;
						break;
					}
				}
			}
		} else if (model instanceof PrintDiagContainer) {
			printDiagContainer = (PrintDiagContainer) model;
		}
		if (printDiagContainer == null)
			return;
		PrintDiagData diagData = printDiagContainer.getChildren(
				PrintDiagData.class).get(0);
		List<PrintAxis> ps = printDiagContainer.getChildren(PrintAxis.class);
		// Each axis stores its visibility under the key for its orientation, so an orientation
		// with no axis leaves that key absent. COLOR_OF_AXIS is overwritten on every pass, so the
		// last axis wins: if the left axis is red and a later bottom axis is blue, the swatch
		// shows blue.
		for (PrintAxis axis : ps) {
			switch (axis.getOrient()) {
			case LEFT:
				map.put(DPPrintConstants.LeftAxis, axis.getFigureRender()
						.isVisible());
				break;
			case RIGHT:
				map.put(DPPrintConstants.RightAxis, axis.getFigureRender()
						.isVisible());
				break;
			case TOP:
				map.put(DPPrintConstants.TopAxis, axis.getFigureRender()
						.isVisible());
				break;
			case BOTTOM:
				map.put(DPPrintConstants.BottomAxis, axis.getFigureRender()
						.isVisible());
				break;
			default:
				break;
			}
			map.put(DPPrintConstants.COLOR_OF_AXIS, axis.getColor());
		}
		// The spectrum flags and colors are read from the diagram data's figure renderer, which
		// must be a DiagFigRender for this cast to succeed.
		DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
		map.put(DPPrintConstants.COLOR_OF_SPECTRUM_1, dfr.getForegroundColor());
		map.put(DPPrintConstants.Grid, dfr.isShowGird());
		map.put(DPPrintConstants.Border, dfr.isShowBorder());
		map.put(DPPrintConstants.COLOR_OF_GRID, dfr.getGridColor());
		map.put(DPPrintConstants.COLOR_OF_BORDER, dfr.getBorderColor());
		map.put(DPPrintConstants.Title, dfr.isShowTitle());
		map.put(DPPrintConstants.PEAK, dfr.isShowPeaks());
		map.put(DPPrintConstants.Integral, dfr.isShowIntegralLines());
		map.put(DPPrintConstants.LINE_WIDTH, diagData.getLineWidthF());
		map.put(DPPrintConstants.MULTIPLET, dfr.isShowMultiplets());
		// The structure flag belongs to the workspace renderer: the model's own for a workspace,
		// or its parent's for a diagram container. Illustration containers store no flag, so their
		// panel has no structure check box.
		if(model instanceof PWorkspaceContainer){
			WsFigRender wsFr=(WsFigRender)model.getFigureRender();
			map.put(DPPrintConstants.STRUCTURE,wsFr.isShowStructure());
		}else if(model instanceof PrintDiagContainer){
			if(!((PrintDiagContainer)model).isIllustration()){
				WsFigRender wsFr=(WsFigRender)model.getParent().getFigureRender();
				map.put(DPPrintConstants.STRUCTURE,wsFr.isShowStructure());
			}
		}
		// Integral, peak and multiplet colors are taken from the first child of each kind. When
		// there is none, red is stored, so a spectrum without any peaks still shows a red peak
		// swatch.
		List<PrintIntegration> labels = DPPrintUtils.getChildren(diagData,
				PrintIntegration.class);
		if (labels.size() > 0) {
			PrintIntegration integration = labels.get(0);
			map.put(DPPrintConstants.COLOR_OF_INTEGRAL,
					integration.getLineColor());
		} else {
			map.put(DPPrintConstants.COLOR_OF_INTEGRAL, ColorConstants.red);
		}
		List<PrintPeak> peaks = DPPrintUtils.getChildren(diagData,
				PrintPeak.class);
		if (peaks.size() > 0) {
			PrintPeak peak = peaks.get(0);
			map.put(DPPrintConstants.COLOR_OF_PEAK, peak.getLinecolor());
		} else {
			map.put(DPPrintConstants.COLOR_OF_PEAK, ColorConstants.red);
		}
		List<PrintMultiplet> multiplets = DPPrintUtils.getChildren(diagData,
				PrintMultiplet.class);
		if (multiplets.size() > 0) {
			PrintMultiplet multiplet = multiplets.get(0);
			map.put(DPPrintConstants.COLOR_OF_MULTIPLET,
					multiplet.getLineColor());
		} else {
			map.put(DPPrintConstants.COLOR_OF_MULTIPLET, ColorConstants.red);
		}
		// The x unit is stored as it is; createPrivatePart turns it into text with String.valueOf,
		// so a null unit becomes "null" and matches no combo entry.
		map.put(DPPrintConstants.X_UNIT, diagData.getxUnit());
		map.put(DPPrintConstants.COLOR_OF_BACKGROUND, dfr.getBackgroundColor());
	}

	/**
	 * Handles every tagged widget. A widget without a "name" is ignored, and the "widght" label is
	 * used only by the color branches. The target containers are gathered once before the
	 * branches, so a model that is neither a workspace nor a diagram container gets an empty list
	 * and most branches then do nothing.
	 */
	public void widgetSelected(SelectionEvent e) {
		Widget widget = (Widget) e.getSource();
		String name = (String) widget.getData("name");
		Label label = (Label) widget.getData("widght");
		if (name == null)
			return;
		List<PrintDiagContainer> validList = getValidPDC();
		// Each check-box branch reads the new selection and applies it to every valid container's
		// renderer, so a workspace toggle updates all of its spectra together.
		if (name.equals(DPPrintConstants.Grid)) {
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
				dfr.setShowGird(btn.getSelection());
			}
		} else if (name.equals(DPPrintConstants.Border)) {
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
				dfr.setHasBorder(btn.getSelection());
			}
		} else if (name.equals(DPPrintConstants.TopAxis)) {
			// Within each container, only the first axis with the matching orientation is changed,
			// because the loop breaks after it; any later axis with the same orientation keeps its
			// old visibility.
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				List<PrintAxis> ps = pdc.getChildren(PrintAxis.class);
				for (PrintAxis axis : ps) {
					if (axis.getOrient() == LayoutOrient.TOP) {
						axis.getFigureRender()
								.setVisible(btn.getSelection());
						break;
					}
				}
			}
		} else if (name.equals(DPPrintConstants.BottomAxis)) {
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				List<PrintAxis> ps = pdc.getChildren(PrintAxis.class);
				for (PrintAxis axis : ps) {
					if (axis.getOrient() == LayoutOrient.BOTTOM) {
						axis.getFigureRender()
								.setVisible(btn.getSelection());
						break;
					}
				}
			}
		} else if (name.equals(DPPrintConstants.LeftAxis)) {
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				List<PrintAxis> ps = pdc.getChildren(PrintAxis.class);
				for (PrintAxis axis : ps) {
					if (axis.getOrient() == LayoutOrient.LEFT) {
						axis.getFigureRender()
								.setVisible(btn.getSelection());
						break;
					}
				}
			}
		} else if (name.equals(DPPrintConstants.RightAxis)) {
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				List<PrintAxis> ps = pdc.getChildren(PrintAxis.class);
				for (PrintAxis axis : ps) {
					if (axis.getOrient() == LayoutOrient.RIGHT) {
						axis.getFigureRender()
								.setVisible(btn.getSelection());
						break;
					}
				}
			}
		} else if (name.equals(DPPrintConstants.Integral)) {
			// A single check box drives both integral lines and integral labels, while
			// getAppearance seeds the check from the lines flag alone.
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
				dfr.setShowIntegralLines(btn.getSelection());
				dfr.setShowIntegralLabels(btn.getSelection());
			}
		} else if (name.equals(DPPrintConstants.PEAK)) {
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
				dfr.setShowPeaks(btn.getSelection());
			}
		} else if (name.equals(DPPrintConstants.MULTIPLET)) {
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
				dfr.setShowMultiplets(btn.getSelection());
			}
		} else if (name.equals(DPPrintConstants.STRUCTURE)) {
			// The structure flag is set once on the workspace renderer, not per container, using
			// the same renderer that getAppearance read: the parent's for a diagram container, or
			// the model's own otherwise.
			Button btn = (Button) widget;
			WsFigRender wsFr=null;
			if (model instanceof PrintDiagContainer) {
				wsFr=(WsFigRender)model.getParent().getFigureRender();
			}else{
				wsFr=(WsFigRender)model.getFigureRender();
			}
			wsFr.setShowStructure(btn.getSelection());
		} else if (name.equals(DPPrintConstants.COLOR_OF_SPECTRUM_1)) {
			// Each color branch opens a ColorDialog on the active shell. Cancelling returns null
			// and leaves both the swatch and the model unchanged; otherwise the chosen RGB is
			// turned into a cached Color, shown on the swatch and then applied.
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent()
					.getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
				dfr.setForegroundColor(color);
			}
		} else if (name.equals(DPPrintConstants.COLOR_OF_GRID)) {
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent()
					.getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
				dfr.setGridColor(color);
			}
		} else if (name.equals(DPPrintConstants.COLOR_OF_BORDER)) {
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent()
					.getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
				dfr.setBorderColor(color);
			}
		} else if (name.equals(DPPrintConstants.COLOR_OF_AXIS)) {
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent()
					.getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);
			// The axis color is set on every axis of each container, unlike the visibility
			// branches, which stop at the first axis that matches.
			for (PrintDiagContainer pdc : validList) {
				List<PrintAxis> ps = pdc.getChildren(PrintAxis.class);
				for (PrintAxis axis : ps) {
					axis.setColor(color);
				}
			}
		} else if (name.equals(DPPrintConstants.COLOR_OF_PEAK)) {
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent()
					.getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);
			// Peak, multiplet and integral colors are set on every child of that kind under each
			// container's first PrintDiagData, so the first-child colors read by getAppearance
			// then match.
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				List<PrintPeak> ps = diagData.getChildren(PrintPeak.class);
				for (PrintPeak peak : ps) {
					peak.setLinecolor(color);
				}
			}
		} else if (name.equals(DPPrintConstants.COLOR_OF_MULTIPLET)) {
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent()
					.getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				List<PrintMultiplet> ps = diagData
						.getChildren(PrintMultiplet.class);
				for (PrintMultiplet multiplet : ps) {
					multiplet.setLineColor(color);
				}
			}
		} else if (name.equals(DPPrintConstants.COLOR_OF_INTEGRAL)) {
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent()
					.getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				List<PrintIntegration> ps = diagData
						.getChildren(PrintIntegration.class);
				for (PrintIntegration integral : ps) {
					integral.setLineColor(color);
				}
			}
		} else if (name.equals(DPPrintConstants.COLOR_OF_BACKGROUND)) {
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent()
					.getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
				dfr.setBackgroundColor(color);
			}
		} else if (name.equals(DPPrintConstants.EnterZoom)) {
			// By the time this runs the check box has already toggled, so setInZoom gets the state
			// the check box had before the click.
			Button btn = (Button) widget;
			ZoomAction action = new ZoomAction();
			action.setInZoom(!btn.getSelection());
			action.run();
		} else if (name.equals(DPPrintConstants.X_UNIT)) {
			Combo combo = (Combo) widget;
			// The combo's current text is written as the x unit of each valid container's diagram
			// data.
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData diagData = pdc.getChildren(PrintDiagData.class)
						.get(0);
				diagData.setxUnit(combo.getText());
			}
		} else if (name.equals(DPPrintConstants.FillPaper)) {
			// The new bounds sit one pixel inside the border on the left and top and two pixels
			// inside on the right and bottom: a border of (10, 20, 500, 700) gives (11, 21, 497,
			// 697). Only the model itself is resized, not the containers in validList.
			PrintContainer printContainer = DPPrintUtils.getPrintContainer();
			Rectangle borderLayout = printContainer.getBorderLayout();
			Rectangle currLayout = new Rectangle(borderLayout.x + 1,
					borderLayout.y + 1, borderLayout.width - 3,
					borderLayout.height - 3);
			model.setLayout(currLayout);
		}
	}

	/**
	 * Default selection, such as pressing Enter in the combo, does nothing; the line width field
	 * commits through its own key listener instead.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	protected void init() {
	}

	/**
	 * Builds a new list on each call. A workspace yields its child containers whose first
	 * PrintDiagData is not an illustration, in child order; a diagram container yields itself
	 * whatever its illustration flag; any other model yields an empty list.
	 */
	private List<PrintDiagContainer> getValidPDC() {
		List<PrintDiagContainer> validList = new CopyOnWriteArrayList<PrintDiagContainer>();
		if (model instanceof PWorkspaceContainer) {
			PWorkspaceContainer pWorkspaceContainer = (PWorkspaceContainer) model;
			List<PrintDiagContainer> diagContainerList = pWorkspaceContainer
					.getChildren(PrintDiagContainer.class);
			if (diagContainerList != null && !diagContainerList.isEmpty()) {
				for (PrintDiagContainer er : diagContainerList) {
					PrintDiagData diagData = er.getChildren(
							PrintDiagData.class).get(0);
					if (!diagData.isIllustration())
						validList.add(er);
				}
			} else
				return validList;
		} else if (model instanceof PrintDiagContainer) {
			validList.add((PrintDiagContainer) model);
		}
		return validList;
	}
	/**
	 * Returns true when the active tool of the active print editor's edit domain is either part
	 * zoom-in tool; this needs an active print editor, since its edit domain is read without a
	 * null check.
	 */
	private boolean isInZoom(){
		PrintGraphicalEditor pEditor=DPPrintUtils.getActiveNmrEditor();
		EditDomain editDomain=pEditor.getEditDomain();
		Tool activeTool=editDomain.getActiveTool();
		if(activeTool instanceof PrintPartZoomInTool||activeTool instanceof PrintPartZoomInTool2D)
			return true;
		return false;
	}
}
