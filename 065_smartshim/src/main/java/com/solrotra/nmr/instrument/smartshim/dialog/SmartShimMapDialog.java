/*
 * Plots a list of field-map curves as line series named z1, z2 and so on in a modal shell, with
 * four buttons: start shim, stop shim, set as default and close. open stores the map path, solvent
 * name and data, plus the data's largest absolute value, which is the starting half-height for
 * mouse-wheel zoom. It then builds the shell and runs its own event loop until that shell is
 * disposed, so open blocks its caller. Every button delegates to the SmartShimManager singleton.
 * The start button first checks user permission and the solvent, and then closes the dialog.
 */
package com.solrotra.nmr.instrument.smartshim.dialog;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim.communication.SmartShimManager;
import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.instrument.smartshim.param.SmartShimParamManager;
import com.solrotra.nmr.instrument.smartshim.util.SmartShimMapUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.awt.Toolkit;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.swtchart.Chart;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

/**
 * Smart-technology选失败后的处理对话框
 */
public class SmartShimMapDialog extends Dialog {
	
	private static Logger log = LoggerFactory.getLogger(SmartShimMapDialog.class);
	/**
	 * Z-shim map的存储地址
	 */
	private String filepath = "";
	/**
	 * shll对象
	 */
	private Shell shell = null;
	/**
	 * chart对象
	 */
	Chart chartShimMaps = null;
	/**
	 * map数据的最大值
	 */
	private double maxValue = 0;
	
	/**
	 * Passed to checkSolvent before starting a shim and to setDefaultMap when saving the default.
	 */
	private String solventName = "";
	
	/** 计算后的SHIM MAP数据 */
	private List<double[]> shimMapData = null;
	/**
	 * 构造函数
	 * 
	 * @param parent
	 *            父级shell
	 */
	public SmartShimMapDialog(Shell parent) {
		super(parent);
		// Holds the parent until createContents replaces it with the dialog's own shell, so
		// closeDialog is only meaningful after open.
		shell = parent;
	}

	/**
	 * 
	 * 打开对话框
	 * 
	 * @param filepath
	 *            map数据的存储地址
	 * @param solvent
	 *            溶剂名称
	 * @param fieldMapData
	 *            map的数据
	 */
	public void open(String filepath, String solvent, List<double[]> fieldMapData) {
		this.filepath = filepath;
		this.shimMapData = fieldMapData;
		this.solventName = solvent;
		// Only the wheel handler uses this value; the first Y range comes from adjustRange.
		this.maxValue = SmartShimMapUtil.getMaxAbsMapData(fieldMapData);

		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT loop: dispatch pending events, sleep when idle, and exit once closeDialog
		// disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	/**
	 * 创建Dailog对应的shell对象
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MIN | SWT.APPLICATION_MODAL);
		shell.setText(Messages.SmartShimMapDialog_failedMap);
		shell.setSize(663, 590);

		
		// Centers the fixed 663x590 shell, clamped to the AWT screen size. On a 1920x1080 screen
		// the location is ((1920-663)/2, (1080-590)/2) = (628, 245).
		int screenH = Toolkit.getDefaultToolkit().getScreenSize().height; 
		int screenW = Toolkit.getDefaultToolkit().getScreenSize().width;         
	    int shellH = shell.getBounds().height; 
	    int shellW = shell.getBounds().width;         
	  
	    if (shellH > screenH) {
	    	shellH = screenH;
	    }
	    if (shellW > screenW) {
	    	shellW = screenW;
	    }
	    shell.setLocation((screenW - shellW) / 2, (screenH - shellH) / 2);

		Composite composite = new Composite(shell, SWT.NONE);
		// Absolute bounds place the 500-pixel-tall chart area above the button row at y 516.
		composite.setBounds(8, 1, 635, 500);

		FillLayout fl = new FillLayout();
		composite.setLayout(fl);

		calShimMaps(composite);

		Button btnAsDefault = new Button(shell, SWT.NONE);
		// 注册设为默认按钮的点击事件
		btnAsDefault.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SaveDefaultDialog defaultDialog = new SaveDefaultDialog(Display.getDefault().getActiveShell());
				int open = defaultDialog.open();
				// Any result other than OK leaves the default map unchanged.
				if (open == Window.OK) {
					String defaultPath = defaultDialog.getDefaultPath();
					// The audit entry is written before the attempt, so it is recorded even if
					// saving the default fails.
					AuditsysLog.audit("Set 1D filed map (" + filepath + ") as default for solvent '" + solventName + "'");
					// A false result only logs errors and leaves the dialog open; success shows an
					// info box.
					if (!SmartShimManager.getInstance().setDefaultMap(solventName, filepath, defaultPath)) {
						NMRLog.error(Messages.SmartShimMapDialog_error_set_default_map_failed);
						log.error("failed to set current field map path as default(" + defaultPath + ")");
					}else{
						MessageDialog.openInformation(null, "Info",
								Messages.SmartShimMapDialog_Msg_Saved_FieldMap_AsDefault);
					}
				}
			}
		});

		btnAsDefault.setBounds(355, 516, 85, 30);
		btnAsDefault.setText(Messages.SmartShimMapDialog_asDefault);

		Button btnClose = new Button(shell, SWT.NONE);
		btnClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				closeDialog();
			}
		});
		btnClose.setBounds(475, 516, 85, 30);
		btnClose.setText(Messages.SmartShimMapDialog_button_close);

		Button btnStopButton = new Button(shell, SWT.NONE);
		btnStopButton.setBounds(235, 516, 85, 30);
		btnStopButton.setText(Messages.SmartShimMapDialog_button_stopShim);
		// Stopping does not close the dialog, and a failure only logs an error.
		btnStopButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!SmartShimManager.getInstance().stopShim()) {
					NMRLog.error(Messages.SmartShimMapDialog_stopshim);
					log.error("failed to stop shim");
				}
			}
		});

		Button btnStartShim = new Button(shell, SWT.NONE);
		btnStartShim.setBounds(108, 516, 85, 30);
		btnStartShim.setText(Messages.SmartShimMapDialog_btnStartShim_text);
		btnStartShim.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				/* 检查用户权限 */
				if(!UserPermissionsUtil.hasPermissions("Smart Shimming")){
					log.error("Do not have the permission to perform smart shimming!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				
				// If the solvent check fails, the dialog closes without starting a shim.
				if (!SmartShimManager.getInstance().checkSolvent(solventName)) {
					closeDialog();
					return;
				}
				// Clears the make-new-map flag before starting; the check-then-set has the same
				// effect as setting it to false.
				if (SmartShimParamManager.getInstance().isMakeNewMap()) {
					SmartShimParamManager.getInstance().setMakeNewMap(false);
				}
				if (!SmartShimManager.getInstance().startShim()) {
					log.error("send start shim command failed.");
					NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smart shim 1d"));
				}
				// The dialog closes whether or not the start command was sent.
				closeDialog();
			}
		});
	}

	/**
	 * 创建chart用来绘图
	 * 
	 * @param composite
	 */
	private void calShimMaps(Composite composite) {
		chartShimMaps = new Chart(composite, SWT.NONE);
		chartShimMaps.getTitle().setText("");

		chartShimMaps.getAxisSet().getXAxis(0).getTitle().setVisible(false);
		chartShimMaps.getAxisSet().getXAxis(0).getGrid().setStyle(LineStyle.NONE);;

		chartShimMaps.getAxisSet().getYAxis(0).getTitle().setVisible(false);
		chartShimMaps.getAxisSet().getYAxis(0).getGrid().setStyle(LineStyle.NONE);
		
		chartShimMaps.getLegend().setVisible(true);
		chartShimMaps.getLegend().setPosition(SWT.BOTTOM);
		chartShimMaps.getAxisSet().getYAxis(0).getTick().setVisible(false);;
		chartShimMaps.getAxisSet().getYAxis(0).getTick().setTickMarkStepHint(10000);

		chartShimMaps.getAxisSet().getXAxis(0).getTick().setVisible(true);
		chartShimMaps.getAxisSet().getXAxis(0).getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		chartShimMaps.getPlotArea().computeSize(-1, -1);
		
		// 各条曲线循环使用的系统颜色
		int[] color={3,5,9,11,13,8,2,15,7,14};
		
		// Only Y values are set, so each curve's X values are the point indices 0 to n-1.
		// adjustRange refits the axes after each curve is added.
		ILineSeries[] lineSeries = new ILineSeries[this.shimMapData.size()];
		for (int i = 0; i < this.shimMapData.size(); i++) {
			lineSeries[i]=(ILineSeries) chartShimMaps.getSeriesSet().createSeries(
					ISeries.SeriesType.LINE, "z" + (i + 1));
			lineSeries[i].setYSeries(this.shimMapData.get(i));			
			lineSeries[i].setSymbolType(ILineSeries.PlotSymbolType.NONE);
			lineSeries[i].setLineColor(Display.getDefault().getSystemColor(
					color[i%color.length]));
			lineSeries[i].setLineWidth(2);
			chartShimMaps.getAxisSet().adjustRange();
		}
		
		// Giving the chart focus on mouse enter lets the wheel listener below receive wheel events
		// over the plot.
		chartShimMaps.getPlotArea().addListener(SWT.MouseEnter, new Listener() {
			public void handleEvent(Event event) {
				chartShimMaps.setFocus();
			}
		});

		chartShimMaps.addListener(SWT.MouseWheel, new Listener() {
			public void handleEvent(Event event) {
				// Scrolling with a negative count widens the symmetric Y range by 5%, and a
				// positive count narrows it. For example, maxValue 2.0 becomes 2.1, giving a range
				// of -2.1 to 2.1.
				if (event.count < 0) {
					maxValue *= 1.05;
				} else {
					maxValue /= 1.05;
				}
				
				chartShimMaps.getAxisSet().getYAxis(0).setRange(new Range(-maxValue, maxValue));
				chartShimMaps.redraw();
			}
		});

		// Pads one index on each side of the first curve's points, so shimMapData must contain at
		// least one array.
		chartShimMaps.getAxisSet().getXAxis(0).setRange(new Range(-1.0, shimMapData.get(0).length + 1));
		chartShimMaps.redraw();

		chartShimMaps.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				chartShimMaps.dispose();
			}
		});
	}

	/**
	 * 关闭对话框
	 */
	private void closeDialog() {
		// Disposing the shell ends the event loop in open, which then returns to its caller.
		shell.dispose();
	}
}
