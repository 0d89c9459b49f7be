/*
 * Shows audit trail entries in a three-column table, 300 rows per page, with filters for user,
 * operation text and a day range. The constructor reads the current audit log into allLogs and
 * copies it into filteredLogs before any widget exists. Search and reset rebuild filteredLogs, set
 * currentPage back to 1 and call refreshTable, which hands the page slice to the viewer and
 * rewrites the page label. A search with a start day may replace allLogs with entries read from
 * the audit archive directory, and loadedEndTime records the end bound of that read so later
 * searches can tell whether the loaded set still covers them.
 */
package com.solrotra.nmr.logging.ui;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.logging.ui.language.Messages;
import com.solrotra.nmr.logging.ui.model.LogEntry;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog containing the Table
 */
public class LogGuiDialog extends Dialog {

    /**
     * Parses entry timestamps in matchesFilter, down to milliseconds; an entry whose timestamp
     * does not fit this pattern fails the parse and is left out of any search result.
     */
    private static final SimpleDateFormat SDF_LOG = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String AUDIT_LOG_FILE = "/audit/auditsys.log";
    private static final String AUDIT_DIR = "audit";
    private static final String COL_TIME = "Time";
    private static final String COL_USER = "User";
    private static final String COL_OPERATION = "Operation";
    private static final String KEY_LABEL_RESET = "Reset";
    /**
     * Only feeds the start field's hint, 30 days before today; the hint is not text, so an
     * untouched field still means no start bound.
     */
    private static final int DEFAULT_SEARCH_DAY_RANGE = 30;
    /**
     * For example 650 filtered entries give three pages of 300, 300 and 50 rows.
     */
    private static final int PAGE_SIZE = 300;

    private TableViewer tableViewer;
    private Text userSearchText;
    private Text actionSearchText;
    private Text startDateText;
    private Text endDateText;
    private Label pageInfo;

    /**
     * Entries currently loaded, from the current file or from the last archive read; the reload
     * check in performSearch treats the last element as the oldest entry.
     */
    private List<LogEntry> allLogs = new ArrayList<>();
    /**
     * Subset the table pages through; search and reset replace it with a new list, and
     * getCurrentPageData slices it.
     */
    private List<LogEntry> filteredLogs = new ArrayList<>();
    /**
     * One-based; getCurrentPageData clamps it to the valid range before slicing.
     */
    private int currentPage = 1;
    // End bound used for the last archive load; null means the loaded set reaches the newest entry.
    private Long loadedEndTime;

    public LogGuiDialog(Shell parentShell) {
        super(parentShell);
        // Loading here, before createDialogArea runs, means the table's first setInput already
        // sees the entries.
        loadInitialLogs();
    }

    private void loadInitialLogs() {
        try {
            // Read only the latest current audit trail file on startup
            allLogs = LogReaderUtil.readLogEntriesForAudit(SystemPathManager.getDataPath() + AUDIT_LOG_FILE);
        } catch (IOException e) {
            // On failure allLogs stays an empty list, which makes the first search with a start
            // day go to the archives.
            NmrLog4j.log().error("Fail to get audit trail file, " + e.getMessage(), e);
        }
        filteredLogs = new ArrayList<>(allLogs);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Search area, table and pagination are stacked top to bottom in this one-column grid, in
        // the order they are created.
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));

        createSearchArea(container);
        createTableViewer(container);
        createPaginationControls(container);

        return container;
    }

    /**
     * Creates the search area containing filters for user, action and date range.
     */
    private void createSearchArea(Composite parent) {
        // Main search composite
        Composite searchComp = new Composite(parent, SWT.NONE);
        searchComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout searchLayout = new GridLayout(1, false);
        searchLayout.marginWidth = 0;
        searchLayout.marginHeight = 0;
        searchComp.setLayout(searchLayout);

        // Row 1: User and Operation
        Composite row1 = new Composite(searchComp, SWT.NONE);
        row1.setLayout(new GridLayout(4, false));
        row1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        createSearchLabel(row1, Messages.label_user);
        userSearchText = new Text(row1, SWT.BORDER);
        userSearchText.setLayoutData(new GridData(120, SWT.DEFAULT));

        createSearchLabel(row1, Messages.label_operation);
        actionSearchText = new Text(row1, SWT.BORDER);
        actionSearchText.setLayoutData(new GridData(120, SWT.DEFAULT));

        // Row 2: Time range and buttons
        Composite timeComp = new Composite(searchComp, SWT.NONE);
        timeComp.setLayout(new GridLayout(3, false));
        timeComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        createSearchLabel(timeComp, Messages.label_starttime);
        startDateText = createDateTimeInput(timeComp);

        Button searchBtn = new Button(timeComp, SWT.PUSH);
        searchBtn.setText(Messages.label_search);
        searchBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        searchBtn.addListener(SWT.Selection, e -> performSearch());
        
        
        createSearchLabel(timeComp, Messages.label_endtime);
        endDateText = createDateTimeInput(timeComp);
        
        // Both hints are computed when the dialog opens and recomputed by resetSearch, so the
        // start hint is always 30 days before the end hint.
        Date startDefault = DateUtils.getNextDaysFromNow(new Date(), DEFAULT_SEARCH_DAY_RANGE * -1);
        // setMessage sets placeholder text only; getText stays empty, so performSearch applies no
        // date bound until a day is picked.
        startDateText.setMessage(DateUtils.getString(startDefault, DATE_PATTERN));
        endDateText.setMessage(DateUtils.getString(new Date(), DATE_PATTERN));


        Button resetBtn = new Button(timeComp, SWT.PUSH);
        resetBtn.setText(KEY_LABEL_RESET);
        resetBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        resetBtn.addListener(SWT.Selection, e -> resetSearch());
    }

    private void createSearchLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.RIGHT);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    }

    private Text createDateTimeInput(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));

        // Read-only, so a value can only come from the picker and stays in the yyyy-MM-dd form
        // that getBoundaryOfDay parses.
        Text text = new Text(comp,SWT.BORDER| SWT.READ_ONLY);
        GridData textData = new GridData();
        textData.widthHint = 100;
        text.setLayoutData(textData);

        Button btn = new Button(comp, SWT.PUSH);
        btn.setText(Messages.label_select + "...");
        btn.addListener(SWT.Selection, e -> showDateTimeDialog(text));

        return text;
    }

    private void showDateTimeDialog(Text targetText) {
        // An empty or unparsable field yields null here, and the picker then opens on the current
        // moment.
        Date initialDate = DateUtils.getDate(targetText.getText(), DATE_PATTERN);
        if (initialDate == null) {
            initialDate = new Date();
        }
        DateTimeDialog dialog = new DateTimeDialog(getShell(), initialDate);
        if (dialog.open() == Window.OK) {
            // Formatted with DATE_PATTERN, so only the day is kept; performSearch later widens it
            // to the whole day.
            targetText.setText(DateUtils.getString(dialog.getSelectedDate(), DATE_PATTERN));
        }
    }

    /**
     * Creates the TableViewer to display the log entries.
     */
    private void createTableViewer(Composite parent) {
        tableViewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);
        Table table = tableViewer.getTable();
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);

        // Create columns
        createColumn(COL_TIME, 200);
        createColumn(COL_USER, 150);
        createColumn(COL_OPERATION, 550);

        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        // First page is built from filteredLogs as loaded by the constructor.
        tableViewer.setInput(getCurrentPageData());

        // Add listener to show details on double-click
        table.addListener(SWT.MouseDoubleClick, event -> {
            TableItem[] items = table.getSelection();
            if (items.length > 0) {
                // TableViewer stores each row's element as the item data, so this is the LogEntry
                // shown in that row.
                LogEntry selectedEntry = (LogEntry) items[0].getData();
                // Opens the full operation text, which the fixed-width column may cut off.
                new DetailDialog(getShell(), selectedEntry.getAction()).open();
            }
        });
    }

    private void createColumn(String title, int width) {
        TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        // Each column gets its own provider that picks the field by comparing the captured title
        // with the column constants; a title matching none of them gives an empty cell.
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                LogEntry log = (LogEntry) element;
                if (COL_TIME.equals(title)) {
                    return log.getTimestamp();
                }
                if (COL_USER.equals(title)) {
                    return log.getUser();
                }
                if (COL_OPERATION.equals(title)) {
                    return log.getAction();
                }
                return "";
            }
        });
    }

    /**
     * Creates the pagination controls (back button, page info, next button).
     */
    private void createPaginationControls(Composite parent) {
        Composite pageComp = new Composite(parent, SWT.NONE);
        // Use RowLayout for simple horizontal arrangement
        pageComp.setLayout(new RowLayout(SWT.HORIZONTAL));
        pageComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        Button prevBtn = new Button(pageComp, SWT.PUSH);
        prevBtn.setText(Messages.label_back);
        prevBtn.setLayoutData(new RowData());
        // changePage ignores a move past the first or last page, so these buttons never leave the
        // valid range.
        prevBtn.addListener(SWT.Selection, e -> changePage(-1));

        pageInfo = new Label(pageComp, SWT.NONE);
        // Requires filteredLogs to be ready; pageInfo must exist before refreshTable is first
        // called by a search, reset or page change.
        updatePageInfo(); // Set initial text

        Button nextBtn = new Button(pageComp, SWT.PUSH);
        nextBtn.setText(Messages.label_next);
        nextBtn.setLayoutData(new RowData());
        nextBtn.addListener(SWT.Selection, e -> changePage(1));
    }

    /**
     * Clears every filter and shows allLogs again without reloading, so after an archive search
     * the table shows those archive entries rather than the current file, and loadedEndTime keeps
     * its value.
     */
    private void resetSearch() {
        userSearchText.setText("");
        actionSearchText.setText("");
        
        // Clear the date inputs and restore the default date hints
        Date startDefault = DateUtils.getNextDaysFromNow(new Date(), DEFAULT_SEARCH_DAY_RANGE * -1);
        startDateText.setText("");
        startDateText.setMessage(DateUtils.getString(startDefault, DATE_PATTERN));
        endDateText.setText("");
        endDateText.setMessage(DateUtils.getString(new Date(), DATE_PATTERN));

        filteredLogs = new ArrayList<>(allLogs);
        currentPage = 1;
        refreshTable();
    }

    // Search logic
    private void performSearch() {
        String userKeyword = userSearchText.getText().trim();
        // The operation keyword is lowercased for a case-insensitive substring match, while the
        // user keyword must equal the entry's user exactly, case included.
        String actionKeyword = actionSearchText.getText().toLowerCase().trim();
        Calendar startCal = getBoundaryOfDay(startDateText.getText(), true);
        Calendar endCal = getBoundaryOfDay(endDateText.getText(), false);

        Long startTime = startCal != null ? startCal.getTimeInMillis() : null;
        Long endTime = endCal != null ? endCal.getTimeInMillis() : null;

        // A start and end on the same day pass, since the start is that day's midnight and the end
        // its last millisecond; only an end day before the start day is rejected.
        if (startTime != null && endTime != null && endTime < startTime) {
            NmrLog4j.log().warn("End time is earlier than start time, ignore search.");
            MessageDialog.openWarning(getShell(), "Warning",
                    "End time cannot be earlier than start time.");
            return;
        }

        // Archives are considered only when a start day is set; without one the search filters
        // whatever allLogs already holds.
        if (startTime != null) {
            // Reload when nothing is loaded, or when the last archive read had an end bound and
            // the new end is open or later than it; a null loadedEndTime means the loaded set
            // already reaches the newest entry.
            boolean needReload = allLogs.isEmpty()
                    || (loadedEndTime != null && (endTime == null || endTime > loadedEndTime));
            // Otherwise reload only if the requested start is earlier than the oldest loaded
            // entry; if that entry's time cannot be parsed, no reload happens.
            if (!needReload && !allLogs.isEmpty()) {
                LogEntry oldestEntry = allLogs.get(allLogs.size() - 1);
                Date oldestTime = DateUtils.getDate(oldestEntry.getTimestamp(), 
                		"yyyy-MM-dd HH:mm:ss");
                needReload = oldestTime != null && startTime < oldestTime.getTime();
            }

            if (needReload) {
                try {
                    String auditDir = SystemPathManager.getDataPath() + File.separator + AUDIT_DIR;
                    // On failure allLogs and loadedEndTime keep their previous values and the
                    // filter below runs on the old entries.
                    allLogs = LogReaderUtil.readLogEntriesForAudits(auditDir, startTime, endTime);
                    loadedEndTime = endTime;
                } catch (IOException e) {
                    NmrLog4j.log().error("Fail to read audit archives, " + e.getMessage(), e);
                }
            }
        }

        // Time bounds are applied again here, so entries outside the range are dropped whether or
        // not a reload happened.
        filteredLogs = allLogs.stream()
                .filter(log -> matchesFilter(log, userKeyword, actionKeyword, startTime, endTime))
                .collect(Collectors.toList());
        currentPage = 1;
        refreshTable();
    }

    private boolean matchesFilter(LogEntry log, String userKeyword, String actionKeyword, Long startTime, Long endTime) {
        boolean userMatch = userKeyword.isEmpty() || userKeyword.equals(log.getUser());
        boolean actionMatch = actionKeyword.isEmpty() || log.getAction().toLowerCase().contains(actionKeyword);

        boolean timeMatch = true;
        try {
            // Runs even when no date bound is set, so an entry with an unparsable timestamp is
            // always excluded from a search.
            long logTime = SDF_LOG.parse(log.getTimestamp()).getTime();
            if (startTime != null) {
                timeMatch &= logTime >= startTime;
            }
            if (endTime != null) {
                timeMatch &= logTime <= endTime;
            }
        } catch (Exception e) {
            NmrLog4j.log().warn("Fail to parse log timestamp: " + log.getTimestamp());
            return false;
        }
        return userMatch && actionMatch && timeMatch;
    }

    /**
     * Turns a picked day into a bound in the default time zone: the start case gives 00:00:00.000
     * and the end case 23:59:59.999 of that day; empty or unparsable text gives null, meaning no
     * bound.
     */
    private Calendar getBoundaryOfDay(String dateText, boolean startOfDay) {
        if (dateText == null || dateText.isEmpty()) {
            return null;
        }

        Date date = DateUtils.getDate(dateText, DATE_PATTERN);
        if (date == null) {
            return null;
        }

        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        if (startOfDay) {
            cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
            cal.set(java.util.Calendar.MINUTE, 0);
            cal.set(java.util.Calendar.SECOND, 0);
            cal.set(java.util.Calendar.MILLISECOND, 0);
        } else {
            cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
            cal.set(java.util.Calendar.MINUTE, 59);
            cal.set(java.util.Calendar.SECOND, 59);
            cal.set(java.util.Calendar.MILLISECOND, 999);
        }
        return cal;
    }

    // Pagination logic
    private void changePage(int delta) {
        // getTotalPages is 0 for an empty list, so the floor of 1 keeps page 1 valid; a delta of
        // plus or minus one outside 1 to maxPage is ignored.
        int maxPage = Math.max(1, getTotalPages());
        int newPage = currentPage + delta;
        if (newPage > 0 && newPage <= maxPage) {
            currentPage = newPage;
            refreshTable();
        }
    }

    private void refreshTable() {
        tableViewer.setInput(getCurrentPageData());
        // Called after setInput because getCurrentPageData may have clamped currentPage, and the
        // label must show the clamped value.
        updatePageInfo();
        tableViewer.refresh();
    }

    private List<LogEntry> getCurrentPageData() {
        if (filteredLogs.isEmpty()) {
            return new ArrayList<>();
        }

        // Clamps currentPage as a side effect, so a page number left over from a longer list
        // cannot point past the end.
        int totalPages = getTotalPages();
        if (currentPage < 1) {
            currentPage = 1;
        } else if (currentPage > totalPages) {
            currentPage = totalPages;
        }

        // For 650 entries on page 3, start is 600 and end is min(900, 650) = 650, giving the last
        // 50 rows.
        int start = (currentPage - 1) * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, filteredLogs.size());
        return filteredLogs.subList(start, end);
    }

    private int getTotalPages() {
        // Rounds up, so 301 entries give 2 pages; an empty list gives 0, which callers raise to 1.
        return (int) Math.ceil((double) filteredLogs.size() / PAGE_SIZE);
    }

    private void updatePageInfo() {
        int total = filteredLogs.size();
        int pages = Math.max(1, getTotalPages());
        // For example 650 entries on the second page show "2/3 (650)", and an empty result shows
        // "1/1 (0)".
        pageInfo.setText(currentPage + "/" + pages + " (" + total + ")");
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Audit Trail Viewer");
        newShell.setSize(960, 720); // Set a default size
    }

    /**
     * Left empty so the button bar gets no OK or Cancel button.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // We don't create any standard buttons in the bar
    }
}
