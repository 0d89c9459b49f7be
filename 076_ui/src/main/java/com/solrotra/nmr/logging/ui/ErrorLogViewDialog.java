/*
 * Browses error log entries. The constructor loads nmrerror.log from the logs directory into
 * allLogs, and the dialog area stacks a search bar, a seven-column table and previous/next paging
 * controls. A search filters allLogs by module, keyword, class name and a day-granular date range
 * into filteredLogs, and the table shows 300 of those per page through getCurrentPageData. When
 * the chosen start day is older than the oldest entry from nmrerror.log, archived files in the
 * same directory are read and merged in before filtering. Double-clicking a row opens a
 * DetailDialog with that entry's fields, including its line number.
 */
package com.solrotra.nmr.logging.ui;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.logging.ui.language.Messages;
import com.solrotra.nmr.logging.ui.model.ErrorLogEntry;
import com.solrotra.nmr.logging.ui.util.DateUtils;
import com.solrotra.nmr.logging.ui.util.LogReaderUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ErrorLogViewDialog extends Dialog {
	private TableViewer tableViewer;
	private Text keywordSearchText;
	private Text classSearchText;
	private Text startDateText;
	private Text endDateText;
	private Combo moduleCombo;
	private Label pageInfo;
	
	/**
	 * Entries that performSearch filters; starts as the contents of nmrerror.log and is rebuilt
	 * whenever archived entries are merged in.
	 */
	private List<ErrorLogEntry> allLogs = new ArrayList<>();
	/**
	 * Entries read from nmrerror.log at construction; its last element is taken as the oldest
	 * loaded entry when deciding whether to read archives, and it is appended to each merged list.
	 */
	private List<ErrorLogEntry> currentLogs = new ArrayList<>();
	/**
	 * Result of the last search and the source of every page; when it is empty, a single empty
	 * page is shown.
	 */
	private List<ErrorLogEntry> filteredLogs = new ArrayList<>();
	/**
	 * 1-based page index into filteredLogs.
	 */
	private int currentPage = 1;
	private final int pageSize = 300;

	public ErrorLogViewDialog(Shell parentShell) {
		super(parentShell);
		
		// A missing file leaves allLogs empty and the dialog opens with an empty table; a read
		// failure is logged and has the same result.
		String errorLogFilePath=SystemPathManager.getLogsPath()+File.separator+"nmrerror.log";
		try {
			File errorLogFile=new File(errorLogFilePath);
			if(errorLogFile.exists()) {
				allLogs = LogReaderUtil.readErrorLogEntries(errorLogFilePath);
			}
		} catch (IOException e) {
			NmrLog4j.log().error("Fail to read nmrerror.log: "+e.getMessage());
			e.printStackTrace();
		}
		// Both lists start as copies of the initial entries, so the first page shows everything
		// unfiltered.
		filteredLogs.addAll(allLogs);
		currentLogs.addAll(allLogs);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		createSearchArea(container);
		createTableViewer(container);
		createPaginationControls(container);

		return container;
	}

	private void createSearchArea(Composite parent) {
		Composite searchComp = new Composite(parent, SWT.NONE);
		searchComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		searchComp.setLayout(new GridLayout(1, false));

		Composite row1 = new Composite(searchComp, SWT.NONE);
		row1.setLayout(new GridLayout(2, false));
		row1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// --- 模块下拉框（动态获取）---
		Label moduleLabel = new Label(row1, SWT.TRAIL);
		moduleLabel.setText(Messages.label_errorlog_module);
		moduleLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		moduleCombo = new Combo(row1, SWT.DROP_DOWN | SWT.READ_ONLY);
		moduleCombo.setLayoutData(new GridData(150, -1));
		// Filled from allLogs, which the constructor has already loaded, so the module list is
		// available before any search.
		refreshModuleCombo();

		// --- 关键字输入 ---
		Label keywordLabel = new Label(row1, SWT.TRAIL);
		keywordLabel.setText(Messages.label_errorlog_keyword);
		keywordLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		keywordSearchText = new Text(row1, SWT.BORDER);
		keywordSearchText.setLayoutData(new GridData(250, -1));

		// --- 类名搜索 ---
		Label classLabel = new Label(row1, SWT.TRAIL);
		classLabel.setText(Messages.label_errorlog_class);
		classLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		classSearchText = new Text(row1, SWT.BORDER);
		classSearchText.setLayoutData(new GridData(250, -1));

		// --- 时间范围选择 ---
		Label startLabel = new Label(row1, SWT.TRAIL);
		startLabel.setText(Messages.label_starttime);
		startLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		startDateText = createDateTimeInput(row1);

		Label endLabel = new Label(row1, SWT.TRAIL);
		endLabel.setText(Messages.label_endtime);
		endLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		endDateText = createDateTimeInput(row1);

		// The dates thirty days back and today are set only as hint text; the fields stay empty,
		// so no date bound applies until a date is picked.
		Date startDefault = DateUtils.getNextDaysFromNow(new Date(), -30);
		startDateText.setMessage(DateUtils.getString(startDefault, "yyyy-MM-dd"));
		endDateText.setMessage(DateUtils.getString(new Date(), "yyyy-MM-dd"));

		// --- 搜索按钮 ---
		Button searchBtn = new Button(row1, SWT.PUSH);
		searchBtn.setText(Messages.label_search);
		searchBtn.addListener(SWT.Selection, e -> performSearch());
	}

	private void refreshModuleCombo() {
		// Remembers the current choice so a reload after an archive merge keeps it; on the first
		// call the combo is empty, so the all item is selected.
		String selected = moduleCombo.getItemCount() > 0 ? moduleCombo.getText() : null;
		moduleCombo.removeAll();
		moduleCombo.add(Messages.label_errorlog_module_all);
		// Adds each non-empty module name once, in natural string order, after the all item at
		// index 0.
		allLogs.stream()
				.map(e -> e.getModule())
				.filter(m -> m != null && !m.isEmpty())
				.distinct()
				.sorted()
				.forEach(m -> moduleCombo.add(m));
		int idx = selected != null ? moduleCombo.indexOf(selected) : 0;
		// indexOf gives -1 when the previous module is no longer listed, which falls back to the
		// all item.
		moduleCombo.select(idx >= 0 ? idx : 0);
	}

	private Text createDateTimeInput(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		// Read-only, so a date can only enter through the picker, which writes the yyyy-MM-dd form
		// that getDateTime parses.
		Text text = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new GridData(150, -1));
		Button btn = new Button(comp, SWT.PUSH);
		btn.setText(Messages.label_select + "...");
		btn.addListener(SWT.Selection, e -> showDateTimeDialog(text));
		return text;
	}

	private void showDateTimeDialog(Text targetText) {
		DateTimeDialog dialog = new DateTimeDialog(getShell(),
			DateUtils.getDate(targetText.getText(), "yyyy-MM-dd"));
		if (dialog.open() == Window.OK) {
			targetText.setText(DateUtils.getString(dialog.getSelectedDate(), "yyyy-MM-dd"));
		}
	}

	private void createTableViewer(Composite parent) {
		tableViewer = new TableViewer(parent,
				SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		createColumn(Messages.label_time, 200);
		createColumn(Messages.label_errorlog_module, 90);
		createColumn(Messages.label_errorlog_errorcode, 110);
		createColumn(Messages.label_errorlog_thread, 160);
		createColumn(Messages.label_errorlog_class, 280);
		createColumn(Messages.label_errorlog_method, 120);
		createColumn(Messages.label_errorlog_message, 500);

		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setInput(getCurrentPageData());

		table.addListener(SWT.MouseDoubleClick, event -> {
			TableItem[] items = table.getSelection();
			if (items.length > 0) {
				// The TableViewer stores each row's element as the item data, so this is the entry
				// in the first selected row.
				ErrorLogEntry selected = (ErrorLogEntry) items[0].getData();
				String detail = buildDetail(selected);
				new DetailDialog(getShell(), detail).open();
			}
		});
	}

	private void createColumn(String title, int width) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		// Each column gets its own provider, which picks the field by comparing the captured title
		// with the message constants; titles must stay distinct and match one branch, or the cells
		// are blank.
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ErrorLogEntry entry = (ErrorLogEntry) element;
				if (title.equals(Messages.label_time))
					return entry.getTimestamp();
				if (title.equals(Messages.label_errorlog_module))
					return entry.getModule();
				if (title.equals(Messages.label_errorlog_errorcode))
					return entry.getErrorCode();
				if (title.equals(Messages.label_errorlog_thread))
					return entry.getThread();
				if (title.equals(Messages.label_errorlog_class))
					return entry.getClassName();
				if (title.equals(Messages.label_errorlog_method))
					return entry.getMethod();
				if (title.equals(Messages.label_errorlog_message))
					return entry.getMessage();
				return "";
			}
		});
	}

	/**
	 * One label-and-value line per field, with the message placed on its own line after its label
	 * so long or multi-line messages read as a block.
	 */
	private String buildDetail(ErrorLogEntry entry) {
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.label_time).append(": ").append(entry.getTimestamp()).append("\n");
		sb.append(Messages.label_errorlog_module).append(": ").append(entry.getModule()).append("\n");
		sb.append(Messages.label_errorlog_errorcode).append(": ").append(entry.getErrorCode()).append("\n");
		sb.append(Messages.label_errorlog_thread).append(": ").append(entry.getThread()).append("\n");
		sb.append(Messages.label_errorlog_class).append(": ").append(entry.getClassName()).append("\n");
		sb.append(Messages.label_errorlog_line).append(": ").append(entry.getLineNumber()).append("\n");
		sb.append(Messages.label_errorlog_method).append(": ").append(entry.getMethod()).append("\n");
		sb.append(Messages.label_errorlog_message).append(":\n").append(entry.getMessage());
		return sb.toString();
	}

	private void createPaginationControls(Composite parent) {
		Composite pageComp = new Composite(parent, SWT.NONE);
		pageComp.setLayout(new RowLayout(SWT.HORIZONTAL));
		pageComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		Button prevBtn = new Button(pageComp, SWT.PUSH);
		prevBtn.setText(Messages.label_back);
		// Moves by -1 or +1; changePage ignores any move outside 1..maxPage.
		prevBtn.addListener(SWT.Selection, e -> changePage(-1));

		pageInfo = new Label(pageComp, SWT.NONE);
		updatePageInfo();

		Button nextBtn = new Button(pageComp, SWT.PUSH);
		nextBtn.setText(Messages.label_next);
		nextBtn.addListener(SWT.Selection, e -> changePage(1));
	}

	private void performSearch() {
		String keyword = keywordSearchText.getText().toLowerCase().trim();
		String classKeyword = classSearchText.getText().toLowerCase().trim();
		String selectedModule = moduleCombo.getText();
		// The all item or an empty selection turns the module filter off.
		boolean filterByModule = !Messages.label_errorlog_module_all.equals(selectedModule)
				&& selectedModule != null && !selectedModule.isEmpty();

		Calendar startCal = getDateTime(startDateText.getText());
		Calendar endCal = getDateTime(endDateText.getText());
		// A null bound means no limit on that side.
		Long startTime = startCal != null ? startCal.getTimeInMillis() : null;
		Long endTime = endCal != null ? endCal.getTimeInMillis() : null;

		// 如果查询时间早于当前已加载的最早日志，从归档目录加载更多
		if (startCal != null && currentLogs.size() > 0) {
			final String oldestTimestamp = currentLogs.get(currentLogs.size() - 1).getTimestamp();
			Date oldestLoaded = DateUtils.getDate(oldestTimestamp, "yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			cal.setTime(oldestLoaded);
			// Example: with the oldest loaded entry at 09:15 and a start day two days before it,
			// startTime is smaller and the archives are read.
			if (startTime < cal.getTimeInMillis()) {
				try {
					String logDir = SystemPathManager.getLogsPath().getAbsolutePath();
					List<ErrorLogEntry> archived = LogReaderUtil.readErrorLogEntriesFromDir(logDir, startTime, endTime);
					// Drops archived entries at or after the oldest loaded timestamp so the
					// appended currentLogs does not duplicate them; the string comparison follows
					// time order because the timestamps are fixed-width with the most significant
					// field first.
					archived.removeIf(entry -> entry.getTimestamp() != null
							&& entry.getTimestamp().compareTo(oldestTimestamp) >= 0);
					archived.addAll(currentLogs);
					// Rebuilt from currentLogs each time, so repeated searches do not pile up
					// duplicates; the module list is refreshed to include modules found only in
					// the archives.
					allLogs = archived;
					refreshModuleCombo();
				} catch (IOException e1) {
					// On failure, allLogs keeps its previous contents and the search runs on them.
					e1.printStackTrace();
				}
			}
		}

		filteredLogs = allLogs.stream().filter(entry -> {
			boolean moduleMatch = !filterByModule || selectedModule.equals(entry.getModule());
			// The keyword matches either the message or the class name, ignoring case; the class
			// filter checks only the class name.
			boolean keywordMatch = keyword.isEmpty()
					|| entry.getMessage().toLowerCase().contains(keyword)
					|| entry.getClassName().toLowerCase().contains(keyword);
			boolean classMatch = classKeyword.isEmpty()
					|| entry.getClassName().toLowerCase().contains(classKeyword);

			boolean timeMatch = true;
			try {
				// Timestamps must parse in this format with milliseconds; any entry that fails is
				// excluded from every search, even one with no date bounds.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				long logTime = sdf.parse(entry.getTimestamp()).getTime();
				if (startTime != null)
					timeMatch &= logTime >= startTime;
				// 结束日期包含当天全部日志
				if (endTime != null)
					timeMatch &= logTime < endTime + 24L * 60 * 60 * 1000;
			} catch (Exception e) {
				return false;
			}

			if (!moduleMatch || !keywordMatch || !classMatch || !timeMatch)
				return false;
			return true;
		}).collect(Collectors.toList());

		// Each new result starts at the first page.
		currentPage = 1;
		refreshTable();
	}

	private Calendar getDateTime(String dateText) {
		if (dateText != null && !dateText.isEmpty()) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(DateUtils.getDate(dateText, "yyyy-MM-dd"));
			return cal;
		}
		return null;
	}

	private void changePage(int delta) {
		int newPage = currentPage + delta;
		// Example: 650 results give ceil(650 / 300) = 3 pages; with no results maxPage is 0, so no
		// move is accepted.
		int maxPage = (int) Math.ceil((double) filteredLogs.size() / pageSize);
		if (newPage > 0 && newPage <= maxPage) {
			currentPage = newPage;
			refreshTable();
		}
	}

	private void refreshTable() {
		tableViewer.setInput(getCurrentPageData());
		updatePageInfo();
		tableViewer.refresh();
	}

	private List<ErrorLogEntry> getCurrentPageData() {
		// Example: page 2 covers indexes 300 up to min(600, size).
		int start = (currentPage - 1) * pageSize;
		int end = Math.min(start + pageSize, filteredLogs.size());
		// A start past the end yields an empty page instead of an exception.
		if (start >= filteredLogs.size())
			return new ArrayList<>();
		// Returns a subList view backed by filteredLogs rather than a copy.
		return filteredLogs.subList(start, end);
	}

	private void updatePageInfo() {
		int total = filteredLogs.size();
		// At least one page is reported, so an empty result reads 1/1 ( 0).
		int pages = Math.max(1, (int) Math.ceil((double) total / pageSize));
		pageInfo.setText(currentPage + "/" + pages + " ( " + total + ")");
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.label_errorlog_title);
		newShell.setSize(1200, 720);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// no bottom buttons
	}
}
