/*
 * Report dialog with two tables. The first has one row per sample, giving its computed quantity,
 * integral and H count, plus molecular weight under the internal standard method. The second has
 * one row per integral region, giving its range and values. createDialogArea decides the column
 * set from the report method and the data, builds both tables, then fills them in init, so each
 * row array in init must match those columns in count and order. Each filled table lets the user
 * copy its selected rows as comma-separated text, and the dialog shows no buttons.
 */
package com.solrotra.nmr.qnmr.quantify.dialog;

import com.solrotra.nmr.core.datacenter.QnmrIntegralData;
import com.solrotra.nmr.qnmr.quantify.constants.IQuantifyConstants;
import com.solrotra.nmr.qnmr.quantify.entity.ReportParam;
import com.solrotra.nmr.qnmr.quantify.language.Messages;
import com.solrotra.nmr.qnmr.quantify.manager.QuantifyParamsManager;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AnalysisReportDialog extends Dialog {
	private Table reportTb = null;
	private Table integralDataReport = null;
	
	/**
	 * True when the report method is 8, the value of PURITY, which replaces the mass and mole
	 * columns with assay and component weight.
	 */
	private boolean showAssay = false;
	private List<ReportParam> reportList = null;
	private List<QnmrIntegralData> integralList = null;
	/**
	 * True when any report row has an RSD other than "--", which adds the SD and RSD columns.
	 */
	private boolean showRSD = false;
	/**
	 * Quantification method code. INTERNALSTANDARD gets the full column set, and any other code
	 * gets the shorter concentration layout.
	 */
	private int qMethod = IQuantifyConstants.INTERNALSTANDARD;

	public AnalysisReportDialog(Shell parentShell, List<ReportParam> reportList, List<QnmrIntegralData> qnmrIntegralList,
			int qMethod) {
		super(parentShell);
		this.reportList = reportList;
		this.integralList = qnmrIntegralList;
		this.qMethod = qMethod;
	}

	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Report);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginTop = 1;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		composite.setLayout(gridLayout);
		
		// The report method comes from the shared params manager, not from the qMethod argument.
		// Both flags are set before any table is built because they decide its columns.
		int method = QuantifyParamsManager.getInstance().getReportMethod();
		if(method == 8){
			this.showAssay = true;
		}
		this.showRSD = checkRSDComponent();
		createReportTable(composite);
		createIntegralDataTable(composite);
		init();
		
		return composite;
	}

	private void createReportTable(Composite composite) {
		reportTb = new Table(composite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		reportTb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		reportTb.setLinesVisible(true);
		reportTb.setHeaderVisible(true);
		
		TableColumn component = new TableColumn(reportTb, SWT.CENTER);
		component.setText(Messages.Sample);
		component.setWidth(90);
		
		// Internal standard gives six columns: sample, mass or assay, mole or weight, integral, H
		// count and molecular weight. Any other method gives four: sample, concentration, integral
		// and H count. RSD adds two more, making eight or six.
		if(this.qMethod == IQuantifyConstants.INTERNALSTANDARD){
			if(this.showAssay){
				TableColumn mass = new TableColumn(reportTb, SWT.CENTER);
				mass.setText(Messages.Dialog_Assay);
				mass.setWidth(100);
				
				TableColumn mole = new TableColumn(reportTb, SWT.CENTER);
				mole.setText(Messages.Dialog_CW);
				mole.setWidth(150);
			}else{
				TableColumn mass = new TableColumn(reportTb, SWT.CENTER);
				mass.setText(Messages.Dialog_Mass);
				mass.setWidth(90);
				
				TableColumn mole = new TableColumn(reportTb, SWT.CENTER);
				mole.setText(Messages.Dialog_MoleP);
				mole.setWidth(60);
			}
			
			TableColumn integral = new TableColumn(reportTb, SWT.CENTER);
			integral.setText(Messages.Dialog_Integral);
			integral.setWidth(100);
			
			TableColumn numberOfH = new TableColumn(reportTb, SWT.CENTER);
			numberOfH.setText(Messages.Dialog_H_Number);
			numberOfH.setWidth(90);
			
			TableColumn mw = new TableColumn(reportTb, SWT.CENTER);
			mw.setText(Messages.Dialog_MoleW);
			mw.setWidth(120);
			
		}else{//外标法及相对定量法
			TableColumn mole = new TableColumn(reportTb, SWT.CENTER);
			mole.setText(Messages.Dialog_Concentration);
			mole.setWidth(150);
			
			TableColumn integral = new TableColumn(reportTb, SWT.CENTER);
			integral.setText(Messages.Dialog_Integral);
			integral.setWidth(100);
			
			TableColumn numberOfH = new TableColumn(reportTb, SWT.CENTER);
			numberOfH.setText(Messages.Dialog_H_Number);
			numberOfH.setWidth(90);
		}
		
		if(this.showRSD){
			TableColumn sd = new TableColumn(reportTb, SWT.CENTER);
			sd.setText("SD%(w/w)");
			sd.setWidth(100);
			
			TableColumn rsd = new TableColumn(reportTb, SWT.CENTER);
			rsd.setText("RSD%");
			rsd.setWidth(100);
		}
	}
	
	/**
	 * The integral table always has five columns (number, from, to, integral, H count), matching
	 * the five strings per row in init.
	 */
	private void createIntegralDataTable(Composite composite){
		this.integralDataReport = new Table(composite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		this.integralDataReport.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.integralDataReport.setLinesVisible(true);
		this.integralDataReport.setHeaderVisible(true);

		TableColumn component = new TableColumn(this.integralDataReport, SWT.CENTER);
		component.setText(Messages.Dialog_No);
		component.setWidth(50);
		
		TableColumn fromF1 = new TableColumn(this.integralDataReport, SWT.CENTER);
		fromF1.setText(Messages.Dialog_From);
		fromF1.setWidth(100);
		
		TableColumn toF1 = new TableColumn(this.integralDataReport, SWT.CENTER);
		toF1.setText(Messages.Dialog_To);
		toF1.setWidth(100);
		
		TableColumn integral = new TableColumn(this.integralDataReport, SWT.CENTER);
		integral.setText(Messages.Dialog_Integral);
		integral.setWidth(100);
		
		TableColumn numberOfH = new TableColumn(this.integralDataReport, SWT.CENTER);
		numberOfH.setText(Messages.Dialog_H_Number);
		numberOfH.setWidth(100);
	}
	
	/**
	 * Returns true on the first row whose RSD is not the "--" placeholder; an empty list gives
	 * false.
	 */
	private boolean checkRSDComponent(){
		for(ReportParam param : reportList){
			if(!IQuantifyConstants.DEFAULT.equals(param.getRsd())){
				return true;
			}
		}
		
		return false;
	}
	
	private void init() {
		// With no report rows, neither table is filled and no copy handlers are attached to either
		// one, even if integral rows exist.
		if (reportList == null || reportList.isEmpty()) {
			return;
		}

		for(ReportParam param : reportList){
			TableItem dataItem = new TableItem(reportTb, SWT.NONE);
			if(this.qMethod == IQuantifyConstants.INTERNALSTANDARD){
				if(this.showRSD){
					if(this.showAssay){
						// Assay is shown with two decimals and component weight with four, so
						// 98.1234 becomes "98.12" and "98.1234". Integral, H count and molecular
						// weight use default string conversion.
						dataItem.setText(new String[] { param.getSampleName(),
								String.format("%.2f", param.getAssayValue()),
								String.format("%.4f", param.getCompWeight()),
								"" + param.getIntegrationValue(), "" + param.getNumberofH(),
								"" + param.getMoleWeight(), param.getSd(), param.getRsd() });
					}else {
						dataItem.setText(new String[] { param.getSampleName(), String.format("%.2f", param.getMassValue()),
								String.format("%.2f", param.getMoleValue()), 
								"" + param.getIntegrationValue(), "" + param.getNumberofH(),
								"" + param.getMoleWeight(), param.getSd(), param.getRsd() });
					}
				}else{
					if(this.showAssay){
						dataItem.setText(new String[] { param.getSampleName(),
								String.format("%.2f", param.getAssayValue()),
								String.format("%.4f", param.getCompWeight()),
								"" + param.getIntegrationValue(), "" + param.getNumberofH(),
								"" + param.getMoleWeight()});
					}else{
						dataItem.setText(new String[] { param.getSampleName(),
								String.format("%.2f", param.getMassValue()),
								String.format("%.2f", param.getMoleValue()),
								"" + param.getIntegrationValue(), "" + param.getNumberofH(),
								"" + param.getMoleWeight()});
					}
				}
				
			}else{//外标法及相对定量法
				// Here the concentration column is filled from getMoleValue, formatted to two
				// decimals.
				if(this.showRSD){
					dataItem.setText(new String[] {param.getSampleName(), String.format("%.2f", param.getMoleValue()),
							"" + param.getIntegrationValue(), "" + param.getNumberofH(),
							param.getSd(), param.getRsd() });
				}else{
					dataItem.setText(new String[] {param.getSampleName(), String.format("%.2f", param.getMoleValue()),
							"" + param.getIntegrationValue(), "" + param.getNumberofH()});
				}
			}
		}
		
		addCopyFunction(this.reportTb);
		
		// Integral rows are filled only after the report table, and an empty integral list leaves
		// that table without copy handlers.
		if(this.integralList == null || this.integralList.isEmpty()){
			return;
		}
		
		for(QnmrIntegralData param : integralList) {
			TableItem dataItem = new TableItem(this.integralDataReport, SWT.NONE);
			dataItem.setText(new String[] { "" + param.getIntNo(), "" + param.getFromF1(), "" + param.getToF1(),
					"" + param.getAbsValue(), "" + param.getNumberOfH() });
		}
		
		addCopyFunction(this.integralDataReport);
	}

	private void addCopyFunction(final Table table) {
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Copying needs Ctrl in the state mask and at least one selected row, so a bare
				// keypress or an empty selection does nothing.
				if (e.keyCode == 99 && (e.stateMask & SWT.CTRL) != 0 && table.getSelectionCount() > 0) {
					copyTableDataToSystem(table);
				}
			}
		});
		
		// One context menu is created per table and shown by hand on mouse-down, rather than being
		// set as the table's menu.
		final Menu propExpMenu = new Menu(table);
		MenuItem menuItem = new MenuItem(propExpMenu, SWT.PUSH);
		menuItem.setText(Messages.Dialog_Copy);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				copyTableDataToSystem(table);
			}
		});
		
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Button 3 is the secondary mouse button in SWT, and the menu opens only when a
				// row is selected.
				if(e.button == 3) {
					if(table.getSelectionCount() > 0) {
						propExpMenu.setVisible(true);
					}
				}
			}
		});
	}
	
	/**
	 * Joins the cells of each selected row with commas and ends each row with the platform line
	 * separator. For example, a row with cells "A", "1.00" and "2" becomes "A,1.00,2". Every
	 * column is copied in table order, and the text goes to the system clipboard as plain text.
	 */
	protected void copyTableDataToSystem(Table resultsTable) {
		if (resultsTable == null || resultsTable.isDisposed()) {
			return;
		}
		TableItem[] temp = resultsTable.getSelection();
		
		StringBuilder sb = new StringBuilder();
		int columnCount = resultsTable.getColumnCount();
		for (TableItem item : temp) {
			for (int i = 0; i < columnCount; i++) {
				sb.append(item.getText(i));
				if(i < columnCount - 1) {
					sb.append(",");
				}
			}
			sb.append(System.getProperty("line.separator"));
		}
		
		Clipboard cb = new Clipboard(Display.getCurrent());
		TextTransfer textTransfer = TextTransfer.getInstance();
		Transfer[] transfers = new Transfer[] { textTransfer };
		Object[] data = new Object[] { sb.toString() };
		
		cb.setContents(data, transfers);
		cb.dispose();
	}
	
	/**
	 * Returning null means no button is created for the button bar, so the usual OK and Cancel
	 * buttons never appear.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		return null;
	}

}
