/*
 * Builds the settings panel for printing 2D spectra and writes each control change back into the
 * print model. createPrivatePart first calls getAppearance to fill a map with the current values,
 * then builds checkboxes, colour pickers, buttons and unit combos whose initial states come from
 * that map. The map starts with defaults, which are overwritten from the diagram container being
 * edited. When the model is a workspace, that container is its first non-illustration diagram.
 * Each control carries a "name" data key, and widgetSelected branches on it. Each change is
 * applied to every container returned by getValidPDC: all non-illustration diagrams of a
 * workspace, or just the single diagram container that is the model.
 */
package com.solrotra.nmr.process.prints.view;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.model.helper.ProjectionFigRender;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.action.ZoomAction;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintAxis;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.models.PrintProjection;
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
import org.eclipse.swt.widgets.Widget;

public class PrintSpecView2D extends PrintAbstractEditUI {

	/**
	 * Current appearance values keyed by DPPrintConstants names. getAppearance fills it, and
	 * createPrivatePart reads it only to set the initial state of its controls. It stays null
	 * until getAppearance has run.
	 */
	private Map<String, Object> map = null;
	/**
	 * Set to true only in createPrivatePart, and only when the model itself is a diagram container
	 * marked as an illustration. It decides whether the Fill paper button is offered.
	 */
	private boolean isIllustration = false;

	public PrintSpecView2D(DPElement model) {
		super(model);
	}

	@Override
	void createPrivatePart(Composite parent) {
		// Must run before any map.get below, because map is null until getAppearance creates it.
		getAppearance();

		Group composite = new Group(parent, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setText(DPPrintConstants.Spectrum);
		// The group title keeps the default font face but is one point larger and bold; for
		// example, a 9-point default becomes 10-point bold. The font comes from ResourcesBuffer
		// rather than being created here.
		FontData fontData = composite.getFont().getFontData()[0];
		composite.setFont(ResourcesBuffer.getFont(fontData.getName(),
				(int) (fontData.height + 1), SWT.BOLD));

		createPlacement(composite, DPPrintConstants.Spectrum, 4);
		{
			createGroup(composite, Messages.PrintSpecView1D_display, 4);
			{

				createBlack(composite);
				Composite com1 = createComposite(composite, 3, 3);
				{

					// getAppearance puts a default under every key read in this block, so none of
					// these lookups is missing even when no diagram container was found.
					createCheck(com1, DPPrintConstants.TopProjection, 1,
							(Boolean) map.get(DPPrintConstants.TopProjection));

					createBlack(com1);

					createCheck(com1, DPPrintConstants.LeftProjection, 1,
							(Boolean) map.get(DPPrintConstants.LeftProjection));
					createCheck(com1, DPPrintConstants.BottomAxis, 1,
							(Boolean) map.get(DPPrintConstants.BottomAxis));

					createBlack(com1);

					createCheck(com1, DPPrintConstants.RightAxis, 1,
							(Boolean) map.get(DPPrintConstants.RightAxis));

					createCheck(com1, DPPrintConstants.Integral, 1,
							(Boolean) map.get(DPPrintConstants.Integral));

					createBlack(com1);

					createCheck(com1, DPPrintConstants.PEAK, 1,
							(Boolean) map.get(DPPrintConstants.PEAK));

					createCheck(com1, DPPrintConstants.Border, 1,
							(Boolean) map.get(DPPrintConstants.Border));

				}

			}

			createGroup(composite, Messages.Color, 4);
			{

				// Each colour control starts from the colour in map, which is either the default
				// or the colour read from the first matching diagram's renderer or children.
				createColor(composite, DPPrintConstants.COLOR_OF_POSITIVE_PEAK,
						(Color) map.get(DPPrintConstants.COLOR_OF_POSITIVE_PEAK));

				createColor(composite, DPPrintConstants.COLOR_OF_NEGATIVE_PEAK,
						(Color) map.get(DPPrintConstants.COLOR_OF_NEGATIVE_PEAK));

				createColor(composite,
						DPPrintConstants.COLOR_OF_BORDER,
						(Color) map.get(DPPrintConstants.COLOR_OF_BORDER));
				createColor(composite,
						DPPrintConstants.COLOR_OF_AXIS,
						(Color) map.get(DPPrintConstants.COLOR_OF_AXIS));
				createColor(composite,
						DPPrintConstants.COLOR_OF_PROJECTION,
						(Color) map.get(DPPrintConstants.COLOR_OF_PROJECTION));

			}

			createGroup(composite, Messages.Other, 4);
			{
				// For a workspace model this test fails and the flag stays false, so the Fill
				// paper button is shown.
				if (model instanceof PrintDiagContainer && ((PrintDiagContainer) model).isIllustration()) {
					isIllustration = true;
				}

				// Illustrations cannot be stretched to fill the paper
				if (!isIllustration) {
					createBlack(composite);
					Composite com2 = createComposite(composite, 3, 2);
					{
						Button btnFill = SWTUtils.addButton(com2, DPPrintConstants.FillPaper, new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
						// The "name" tag is what lets widgetSelected route this button's clicks to
						// the FillPaper branch.
						btnFill.setData("name", DPPrintConstants.FillPaper);
						btnFill.addSelectionListener(this);
					}
				}

				createBlack(composite);
				// The checkbox starts checked when the active editor's current tool is one of the
				// two zoom-in tools.
				Button btnZoom = createCheck(composite, DPPrintConstants.EnterZoom, 3, isInZoom());
				btnZoom.setData("name", DPPrintConstants.EnterZoom);
				btnZoom.addSelectionListener(this);

				// Check SquareLayout
				createBlack(composite);
				// The initial state mirrors the square-layout flag of the first valid container
				// only.
				Button btnSquare = createCheck(composite, DPPrintConstants.SpuareLayout, 3, isSquareLayout());
				btnSquare.setData("name", DPPrintConstants.SpuareLayout);
				btnSquare.addSelectionListener(this);

				createBlack(composite);
				SWTUtils.addLabel(composite, DPPrintConstants.X_UNIT, new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
				Combo comboXUnit = SWTUtils.addCombo(composite, SpecXUnit.toArray(), new GridData(SWT.FILL, SWT.CENTER, false, false));
				// If the stored unit is not among SpecXUnit.toArray(), indexOf returns -1, and SWT
				// ignores select(-1), which leaves the combo with no selection.
				comboXUnit.select(comboXUnit.indexOf(String.valueOf(map.get(DPPrintConstants.X_UNIT))));
				comboXUnit.setData("name", DPPrintConstants.X_UNIT);
				comboXUnit.addSelectionListener(this);

				createBlack(composite);
				createBlack(composite);
				SWTUtils.addLabel(composite, DPPrintConstants.Y_UNIT, new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
				// The Y-unit combo is filled from the same SpecXUnit list as the X-unit combo.
				Combo comboYUnit = SWTUtils.addCombo(composite, SpecXUnit.toArray(), new GridData(SWT.FILL, SWT.CENTER, false, false));
				comboYUnit.select(comboYUnit.indexOf(String.valueOf(map.get(DPPrintConstants.Y_UNIT))));
				comboYUnit.setData("name", DPPrintConstants.Y_UNIT);
				comboYUnit.addSelectionListener(this);
				createBlack(composite);
			}
		}

	}

	/**
	 * Collects the values the controls start from. First it puts a default under every key. It
	 * returns early, keeping those defaults, when the workspace has no diagram containers or no
	 * non-illustration container exists. Otherwise it overwrites the defaults from one container's
	 * axes, projections, renderer and units.
	 */
	private void getAppearance() {
		map = new LinkedHashMap<String, Object>();
		// 默认值
		map.put(DPPrintConstants.RightAxis, false);
		map.put(DPPrintConstants.BottomAxis, false);
		map.put(DPPrintConstants.COLOR_OF_AXIS, ColorConstants.black);

		map.put(DPPrintConstants.LeftProjection, false);
		map.put(DPPrintConstants.TopProjection, false);
		map.put(DPPrintConstants.COLOR_OF_PROJECTION, ColorConstants.blue);

		map.put(DPPrintConstants.COLOR_OF_POSITIVE_PEAK, ColorConstants.blue);
		map.put(DPPrintConstants.COLOR_OF_NEGATIVE_PEAK, ColorConstants.green);
		map.put(DPPrintConstants.COLOR_OF_BORDER, ColorConstants.black);

		map.put(DPPrintConstants.Border, false);
		map.put(DPPrintConstants.PEAK, false);
		map.put(DPPrintConstants.Integral, false);
		map.put(DPPrintConstants.X_UNIT, "ppm");
		map.put(DPPrintConstants.Y_UNIT, "ppm");

		PrintDiagContainer printDiagContainer = null;

		if (model instanceof PWorkspaceContainer) {
			PWorkspaceContainer pWorkspaceContainer = (PWorkspaceContainer) model;

			List<PrintDiagContainer> diagContainerList = pWorkspaceContainer.getChildren(PrintDiagContainer.class);
			if (diagContainerList == null || diagContainerList.isEmpty()) {
				return;
			}

			// Take the first container that is not an illustration
			for (PrintDiagContainer er : diagContainerList) {
				// Illustration status is judged by the first PrintDiagData2D child, so each
				// container is expected to hold at least one such child.
				PrintDiagData2D diagData = er.getChildren(PrintDiagData2D.class).get(0);
				if (!diagData.isIllustration()) {
					printDiagContainer = er;
					break;
				}
			}

		} else if (model instanceof PrintDiagContainer) {
			printDiagContainer = (PrintDiagContainer) model;
		}

		if (printDiagContainer == null) {
			return;
		}

		PrintDiagData2D diagData = printDiagContainer.getChildren(PrintDiagData2D.class).get(0);

		List<PrintAxis> ps = printDiagContainer.getChildren(PrintAxis.class);
		for (PrintAxis axis : ps) {
			// Only RIGHT and BOTTOM axes set a visibility entry; axes with other orientations
			// still contribute their colour below.
			switch (axis.getOrient()) {
			case RIGHT:// 右轴
				map.put(DPPrintConstants.RightAxis, axis.getFigureRender().isVisible());
				break;
			case BOTTOM:// 底部轴
				map.put(DPPrintConstants.BottomAxis, axis.getFigureRender().isVisible());
				break;
			default:
				break;
			}
			// The axis colour is overwritten once for each axis, so the last axis in the list
			// wins. For example, a red axis followed by a black one leaves black in the map.
			map.put(DPPrintConstants.COLOR_OF_AXIS,
					(Color) (axis.getColor()));
		}

		List<PrintProjection> pp = (List<PrintProjection>) printDiagContainer.getChildren(PrintProjection.class);
		for (PrintProjection projection : pp) {
			// As with axes, only LEFT and TOP set visibility, and the last projection's foreground
			// colour ends up in the map.
			switch (projection.getOrient()) {
			case LEFT:// 左投影
				map.put(DPPrintConstants.LeftProjection, projection.getFigureRender().isVisible());
				break;
			case TOP:// 顶部投影
				map.put(DPPrintConstants.TopProjection, projection.getFigureRender().isVisible());
				break;
			default:
				break;
			}
			map.put(DPPrintConstants.COLOR_OF_PROJECTION,
					(Color) (((ProjectionFigRender) projection.getFigureRender()).getForegroundColor()));
		}

		// The diagram renderer is cast to DiagFigRender2D. Peak colours, border colour and the
		// three show flags are read from it.
		DiagFigRender2D dfr = (DiagFigRender2D) diagData.getFigureRender();

		map.put(DPPrintConstants.COLOR_OF_POSITIVE_PEAK, dfr.getPositiveColor());
		map.put(DPPrintConstants.COLOR_OF_NEGATIVE_PEAK, dfr.getNegativeColor());
		map.put(DPPrintConstants.COLOR_OF_BORDER, dfr.getBorderColor());

		map.put(DPPrintConstants.Border, dfr.isShowBorder());
		map.put(DPPrintConstants.PEAK, dfr.isShowPeaks());
		map.put(DPPrintConstants.Integral, dfr.isShowIntegralLabels());

		// Units come from the diagram data itself, not from the renderer.
		map.put(DPPrintConstants.X_UNIT, diagData.getXUnit());
		map.put(DPPrintConstants.Y_UNIT, diagData.getYUnit());
	}

	/**
	 * Dispatches a control event by the "name" stored on the source widget; events whose widget
	 * has no name are ignored. The "widght" entry is the label that the colour branches repaint
	 * with the chosen colour. The target containers are fetched once per event from getValidPDC,
	 * so a workspace edit reaches every non-illustration diagram.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		Widget widget = (Widget) e.getSource();
		String name = (String) widget.getData("name");
		Label label = (Label) widget.getData("widght");

		if (name == null)
			return;

		List<PrintDiagContainer> validList = getValidPDC();

		// Toggle branches copy the checkbox's new selection state into every target container.
		if (name.equals(DPPrintConstants.Border)) {// 边框
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData2D diagData = (PrintDiagData2D) pdc.getChildren(PrintDiagData2D.class).get(0);

				DiagFigRender2D dfr = (DiagFigRender2D) diagData.getFigureRender();
				dfr.setShowBorder(btn.getSelection());
			}

		} else if (name.equals(DPPrintConstants.TopProjection)) {// 顶部投影
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				List<PrintProjection> ps = (List<PrintProjection>) pdc.getChildren(PrintProjection.class);
				// Only the first TOP projection in each container is changed, because of the
				// break. Any further TOP projections keep their old visibility.
				for (PrintProjection axis : ps) {
					if (axis.getOrient() == LayoutOrient.TOP) {
						axis.getFigureRender().setVisible(btn.getSelection());
						break;
					}
				}
			}

		} else if (name.equals(DPPrintConstants.LeftProjection)) {// 左侧投影

			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				List<PrintProjection> ps = (List<PrintProjection>) pdc.getChildren(PrintProjection.class);
				for (PrintProjection axis : ps) {
					if (axis.getOrient() == LayoutOrient.LEFT) {
						axis.getFigureRender().setVisible(btn.getSelection());
						break;
					}
				}
			}
		} else if (name.equals(DPPrintConstants.BottomAxis)) {// 底部轴
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				List<PrintAxis> ps = (List<PrintAxis>) pdc.getChildren(PrintAxis.class);
				for (PrintAxis axis : ps) {
					// Same first-match rule: only the first BOTTOM axis of each container is
					// toggled.
					if (axis.getOrient() == LayoutOrient.BOTTOM) {
						axis.getFigureRender().setVisible(btn.getSelection());
						break;
					}
				}
			}
		} else if (name.equals(DPPrintConstants.RightAxis)) {// 侧轴
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				List<PrintAxis> ps = (List<PrintAxis>) pdc.getChildren(PrintAxis.class);
				for (PrintAxis axis : ps) {
					if (axis.getOrient() == LayoutOrient.RIGHT) {
						axis.getFigureRender().setVisible(btn.getSelection());
						break;
					}
				}
			}
		} else if (name.equals(DPPrintConstants.Integral)) {// 积分
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData2D diagData = (PrintDiagData2D) pdc.getChildren(PrintDiagData2D.class).get(0);

				DiagFigRender2D dfr = (DiagFigRender2D) diagData.getFigureRender();
				dfr.setShowIntegralLabels(btn.getSelection());
			}
		} else if (name.equals(DPPrintConstants.PEAK)) {// 峰
			Button btn = (Button) widget;
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData2D diagData = (PrintDiagData2D) pdc.getChildren(PrintDiagData2D.class).get(0);

				DiagFigRender2D dfr = (DiagFigRender2D) diagData.getFigureRender();
				dfr.setShowPeaks(btn.getSelection());
			}

		}
		else if (name.equals(DPPrintConstants.COLOR_OF_POSITIVE_PEAK)) {
			// Cancelling the dialog returns null, and the early return then leaves both the label
			// and the model unchanged. Every colour branch follows this pattern.
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent().getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			// ResourcesBuffer supplies the Color for the chosen RGB, and that same Color object is
			// given to both the swatch label and every renderer.
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData2D diagData = (PrintDiagData2D) pdc.getChildren(PrintDiagData2D.class).get(0);

				DiagFigRender2D dfr = (DiagFigRender2D) diagData.getFigureRender();
				dfr.setPositiveColor(color);
			}

		} else if (name.equals(DPPrintConstants.COLOR_OF_NEGATIVE_PEAK)) {
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent().getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData2D diagData = (PrintDiagData2D) pdc.getChildren(PrintDiagData2D.class).get(0);

				DiagFigRender2D dfr = (DiagFigRender2D) diagData.getFigureRender();
				dfr.setNegativeColor(color);
			}

		} else if (name.equals(DPPrintConstants.COLOR_OF_BORDER)) {

			ColorDialog colorDialog = new ColorDialog(Display.getCurrent().getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);

			for (PrintDiagContainer pdc : validList) {
				PrintDiagData2D diagData = (PrintDiagData2D) pdc.getChildren(PrintDiagData2D.class).get(0);

				DiagFigRender2D dfr = (DiagFigRender2D) diagData.getFigureRender();
				dfr.setBorderColor(color);
			}

		} else if (name.equals(DPPrintConstants.COLOR_OF_AXIS)) {

			ColorDialog colorDialog = new ColorDialog(Display.getCurrent().getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);

			// Unlike axis visibility, the axis colour is applied to every axis in each container
			// regardless of orientation.
			for (PrintDiagContainer pdc : validList) {
				List<PrintAxis> ps = (List<PrintAxis>) pdc.getChildren(PrintAxis.class);
				for (PrintAxis axis : ps) {
					axis.setColor(color);
				}
			}

		} else if (name.equals(DPPrintConstants.COLOR_OF_PROJECTION)) {

			ColorDialog colorDialog = new ColorDialog(Display.getCurrent().getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null)
				return;
			Color color = ResourcesBuffer.getColor(rgb);
			label.setBackground(color);

			for (PrintDiagContainer pdc : validList) {
				List<PrintProjection> ps = (List<PrintProjection>) pdc.getChildren(PrintProjection.class);
				// Each projection renderer is cast to ProjectionFigRender to set its foreground
				// colour; visibility is not touched here.
				for (PrintProjection axis : ps) {
					ProjectionFigRender figRender = (ProjectionFigRender) axis.getFigureRender();
					figRender.setForegroundColor(color);
				}
			}

		}
		else if (name.equals(DPPrintConstants.EnterZoom)) {
			Button btn = (Button) widget;
			ZoomAction action = new ZoomAction();
			// The action receives the negation of the checkbox's new state before it runs.
			action.setInZoom(!btn.getSelection());
			action.run();
		} else if (name.equals(DPPrintConstants.SpuareLayout)) {// Check SquareLayout
			Button btn = (Button) widget;
			// Writes the flag to each valid container and relayouts it in the same step.
			setSquareLayout(btn.getSelection());
		} else if (name.equals(DPPrintConstants.X_UNIT)) {// XUnit
			Combo combo = (Combo) widget;
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData2D diagData = (PrintDiagData2D) pdc.getChildren(PrintDiagData2D.class).get(0);
				// The X unit is stored through setUnit, and the Y unit below through setYUnit.
				diagData.setUnit(combo.getText());
			}
		} else if (name.equals(DPPrintConstants.Y_UNIT)) {// YUnit
			Combo combo = (Combo) widget;
			for (PrintDiagContainer pdc : validList) {
				PrintDiagData2D diagData = (PrintDiagData2D) pdc.getChildren(PrintDiagData2D.class).get(0);
				diagData.setYUnit(combo.getText());
			}
		} else if (name.equals(DPPrintConstants.FillPaper)) {// FillPaper
			// The inset keeps the diagram inside the page border. For example, a border of (0, 0,
			// 600, 800) gives a layout of (1, 1, 597, 797). The new layout goes onto model itself,
			// not onto the containers in validList.
			PrintContainer printContainer = DPPrintUtils.getPrintContainer();
			Rectangle borderLayout = printContainer.getBorderLayout();
			// Slightly inset so the diagram stays inside the paper border
			Rectangle currLayout = new Rectangle(borderLayout.x + 1, borderLayout.y + 1, borderLayout.width - 3, borderLayout.height - 3);
			model.setLayout(currLayout);
		}

	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	protected void init() {

	}

	/**
	 * Returns a new list on every call. It is empty when the model is neither a workspace nor a
	 * diagram container, or when the workspace has no diagram containers. For a workspace it keeps
	 * the containers whose first PrintDiagData2D child is not an illustration. A model that is a
	 * single container is returned as is, without the illustration test.
	 */
	private List<PrintDiagContainer> getValidPDC() {
		PrintDiagContainer pdc = null;
		List<PrintDiagContainer> validList = new CopyOnWriteArrayList<PrintDiagContainer>();

		if (model instanceof PWorkspaceContainer) {
			PWorkspaceContainer pWorkspaceContainer = (PWorkspaceContainer) model;

			List<PrintDiagContainer> diagContainerList = pWorkspaceContainer.getChildren(PrintDiagContainer.class);
			if (diagContainerList == null || diagContainerList.isEmpty()) {
				return  validList ;
			}

			for (PrintDiagContainer er : diagContainerList) {
				PrintDiagData2D diagData = (PrintDiagData2D) er.getChildren(PrintDiagData2D.class).get(0);
				if (!diagData.isIllustration()) {
					validList.add(er);
				}
			}

		} else if (model instanceof PrintDiagContainer) {
			pdc = (PrintDiagContainer) model;
			validList.add(pdc);
		}

		return validList;
	}
	
	/**
	 * The flag is set before updateLayout so that the relayout uses the new square-layout setting.
	 */
	private void setSquareLayout(boolean flag) {
		List<PrintDiagContainer> pdcList = getValidPDC();
		for (PrintDiagContainer pdc : pdcList) {
			pdc.setSquareLayout(flag);
			pdc.updateLayout();
		}
	}
	
	/**
	 * Reports only the first valid container's flag. It returns false when there is none, so a
	 * workspace whose diagrams disagree shows the first one's state.
	 */
	private boolean isSquareLayout() {
		List<PrintDiagContainer> pdcList = getValidPDC();
		if (pdcList != null && !pdcList.isEmpty()) {
			return pdcList.get(0).isSquareLayout();
		}
		return false;
	}
	
	/**
	 * Asks the active print editor's edit domain for its current tool and returns true for either
	 * zoom-in tool class. It dereferences the editor and edit domain directly, so it expects an
	 * active editor to exist when the panel is built.
	 */
	private boolean isInZoom() {
		PrintGraphicalEditor pEditor = DPPrintUtils.getActiveNmrEditor();
		EditDomain editDomain = pEditor.getEditDomain();
		Tool activeTool = editDomain.getActiveTool();
		if (activeTool instanceof PrintPartZoomInTool) {
			return true;
		} else if (activeTool instanceof PrintPartZoomInTool2D) {
			return true;
		}
		return false;
	}

}
