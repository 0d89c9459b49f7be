/*
 * Shows a modal chart of how far each shim coil's actual value drifted from its input value over
 * time, for one coil at a time. Log lines of the form "timestamp - coil:input|actual,..." are read
 * from per-day directories and the current shimvalue.txt, then parsed into parallel date and
 * difference lists that feed a single line series. The coil combo, the Refresh button and a
 * property-change listener all rebuild those lists from the shared line cache and re-apply them to
 * the series and axes. The listener appends freshly reported shim values to the cache on the UI
 * thread, so the chart can grow while the dialog is open.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.view;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.exp.ShimCalConfig;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.DateUtils;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ShimValueModel;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.swtchart.Chart;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.Range;
import org.swtchart.internal.axis.Axis;

public class ShimValueDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(ShimValueDialog.class);
	/**
	 * Parallel lists: each parsed point adds one date and one difference together, so the two
	 * always have equal length and index i of each describes the same point.
	 */
	private List<Date> xList = null;
	private List<Double> yList = null;
	private Composite container;
	/**
	 * Currently selected coil; in matrix mode it holds a channel number as text, otherwise a
	 * channel name, matching what getShowComboList put in the combo.
	 */
	private String channal;
	/**
	 * Raw log lines for the current time window, kept so a coil change or a live update can
	 * re-parse without rereading files.
	 */
	private List<String> fileLineStrList;
	private Combo combo=null;
	private Chart chart=null;
	private Axis yAxis=null;
	private Axis xAxis=null;
	private ILineSeries lineSeries1=null;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public ShimValueDialog(Shell parentShell) {
		super(parentShell);
		// The resulting style is extended with SWT.RESIZE by getShellStyle below.
		setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.Compare_Shim_Value);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		initializeDialogUnits(parent);
		container = (Composite) super.createDialogArea(parent);
		
		// The first combo entry becomes the initial coil, so the combo list must be non-empty
		// here.
		String[] showChannel = getShowComboList();
		channal = showChannel[0];
		
		Date dateNow = new Date();
		
		Date dateBefore=DateUtils.getLastMinutesFromNow(5);

		// The first view always covers the last five minutes up to now.
		initData(dateBefore,dateNow);
		
		if(xList.size() <=0 || yList.size() <=0) {
			MessageDialog.openInformation(null,"Information","No Data");
			// Closing is deferred with asyncExec so the shell finishes being built before it is
			// cancelled.
			getShell().getDisplay().asyncExec(this::cancelPressed);
			return null;
		}
		
		initView();
		
		return container;
	}

	/**
	 * Initialize data
	 *
	 */
	private void initData(Date start,Date end) {
		// Fresh list each call, so a new window replaces earlier lines rather than adding to them.
		fileLineStrList = new ArrayList<String>();
		String filePath = SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).getAbsolutePath()
				+ "\\shim\\";
		String fileNameNow = "shimvalue.txt";
		// A window that starts before today needs the archived per-day files from start through
		// end, plus the live file only when the window reaches today; a window starting today
		// reads just the live file.
		if (!DateUtils.isSameDay(start, new Date())) {
			List<String> fileNames = new ArrayList<>();
			fileNames = getZipFileNames(fileNames, start, end);
			for (int i = 0; i < fileNames.size(); i++) {
				List<String> fileLineStr = new ArrayList<>();
				fileLineStr = FileOperator.readZipLineFile(new File(fileNames.get(i)));
				fileLineStrList.addAll(fileLineStr);
			}
			if (DateUtils.isSameDay(end, new Date())) {
				fileLineStrList.addAll(FileOperator.readLineFile(new File(filePath + fileNameNow)));
			}
		} else {
			fileLineStrList = FileOperator.readLineFile(new File(filePath + fileNameNow));
		}
		
		
		getDataFromList();
	}

	
	/**
	 * Rebuilds xList and yList from fileLineStrList for the selected coil. Example: a line
	 * "<timestamp> - 3:1.5|2.0,4:0.2|0.1" with coil "3" in matrix mode yields one point at that
	 * timestamp with value 2.0 - 1.5 = 0.5.
	 */
	private void getDataFromList() {
		xList = new ArrayList<Date>();
		yList = new ArrayList<Double>();
		for (int j = 0; j < fileLineStrList.size(); j++) {
			String[] s1 = fileLineStrList.get(j).split(" - ");
			// Lines that do not split into exactly a timestamp part and a values part around " - "
			// are skipped.
			if (s1.length != 2) {
				continue;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date d;
			try {
				d = sdf.parse(s1[0]);
			} catch (ParseException e) {
				e.printStackTrace();
				// A line whose timestamp does not parse is skipped after its stack trace is
				// printed.
				continue;
			}

			String[] s2 = s1[1].split(",");
			for (int i = 0; i < s2.length; i++) {
				String[] s3 = s2[i].split(":");
				// Matrix mode matches the entry's key text directly against the selected coil;
				// otherwise the key is read as a channel number and looked up to its name.
				if (ShimCalConfig.getInstance().isMatrix()) {			
					if (channal.equals(s3[0].trim())) {
						double y1 = Double.parseDouble(s3[1].split("\\|")[0]);
						double y2 = Double.parseDouble(s3[1].split("\\|")[1]);
						xList.add(d);
						yList.add(y2 - y1);						
						// Only the first matching entry on a line is used, so each line
						// contributes at most one point.
						break;
					}
				} else {
					Map<Integer, String> allChannel = ShimCalConfig.getInstance().getChannelNoAndName();
					int channelRecord = Integer.valueOf(s3[0]);
					if (allChannel.containsKey(channelRecord) && allChannel.get(channelRecord).equals(channal)) {
						double y1 = Double.parseDouble(s3[1].split("\\|")[0]);
						double y2 = Double.parseDouble(s3[1].split("\\|")[1]);
						xList.add(d);
						yList.add(y2 - y1);						
						break;
					}
				}
			}
		}
	}
	
	private void initView() {
		
		// Eight columns: the first row is the coil label, the combo and six empty labels as
		// fillers, the second holds the start and end date/time pickers and the Refresh button.
		container.setLayout(new GridLayout(8, false));
		Label comboLabel = new Label(container, SWT.NONE);
		comboLabel.setText(Messages.Shim_Coil);

		comboLabel.setLayoutData(
				new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));

		combo = new Combo(container, SWT.NONE);
		combo.setItems(getShowComboList());
		combo.setText(channal);
		
		GridData gd_combo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_combo.widthHint = 30;
		combo.setLayoutData(gd_combo);
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label startTimeLabel =new Label(container, SWT.NONE);
		startTimeLabel.setText(Messages.Start_Time);
		startTimeLabel.setLayoutData(
					new GridData(SWT.END, SWT.CENTER, true, false, 1, 1));		
		final DateTime startDate = new DateTime(container, SWT.DATE | SWT.BORDER);
		startDate.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false,1,1));
		final DateTime startTime=new DateTime(container, SWT.TIME | SWT.SHORT);
		startTime.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false,1,1));
		Date fiveMinAgo=DateUtils.getLastMinutesFromNow(5);
		
		// The start time picker is preset to five minutes ago to match the initial data window;
		// its date picker keeps its default.
		startTime.setTime(DateUtils.getHour(fiveMinAgo), DateUtils.getMinute(fiveMinAgo), DateUtils.getSecond(fiveMinAgo));
		
		Label endTimeLabel =new Label(container, SWT.NONE);
		endTimeLabel.setText(Messages.End_Time);
		endTimeLabel.setLayoutData(
					new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		final DateTime endDate = new DateTime(container, SWT.BORDER);
		endDate.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false,1,1));
		final DateTime endTime=new DateTime(container,SWT.TIME | SWT.SHORT);
		endTime.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false,1,1));
		
		Button curveButton = new Button(container, SWT.NONE);
		curveButton.setLayoutData(
				new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1));
		curveButton.setText(Messages.Refresh);
		
		chart=new ShimDiffChart(container,SWT.NONE);
		chart.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,14,1));
		chart.getPlotArea().setLayout(new FillLayout(SWT.HORIZONTAL));
		chart.getTitle().setText("");
		
		Menu menu=new Menu(chart.getPlotArea());
		chart.getPlotArea().setMenu(menu);		

		xAxis=(Axis) chart.getAxisSet().getXAxis(0);
		xAxis.getTitle().setText("");
		xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		// The x axis initially spans the same five-minute window that createDialogArea loaded.
		xAxis.setRange(new Range(DateUtils.getLastMinutesFromNow(5).getTime(), new Date().getTime()));

		
	    yAxis=(Axis) chart.getAxisSet().getYAxis(0);
		yAxis.getTitle().setText("");
		yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		// get() does not fail here because createDialogArea only calls initView when yList is
		// non-empty.
		double max=yList.stream().reduce(Double::max).get();
		double min=yList.stream().reduce(Double::min).get();
		// Ten units of margin on each side keep the extreme points off the plot edges.
		yAxis.setRange(new Range(min-10, max+10));

		
		lineSeries1=(ILineSeries)chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, " \u25b3 Difference values" );
		lineSeries1.setYSeries(yList.stream().mapToDouble(d->d).toArray());
		lineSeries1.setXDateSeries(xList.stream().toArray(Date[]::new));
		lineSeries1.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		lineSeries1.setSymbolType(ILineSeries.PlotSymbolType.TRIANGLE);
		lineSeries1.setSymbolColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		lineSeries1.setSymbolSize(3);

		chart.getLegend().setPosition(SWT.BOTTOM);

		curveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reloads data for the picked window and repaints; getData may instead show a
				// warning and leave the series unchanged.
				getData(startDate,startTime,endDate,endTime);
				chart.redraw();
			}
		});
	
		combo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				channal = combo.getText();
				// Switching coils re-parses the cached lines only, so the time window and x axis
				// stay as they were.
				getDataFromList();

				lineSeries1.setYSeries(yList.stream().mapToDouble(d->d).toArray());
				lineSeries1.setXDateSeries(xList.stream().toArray(Date[]::new));
	 		  
				fitYRange();
				chart.redraw();
			}
		});
		
	}
	
	
	
	/**
	 * Collects the names of all files in the per-day directories from start to end
	 */
	public List<String> getZipFileNames(List<String> fileNames, Date start, Date end) {
		String filePath = SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).getAbsolutePath()
				+ "\\shim\\";
		String fileName = DateUtils.getString(start, "yyyy-MM-dd");
		List<String> fileNameList = new ArrayList<String>();
		try (Stream<Path> paths = Files.walk(Paths.get(filePath + fileName))) {
			fileNameList = paths.filter(path -> {
				return Files.isRegularFile(path);
			}).map(p -> {
				return p.getParent().toString() + "\\" + p.getFileName().toString();
			}).collect(Collectors.toList());
		} catch (IOException e1) {
			log.error(e1.getMessage());
		}
		if (fileNameList.size() > 0) {
			fileNames.addAll(fileNameList);
		}
		if (DateUtils.isSameDay(start, end)) {
			return fileNames;
		}
		fileNames = getZipFileNames(fileNames, DateUtils.getNextDaysFromNow(start, 1), end);
		return fileNames;
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.Close, true);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(900, 600);
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	public boolean close() {
		return super.close();
	}
	
	
	public void getData(DateTime startDate,DateTime startTime,DateTime endDate,DateTime endTime) {
		channal = combo.getText();
		
		Date start,end;
		DecimalFormat df = new DecimalFormat("00"); 
		StringBuffer startSb = new StringBuffer();
		// SWT date pickers report zero-based months, hence the +1 before formatting.
		startSb.append(startDate.getYear()).append("-").append(df.format(startDate.getMonth()+1)).append("-")
		.append(df.format(startDate.getDay())).append(" ").append(startTime.getHours()).append(":").append(startTime.getMinutes())
		.append(":").append(startTime.getSeconds());
		start=DateUtils.getDate(startSb.toString(),"yyyy-MM-dd HH:mm:ss");

		
		// Rejects windows whose start lies more than 30 days back: e.g. a start 31 days ago plus
		// 30 days is still before now, so the warning is shown and nothing is loaded.
		if(DateUtils.getNextDaysFromNow(start, 30).getTime()<new Date().getTime()) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Warning","Data is limited to the last 30 days.");
			return;
		}

		StringBuffer endSb = new StringBuffer();
		endSb.append(endDate.getYear()).append("-").append(df.format(endDate.getMonth()+1)).append("-")
		.append(df.format(endDate.getDay())).append(" ").append(endTime.getHours()).append(":").append(endTime.getMinutes())
		.append(":").append(endTime.getSeconds());
		end=DateUtils.getDate(endSb.toString(),"yyyy-MM-dd HH:mm:ss");

		// Only a strictly positive window loads data; a reversed window warns, and equal start and
		// end silently do nothing.
		if (start.getTime() < end.getTime()) {
			initData(start,end);
		}else if(start.getTime() > end.getTime()){
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Warning","The start time must be earlier than the end time.");
			return ;
		}else if(start.getTime() ==end.getTime()) {
			return ;
		}
		lineSeries1.setYSeries(yList.stream().mapToDouble(d->d).toArray());
		lineSeries1.setXDateSeries(xList.stream().toArray(Date[]::new));
		// The x axis is set to exactly the requested window, even where data is sparse or absent.
		xAxis.setRange(new Range(start.getTime(), end.getTime()));
		fitYRange();
	}

	/**
	 * Pads the y range by 10 around the current data. Example: values 2 and 7 give -8 to 17. With
	 * no data the fallbacks cancel the padding, so the current range is kept unchanged.
	 */
	private void fitYRange() {
		double max=yList.stream().reduce(Double::max).orElse(yAxis.getRange().upper-10);
		double min=yList.stream().reduce(Double::min).orElse(yAxis.getRange().lower+10);
		yAxis.setRange(new Range(min-10, max+10));
	}
	
	
	/**
	 * Receives newly reported shim values under the property name "shim value dialog", whose new
	 * value is used as a list of ShimValueModel, formats them as one log line and adds it to the
	 * chart's data.
	 */
	class ShimValueDialogListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			Object value = evt.getNewValue();
			if ("shim value dialog".equals(propertyName)) {
				List<ShimValueModel> shimList = (List<ShimValueModel>) value;
				try {
					if (shimList == null || shimList.size() == 0) {
						log.error("failed to get shimList,shimList == null || shimList.size() == 0");
						return;
					}
					// The line is built in the same "timestamp - name:input|actual,..." format
					// that getDataFromList parses.
					String dateNowStr = DateUtils.getString(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
					StringBuffer sb = new StringBuffer();
					sb.append(dateNowStr).append(" - ");
					for (int i = 0; i < shimList.size(); i++) {
						ShimValueModel shim = shimList.get(i);
						sb.append(shim.getName()).append(":").append(shim.getInputValue()).append("|")
								.append(shim.getActualValue());
						if (i != shimList.size() - 1) {
							sb.append(",");
						}
					}
					
					// The shared line list and the chart widgets are touched on the display
					// thread, not on the thread that fired the event.
					Display.getDefault().asyncExec(new Runnable(){
	
						@Override
						public void run() {
						fileLineStrList.add(sb.toString());
						// Before initView has created the chart, the line is only cached; once the
						// chart exists the series is rebuilt and the x axis moves to the five
						// minutes ending now.
						if(chart!=null) {

							getDataFromList();
							
							lineSeries1.setYSeries(yList.stream().mapToDouble(d->d).toArray());
							lineSeries1.setXDateSeries(xList.stream().toArray(Date[]::new));
								
				 		  
							fitYRange();
							xAxis.setRange(new Range(DateUtils.getLastMinutesFromNow(5).getTime(), new Date().getTime()));
							chart.redraw();
						}
						}
						
					});
					
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}

		}

	}
	
	/**
	 * Builds the coil choices, leaving out the channel named "z0": channel numbers sorted
	 * numerically in matrix mode, otherwise channel names in the map's iteration order. Returns
	 * null when no channel map is available.
	 */
	public String[] getShowComboList() {
		Map<Integer, String> allChannel = ShimCalConfig.getInstance().getChannelNoAndName();
		if (allChannel == null) {
			return null;
		}
		List<String> showChannel = new LinkedList<>();
		if (ShimCalConfig.getInstance().isMatrix()) {
			for (Integer channelNo : allChannel.keySet()) {
				if (allChannel.get(channelNo).equals("z0")) {
					continue;
				}
				showChannel.add(String.valueOf(channelNo));
			}
			showChannel.sort(Comparator.comparingInt(Integer::parseInt));
		} else {
			for (Integer channelNo : allChannel.keySet()) {
				if (allChannel.get(channelNo).equals("z0")) {
					continue;
				}
				showChannel.add(allChannel.get(channelNo));
			}
		}
		return showChannel.toArray(new String[0]);
	}
	
}
