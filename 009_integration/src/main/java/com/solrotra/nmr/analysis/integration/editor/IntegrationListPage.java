/*
 * Shows a data set's integral list as a sortable table in an editor page, and keeps that list in
 * step with the spectrum, the data file and the graphical page. The table gets six columns for 1D
 * data or eight for 2D data. It is fed from the workspace's IntegralList through the content and
 * label providers. Header clicks sort the list, or highlight a whole column when Ctrl is held;
 * selectionIndex records which column is highlighted, and the export and copy text builders read
 * it. Property events from the global channels and from the workspace trigger refreshes, reference
 * shifts, value recalculation or clearing; each of these saves or deletes the integrals in the
 * data file and redraws on the UI thread.
 */
package com.solrotra.nmr.analysis.integration.editor;

import com.solrotra.nmr.analysis.integration.action.CopyIntegralAction;
import com.solrotra.nmr.analysis.integration.action.DeleteIntegrationListAction;
import com.solrotra.nmr.analysis.integration.action.ExportIntegralListAction;
import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.others.IntegrationUtils;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.analysis.integration.pref.IntegralPrefHelper;
import com.solrotra.nmr.analysis.integration.tableview.IntegrationListContentProvider;
import com.solrotra.nmr.analysis.integration.tableview.IntegrationListLabelProvider;
import com.solrotra.nmr.analysis.integration.tableview.IntegrationListLabelProvider2D;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.IntegratAlgorithm;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;

public class IntegrationListPage extends EditorPart implements IDPEditorPart, PropertyChangeListener {
	public static final String ID = "com.solrotra.nmr.analysis.integration.editor.IntegrationListPage";

	/**
	 * Decimal places used when ppm and absolute values are turned into text for export and copy.
	 */
	private final int ppmDigits = 4;
	private final int absValueDigits = 2;
	/**
	 * Digits for relative values are read from the integral preferences once, when the page is
	 * constructed, so later preference changes do not affect a page that is already open.
	 */
	private final int relValueDigits = IntegralPrefHelper.getshowDigits();
	private TableViewer tableViewer;

	/**
	 * -1 means row mode, where copying uses the rows selected in the viewer. Any other value is
	 * the index of the column highlighted by a Ctrl+header click, and it tells
	 * getSelectionTxtString which single column to copy.
	 */
	private int selectionIndex = -1;
	/**
	 * Set and cleared by the table's key listeners; while true, header clicks highlight a column
	 * instead of sorting.
	 */
	private boolean ctrl_on = false;

	/**
	 * Subscribes to three global NmrListeners channels, which dispose removes again; the workspace
	 * listener is added later, in initData.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		NmrListeners.getInstance().addPropertyChangeListener(8, this);
		NmrListeners.getInstance().addPropertyChangeListener(4, this);
		NmrListeners.getInstance().addPropertyChangeListener(12, this);
	}

	/**
	 * Layout depends on the processed dimension: 1D data gets the six-column table and 2D data
	 * gets the extra F2 columns. initData must run after the viewer exists because it sets the
	 * viewer's input.
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());

		getWorkSpace().getIntegralList();

		if (getWorkSpace().getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_1) {
			createTableView(parent);
		} else if (getWorkSpace().getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_2) {
			createTableView2D(parent);
		}

		initData();
	}

	public int getEditorType() {
		return 5;
	}

	private void createTableView(Composite parent) {
		ViewForm viewForm = new ViewForm(parent, SWT.NONE);

		viewForm.setLayout(new FillLayout());
		tableViewer = new TableViewer(viewForm, SWT.MULTI | SWT.FULL_SELECTION);
		// Any change of row selection leaves column mode: the highlighted column gets its stripes
		// back and selectionIndex returns to -1, so a later copy uses the selected rows again.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (selectionIndex != -1) {
					recoverTable(selectionIndex);
					selectionIndex = -1;
				}
			}
		});
		final Table table = tableViewer.getTable();
		// track the Ctrl key, which switches header clicks to column selection
		table.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					ctrl_on = true;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					ctrl_on = false;
				}
			}
		});
		TableLayout layout = new TableLayout();

		// Column order matters because the highlight and copy code address columns by index:
		// spectrum no. 0, integral no. 1, F1 start 2, F1 end 3, then absolute 4 and relative 5.
		createTablebefore(viewForm, table, layout);

		createTableafter(viewForm, table, layout, new IntegrationListLabelProvider());

		createContextMenu(tableViewer);
	}

	/**
	 * Restores the alternating white/light-gray stripe on a single column, using the same pattern
	 * as setBackground. For example, with index 2, rows 0 and 2 become white and row 1 becomes
	 * light gray in that column only. When the index is -1, no column is highlighted, so the
	 * viewer selection is cleared instead.
	 */
	private void recoverTable(int index) {
		if (index != -1) {
			TableItem[] items = tableViewer.getTable().getItems();
			for (int rowid = 0; rowid < items.length; rowid++) {
				if (rowid % 2 == 0) {
					items[rowid].setBackground(index, ColorConstants.white);
				} else {
					items[rowid].setBackground(index, ColorConstants.lightGray);
				}
			}
		} else {
			tableViewer.setSelection(null);
		}

	}

	/**
	 * Same as the 1D table, except that two F2 columns are inserted at indices 4 and 5. This
	 * pushes absolute and relative intensity to 6 and 7, which the copy switch and the gap in
	 * createTableafter both account for.
	 */
	private void createTableView2D(Composite parent) {
		ViewForm viewForm = new ViewForm(parent, SWT.NONE);

		viewForm.setLayout(new FillLayout());
		tableViewer = new TableViewer(viewForm, SWT.MULTI | SWT.FULL_SELECTION);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (selectionIndex != -1) {
					recoverTable(selectionIndex);
					selectionIndex = -1;
				}
			}
		});

		TableLayout layout = new TableLayout();

		final Table table = tableViewer.getTable();
		// track the Ctrl key, which switches header clicks to column selection
		table.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					ctrl_on = true;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					ctrl_on = false;
				}
			}
		});

		createTablebefore(viewForm, table, layout);

		layout.addColumnData(new ColumnWeightData(13));
		TableColumn fromF2 = new TableColumn(table, SWT.CENTER);
		fromF2.setText(Messages.IntegrationListPage_freqStartPpm1);
		fromF2.setMoveable(true);
		addSelectionListener(fromF2, 4);

		layout.addColumnData(new ColumnWeightData(13));
		TableColumn to2 = new TableColumn(table, SWT.CENTER);
		to2.setText(Messages.IntegrationListPage_freqEndPpm1);
		to2.setMoveable(true);
		addSelectionListener(to2, 5);

		createTableafter(viewForm, table, layout, new IntegrationListLabelProvider2D());

		createContextMenu(tableViewer);
	}

	/**
	 * Adds the four columns shared by 1D and 2D tables and turns on headers, grid lines and the
	 * weighted layout. Later columns must be added to the same TableLayout so their weights line
	 * up.
	 */
	private void createTablebefore(ViewForm viewForm, final Table table, TableLayout layout) {
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayout(layout);

		layout.addColumnData(new ColumnWeightData(13));

		TableColumn specNo = new TableColumn(table, SWT.CENTER);
		specNo.setText(Messages.IntegrationListPage_specNo);
		specNo.setMoveable(true);
		// A plain click sorts the list by key 1 and then redraws the stripes. A Ctrl+click first
		// restores any previously highlighted column, then tints column 0 in every row and records
		// it.
		specNo.addSelectionListener(new SelectionAdapter() {
			// Each listener keeps its own direction flag, so it alternates on successive clicks of
			// this header: the first sort uses false, the next uses true, and so on.
			boolean asc = false;

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (ctrl_on) {
					recoverTable(selectionIndex);
					TableItem[] items = tableViewer.getTable().getItems();
					for (int rowid = 0; rowid < items.length; rowid++) {
						items[rowid].setBackground(0, ColorConstants.titleGradient);
					}
					selectionIndex = 0;
				} else {
					IntegralList integralList = (IntegralList) tableViewer.getInput();
					integralList.sortIntegral(1, asc);
					tableViewer.refresh();
					setBackground();
					asc = !asc;
				}
			}
		});

		layout.addColumnData(new ColumnWeightData(13));
		TableColumn intNo = new TableColumn(table, SWT.CENTER);
		intNo.setText(Messages.IntegrationListPage_integralNo);
		intNo.setMoveable(true);
		addSelectionListener(intNo, 1);

		layout.addColumnData(new ColumnWeightData(13));
		TableColumn fromF1 = new TableColumn(table, SWT.CENTER);
		fromF1.setText(Messages.IntegrationListPage_freqStartPpm);
		fromF1.setMoveable(true);
		addSelectionListener(fromF1, 2);

		layout.addColumnData(new ColumnWeightData(13));
		TableColumn to1 = new TableColumn(table, SWT.CENTER);
		to1.setText(Messages.IntegrationListPage_freqEndPpm);
		to1.setMoveable(true);
		addSelectionListener(to1, 3);
	}

	/**
	 * Appends the absolute and relative intensity columns and then installs the providers. The
	 * provider type passed in decides the 2D offset of two columns used when highlighting.
	 */
	private void createTableafter(ViewForm viewForm, final Table table, TableLayout layout,
			ITableLabelProvider labelprovider) {
		layout.addColumnData(new ColumnWeightData(20));
		TableColumn absValue = new TableColumn(table, SWT.CENTER);
		absValue.setText(Messages.IntegrationListPage_absIntensity);
		absValue.setMoveable(true);
		// Sorting by absolute intensity uses sort key 2 and the same alternating direction flag as
		// the spectrum-number column.
		absValue.addSelectionListener(new SelectionAdapter() {
			boolean asc = false;

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (ctrl_on) {
					recoverTable(selectionIndex);
					TableItem[] items = tableViewer.getTable().getItems();
					// 2D tables have two extra F2 columns before this one
					int gap = 0;
					if (labelprovider instanceof IntegrationListLabelProvider2D) {
						gap = 2;
					}
					for (int rowid = 0; rowid < items.length; rowid++) {
						items[rowid].setBackground(4 + gap, ColorConstants.titleGradient);
					}
					selectionIndex = 4 + gap;
				} else {
					IntegralList integralList = (IntegralList) tableViewer.getInput();
					integralList.sortIntegral(2, asc);
					tableViewer.refresh();
					setBackground();
					asc = !asc;
				}
			}
		});

		layout.addColumnData(new ColumnWeightData(20));
		TableColumn refValue = new TableColumn(table, SWT.CENTER);
		refValue.setText(Messages.IntegrationListPage_relIntensity);
		refValue.setMoveable(true);
		// The relative-intensity header only supports Ctrl column highlighting; a plain click does
		// nothing.
		refValue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (ctrl_on) {
					recoverTable(selectionIndex);
					TableItem[] items = tableViewer.getTable().getItems();
					int gap = 0;
					if (labelprovider instanceof IntegrationListLabelProvider2D) {
						gap = 2;
					}
					for (int rowid = 0; rowid < items.length; rowid++) {
						items[rowid].setBackground(5 + gap, ColorConstants.titleGradient);
					}
					selectionIndex = 5 + gap;
				}
			}
		});

		// Providers are set only after all columns exist, and the viewer input is set later in
		// initData.
		tableViewer.setContentProvider(new IntegrationListContentProvider());
		tableViewer.setLabelProvider(labelprovider);

		viewForm.setContent(tableViewer.getControl());
	}

	/**
	 * For columns without sorting, the header click acts only while Ctrl is held. It replaces any
	 * previous highlight with this column's tint and stores the index for copying.
	 */
	private void addSelectionListener(TableColumn col, final int index) {
		col.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (ctrl_on) {
					recoverTable(selectionIndex);
					TableItem[] items = tableViewer.getTable().getItems();
					for (int rowid = 0; rowid < items.length; rowid++) {
						items[rowid].setBackground(index, ColorConstants.titleGradient);
					}
					selectionIndex = index;
				}
			}
		});
	}

	/**
	 * When the data file is reported locked, no context menu is attached, so export, delete and
	 * copy are not offered from the table.
	 */
	private void createContextMenu(TableViewer tableViewer) {
		if (isFileLocked()) {
			return;
		}

		MenuManager menuManager = new MenuManager();
		menuManager.add(new ExportIntegralListAction(this));
		menuManager.add(new DeleteIntegrationListAction());
		menuManager.add(new CopyIntegralAction(this));

		Table table = tableViewer.getTable();
		Menu contextMenu = menuManager.createContextMenu(table);
		table.setMenu(contextMenu);
	}

	/**
	 * Locking is checked against the file path of this page's data ID; the one-element array is
	 * passed as Util.isDataLock expects.
	 */
	private boolean isFileLocked() {
		NmrDataID id = getNmrDataID();

		return Util.isDataLock(new File(id.filePath), new boolean[] { false });
	}

	/**
	 * Loads the workspace's current integral list into the viewer and stripes the rows. It then
	 * registers on the workspace so "IntegralList" property changes reach propertyChange.
	 */
	public void initData() {
		WorkSpace workSpace = getWorkSpace();
		IntegralList integralList = workSpace.getIntegralList();
		tableViewer.setInput(integralList);
		setBackground();

		addPropertyListener();
	}

	public void addPropertyListener() {
		WorkSpace ws = getWorkSpace();
		if (ws == null)
			return;

		ws.addPropertyChangeListener(this);
	}

	/**
	 * Resolves the workspace through the global data center each time, using the data ID carried
	 * by the editor input, so it returns whatever data set is currently registered under that ID.
	 */
	public WorkSpace getWorkSpace() {
		DiagEditorInput deInput = (DiagEditorInput) getEditorInput();
		NmrDataID nmrDataId = deInput.getNmrDataId();
		return (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
	}

	public NmrDataID getNmrDataID() {
		DiagEditorInput deInput = (DiagEditorInput) getEditorInput();
		return deInput.getNmrDataId();
	}

	/**
	 * Looks up the spectrum page that shows the same data ID; it may return null, and callers
	 * below check for that.
	 */
	public DiagCommonEditor getGraphicalEditor() {
		NmrDataID id = getNmrDataID();
		return DPUtils.getFidSpecPage(id);
	}

	/**
	 * Replaces the viewer input and re-stripes; this is the single path through which event
	 * handlers update the table.
	 */
	public void refreshData(IntegralList integrallist) {
		tableViewer.setInput(integrallist);
		setBackground();
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * Sets whole-row stripes, white on even rows and light gray on odd rows. It has to run again
	 * after every refresh or sort because rows are recreated in new order.
	 */
	private void setBackground() {
		TableItem[] items = tableViewer.getTable().getItems();
		for (int rowid = 0; rowid < items.length; rowid++) {
			if (rowid % 2 == 0) {
				items[rowid].setBackground(ColorConstants.white);
			} else {
				items[rowid].setBackground(ColorConstants.lightGray);
			}
		}
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// The list refresh is posted with Display.asyncExec because SWT widgets may only be
		// touched on the UI thread, and events can arrive from other threads. A null new value
		// empties the table.
		if (evt.getPropertyName().equals("IntegralList")) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					Object object = evt.getNewValue();
					if (object == null) {
						IntegrationListPage.this.refreshData(null);
					} else if (object instanceof IntegralList) {
						IntegrationListPage.this.refreshData((IntegralList) object);
					}
				}
			});
		} else if (evt.getPropertyName().equals("referUpdate")) {
			// For a reference update, the old value carries the reference frequencies before the
			// change, and the new value carries the two strings that identify the data set.
			@SuppressWarnings("unchecked")
			List<Double> reffrqOld = (List<Double>) evt.getOldValue();
			@SuppressWarnings("unchecked")
			List<String> id = (List<String>) evt.getNewValue();

			NmrDataID currID = getNmrDataID();
			if (currID == null) {
				NmrDPLog.proLogger().error("Get workspace id failed!");
				return;
			}
			// Events for other data sets are ignored; the two list elements are compared through
			// NmrDataID equality with this page's ID.
			if (!currID.equals(new NmrDataID(id.get(0), id.get(1)))) {
				return;
			}

			updateIntegrationsRange(reffrqOld);

		} else if ("clearPeakAndIntegra".equals(evt.getPropertyName())) {
			@SuppressWarnings("unchecked")
			List<String> id = (List<String>) evt.getNewValue();
			NmrDataID currID = getNmrDataID();
			if (currID == null) {
				NmrDPLog.proLogger().error("Get workspace id failed!");
				return;
			}
			if (!currID.equals(new NmrDataID(id.get(0), id.get(1)))) {
				return;
			}
			WorkSpace workSpace = getWorkSpace();
			if (workSpace != null) {
				NmrDPLog.proLogger().debug("clearPeakAndIntegra start.");
				List<String> value = new ArrayList<String>();
				if (evt.getNewValue() instanceof List) {
					value = (List<String>) evt.getNewValue();
				}
				// Nothing is deleted unless the workspace holds a list with at least one integral,
				// so a clear event on an empty data set is a no-op.
				if (null != workSpace.getIntegralList() && workSpace.getIntegralList().getIntegralsNum() > 0) {
					try {
						// The integrals node lives under the tree path given in the event, in the
						// file named by its first element.
						new WnmrOut().deleteObjectInNmrFile(new File(value.get(0)), value.get(1) + "/integrals");
					} catch (HDFException e) {
						// The file object is deleted first. On a failed delete the error is
						// printed and the in-memory list and views are kept, so memory and file
						// stay in step.
						e.printStackTrace();
						return;
					}
					// After the file node is gone, the list is removed from the workspace. The
					// spectrum's integral models and the table are then cleared on the UI thread.
					workSpace.removeNmrData(workSpace.getIntegralList());
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							IntegrationListPage.this.clearIntegrations();
							IntegrationListPage.this.refreshData(null);
						}
					});
				}
			}
		} else if (evt.getPropertyName().equals("specUpdate")
				|| evt.getPropertyName().equals("specRefresh")) {
			// A spectrum change keeps the integral ranges but recomputes their values from the new
			// data.
			@SuppressWarnings("unchecked")
			List<String> id = (List<String>) evt.getNewValue();
			NmrDataID currID = getNmrDataID();
			if (currID == null) {
				NmrDPLog.proLogger().error("Get workspace id failed!");
				return;
			}
			if (!currID.equals(new NmrDataID(id.get(0), id.get(1)))) {
				return;
			}

			updateIntegrationsValue();
		}
	}

	/**
	 * Moves every stored integral range by the change in reference frequency (new value minus old
	 * value), writes the list back to the data file, and then refreshes the spectrum page and the
	 * table on the UI thread. Nothing happens when the workspace, the old values or the integrals
	 * are missing or empty.
	 */
	private void updateIntegrationsRange(final List<Double> reffrqOldList) {
		List<Double> reffrqNew;

		final WorkSpace ws = getWorkSpace();
		if (ws == null || (reffrqOldList == null) || reffrqOldList.isEmpty()) {
			NmrDPLog.proLogger().error("Input is invalid!");
			return;
		}
		final IntegralList igtList = ws.getIntegralList();
		if (igtList == null) {
			return;
		}
		List<IntegralData> igtDatas = igtList.getIntegrals();
		if (igtDatas == null || igtDatas.isEmpty()) {
			return;
		}

		// shift the integral ranges by the change of the reference frequency
		CommonStruct.Dimension dim = ws.getDimension(CommonStruct.ParaType.PROC);
		if (dim == CommonStruct.Dimension.DIM_1) {
			ParameterSet procStatusParas = ws.getParameterSet("procparas");
			// In 1D there is one reference value per spectrum. The new list must have the same
			// length as the old one, because both are indexed by each integral's spectrum number.
			reffrqNew = (List<Double>) ParamSetUtils.getListParamter(procStatusParas, "reffrq");
			if (reffrqNew == null || (reffrqNew.size() != reffrqOldList.size())) {
				NmrDPLog.proLogger().error("Get parameter reffrq failed!");
				return;
			}

			for (IntegralData igt : igtDatas) {
				if (reffrqNew.size() >= 1) {
					int specNo = igt.getSpecNo();

					// The same shift is applied to both ends, so the width of the range is kept.
					// For example, with from 7.20 and to 7.10, old reference 0.00 and new
					// reference 0.05, the range becomes 7.25 to 7.15. The result is narrowed back
					// to float.
					igt.setFromF1((float) (igt.getFromF1() + reffrqNew.get(specNo) - reffrqOldList.get(specNo)));
					igt.setToF1((float) (igt.getToF1() + reffrqNew.get(specNo) - reffrqOldList.get(specNo)));
				}
			}
		} else if (dim == CommonStruct.Dimension.DIM_2) {
			// In 2D exactly two values are expected on each side: index 0 shifts the F1 bounds and
			// index 1 shifts the F2 bounds.
			reffrqNew = IntegrateProcess.getReffrq(ws);
			if (reffrqNew == null || (reffrqOldList.size() != 2) || (reffrqNew.size() != 2)) {
				NmrDPLog.proLogger().error("Get parameter reffrq failed!");
				return;
			}

			for (IntegralData igt : igtDatas) {
				igt.setFromF1((float) (igt.getFromF1() + reffrqNew.get(0) - reffrqOldList.get(0)));
				igt.setToF1((float) (igt.getToF1() + reffrqNew.get(0) - reffrqOldList.get(0)));
				igt.setFromF2((float) (igt.getFromF2() + reffrqNew.get(1) - reffrqOldList.get(1)));
				igt.setToF2((float) (igt.getToF2() + reffrqNew.get(1) - reffrqOldList.get(1)));
			}
		}

		// A failed save is logged only; the shifted ranges remain in memory and the views are
		// still refreshed.
		try {
			NmrDataID id = getNmrDataID();
			WnmrOut wnmrOut = new WnmrOut();
			wnmrOut.writeIntegralListInNmrFile(new File(id.filePath), id.treePath + "/" + igtList.getName(), igtList,
					false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Save IntegralList error. " + e.getMessage());
		}

		// The editor's parameters are updated before the integral models are rebuilt, so the
		// rebuilt models use the new reference; the table is refreshed last.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				DiagCommonEditor editor = getGraphicalEditor();
				editor.updateParams();
				refreshIgtsInSpec();
				refreshData(igtList);
			}
		});

	}

	/**
	 * Runs entirely on the UI thread. It recomputes absolute values from the editor's current
	 * spectrum data, derives relative values from them, saves the list, and rebuilds the
	 * spectrum's integral models and the table.
	 */
	private void updateIntegrationsValue() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

				DiagCommonEditor editor = getGraphicalEditor();
				if (editor == null) {
					return;
				}
				// The list is taken from the editor's workspace, and it is read before
				// updateParams is called.
				IntegralList integralList = editor.getWorkSpace().getIntegralList();
				editor.updateParams();

				if (editor instanceof DiagEditorPage) {
					List<DiagData> nodes = ((DiagEditorPage) editor).getDataSetNodes();
					// For 1D, an empty node list or an empty integral list stops the update before
					// anything is saved or refreshed.
					if (nodes == null || nodes.isEmpty() || integralList == null || integralList.getIntegrals().isEmpty()) {
						return;
					}

					for (DiagData dd : nodes) {
						updateIgtDataAbsValue1D(integralList, dd);
					}

				} else if (editor instanceof DiagEditorPage2D) {
					if (integralList == null) {
						return;
					}
					DiagData2D dd2d = ((DiagEditorPage2D) editor).getDiagData2d();
					updateIgtDataAbsValue2D(integralList, dd2d);
				}

				// Relative values are recalculated across the whole list only after every absolute
				// value has been updated, since they are derived from those absolute values.
				IntegrateProcess.setAllIgtRefValue(integralList);
				try {
					NmrDataID id = getNmrDataID();
					WnmrOut wnmrOut = new WnmrOut();
					wnmrOut.writeIntegralListInNmrFile(new File(id.filePath), id.treePath + "/" + integralList.getName(),
							integralList, false);
				} catch (HDFException e) {
					NmrDPLog.proLogger().error("Save IntegralList error. " + e.getMessage());
				}

				refreshIgtsInSpec();

				refreshData(integralList);
			}
		});
	}

	/**
	 * Builds IntegralData entries from the Integration children of one spectrum node and appends
	 * them to the given list. Integral numbers run 1, 2, 3 … in child order, because index is
	 * incremented before use. Start and end point indices are converted to ppm.
	 */
	private IntegralList getIntegralList(IntegralList integralList, DiagData dd) {
		List<Integration> integrations = dd.getChildren(Integration.class);
		IntegralData integralData;
		int index = 0;
		int specNo = ((DiagContainer) dd.getParent()).getNo();
		for (Integration integration : integrations) {
			index++;
			float from = DiagDataUtils.getXValueByIndex(dd, integration.getStartIndex(),
					SpecXUnit.ppm.toString());
			float to = DiagDataUtils.getXValueByIndex(dd, integration.getEndIndex(),
					SpecXUnit.ppm.toString());
			float refValue = integration.getLabelValue();
			float absValue = integration.getAbsValue();
			integralData = new IntegralData(specNo, index, from, to, absValue, refValue);
			integralList.addIntegral(integralData);
		}
		return integralList;
	}

	/**
	 * Updates only the integrals whose spectrum number matches this node's container. Each ppm
	 * bound is converted to the nearest point index of the trace before integrating.
	 */
	private void updateIgtDataAbsValue1D(IntegralList integralList, DiagData dd) {
		if (integralList == null || dd == null) {
			return;
		}
		List<IntegralData> list = integralList.getIntegralsBySpecNo(((DiagContainer) dd.getParent()).getNo());
		int startIndex, endIndex;
		IntegralData integralData;
		float[] values = null;
		for (int i = 0; i < list.size(); i++) {
			integralData = list.get(i);
			startIndex = Math.round(DiagDataUtils.getXValue(dd, integralData.getFromF1(),
					SpecXUnit.ppm.toString(), SpecXUnit.index.toString()));
			endIndex = Math.round(DiagDataUtils.getXValue(dd, integralData.getToF1(),
					SpecXUnit.ppm.toString(), SpecXUnit.index.toString()));
			// The last element of the returned array becomes the absolute value. When the
			// algorithm returns null, the previous absolute value is kept.
			values = IntegratAlgorithm.integrat(dd.getTrace(), startIndex, endIndex);
			if (values != null) {
				integralData.setAbsValue(values[values.length - 1]);
			}
		}
	}

	/**
	 * Converts each integral's (F1, F2) corners to 2D indices, integrates that region of the
	 * spectrum matrix, and stores the absolute value reduced from the result. When integration
	 * returns null, the old value is kept.
	 */
	private void updateIgtDataAbsValue2D(IntegralList integralList, DiagData2D dd) {
		if (integralList == null || dd == null) {
			return;
		}
		List<IntegralData> list = integralList.getIntegrals();
		PrecisionPoint startIndex, endIndex;
		IntegralData integralData;
		float[][] igtValues = null, specData;
		boolean isReal;
		float fromF1;
		float fromF2;
		float toF1;
		float toF2;
		for (int i = 0; i < list.size(); i++) {
			integralData = list.get(i);

			fromF1 = integralData.getFromF1();
			fromF2 = integralData.getFromF2();
			toF1 = integralData.getToF1();
			toF2 = integralData.getToF2();
			startIndex = DiagDataUtils2D.getIndexByValue(new PrecisionPoint(fromF1, fromF2), dd, SpecXUnit.ppm.toString());
			endIndex = DiagDataUtils2D.getIndexByValue(new PrecisionPoint(toF1, toF2), dd, SpecXUnit.ppm.toString());

			// isReal is true only when the data mode equals 2, and it decides which data array is
			// integrated.
			isReal = (dd.getMode() == 2);
			specData = dd.getDatas().getDatas(isReal);
			igtValues = IntegratAlgorithm.integrat(specData, startIndex, endIndex);

			if (igtValues != null) {
				integralData.setAbsValue(IntegratAlgorithm.getIgtAbsValue(igtValues));
			}
		}
	}

	/**
	 * Removes integral models from the 1D data of every container on the spectrum page; containers
	 * without 1D data are skipped.
	 */
	private void clearIntegrations() {
		DiagCommonEditor diagCommonEditor = getGraphicalEditor();
		if (diagCommonEditor == null) {
			return;
		}
		List<DiagContainer> container = diagCommonEditor.getDiagContainers();
		for (Container dc : container) {
			DiagData diagData = (DiagData) ((DiagContainer) dc).getProperty(DPElementType.DiagData1D);
			if (diagData != null) {

				diagData.clearChildren(DPElementType.Integral);
			}
		}

	}

	/**
	 * Rebuilds the integral models on the spectrum page from the workspace list. Old models are
	 * removed first, so repeated calls do not duplicate them.
	 */
	private void refreshIgtsInSpec() {
		DiagCommonEditor editor = getGraphicalEditor();
		if (editor == null) {
			return;
		}
		IntegrationUtils utils = new IntegrationUtils();
		WorkSpace ws = getWorkSpace();
		if (editor instanceof DiagEditorPage) {
			List<DiagData> nodes = ((DiagEditorPage) editor).getDataSetNodes();
			// All nodes are cleared before any are repopulated, so models added for one node are
			// not removed by a later node's clear.
			for (DiagData dd : nodes) {
				dd.clearChildren(DPElementType.Integral);
			}
			for (DiagData dd : nodes) {
				utils.addModels(ws, dd);
			}
		} else if (editor instanceof DiagEditorPage2D) {
			DiagData2D dd2d = ((DiagEditorPage2D) editor).getDiagData2d();
			dd2d.clearChildren(DPElementType.Integral2D);
			utils.addModels(ws, dd2d);
		}
	}

	/**
	 * Unregisters the same three channels that init registered, and the workspace listener that
	 * initData added.
	 */
	@Override
	public void dispose() {
		NmrListeners.getInstance().removePropertyChangeListener(8, this);
		NmrListeners.getInstance().removePropertyChangeListener(12, this);
		NmrListeners.getInstance().removePropertyChangeListener(4, this);
		WorkSpace ws = getWorkSpace();
		if (ws != null) {
			ws.removePropertyChangeListener(this);
		}
		super.dispose();
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {

	}

	/**
	 * The page never reports unsaved changes; edits are written to the data file directly by the
	 * handlers above, and the save methods do nothing.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * The page claims only IntegralList objects.
	 */
	@Override
	public boolean isContain(Object selected) {
		if (selected instanceof IntegralList) {
			return true;
		}
		return false;
	}

	@Override
	public void setParent(MultiPageEditorPart multiPageEditor) {

	}

	@Override
	public MultiPageEditorPart getParent() {
		return null;
	}

	@Override
	public void refresh() {

	}

	/**
	 * Produces a plain-text export: the data path as file path|tree path, the creation time to the
	 * millisecond, the operator, and a header row. Then comes one CRLF-terminated line per
	 * integral, with two extra F2 columns for 2D data. Returns null when there is no data ID or
	 * the viewer has no input.
	 */
	public String getTxtString() {
		DiagEditorInput editorInput = (DiagEditorInput) getEditorInput();
		if (editorInput.getNmrDataId() == null) {
			return null;
		}
		IntegralList integralList = (IntegralList) tableViewer.getInput();
		if (integralList == null) {
			return null;
		}
		WorkSpace ws = getWorkSpace();
		CommonStruct.Dimension dim = ws.getDimension(CommonStruct.ParaType.PROC);
		StringBuffer sb = new StringBuffer();
		sb.append(NLS.bind(Messages.IntegrationListPage_path, editorInput.getNmrDataId().filePath + "|"
				+ editorInput.getNmrDataId().treePath) + "\r\n");
		sb.append(NLS.bind(Messages.IntegrationListPage_createTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
				.format(new Date())) + "\r\n");
		sb.append(NLS.bind(Messages.IntegrationListPage_operator, NmrUser.username) + "\r\n");
		sb.append(Messages.IntegrationListPage_specNo + "\t\t").append(Messages.IntegrationListPage_integralNo + "\t\t")
				.append(Messages.IntegrationListPage_freqStartPpm + "\t\t")
				.append(Messages.IntegrationListPage_freqEndPpm + "\t\t");
		if (CommonStruct.Dimension.DIM_2 == dim) {
			sb.append(Messages.IntegrationListPage_freqStartPpm1 + "\t\t");
			sb.append(Messages.IntegrationListPage_freqEndPpm1 + "\t\t");
		}
		sb.append(Messages.IntegrationListPage_absIntensity + "\t\t")
				.append(Messages.IntegrationListPage_relIntensity + "\t\t\r\n");
		for (IntegralData integralData : integralList.getIntegrals()) {
			// Integer columns are followed by three tabs and numeric columns by two, which helps
			// line up the text under the double-tab headers.
			sb.append(integralData.getSpecNo() + "\t\t\t");
			sb.append(integralData.getIntNo() + "\t\t\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getFromF1(), ppmDigits) + "\t\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getToF1(), ppmDigits) + "\t\t");
			if (CommonStruct.Dimension.DIM_2 == dim) {
				sb.append(MathUtils.getStrForNDecimal(integralData.getFromF2(), ppmDigits) + "\t\t");
				sb.append(MathUtils.getStrForNDecimal(integralData.getToF2(), ppmDigits) + "\t\t");
			}
			// Formatting example: with two digits, an absolute value of 1234.5678 is printed with
			// two decimal places; ppm values use four and relative values use the preference
			// setting.
			sb.append(MathUtils.getStrForNDecimal((float) integralData.getAbsValue(), absValueDigits) + "\t\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getRefValue(), relValueDigits) + "\t\t\r\n");
		}
		return sb.toString();
	}

	/**
	 * Builds the same content as getTxtString, but with exactly one tab between cells, so the
	 * result pastes into a spreadsheet as one cell per value.
	 */
	public String getXlsString() {
		DiagEditorInput editorInput = (DiagEditorInput) getEditorInput();
		if (editorInput.getNmrDataId() == null) {
			return null;
		}
		IntegralList integralList = (IntegralList) tableViewer.getInput();
		if (integralList == null) {
			return null;
		}
		WorkSpace ws = getWorkSpace();
		CommonStruct.Dimension dim = ws.getDimension(CommonStruct.ParaType.PROC);
		StringBuffer sb = new StringBuffer();
		sb.append(NLS.bind(Messages.IntegrationListPage_path, editorInput.getNmrDataId().filePath + "|"
				+ editorInput.getNmrDataId().treePath) + "\r\n");
		sb.append(NLS.bind(Messages.IntegrationListPage_createTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
				.format(new Date())) + "\r\n");
		sb.append(NLS.bind(Messages.IntegrationListPage_operator, NmrUser.username) + "\r\n");
		sb.append(Messages.IntegrationListPage_specNo + "\t").append(Messages.IntegrationListPage_integralNo + "\t")
				.append(Messages.IntegrationListPage_freqStartPpm + "\t")
				.append(Messages.IntegrationListPage_freqEndPpm + "\t");
		if (CommonStruct.Dimension.DIM_2 == dim) {
			sb.append(Messages.IntegrationListPage_freqStartPpm1 + "\t");
			sb.append(Messages.IntegrationListPage_freqEndPpm1 + "\t");
		}
		sb.append(Messages.IntegrationListPage_absIntensity + "\t")
				.append(Messages.IntegrationListPage_relIntensity + "\t\r\n");
		for (IntegralData integralData : integralList.getIntegrals()) {
			sb.append(integralData.getSpecNo() + "\t");
			sb.append(integralData.getIntNo() + "\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getFromF1(), ppmDigits) + "\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getToF1(), ppmDigits) + "\t");
			if (CommonStruct.Dimension.DIM_2 == dim) {
				sb.append(MathUtils.getStrForNDecimal(integralData.getFromF2(), ppmDigits) + "\t");
				sb.append(MathUtils.getStrForNDecimal(integralData.getToF2(), ppmDigits) + "\t");
			}
			sb.append(MathUtils.getStrForNDecimal((float) integralData.getAbsValue(), absValueDigits) + "\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getRefValue(), relValueDigits) + "\t\r\n");
		}
		return sb.toString();
	}

	/**
	 * Builds text for copying. In row mode (-1), it writes each selected row in the getTxtString
	 * line layout, without the header. In column mode, it writes every integral's value in the
	 * highlighted column, one per line, in the order the list returns them.
	 */
	public String getSelectionTxtString() {
		IntegralList integralList = (IntegralList) tableViewer.getInput();
		CommonStruct.Dimension dim = getWorkSpace().getDimension(CommonStruct.ParaType.PROC);
		StringBuffer sb = new StringBuffer();
		// -1: selected rows; otherwise the index of the selected column
		switch (selectionIndex) {
		case -1:
			StructuredSelection sec = (StructuredSelection) tableViewer.getSelection();
			Object[] objs = sec.toArray();
			for (int i = 0; i < objs.length; i++) {
				IntegralData integralData = (IntegralData) objs[i];
				sb.append(integralData.getSpecNo() + "\t\t\t");
				sb.append(integralData.getIntNo() + "\t\t\t");
				sb.append(MathUtils.getStrForNDecimal(integralData.getFromF1(), ppmDigits) + "\t\t");
				sb.append(MathUtils.getStrForNDecimal(integralData.getToF1(), ppmDigits) + "\t\t");
				if (CommonStruct.Dimension.DIM_2 == dim) {
					sb.append(MathUtils.getStrForNDecimal(integralData.getFromF2(), ppmDigits) + "\t\t");
					sb.append(MathUtils.getStrForNDecimal(integralData.getToF2(), ppmDigits) + "\t\t");
				}
				sb.append(MathUtils.getStrForNDecimal((float) integralData.getAbsValue(), absValueDigits) + "\t\t");
				sb.append(MathUtils.getStrForNDecimal(integralData.getRefValue(), relValueDigits) + "\t\t\r\n");
			}
			break;
		case 0:
			for (IntegralData integralData : integralList.getIntegrals()) {
				sb.append(integralData.getSpecNo() + "\r\n");
			}
			break;
		case 1:
			for (IntegralData integralData : integralList.getIntegrals()) {
				sb.append(integralData.getIntNo() + "\r\n");
			}
			break;
		case 2:
			for (IntegralData integralData : integralList.getIntegrals()) {
				sb.append(MathUtils.getStrForNDecimal(integralData.getFromF1(), ppmDigits) + "\r\n");
			}
			break;
		case 3:
			for (IntegralData integralData : integralList.getIntegrals()) {
				sb.append(MathUtils.getStrForNDecimal(integralData.getToF1(), ppmDigits) + "\r\n");
			}
			break;
		// Index 4 (and likewise 5) means different columns depending on the dimension: F2 start
		// (or end) in 2D, absolute (or relative) intensity in 1D. This matches the two column
		// layouts built above.
		case 4:
			for (IntegralData integralData : integralList.getIntegrals()) {
				if (dim == CommonStruct.Dimension.DIM_2) {
					sb.append(MathUtils.getStrForNDecimal(integralData.getFromF2(), ppmDigits) + "\r\n");
				} else {
					sb.append(MathUtils.getStrForNDecimal((float) integralData.getAbsValue(), absValueDigits) + "\r\n");
				}
			}
			break;
		case 5:
			for (IntegralData integralData : integralList.getIntegrals()) {
				if (dim == CommonStruct.Dimension.DIM_2) {
					sb.append(MathUtils.getStrForNDecimal(integralData.getToF2(), ppmDigits) + "\r\n");
				} else {
					sb.append(MathUtils.getStrForNDecimal(integralData.getRefValue(), relValueDigits) + "\r\n");
				}
			}
			break;
		// Indices 6 and 7 exist only in the 2D table.
		case 6:
			for (IntegralData integralData : integralList.getIntegrals()) {
				sb.append(MathUtils.getStrForNDecimal((float) integralData.getAbsValue(), absValueDigits) + "\r\n");
			}
			break;
		case 7:
			for (IntegralData integralData : integralList.getIntegrals()) {
				sb.append(MathUtils.getStrForNDecimal(integralData.getRefValue(), relValueDigits) + "\r\n");
			}
			break;
		default:
			break;
		}
		return sb.toString();
	}

	/**
	 * Exposes the mode to the copy actions: -1 for selected rows, otherwise the highlighted column
	 * index.
	 */
	public int getSelectionStatus() {
		return selectionIndex;
	}
}
