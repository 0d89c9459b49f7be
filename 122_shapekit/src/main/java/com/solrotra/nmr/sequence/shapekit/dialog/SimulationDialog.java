/*
 * Shows simulated magnetization results as line series in a resizable SWTChart dialog. The data is
 * a 2D array: rows 0 to 3 hold Mx, My, Mz and phase, and row 4 holds the shared x values; a
 * magnitude series sqrt(Mx²+My²) is derived from it. A toolbar row picks which series are visible,
 * and its other buttons zoom, pan, rebuild or recompute the plot. The range button recomputes the
 * array through the current Shapes algorithm and stores it in DataCenter before rebuilding the
 * series. createDialogArea must run before refreshLines or any listener, because it creates the
 * chart they all use.
 */
package com.solrotra.nmr.sequence.shapekit.dialog;

import com.solrotra.nmr.algorithm.shapekit.Shapes;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.sequence.shapekit.chart.SimulationChart;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.language.Messages;

import java.text.DecimalFormat;

import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * 功能：显示绘图对话框
 */

public class SimulationDialog extends Dialog {
	// 保存模拟mx my mz phase sqrt(X²+Y²)的结果
	private double[][] mxyz;
	/**
	 * Per-point magnitude of the transverse components, the same length as mxyz[0], e.g. Mx=0.6
	 * and My=0.8 give 1.0. It is recomputed whenever mxyz is replaced, so it never lags the
	 * plotted data.
	 */
	private double[] sqrtx2y2;

	/**
	 * Reassigned by every refreshLines call; the toolbar listeners read these fields at click
	 * time, so they always act on the latest series.
	 */
	private ILineSeries mxline, myline, mzline, sqrtx2y2line, phaseline;
	/**
	 * Null until createDialogArea runs; every listener and refreshLines dereference it.
	 */
	private SimulationChart chart;

	/**
	 * Display modes handled by addListeners; only X, Y, Z, X2_Y2 and Phase are bound to buttons in
	 * createShowLineButtons.
	 */
	public enum OperationType {
		X, Y, Z, FT, Phase, All, XYZ, X_Y, X2_Y2, X2_Y2_FT, Z_FT, OTHER
	};

	private int frequencyRangeFlag = 0;

	/**
	 * Keeps a reference to the caller's array. Row 1 must be at least as long as row 0, or the
	 * magnitude loop throws. Rows 2 to 4 are read later by refreshLines, so the array needs at
	 * least five rows.
	 */
	public SimulationDialog(Shell parentShell, double[][] mxyz) {
		super(parentShell);
		this.mxyz = mxyz;
		sqrtx2y2 = new double[mxyz[0].length];
		for (int i = 0; i < sqrtx2y2.length; i++) {
			sqrtx2y2[i] = Math.sqrt(mxyz[0][i] * mxyz[0][i] + mxyz[1][i]
					* mxyz[1][i]);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compo1 = new Composite(parent, SWT.NONE);
		// Twenty columns keep the toolbar on one row: 5 series buttons, 1 separator and 10
		// zoom/pan/range buttons make 16 controls.
		GridLayout compo1Layout = new GridLayout(20,false);
		compo1.setLayout(compo1Layout);
		createShowLineButtons(compo1);
		createZoomInOutButtons(compo1);
		Composite compo2 = new Composite(parent, SWT.NONE);
		compo2.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		compo2.setLayout(layout);

		chart = new SimulationChart(compo2, 4);
		chart.getLegend().setPosition(SWT.TOP);
		chart.setToolTipText("");
		chart.getTitle().setText("");
		chart.setLayoutData(new GridData(GridData.FILL_BOTH));
		chart.setVisible(true);
		// Captured as finals so the mouse and menu listeners below can restyle the axes after this
		// method returns.
		final IAxis xAxis = chart.getAxisSet().getXAxis(0);
		final IAxis yAxis = chart.getAxisSet().getYAxis(0);
		// 隐藏网格线
		xAxis.getGrid().setStyle(LineStyle.NONE);
		// 设置轴线
		xAxis.getTitle().setFont(
				ResourcesBuffer.getFont("Arial", 8, SWT.NORMAL));
		xAxis.getTitle().setText("Frequency[Hz]");
		xAxis.getTitle().setVisible(true);
		xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		// Placeholder ranges; refreshLines, called at the end of this method, runs adjustRange and
		// replaces them with the data's extent.
		xAxis.setRange(new Range(0, 1000));
		xAxis.getTick().setTickMarkStepHint(100);

		// 设置虚线状网格线
		xAxis.getGrid().setStyle(LineStyle.DOT);

		yAxis.getGrid().setStyle(LineStyle.NONE);
		yAxis.getTitle().setText("Amplitude");
		yAxis.getTitle()
				.setFont(ResourcesBuffer.getFont("Arial", 8, SWT.NORMAL));
		yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		yAxis.setRange(new Range(0, 100));

		yAxis.getTick().setTickMarkStepHint(80);

		yAxis.getGrid().setStyle(LineStyle.DOT);
		// 鼠标移动时显示当前坐标
		chart.getPlotArea().addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {

				// Converts the pointer's pixel position to data coordinates on each move, e.g.
				// x=3.14159 is shown as "3.14" and 0.5 as "0.50".
				double x = xAxis.getDataCoordinate(e.x), y = yAxis
						.getDataCoordinate(e.y);
				DecimalFormat df = new DecimalFormat("######0.00");
				chart.getPlotArea().setToolTipText(
						"x:" + df.format(x) + ", y:" + df.format(y));

			}

		});
		chart.getPlotArea().addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				// Gives the chart keyboard focus whenever the pointer enters the plot area,
				// without a click.
				chart.setFocus();
			}
		});
		//右键弹出菜单
		final Composite plotArea = chart.getPlotArea();
		plotArea.addMouseListener(new MouseAdapter() {
			// True while the grid is shown. The field lives in this adapter instance, so every
			// menu built below reads and flips the same state.
			boolean flag = true;
			public void mouseDown(MouseEvent e) {
				// Only the right button (3) builds a menu; any previous menu is disposed first so
				// a new one does not pile up on each click.
				if (e.button == 3) {
					Menu oldMenu = plotArea.getMenu();
					if (oldMenu != null && !oldMenu.isDisposed()) {
						oldMenu.dispose();
					}
					Menu menu = new Menu(plotArea);
					plotArea.setMenu(menu);
					MenuItem item = new MenuItem(menu, SWT.PUSH);
					// The label names the next action: "hide" while grid lines are visible, "show"
					// otherwise.
					if (flag) {
						item.setText(Messages.hideGridLine);
					} else {
						item.setText(Messages.showGridLine);
					}
					item.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							if (flag) {
								xAxis.getGrid().setStyle(LineStyle.NONE);
								yAxis.getGrid().setStyle(LineStyle.NONE);
							} else {
								xAxis.getGrid().setStyle(LineStyle.DOT);
								yAxis.getGrid().setStyle(LineStyle.DOT);
							}
							// The state flips only when the item is chosen; redraw makes the new
							// grid style appear at once.
							flag = !flag;
							plotArea.redraw();
						}
					});
				}
			}
		});
		refreshLines();

		return parent;
	}

	/**
	 * Builds five series that share row 4 as x values: Mx, My and Mz from rows 0 to 2, the
	 * magnitude array, and phase from row 3. The magnitude and phase series start hidden, and the
	 * others keep their default visibility. adjustRange then fits the axes to the data, and
	 * initialRange gets the same -1.1 to 1.1 range the magnetization buttons use. It reads the
	 * mxyz and sqrtx2y2 fields, so callers must update both before calling it.
	 */
	public void refreshLines() {
		mxline = (ILineSeries) chart.getSeriesSet().createSeries(
				ISeries.SeriesType.LINE, "Mx");
		mxline.setVisibleInLegend(true);
		mxline.setYSeries(mxyz[0]);
		mxline.setXSeries(mxyz[4]);
		mxline.setLineWidth(3);
		mxline.setLineColor(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		mxline.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		chart.getAxisSet().adjustRange();

		myline = (ILineSeries) chart.getSeriesSet().createSeries(
				ISeries.SeriesType.LINE, "My");
		myline.setVisibleInLegend(true);
		myline.setYSeries(mxyz[1]);
		myline.setXSeries(mxyz[4]);
		myline.setLineWidth(3);
		myline.setLineColor(Display.getCurrent().getSystemColor(
				SWT.COLOR_GREEN));
		myline.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		chart.getAxisSet().adjustRange();

		mzline = (ILineSeries) chart.getSeriesSet().createSeries(
				ISeries.SeriesType.LINE, "Mz");
		mzline.setVisibleInLegend(true);
		mzline.setYSeries(mxyz[2]);
		mzline.setXSeries(mxyz[4]);
		mzline.setLineWidth(3);
		mzline.setLineColor(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLUE));
		mzline.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		chart.getAxisSet().adjustRange();

		sqrtx2y2line = (ILineSeries) chart.getSeriesSet().createSeries(
				ISeries.SeriesType.LINE, "X² + Y²");
		sqrtx2y2line.setVisibleInLegend(true);
		sqrtx2y2line.setYSeries(sqrtx2y2);
		sqrtx2y2line.setXSeries(mxyz[4]);
		// Has no visible effect while the symbol type below is NONE.
		sqrtx2y2line.setSymbolSize(1);
		sqrtx2y2line.setLineWidth(3);
		sqrtx2y2line.setLineColor(Display.getCurrent().getSystemColor(
				SWT.COLOR_MAGENTA));
		sqrtx2y2line.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		sqrtx2y2line.setVisible(false);

		phaseline = (ILineSeries) chart.getSeriesSet().createSeries(
				ISeries.SeriesType.LINE, "phase");
		phaseline.setVisibleInLegend(true);
		phaseline.setYSeries(mxyz[3]);
		phaseline.setXSeries(mxyz[4]);
		phaseline.setLineWidth(3);
		phaseline.setLineColor(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));
		phaseline.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		phaseline.setVisible(false);

		chart.getAxisSet().adjustRange();
		chart.initialRange(new Range(-1.1, 1.1));
		chart.updateLayout();
	}

	/**
	 * The style argument is not used: every button is a plain push button with default grid data.
	 */
	private Button createButton(Composite parent, int style, String text) {
		GridData data = new GridData();
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(data);
		return button;
	}

	private void createShowLineButtons(Composite parent) {
		Button bt_X = createButton(parent, SWT.PUSH, " Mx ");
		addListeners(bt_X, OperationType.X);
		// Puts initial focus on the first series button.
		bt_X.forceFocus();

		Button bt_Y = createButton(parent, SWT.PUSH, " My ");
		addListeners(bt_Y, OperationType.Y);
		Button bt_Z = createButton(parent, SWT.PUSH, " Mz ");
		addListeners(bt_Z, OperationType.Z);
		Button bt_X2_Y2 = createButton(parent, SWT.PUSH, "Mxy");
		addListeners(bt_X2_Y2, OperationType.X2_Y2);

		Button bt_phase = createButton(parent, SWT.PUSH, "Phase");
		addListeners(bt_phase, OperationType.Phase);
		// Vertical separator between the series buttons and the zoom/pan buttons; the 30-pixel
		// height hint gives it a visible length.
		Label separator = new Label(parent, SWT.SEPARATOR);
		GridData data=new GridData();
		data.heightHint=30;
		separator.setLayoutData(data);
	}

	private void createZoomInOutButtons(Composite parent) {
		Button bt_zoomInY = createButton(parent, SWT.PUSH, "Y↕");// 垂直放大
		bt_zoomInY.setToolTipText(Messages.SimulationDialog_Zoom_In);
		bt_zoomInY.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SimulationChart decides the direction from the sign alone; note that Y zoom-in
				// passes -1 while X zoom-in passes +1.
				chart.zoom_Y(-1);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button bt_zoomOutY = createButton(parent, SWT.PUSH, "Y⇅"); // 垂直缩小
		bt_zoomOutY.setToolTipText(Messages.SimulationDialog_Zoom_Out);
		bt_zoomOutY.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chart.zoom_Y(1);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button bt_zoomInX = createButton(parent, SWT.PUSH, "<X>");// 水平放大
		bt_zoomInX.setToolTipText(Messages.SimulationDialog_Zoom_In);
		bt_zoomInX.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chart.zoom_X(1);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button bt_zoomOutX = createButton(parent, SWT.PUSH, ">X<");// 水平缩小
		bt_zoomOutX.setToolTipText(Messages.SimulationDialog_Zoom_Out);
		bt_zoomOutX.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chart.zoom_X(-1);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button bt_up = createButton(parent, SWT.PUSH, " ↑ ");
		bt_up.setToolTipText(Messages.SimulationDialog_Move_Up);
		bt_up.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Pans by a fixed step of 20, with the sign choosing the direction; left and right
				// follow the same pattern.
				chart.moveVertical(20);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button bt_down = createButton(parent, SWT.PUSH, " ↓ ");
		bt_down.setToolTipText(Messages.SimulationDialog_Move_Down);
		bt_down.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chart.moveVertical(-20);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button bt_left = createButton(parent, SWT.PUSH, "←");
		bt_left.setToolTipText(Messages.SimulationDialog_Move_Left);
		bt_left.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chart.moveHorizontal(20);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button bt_right = createButton(parent, SWT.PUSH, "→");
		bt_right.setToolTipText(Messages.SimulationDialog_Move_Right);
		bt_right.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chart.moveHorizontal(-20);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button showAll = createButton(parent, SWT.PUSH, "all");
		showAll.setToolTipText(Messages.SimulationDialog_Show_Full);
		showAll.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Rebuilds every series from the current fields, which resets visibility to Mx, My
				// and Mz and refits the axes.
				refreshLines();
				chart.updateLayout();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button InputRange = createButton(parent, SWT.PUSH, "range");
		InputRange.setToolTipText(Messages.SimulationDialog_Input_Range);
		InputRange.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The current x-axis bounds seed the input dialog, so the user edits the visible
				// range rather than starting blank.
				double lower = chart.getAxisSet().getXAxes()[0].getRange().lower;
				double upper = chart.getAxisSet().getXAxes()[0].getRange().upper;
				final InputRangeDialog dialog = new InputRangeDialog(
						Display.getDefault().getActiveShell(), new double[] {
								lower, upper });
				if (dialog.open() == IDialogConstants.OK_ID) {
					double[] range = dialog.getRange();
					Shapes algo = DataCenter.getInstance().getCurrentAlgo();
					// 根据算法的处理状态，调用不同的计算方法
					switch (algo.getProcessStatus()) {
					case NORMAL:
						mxyz = algo.calcMxyz(range, NMRGlobal.getInstance()
								.isSpecReverse());
						break;
					case SINGLE:
						mxyz = algo.calcMxyzSingle(range, NMRGlobal.getInstance()
								.isSpecReverse());
						break;
					case MUTIPLE:
						mxyz = algo.calcMxyzMutiple(range, NMRGlobal.getInstance()
								.isSpecReverse());
						break;
					case COMBINED:
						mxyz = algo.calcMxyzForCombined(range, NMRGlobal.getInstance()
								.isSpecReverse());
						break;
					default:
						break;
					}
					// Must be recomputed before refreshLines, which reads this field; otherwise
					// the magnitude series would not match the new data.
					sqrtx2y2 = new double[mxyz[0].length];
					for (int i = 0; i < sqrtx2y2.length; i++) {
						sqrtx2y2[i] = Math.sqrt(mxyz[0][i] * mxyz[0][i]
								+ mxyz[1][i] * mxyz[1][i]);
					}
					// Publishes the new array so other users of DataCenter see the same data as
					// this dialog.
					DataCenter.getInstance().setMxyz(mxyz);
					refreshLines();
					chart.updateLayout();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Each case sets all five series explicitly, so no series from an earlier mode stays visible.
	 * Magnetization views get the range -1.1 to 1.1, while phase gets -10 to 370. Redraw runs
	 * after every case, including those that change nothing.
	 */
	private void addListeners(Button bt, final OperationType type) {
		bt.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				switch (type) {
				case X:
					mxline.setVisible(true);
					myline.setVisible(false);
					mzline.setVisible(false);
					sqrtx2y2line.setVisible(false);
					phaseline.setVisible(false);
					chart.initialRange(new Range(-1.1, 1.1));
					break;
				case Y:
					mxline.setVisible(false);
					myline.setVisible(true);
					mzline.setVisible(false);
					sqrtx2y2line.setVisible(false);
					phaseline.setVisible(false);
					chart.initialRange(new Range(-1.1, 1.1));
					break;
				case Z:
					mxline.setVisible(false);
					myline.setVisible(false);
					mzline.setVisible(true);
					sqrtx2y2line.setVisible(false);
					phaseline.setVisible(false);
					chart.initialRange(new Range(-1.1, 1.1));
					break;
				case FT:
					System.out.println("FT");
					break;
				case Phase:
					mxline.setVisible(false);
					myline.setVisible(false);
					mzline.setVisible(false);
					sqrtx2y2line.setVisible(false);
					phaseline.setVisible(true);
					chart.initialRange(new Range(-10, 370));
					break;
				case All:
					System.out.println("All");
					break;
				case XYZ:
					mxline.setVisible(true);
					myline.setVisible(true);
					mzline.setVisible(true);
					sqrtx2y2line.setVisible(false);
					phaseline.setVisible(false);
					chart.initialRange(new Range(-1.1, 1.1));
					break;
				case X_Y:
					mxline.setVisible(true);
					myline.setVisible(true);
					mzline.setVisible(false);
					sqrtx2y2line.setVisible(false);
					phaseline.setVisible(false);
					chart.initialRange(new Range(-1.1, 1.1));
					break;
				case X2_Y2:
					mxline.setVisible(false);
					myline.setVisible(false);
					mzline.setVisible(false);
					sqrtx2y2line.setVisible(true);
					phaseline.setVisible(false);
					chart.initialRange(new Range(-1.1, 1.1));
					break;
				case X2_Y2_FT:
					System.out.println("9");
					break;
				case Z_FT:
					System.out.println("10");
					break;
				default:
					break;
				}
				chart.redraw();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	@Override
	public int open() {

		return super.open();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.SimulationDialog_Title);
	}
	@Override
	protected Point getInitialSize() {
		// Opens at 900 by 650 pixels; the resize and maximize flags below let the user enlarge the
		// chart.
		return new Point(900, 650);
	}
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.MAX | SWT.RESIZE | SWT.MIN;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 宽高提示均为 0，使按钮栏不占空间
		GridData data = new GridData(0, 0);
		parent.setLayoutData(data);
		// The superclass still creates JFace's standard OK and Cancel buttons; the zero-size
		// layout data just keeps them from taking space.
		super.createButtonsForButtonBar(parent);
	}

}
