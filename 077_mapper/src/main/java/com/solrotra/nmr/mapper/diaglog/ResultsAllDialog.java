/*
 * Shows a decomposition results table: the first column lists components and there is one further
 * column per key of the supplied map. The rows come from the decomposition config's component
 * list, and each cell looks up the lowercased component in that key's DecomposeData results, or
 * shows "--" when there is no entry. Selected rows can be copied to the system clipboard as
 * comma-separated text, by Ctrl+C or by a right-click menu. When the map is null or empty, the
 * shell is neither sized nor centred and the content is null.
 */
package com.solrotra.nmr.mapper.diaglog;

import com.solrotra.nmr.mapper.base.DecomposeData;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.utils.MagnetViewUtil;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 该类用于展示各成分分解过程
 */
public class ResultsAllDialog extends Dialog {

    private Map<String, DecomposeData> resultsMap = null;
    private Table resultsTable = null;

    public ResultsAllDialog(Shell parentShell,Map<String, DecomposeData> resultsMap) {
        super(parentShell);
        this.resultsMap = resultsMap;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Without results the shell keeps its default size and title, and createContents returns
        // null as well.
        if (resultsMap==null||resultsMap.isEmpty()) {
            return;
        }
        // 设置大小
        newShell.setSize(1100, 500);
        newShell.setText(Messages.Magnetic_Field_Decomposition);
        // 设置位置
        Rectangle r = Display.getDefault().getPrimaryMonitor().getBounds();
        // Centring uses the 1100x500 size just set, e.g. on a 1920-wide monitor at x=0 the shell
        // goes to x = (1920-1100)/2 = 410.
        Rectangle rr = newShell.getBounds();
        int x = r.x + (r.width - rr.width) / 2;
        int y = r.y + (r.height - rr.height) / 2;
        newShell.setLocation(x, y);

    }
    @Override
    public Control createContents(Composite parent) {
        if (resultsMap==null||resultsMap.isEmpty()) {
            return null;
        }
        // The table sits in a scrolled composite; the minimum size set at the end of this method
        // makes scrollbars appear when the window is smaller than the table.
        ScrolledComposite scroComp = new ScrolledComposite(parent,SWT.H_SCROLL|SWT.V_SCROLL|SWT.SMOOTH);
        scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scroComp.setAlwaysShowScrollBars(false);
        scroComp.setExpandHorizontal(true);
        scroComp.setExpandVertical(true);

        Composite baseComposite=new Composite(scroComp,SWT.BORDER|SWT.SMOOTH);
        baseComposite.setLayoutData(GridData.FILL_BOTH);
        GridLayout layout=new GridLayout();
        layout.marginLeft=5;
        layout.marginRight=5;
        layout.marginHeight=0;
        layout.marginWidth=0;
        layout.numColumns=1;
        baseComposite.setLayout(layout);
        scroComp.setContent(baseComposite);
        resultsTable = new Table(baseComposite,SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        resultsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        resultsTable.setLinesVisible(true);// 显示表格线
        resultsTable.setHeaderVisible(true);// 显示表头
        init();
        Point point = baseComposite.computeSize(-1, -1);
        scroComp.setMinSize(point);
        return scroComp;
    }

    private void init() {
        TableColumn NameColumn = new TableColumn(resultsTable, SWT.CENTER);
        NameColumn.setWidth(100);
        NameColumn.setText(Messages.Table_Component);
        // Column order follows the map's key iteration order; the row loop below iterates the same
        // keySet, so each cell lines up with its header.
        for (String coilName : resultsMap.keySet()) {
            TableColumn ValueColumn = new TableColumn(resultsTable, SWT.CENTER);
            ValueColumn.setWidth(80);
            ValueColumn.setText(coilName);
            // The shimming value and current columns are wider and get no delta tooltip; every
            // other column shows its DecomposeData delta as a tooltip.
            if(coilName.equals(Messages.Table_Shimming_Value)||coilName.equals(Messages.Table_Current)){
                ValueColumn.setWidth(120);           
            }else{
            ValueColumn.setToolTipText("∆="+resultsMap.get(coilName).getDeltaShimming());
            }
        }
        String[] allComponent = MagneticDataManager.getInstance().getDecomConfig().getDeccomponent();
        // Returning here leaves a table with headers only, and it also skips installing the copy
        // key, menu and mouse listeners below.
        if (allComponent == null) {
            return;
        }
        // Column indexes count the component-name column as 0; with 5 coil names, the current
        // measured component's row is grey with column 7 green, while every other row is grey only
        // in column 6.
        int size = MagnetViewUtil.getCoilNamesForCurrentMagnetType().length;
        for (final String component : allComponent) {
            TableItem dataItem = new TableItem(resultsTable, SWT.NONE);
            if (component.equals(MagneticDataManager.getInstance().getCurrMeasurCoil())) {
                dataItem.setBackground(SWTResourceManager.getColor(SWT.COLOR_GRAY));// 整行底色填充
                dataItem.setBackground(size+2,SWTResourceManager.getColor(SWT.COLOR_GREEN));
            }
            else {
                dataItem.setBackground(size+1, SWTResourceManager.getColor(SWT.COLOR_GRAY));
            }
            // One slot for the component name plus one for each map key, matching the column count
            // built above.
            String[] data = new String[resultsMap.size() + 1];
            data[0] = component.toLowerCase();
            int col=1;
            for (String coilName : resultsMap.keySet()) {
                // Results are looked up by the lowercased component, the same text shown in the
                // first cell.
                data[col] = resultsMap.get(coilName).getResultsMap().get(component.toLowerCase());
                if(data[col]==null){
                    data[col] = "--";
                }
                col++;
            }
            dataItem.setText(data);
        }
        resultsTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Key code 99 is the character 'c', so this fires on Ctrl+C.
                if (e.keyCode == 99 && (e.stateMask & SWT.CTRL) != 0) {
                    copyTableDataToSystem(resultsTable);
                }
            }
        });
        final Menu propExpMenu = new Menu(resultsTable);
        MenuItem menuItem = new MenuItem(propExpMenu, SWT.PUSH);
        menuItem.setText(Messages.Mouse_Copy);
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                copyTableDataToSystem(resultsTable);
            }
        });
        resultsTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Button 3 is the right mouse button; the copy menu opens only when at least one
                // row is selected.
                if(e.button==3){
                    if(resultsTable.getSelectionCount()>0){
                        propExpMenu.setVisible(true);
                    }
                }
            }
        });
    }

    private void copyTableDataToSystem(Table resultsTable) {
        if (resultsTable == null || resultsTable.isDisposed()) {
            return;
        }
        TableItem[] items = resultsTable.getSelection();
        StringBuilder sb = new StringBuilder();
        int count = resultsTable.getColumnCount();
        // Each selected row becomes one line of cells joined by commas, e.g. three cells give
        // "a,b,c" followed by the platform line separator.
        for (TableItem item : items) {
            for (int i = 0; i < count; i++) {
                sb.append(item.getText(i));
                if (i < count - 1) {
                    sb.append(",");
                }
            }
            sb.append(System.getProperty("line.separator"));
        }
        // An empty selection produces no text, so the clipboard is left untouched.
        if (sb.length() == 0) {
            return;
        }
        Clipboard cb = new Clipboard(Display.getCurrent());
        TextTransfer textTransfer = TextTransfer.getInstance();
        Transfer[] transfers = new Transfer[] { textTransfer };
        Object[] data = new Object[] { sb.toString() };
        cb.setContents(data, transfers);
        // The Clipboard is disposed right after setContents, because it holds a native resource.
        cb.dispose();
    }

    @Override
    protected int getShellStyle() {
        // Adds maximise, minimise and resize to the default dialog style, so the user can enlarge
        // the window and the scrolled table with it.
        return super.getShellStyle() | SWT.MAX | SWT.RESIZE | SWT.MIN;
    }
}
