/*
 * Lets the user edit a list of bracketed ranges that arrives as one comma-separated string, and
 * returns the edited list as a string. createContents parses the input into inputList, which the
 * table viewer is given as input. The add and delete buttons change inputList and reload the
 * viewer through updataTable. A double-click opens an in-place text editor on the clicked row.
 * okPressed reads the rows back from the table, joins them with commas and stores the result for
 * getText, so getText returns null until OK has been pressed.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ProbeheadTextDialog  extends Dialog{

	public Text minText;
	public Text maxText;
	private double minValue;
	private double maxValue;	
	private Table table;
	private TableViewer tableViewer;
    private Composite composite;
	private String text;
	private String input;
	private String title;
	/**
	 * Holds one "[a,b]" string per range, and the table's rows are built from it. The delete
	 * handler and the edit listener use the table's row index as an index into this list, so both
	 * must stay in the same order.
	 */
	private List<String> inputList= new ArrayList<String>();
	
	public ProbeheadTextDialog(Shell parentShell,double minValue,double maxValue,String input,String title) {
		super(parentShell);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.input = input;
		this.title = title;
	}

	@Override
	protected Control createContents(Composite parent) {
		
		parent.getShell().setText(title);	
		this.composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		GridData gridData = new GridData(SWT.LEFT,
				SWT.FILL, true, true, 1, 1);
		gridData.widthHint = 200;
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		Button addButton = SysConfigUtil.creatButton(composite, "", new GridData(SWT.LEFT,
				SWT.CENTER, false, true, 1, 1));

		addButton.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument",
				"resources/icons/add16.png"));
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new row starts at the dialog's limits truncated to int, so minValue 10.7 and
				// maxValue 400.2 give "[10,400]".
				inputList.add("["+(int)minValue+","+(int)maxValue+"]");
			updataTable();
			table.layout();
			}
		});
		Button deleteButton = SysConfigUtil.creatButton(composite, "", new GridData(SWT.LEFT,
				SWT.CENTER, false, true, 1, 1));
		
		deleteButton.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument",
				"resources/icons/delete16.png"));
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selIndex = table.getSelectionIndex();
				// getSelectionIndex returns -1 when no row is selected, and remove(-1) would
				// throw.
				if(selIndex == -1){
					MessageDialog.openWarning(null, "Warning","Please select a range");
					return;
				}
				inputList.remove(selIndex);
				updataTable();
				table.layout();
			}
		});
		SysConfigUtil.createLabel(composite, "", new GridData(
		SWT.LEFT,
		SWT.CENTER, false, true, 1, 1), SWT.CENTER);
		// Brackets are dropped and the values are taken two at a time, so "[1,2],[3,4]" yields
		// rows "[1,2]" and "[3,4]". A last value without a partner is left out.
		String [] inputs = input.replace("[", "").replace("]", "").split(",");
		for(int i=0;i+1<inputs.length;i=i+2){
			inputList.add("["+inputs[i]+","+inputs[i+1]+"]");
		}

		
		tableViewer = new TableViewer(composite, SWT.BORDER);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData tableGr = new GridData(SWT.FILL,
				SWT.FILL, false, true, 3,
				10);
		tableGr.heightHint = 150;
		table.setLayoutData(tableGr);

		table.addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event e) {
				Point point = new Point(e.x, e.y);
				// getItem(point) gives null when the click falls below the last row, and then
				// nothing is edited.
				final TableItem tableItem = table.getItem(point);
				if (tableItem == null)
					return;
				// A fresh editor and Text are built on each double-click, and the focus listener
				// below disposes both when the text loses focus.
				final TableEditor editor = new TableEditor(table);
				final Text text = new Text(table, SWT.BORDER);
				editor.grabHorizontal = true;
				editor.minimumHeight = text.getSize().y;
				editor.minimumWidth = text.getSize().x;
				editor.setEditor(text, tableItem, 0);
				text.forceFocus();
				text.setText(tableItem.getText(0));
				// value keeps the row's text as it was when the editor opened, and the modify
				// listener falls back to it.
				String value = text.getText().trim();
				text.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// On each change the whole text is passed to vertifyParam as a REAL with
						// maxValue and minValue. Text that passes is written both to the row and
						// to inputList at the selected index.
						if (SysConfigUtil.vertifyParam(text.getText(),
								ParaValueType.REAL, maxValue, minValue,
								true)) {
							tableItem.setText(text.getText());
							inputList.set(table.getSelectionIndex(), text.getText());
							}else if (!text.getText().equals(value)){
							text.setText(value);
							}
					}
				});
				text.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						text.dispose();
						editor.dispose();
					}
				});
			}
		});
		
		// okPressed reads getText(), which is this first column, so the range text must stay in
		// column 0.
		TableColumn groupColumn = new TableColumn(table, SWT.NONE);
		groupColumn.setText("freqrange");
		groupColumn.setWidth(150);
		
		TableColumn Column2 = new TableColumn(table, SWT.NONE);
		Column2.setText("");
		Column2.setWidth(50);

		tableViewer.setLabelProvider(new proboHeadTableViewerLabelProvider());
		tableViewer.setContentProvider(new configTableViewerProvider());
		tableViewer.setInput(inputList);
			
		
		return super.createContents(parent);
	}
	
	/**
	 * Replaces the viewer's input with the whole list, so every row is rebuilt after each add or
	 * delete.
	 */
	protected void updataTable() {
		tableViewer.setInput(inputList);

	}

	public String getText(){
		return text;
	}
	
	@Override
	protected void okPressed() {
		// The result is built from the table's rows rather than from inputList, so it is exactly
		// what the table shows.
		TableItem[] items = table.getItems();
		StringBuffer bf = new StringBuffer();
		for (TableItem tableItem : items) {
			bf.append(tableItem.getText()).append(",");
			}
		// strip the trailing separator; an empty table gives an empty text
		text = bf.length() > 0 ? bf.toString().substring(0,bf.toString().length()-1) : "";
		super.okPressed();
	}

}
