/*
 * Drives the ZX magnetic-center mapping view: two measurements labelled ZX−∆ZX and ZX+∆ZX, a
 * subtract action that turns them into a difference curve, and calibrate and analyze actions that
 * fit two lines to the curve and take their crossing as the reference center. Data flows through
 * the MagneticDataManager singleton. The subtract handler stores the difference curve there, and
 * the analyze handler writes an accepted center back into both measurements, the activity map and
 * the saved files. A registered listener refreshes the chart when the manager reports new points.
 * The widgets, state and chart fields used here are inherited from MagnetParentView.
 */
package com.solrotra.nmr.mapper.view;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.mapper.base.IMapperConstants;
import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.diaglog.CalibrationCenterDialog;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.utils.MagnetViewUtil;
import com.solrotra.nmr.mapper.view.chart.MagnetCenterChart;
import com.solrotra.nmr.mapper.view.listener.IMagneticCenterDataListener;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class MagnetCenterMapView extends MagnetParentView {

	private Button calibrationbtn = null;// 标定中心按钮
	private Button centerbtn = null; // 解析中心按钮
	/**
	 * Read-only field showing the reference center; it shows "----" until a value is known.
	 */
	private Text centerText = null;// 显示磁场中心

	@Override
	protected void createChartProcessArea() {
		// The chart spans all four grid columns and takes the remaining space in both directions.
		magneticChart = new MagnetCenterChart(composite, SWT.BORDER);
		magneticChart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 4, 1));
		magneticChart.getTitle().setFont(font);
	}

	@Override
	protected void createButtonArea() {
		// The parent builds the shared buttons first; the new buttons go into the same composite
		// that holds firstMeasureBt.
		super.createButtonArea();

		final Composite butcomposite = firstMeasureBt.getParent();
		final MagnetCenterChart chart = (MagnetCenterChart) magneticChart;

		calibrationbtn = new Button(butcomposite, SWT.NULL);
		calibrationbtn.setFont(font);
		calibrationbtn.setText(Messages.Calibration);
		calibrationbtn.setLayoutData(SWTUtil.getGridData(1));
		calibrationbtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The click is refused, with an error logged, while checkSystemIsMapperStatus()
				// reports a running measurement.
				if (checkSystemIsMapperStatus()) {
					NMRLog.error(Messages.PlsWaitNntilExpEnd);
					return;
				}
				updateChartShowByState(6);
				// With no current data the click still switches the chart to state 6 but opens no
				// dialog.
				if (magneticData != null) {
					chart.onepointList = MagneticDataManager.getInstance()
							.getFirstFitPointList();
					chart.twopointList = MagneticDataManager.getInstance()
							.getSecondFitPointList();
					// Stored fit points are redrawn when both lists are non-empty; otherwise the
					// chart recomputes the fit from magneticData.
					if (chart.onepointList.isEmpty()
							|| chart.twopointList.isEmpty()) {
						chart.calculateFittingCurve(magneticData);
						chart.redraw();
					} else {
						chart.drawingPoint(chart.onepointList,
								chart.twopointList);
					}
					// 打开标定对话框
					CalibrationCenterDialog dialog = new CalibrationCenterDialog(
							getShell(), chart);
					// The dialog receives the chart itself, so it works on the fitted lines just
					// drawn.
					dialog.open();
				}
			}
		});

		centerbtn = new Button(butcomposite, SWT.NULL);
		centerbtn.setFont(font);
		centerbtn.setText(Messages.Analyze_Magnetic_Field);
		centerbtn.setLayoutData(SWTUtil.getGridData(1));
		centerbtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkSystemIsMapperStatus()) {
					NMRLog.error(Messages.PlsWaitNntilExpEnd);
					return;
				}

				// Analysis needs the difference curve that the subtract button stores in the
				// manager.
				if (MagneticDataManager.getInstance().getMinusCenterData() == null) {
					NMRLog.warn(NLS.bind(Messages.No_Data,
							titleAndBtnNames[3])
							+ Messages.TryAgainAfterMeasurement);
					return;
				}

				updateChartShowByState(6);

				chart.onepointList = MagneticDataManager.getInstance()
						.getFirstFitPointList();
				chart.twopointList = MagneticDataManager.getInstance()
						.getSecondFitPointList();
				if (chart.onepointList.isEmpty()
						|| chart.twopointList.isEmpty()) {
					chart.calculateFittingCurve(magneticData);
					chart.redraw();
				} else {
					chart.drawingPoint(chart.onepointList,
							chart.twopointList);
				}

				// analysisCenter reads the chart's polyfit coefficients, so the fit lines must be
				// prepared above before this call.
				float center = analysisCenter(chart);
				// ERROR_VALUE is the failure value returned by analysisCenter.
				if (IMapperConstants.ERROR_VALUE == center) {
					logger.error("calculate center error");
					return;
				}

				String message = Messages.Ref_Magnetic_Center
						+ center + "\r\n" + Messages.Save_Or_Not;
				// The center is shown and stored only after the user confirms the question dialog.
				boolean flag = MessageDialog.openQuestion(
						getShell(), Messages.Title_Prompt, message);
				if (flag) {
					centerText.setText("" + center);
					// Nothing is saved unless the value changed. The first and next data sets both
					// get the new center and are saved as FIRST_CENTER_MEASUREMENT and
					// NEXT_CENTER_MEASUREMENT under "ZX".
					if (center != magneticData.getMagneticCenter()) {
						magneticData.setMagneticCenter(center);
						MagneticDataManager.getInstance().getFirstCenterData()
								.setMagneticCenter(center);
						MagneticDataManager.getInstance().getNextCenterData()
								.setMagneticCenter(center);
						MagneticDataManager.getInstance().saveMagnetData(IMapperConstants.FIRST_CENTER_MEASUREMENT, "ZX");
						MagneticDataManager.getInstance().saveMagnetData(IMapperConstants.NEXT_CENTER_MEASUREMENT, "ZX");

						// 保存磁场中心参数
						Map<String, String> activityMap = MagneticDataManager.getInstance().getActivityMap();
						// Stored as a locale-independent string with three decimals, so 12.5
						// becomes "12.500", and the parseFloat in this method reads it back the
						// same way in any locale.
						activityMap.put("magnetcenter",
								String.format(Locale.ROOT, "%.3f", center));
						MagneticDataManager.getInstance().saveMagnetParams();

						MessageDialog.openInformation(
								getShell(),
								Messages.Title_Prompt,
								Messages.Re_Calibration_Phase);
					}
				}
			}
		});
		// 参考磁场中心
		Composite RefZComposite = new Composite(rightComposite, SWT.BORDER);
		RefZComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		GridLayout gridLayout4 = new GridLayout(2, false);
		RefZComposite.setLayout(gridLayout4);
		Label Ref_z = SWTUtil.createLabel(RefZComposite,
				Messages.Ref_Magnetic_Center, SWTUtil.getFirstColGridData(1));
		Ref_z.setFont(font);
		centerText = SWTUtil.createText(RefZComposite, SWT.BORDER | SWT.CENTER, "----",
				SWTUtil.getGridData(1));
		centerText.setFont(font);
		centerText.setEnabled(false);
		if (MagneticDataManager.getInstance().getFirstCenterData() != null
				&& MagneticDataManager.getInstance().getNextCenterData() != null) {
			Map<String, String> activityMap = MagneticDataManager.getInstance().getActivityMap();
			// When both center measurements exist, the text shows the saved "magnetcenter" value;
			// otherwise it keeps "----".
			float magnetcenter= Float.parseFloat(activityMap.get("magnetcenter"));
			centerText.setText(String.valueOf(magnetcenter));
		}
	}

	@Override
	protected void init() {
		// The view starts in state 1, or in state 5 when a difference curve already exists; both
		// the state and the titles are set before super.init() runs.
		state = 1;
		if (MagneticDataManager.getInstance().getMinusCenterData() != null) {
			state = 5;
		}

		initTitleAndControl();

		super.init();
	}

	private void initTitleAndControl() {
		// This view always works on the ZX coil, so every label comes from
		// getTitleAndBtnNamesByCoilName("ZX").
		currCoilName = "ZX";
		titleAndBtnNames = MagnetViewUtil.getTitleAndBtnNamesByCoilName(currCoilName);
		diffLb.setText(titleAndBtnNames[0]);
		firstMeasureBt.setText(titleAndBtnNames[1]);
		firstMeasureBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateChartShowByState(1);
			}
		});
		secondMeasureBt.setText(titleAndBtnNames[2]);
		secondMeasureBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateChartShowByState(2);
			}
		});
		subtractbt.setText(titleAndBtnNames[3]);
		subtractbt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Subtracting is refused during mapping and needs both measurements; a missing
				// measurement is reported under its button label.
				if (checkSystemIsMapperStatus()) {
					NMRLog.error(Messages.PlsWaitNntilExpEnd);
					return;
				}
				MagneticData data1 = MagneticDataManager.getInstance()
						.getFirstCenterData();
				if (data1 == null) {
					NMRLog.warn(NLS.bind(Messages.No_Data, titleAndBtnNames[1])+ Messages.TryAgainAfterMeasurement);
					return;
				}
				MagneticData data2 = MagneticDataManager.getInstance()
						.getNextCenterData();
				if (data2 == null) {
					NMRLog.warn(NLS.bind(Messages.No_Data, titleAndBtnNames[2])+ Messages.TryAgainAfterMeasurement);
					return;
				}
				// The difference is second minus first. On success it becomes the manager's
				// difference curve, the chart switches to state 5 and
				// executeDecomposeAndSaveResult runs; a null result, which comes from an empty
				// curve, changes nothing.
				MagneticData diffData = MagnetViewUtil.differenceMagnetData(
						data1, data2);
				if (diffData != null) {
					MagneticDataManager.getInstance().setMinusCenterData(
							diffData);
					updateChartShowByState(5);
					executeDecomposeAndSaveResult();
				}
			}
		});
	}

	// 中心位置计算
	protected float analysisCenter(MagnetCenterChart chart) {
		// Each fit holds [intercept, slope], as PolyFit returns for order 1.
		double[] polyfit1 = chart.getPolyfit1();
		double[] polyfit2 = chart.getPolyfit2();
		// PolyFit 是Y=nX+m的形式
		if (polyfit1 == null || polyfit2 == null || polyfit1.length != 2
				|| polyfit2.length != 2) {
			logger.error("polyfit1 or polyfit2 is not correct");
			// Callers test for ERROR_VALUE, so analysis aborts when either fit is not a straight line
			// with exactly two coefficients.
			return IMapperConstants.ERROR_VALUE;
		}

		// Solves a0 + a1·x = b0 + b1·x for the crossing x = (a0 − b0)/(b1 − a1), then returns the
		// first line's value there. Example: fits [1, 2] and [4, −1] cross at x = 1, which gives
		// 3.
		double center = ((polyfit1[0] - polyfit2[0]) / (polyfit2[1] - polyfit1[1]))
				* polyfit1[1] + polyfit1[0];
		// Rounds to three decimals: 3.14159 → round(3141.59) = 3142 → 3.142.
		return (float) (Math.round(center * 1000)) / 1000; // 保留三位小数点
	}

	@Override
	protected void addDataListener() {
		MagneticDataManager.getInstance().setUpdateCenterListener(
				new IMagneticCenterDataListener() {
					@Override
					public void updateMagneticLine(final boolean isOver, int type)
							throws IOException {
						// Widget work is posted to the SWT UI thread with asyncExec, so the
						// manager can call the listener from any thread.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								updateCurveView(type);
								// When a measurement ends, type 1 prompts to add ZX shim and type
								// 2 to remove it, by the amount in deltaElectricityTt; any other
								// type opens the prompt with an empty message.
								if (isOver) {
									String message = "";
									if (type == 1) {
										message = NLS.bind(
												Messages.AddShimToTarget,
												"ZX",
												deltaElectricityTt.getText());
									} else if (type == 2) {
										message = NLS.bind(
												Messages.DelShimToTarget,
												"ZX",
												deltaElectricityTt.getText());
									}
									MagnetViewUtil
											.openModelessPromptDialog(message);
								}
							}
						});
					}
				});
	}

	@Override
	protected void removeDataListenter() {
		// Clearing the listener stops manager updates from reaching this view's widgets.
		MagneticDataManager.getInstance().setUpdateCenterListener(null);
	}

	@Override
	protected void updateStateFlagByMenuItem(MenuItem menuItem) {
		// Maps the menu item's button to state 1, 2 or 5; any other data leaves the state
		// unchanged.
		if (menuItem.getData() instanceof Button) {
			Button btn = (Button) menuItem.getData();
			if (btn == firstMeasureBt) {
				state = 1;
			} else if (btn == secondMeasureBt) {
				state = 2;
			} else if (btn == subtractbt) {
				state = 5;
			}
		}
	}
}
