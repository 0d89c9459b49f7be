/*
 * Shows the results map from a DecomposeData as a two-column table of component names and values,
 * with the delta shimming value in a disabled text field above it. The constructor copies the
 * delta and the map reference. configureShell and createContents both stop early when the map is
 * null or empty, so that case gets no title, no placement and no content. Selected rows can be
 * copied to the system clipboard as comma-separated lines, either with Ctrl+C or with a
 * right-click menu item. Both paths go through copyTableDataToSystem.
 */
package com.solrotra.nmr.mapper.diaglog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.mapper.base.DecomposeData;
import com.solrotra.nmr.mapper.language.Messages;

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
import org.eclipse.swt.widgets.Text;

public class ResultsDialog extends Dialog {

	/**
	 * The constructor always replaces this 20000 default with getDeltaShimming().
	 */
	private double delta = 20000;
	private Map<String, String> map = null;

	public ResultsDialog(Shell parentShell, DecomposeData decomposeData) {
		super(parentShell);
		delta = decomposeData.getDeltaShimming();
		map = decomposeData.getResultsMap();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (map == null || map.isEmpty()) {
			return;
		}
		// Maps with 30 or more keys get a fixed 300x640 shell so that long result lists scroll
		// instead of growing the window.
		if (map.keySet().size() >= 30) {
			newShell.setSize(300, 640);
		}

		newShell.setText(Messages.Magnetic_Field_Decomposition);

		// Centers the shell on the primary monitor. For example, a 1920x1080 monitor at the origin
		// and a 300x640 shell give x = 810 and y = 220.
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		newShell.setLocation(x, y);
	}

	@Override
	public Control createContents(Composite parent) {
		if (map == null || map.isEmpty()) {
			// With no results, no widgets are built and null is returned.
			return null;
		}
		ScrolledComposite scroComp = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SMOOTH);
		scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);

		Composite baseComposite = new Composite(scroComp, SWT.SMOOTH | SWT.BORDER);
		baseComposite.setLayoutData(GridData.FILL_BOTH);
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		baseComposite.setLayout(layout);
		// The min size is set at the end, after the table is filled, so the scroll bars match the
		// finished content.
		scroComp.setContent(baseComposite);

		Composite topComposite = new Composite(baseComposite, SWT.None);
		topComposite.setLayout(new GridLayout(3, false));
		SWTUtil.createLabel(topComposite, "\u2206 = ", SWTUtil.getGridData(1));
		// The double becomes text through string concatenation, so 20000 shows as "20000.0". The
		// field is disabled, so it only displays the value.
		Text deltaText = SWTUtil.createText(topComposite, SWT.BORDER, delta + "", SWTUtil.getGridData(1));
		deltaText.setEnabled(false);

		final Table resultsTable = new Table(baseComposite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		resultsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		resultsTable.setLinesVisible(true);
		resultsTable.setHeaderVisible(true);

		TableColumn NameColumn = new TableColumn(resultsTable, SWT.CENTER);
		NameColumn.setWidth(100);
		NameColumn.setText(Messages.Table_Component);

		TableColumn ValueColumn = new TableColumn(resultsTable, SWT.CENTER);
		ValueColumn.setWidth(150);
		ValueColumn.setText(Messages.Table_Column_Value);

		// Rows follow the map's own iteration order, with the key in the first column and its
		// value in the second.
		for (String key : map.keySet()) {
			TableItem magnetcenter = new TableItem(resultsTable, SWT.NONE);
			magnetcenter.setText(new String[] { key, map.get(key), "" });
		}

		// deal key copy (Ctrl+C)
		resultsTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// SWT reports letter keys as their lowercase character, so 99 is 'c'. The copy
				// runs only when Ctrl is held as well.
				if (e.keyCode == 99 && (e.stateMask & SWT.CTRL) != 0) {
					copyTableDataToSystem(resultsTable);
				}
			}
		});
		// mouse copy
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
				// Button 3 is the right mouse button. The menu opens only when at least one row is
				// selected.
				if (e.button == 3) {
					if (resultsTable.getSelectionCount() > 0) {
						propExpMenu.setVisible(true);
					}
				}
			}
		});
		scroComp.setMinSize(baseComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scroComp;
	}

	/**
	 * Builds one line per selected row by joining the text of every column with commas and ending
	 * it with the platform line separator. A row ("b0", "1.2") gives "b0,1.2" plus the separator.
	 */
	private void copyTableDataToSystem(final Table resultsTable) {
		if (resultsTable == null || resultsTable.isDisposed()) {
			return;
		}
		TableItem[] items = resultsTable.getSelection();
		StringBuilder sb = new StringBuilder();
		int count = resultsTable.getColumnCount();
		for (TableItem item : items) {
			for (int i = 0; i < count; i++) {
				sb.append(item.getText(i));
				if (i < count - 1) {
					sb.append(",");
				}
			}
			sb.append(System.getProperty("line.separator"));
		}
		// An empty selection produces an empty builder, and the clipboard is left untouched.
		if (sb.length() == 0) {
			return;
		}
		// A new Clipboard is opened on the current display for each copy and disposed right after
		// its contents are set. This relies on the call coming from the UI thread, which the key
		// and menu listeners do.
		Clipboard cb = new Clipboard(Display.getCurrent());
		TextTransfer textTransfer = TextTransfer.getInstance();
		Transfer[] transfers = new Transfer[] { textTransfer };
		Object[] data = new Object[] { sb.toString() };
		cb.setContents(data, transfers);
		cb.dispose();
	}
}
