/*
 * Shows the traces of an arrayed one-dimensional spectrum in a table with an eye icon, the trace
 * number and the trace's value of the arrayed parameter, and lets the user show, hide, format and
 * lay out those traces. A workbench selection listener rebuilds the table whenever an NMR editor
 * page or print editor becomes active, and clears it for two-dimensional data or when there are
 * fewer than two traces. Each visibility change goes through LayoutUtils.resetBottomAxis, then
 * updateWsLayout and deselectAll on the current IArrayManager, then setEditPartSelected so the
 * editor's selection lands on a visible trace. Table and editor selections are mirrored both ways,
 * and the isUpdatingFromEditor flag stops that mirroring from looping. The buttons and eye clicks
 * assume arrayManager belongs to the current table input.
 */
package com.solrotra.nmr.process.tracemanager.views;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.IArrayManager;
import com.solrotra.nmr.process.common.editor.layout.LayoutUtils;
import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.FigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.tracemanager.others.Messages;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class TraceView extends ViewPart implements SelectionListener {
	public static final String ID = "com.solrotra.nmr.process.tracemanager.views.TraceView"; //$NON-NLS-1$
	/**
	 * Icon for a visible trace, returned by TableLabelProvider for column 0; eyeGrayImage is the
	 * hidden counterpart. Both are loaded in initEyeImages before the table can be filled.
	 */
	private Image eyeBlackImage;
	private Image eyeGrayImage;
	/**
	 * Button by index 0 to 7. The same index is stored as button data and picks the branch in
	 * widgetSelected.
	 */
	private HashMap<Integer, Button> buttons = new HashMap<Integer, Button>();
	private TableViewer tabViewer;
	/**
	 * Editor whose traces fill the table, set at creation and by the selection listener. The table
	 * input is non-null only after it was set with more than one container, so handlers that
	 * return early on a null input never see it null.
	 */
	private IArrayManager arrayManager = null;
	/**
	 * True only while selectTableRowFromEditorSelection sets the table selection, so the table's
	 * own selection listener does not push that selection back to the editor.
	 */
	private boolean isUpdatingFromEditor = false; // 标志是否正在从编辑器更新选择

	/**
	 * Values of the arrayed parameter, indexed by trace number and read by column 2 of the label
	 * provider. It is cleared only after a full successful read, so any failure in
	 * updateArrayValue keeps the old values.
	 */
	private ArrayList<Double> arrayValueList = new ArrayList<Double>();
	private String column3Label = null;

	/**
	 * Editor part selection listener
	 */
	private ISelectionListener pageSelListener = new ISelectionListener() {
		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			Display.getDefault().asyncExec(() -> {
				if (tabViewer == null) {
					return;
				}

				if (tabViewer.getControl() == null || tabViewer.getControl().isDisposed()) {
					return;
				}

				// 二维数据，不处理
				WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
				// Two-dimensional data has no trace list, so the table is emptied and arrayManager
				// is left as it was.
				if (workSpace != null && workSpace.getDimension() == CommonStruct.Dimension.DIM_2) {
					setTableInput(null);
					return;
				}

				// part变化时，更新table
				if (part instanceof NMREditor && ((NMREditor) part).getActiveEditor() instanceof DiagEditorPage) {
					arrayManager = (IArrayManager) ((NMREditor) part).getActiveEditor();
					// Zero or one container means there is no array to list. The empty input also
					// disables the buttons and eye clicks.
					if (arrayManager.getDiagContainers().size() <= 1) {
						setTableInput(null);
						return;
					}

					// 更新arrayValueList
					updateArrayValue(workSpace);

					// 更新TraceView
					setTableInput(arrayManager.getDiagContainers());

					// 当编辑器中的选择发生变化时，同步更新TraceView中的选择
					selectTableRowFromEditorSelection(selection);
				} else if (part instanceof PrintGraphicalEditor) {
					arrayManager = (IArrayManager) part;
					if (arrayManager.getDiagContainers().size() <= 1) {
						setTableInput(null);
						return;
					}

					// 更新arrayValueList
					updateArrayValue(workSpace);

					// 更新TraceView
					setTableInput(arrayManager.getDiagContainers());
				}
			});
		}
	};

	/**
	 * Reads the ACQU status parameter "array", whose string value names a second parameter, then
	 * loads that parameter's double values into arrayValueList. For example, if "array" holds p,
	 * column 2's header becomes p and row n shows p's n-th value. Each failed step logs an error
	 * and returns without touching the list.
	 */
	private void updateArrayValue(WorkSpace workSpace) {
		if (workSpace == null) {
			NmrDPLog.doubleProError("Failed to get active workspace!");
			return;
		}

		// 获取array参数
		Parameter arrayParam = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "array");
		if (arrayParam == null) {
			NmrDPLog.doubleProError(NLS.bind("Can't find parameter {0}!", "array"));
			return;
		}
		String arrayString = arrayParam.getStringValue();
		if (arrayString == null) {
			NmrDPLog.doubleProError("Failed to read the parameter array");
			return;
		}

		// Column 2 exists because addTableColumns creates three columns. The header is set before
		// the values are read, so it can change even if reading the values later fails.
		tabViewer.getTable().getColumn(2).setText(arrayString);

		// 获取arrayValue列表
		Parameter arrayValueParam = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, arrayString);
		if (arrayValueParam == null) {
			NmrDPLog.doubleProError(NLS.bind("Can't find parameter {0}!", arrayString));
			return;
		}

		double[] arrayValueArray = null;
		try {
			arrayValueArray = arrayValueParam.getArrayDoubleValue();
		} catch (Exception e) {
			NmrDPLog.doubleProError("Failed to get " + arrayString + " values!");
			return;
		}
		if (arrayValueArray == null) {
			NmrDPLog.doubleProError("Failed to get " + arrayString + " values!");
			return;
		}

		// Position in the parameter's array becomes the list index, which the label provider
		// matches against DiagContainer.getNo.
		arrayValueList.clear();
		for (double value : arrayValueArray) {
			arrayValueList.add(value);
		}

	}

	@Override
	public void createPartControl(Composite parent) {
		// Builds the buttons, loads the eye images and then creates the table, in that order.
		// createTableViewer may set the input at once, and the label provider then needs the
		// images.
		parent.setLayout(new GridLayout(1, false));

		// scrolled composite
		ScrolledComposite scroComp = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);

		Composite composite = new Composite(scroComp, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl = new GridLayout(1, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		composite.setLayout(gl);

		createButtons(composite);
		initEyeImages();
		createTableViewer(composite);

		scroComp.setContent(composite);
		// The minimum size is the content's natural size, so scroll bars appear once the view is
		// smaller than the buttons and table.
		scroComp.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// add nmr editor selection listener
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(pageSelListener);
	}

	private void initEyeImages() {
		eyeBlackImage = ResourcesBuffer.getImage("com.solrotra.nmr.process.tracemanager", "/resource/icons/darkblueeye_23.png"); //$NON-NLS-1$ //$NON-NLS-2$
		eyeGrayImage = ResourcesBuffer.getImage("com.solrotra.nmr.process.tracemanager", "/resource/icons/grayeye_23.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Handle the eye icon click event
	 */
	private void handleEyeIconClick(DiagContainer dc) {
		if (tabViewer.getInput() == null) {// no array traces shown
			return;
		}

		boolean newVisible = !dc.isVisible();

		int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
		if (newVisible && getCurrentDisplayNum() >= maxDisplayNum) {
			MessageDialog.openWarning(null, Messages.TraceView_messageDialog_title_warn, Messages.TraceView_messageDialog_message);
			return;
		}

		// Visibility is changed first so that resetBottomAxis and the workspace layout work on the
		// new state. setEditPartSelected then moves the selection off the trace if it was just
		// hidden.
		dc.setVisible(newVisible);
		tabViewer.refresh(dc);

		LayoutUtils.resetBottomAxis(arrayManager.getDiagContainers(), getCurrLayoutStyle());
		getArrayManager().updateWsLayout();
		getArrayManager().deselectAll();

		setEditPartSelected();
	}

	/**
	 * Creates one button per entry of texts in an eight-column grid. texts and imageNames are read
	 * by the same loop index, so their order must match the branches in widgetSelected. A button
	 * whose image cannot be loaded keeps only its tooltip.
	 */
	private void createButtons(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		composite.setLayout(new GridLayout(8, true));

		String[] texts = { Messages.TraceView_all, Messages.TraceView_reverse, Messages.TraceView_odd, Messages.TraceView_even, Messages.TraceView_brush,
				Messages.TraceView_selectRange, Messages.TraceView_horizontal, Messages.TraceView_vertical };
		String[] imageNames = { "all25.png", "reverse25.png", "odd25.png", "even25.png", "brush25.png", "select25.png", "horizontal25.png", "vertical25.png" };

		String imagePath = "/resource/icons/"; //$NON-NLS-1$
		for (int i = 0; i < texts.length; i++) {
			Button button = SWTUtil.createButton(composite, SWT.NONE, null, null);
			button.setToolTipText(texts[i]);
			Image image = ResourcesBuffer.getImage("com.solrotra.nmr.process.tracemanager", imagePath + imageNames[i]); //$NON-NLS-1$
			if (image != null) {
				button.setImage(image);
			}
			button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
			button.addSelectionListener(this);
			button.setData(new Integer(i)); // set the index for event
			buttons.put(new Integer(i), button); // store the button
		}
	}

	private void createTableViewer(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		TableColumnLayout layout = new TableColumnLayout();
		composite.setLayout(layout);

		// Allows multiple rows to be selected, but the selection listener forwards only the first
		// selected row to the editor.
		tabViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		Table table = tabViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// add columns to table
		addTableColumns(table, layout);

		tabViewer.setContentProvider(getContentProvider());
		tabViewer.setLabelProvider(new TableLabelProvider());

		// eye icon click listener
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Point pt = new Point(e.x, e.y);
				TableItem item = table.getItem(pt);
				if (item == null) {
					return;
				}

				Rectangle imageRect = item.getImageBounds(0);
				if (imageRect.contains(pt)) {
					Object data = item.getData();
					if (data instanceof DiagContainer) {
						handleEyeIconClick((DiagContainer) data);
					}
				}
			}
		});

		// 添加鼠标移动监听器来检测眼睛图标区域
		table.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				Point pt = new Point(e.x, e.y);
				TableItem item = table.getItem(pt);
				if (item != null) {
					Rectangle imageRect = item.getImageBounds(0);
					if (imageRect.contains(pt)) {
						// 如果鼠标在眼睛图标区域上，设置鼠标样式为手指
						table.setCursor(table.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
						return;
					}
				}
				// 恢复默认鼠标样式
				table.setCursor(null);
			}
		});

		// table row selected listener
		tabViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Avoid the update loop as much as possible
				if (isUpdatingFromEditor) {
					return;
				}
				if (event == null || event.getSelection() == null) {
					return;
				}

				// An empty selection yields a null first element, which the null check below turns
				// into a no-op.
				Object obj = ((StructuredSelection) event.getSelection()).getFirstElement();
				DiagContainer dc = (DiagContainer) obj;
				if (dc == null) {
					return;
				}
				if (getArrayManager() == null) {
					return;
				}
				getArrayManager().setEditPartSelected(dc.getNo());
				DiagEditPart dep = EditPartUtils.getTargetDiagEditPart();
				AbstractProcessUI processUI = getProcessUI();
				if (processUI != null) {
					processUI.setEditPartSelected(dep.getParent());
				}
				NmrDPLog.proLogger().debug("Selected Figure: " + dc.getNo());
			}
		});

		// Fills the table at once when a suitable editor is already open. Otherwise the table
		// stays empty until the selection listener fires.
		arrayManager = getWorkbenchPart();
		if (arrayManager != null && arrayManager.getDiagContainers().size() > 1) {// 一维数据大于1
			updateArrayValue(NmrDataCenter.getInstance().getActiveWorkSpace());

			setTableInput(getArrayManager().getDiagContainers());
		}
	}

	/**
	 * Creates three columns: eye, trace number and array value. Their weights of 1, 1 and 2 give
	 * the value column half of the width beyond the 1-pixel minimums, and none of the columns can
	 * be resized.
	 */
	private void addTableColumns(Table table, TableColumnLayout tableLayout) {
		TableColumn visbleColumn = new TableColumn(table, SWT.NONE);
		visbleColumn.setText(Messages.TraceView_visible);
		tableLayout.setColumnData(visbleColumn, new ColumnWeightData(1, 1, false));

		TableColumn noColumn = new TableColumn(table, SWT.NONE);
		noColumn.setText(Messages.TraceView_noCol);
		noColumn.setToolTipText("No.");
		tableLayout.setColumnData(noColumn, new ColumnWeightData(1, 1, false));

		TableColumn arrayValueColumn = new TableColumn(table, SWT.NONE);
		arrayValueColumn.setText("ArrayValue"); //$NON-NLS-1$
		tableLayout.setColumnData(arrayValueColumn, new ColumnWeightData(2, 1, false));
	}

	/**
	 * Counts the visible containers of arrayManager, not of the table input, and is compared
	 * against the display limit in handleEyeIconClick.
	 */
	private int getCurrentDisplayNum() {
		int num = 0;
		List<DiagContainer> diagContainers = getArrayManager().getDiagContainers();
		for (DiagContainer diagContainer : diagContainers) {
			if (diagContainer.isVisible()) {
				num++;
			}
		}
		return num;
	}

	/**
	 * A null input empties the table and makes widgetSelected and handleEyeIconClick return early.
	 */
	public void setTableInput(Object input) {
		tabViewer.setInput(input);
	}

	/**
	 * When the selection changes in the editor, update the selection in TraceView
	 * 
	 * @param selection The selection from the editor
	 */
	private void selectTableRowFromEditorSelection(ISelection selection) {
		if (selection == null || selection.isEmpty() || !(selection instanceof StructuredSelection)) {
			return;
		}

		StructuredSelection structuredSelection = (StructuredSelection) selection;
		Object firstElement = structuredSelection.getFirstElement();

		// Check whether the content in the selection is DiagContainerEditPart
		if (firstElement instanceof DiagContainerEditPart) {
			DiagContainerEditPart editPart = (DiagContainerEditPart) firstElement;
			DiagContainer diagContainer = (DiagContainer) editPart.getModel();

			if (diagContainer != null && diagContainer.isVisible()) {
				// The flag is reset in finally so that an exception from setSelection cannot leave
				// editor-to-table syncing stuck on. Passing true scrolls the row into view.
				isUpdatingFromEditor = true;
				try {
					// Set the selection for the row corresponding to diagContainer in the TraceView table
					tabViewer.setSelection(new StructuredSelection(diagContainer), true);
				} finally {
					isUpdatingFromEditor = false;
				}
			}
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (tabViewer.getInput() == null) {// no array traces shown
			return;
		}

		Object source = e.getSource();
		if (source != null && source instanceof Button) {
			Integer index = -1;
			Object data = ((Button) source).getData();// get the index
			if (data != null && data instanceof Integer) {
				index = (Integer) data;
			}
			if (index == 0) {// all
				handleSelectAll();
				setEditPartSelected();
			}

			else if (index == 1) {// reverse
				handleSelectReverse();
				setEditPartSelected();
			} else if (index == 2) {// odd
				handleSelectEvenOrOdd(1);
				setEditPartSelected();
			} else if (index == 3) {// even
				handleSelectEvenOrOdd(0);
				setEditPartSelected();
			} else if (index == 4) {// brush(格式刷)
				// Formatting and layout do not change visibility, so these branches skip
				// setEditPartSelected.
				handleFormatBrush();
			} else if (index == 5) {// select Indexes(选择范围)
				handleSelectIndexes();
				setEditPartSelected();
			} else if (index == 6) {// horizontal layout
				handleLayout(1);
			} else if (index == 7) {// vertical layout
				handleLayout(0);
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	private int getCurrLayoutStyle() {
		return arrayManager.getWorkspaceContainer().getLayoutStyle();
	}

	/** 全部选中——可视 */
	private void handleSelectAll() {
		int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
		@SuppressWarnings("unchecked")
		List<DiagContainer> input = (List<DiagContainer>) tabViewer.getInput();
		int displayNum = 0;
		for (DiagContainer dc : input) {
			setVisible(dc, (++displayNum <= maxDisplayNum));
		}

		LayoutUtils.resetBottomAxis(input, getCurrLayoutStyle());

		getArrayManager().updateWsLayout();
		getArrayManager().deselectAll();

		if (input.size() > maxDisplayNum) {
			NmrDPLog.doubleProInfo(NLS.bind(Messages.TraceView_maxDisplayNum, maxDisplayNum));
		}
	}

	/** 反向选中——可视 */
	private void handleSelectReverse() {
		int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
		@SuppressWarnings("unchecked")
		List<DiagContainer> input = (List<DiagContainer>) tabViewer.getInput();
		int displayNum = 0;
		for (DiagContainer dc : input) {
			if (!dc.isVisible()) {
				displayNum += 1;
			}
			if (displayNum <= maxDisplayNum) {
				setVisible(dc, !dc.isVisible());
			} else {
				setVisible(dc, false);
			}
		}

		LayoutUtils.resetBottomAxis(input, getCurrLayoutStyle());

		getArrayManager().updateWsLayout();
		getArrayManager().deselectAll();

		// Logs whenever the table holds more traces than the limit, even if the flip stayed within
		// it.
		if (input.size() > maxDisplayNum) {
			NmrDPLog.doubleProInfo(NLS.bind(Messages.TraceView_maxDisplayNum, maxDisplayNum));
		}
	}

	/** eor:1--odd ; eor:0--even */
	private void handleSelectEvenOrOdd(int eor) {
		int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
		@SuppressWarnings("unchecked")
		List<DiagContainer> input = (List<DiagContainer>) tabViewer.getInput();
		int displayNum = 0;
		for (DiagContainer dc : input) {
			if ((dc.getNo() % 2) == eor) {
				setVisible(dc, (++displayNum <= maxDisplayNum));
			} else {
				setVisible(dc, false);
			}
		}

		LayoutUtils.resetBottomAxis(input, getCurrLayoutStyle());

		getArrayManager().updateWsLayout();
		getArrayManager().deselectAll();

		// Integer division estimates the size of one parity group; with 6 traces and a limit of 2,
		// 6/2 = 3 > 2 logs the message.
		if ((input.size() / 2) > maxDisplayNum) {
			NmrDPLog.doubleProInfo(NLS.bind(Messages.TraceView_maxDisplayNum, maxDisplayNum));
		}
	}

	/**
	 * Copies the selected trace's data formatting and axis colours to every other trace. The
	 * number from getSelectedIndex is used directly as a position in both lists. Nothing happens
	 * unless the data nodes and containers have the same count.
	 */
	private void handleFormatBrush() {
		NmrDPLog.proLogger().debug("begin"); //$NON-NLS-1$

		// current selected index, index begin with 0
		List<DiagContainer> containers = getArrayManager().getDiagContainers();
		if (containers == null || containers.isEmpty()) {
			return;
		}

		int index = getSelectedIndex();
		NmrDPLog.proLogger().info("Current selected index is " + index); //$NON-NLS-1$
		DiagContainer container = containers.get(index);

		List<DiagData> nodes = getArrayManager().getDataSetNodes();
		if (nodes == null || nodes.size() != containers.size()) {
			return;
		}
		// format all containers with the selected container
		DiagData diagData = nodes.get(index);

		for (int i = 0; i < nodes.size(); i++) {
			if (index != i) {
				formatDiagData(diagData, nodes.get(i));
				formatAxis(container, containers.get(i));
			}
		}

		NmrDPLog.proLogger().debug("begin"); //$NON-NLS-1$
	}

	/** Show only the traces inside the index range chosen in a dialog */
	private void handleSelectIndexes() {
		int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();

		List<DiagData> nodes = getArrayManager().getDataSetNodes();
		SelectRangeDialog dialog = new SelectRangeDialog(Display.getCurrent().getActiveShell(), nodes.size());
		if (dialog.open() == Window.OK) {
			int from = dialog.getFromNum();
			int to = dialog.getToNum();

			int displayNum = 0;
			for (int i = 0; i < nodes.size(); i++) {
				if (i >= from && i <= to) {
					displayNum += 1;
					((DiagContainer) nodes.get(i).getParent()).setVisible((displayNum <= maxDisplayNum));
				} else {
					((DiagContainer) nodes.get(i).getParent()).setVisible(false);
				}
			}
			if (displayNum > maxDisplayNum) {
				NmrDPLog.doubleProInfo(NLS.bind(Messages.TraceView_maxDisplayNum, maxDisplayNum));
			}

			LayoutUtils.resetBottomAxis(getArrayManager().getDiagContainers(), getCurrLayoutStyle());

			getArrayManager().updateWsLayout();

			// Containers are changed directly rather than through setVisible, so the whole table
			// is refreshed to update the eye icons.
			tabViewer.refresh();
		}
	}

	/** Apply the given layout style to the workspace */
	private void handleLayout(int layoutStyle) {
		LayoutUtils.resetBottomAxis(getArrayManager().getDiagContainers(), layoutStyle);
		WorkspaceContainer workspaceContainer = getArrayManager().getWorkspaceContainer();
		workspaceContainer.setLayoutStyle(layoutStyle);
	}

	/**
	 * Refreshes the row so that its eye icon follows the new state.
	 */
	private void setVisible(DiagContainer dc, boolean visible) {
		dc.setVisible(visible);
		tabViewer.refresh(dc);
	}

	/**
	 * Returns the number of the first selected container. It returns 0 when none is selected or
	 * the list is empty, so the format brush then copies from the first trace.
	 */
	private int getSelectedIndex() {
		List<DiagContainer> containers = getArrayManager().getDiagContainers();
		if (containers == null || containers.isEmpty()) {
			return 0;
		}

		for (DiagContainer container : containers) {
			if (container.isSelected()) {
				return container.getNo();
			}
		}
		return 0;
	}

	/**
	 * Replaces the target's render with a clone of the source's render and copies the x unit, x
	 * range, y offset, y scale and real flag. If cloning fails, the target keeps its render but
	 * still receives those properties and a recomputed x axis, and the display flags are not
	 * touched.
	 */
	private void formatDiagData(DiagData selected, DiagData toBeFormatted) {
		NmrDPLog.proLogger().debug("begin"); //$NON-NLS-1$

		DiagFigRender toBeFormatedRender = (DiagFigRender) toBeFormatted.getFigureRender();
		// clone figure render
		DiagFigRender selectedRender = (DiagFigRender) selected.getFigureRender();
		DiagFigRender cloneRender = null;
		try {
			cloneRender = (DiagFigRender) selectedRender.clone();
		} catch (CloneNotSupportedException e) {
			NmrDPLog.proLogger().error("Clone selected render error. " + e.getMessage()); //$NON-NLS-1$
		}
		if (cloneRender != null) {
			// The clone takes the target's listeners, so observers of the target keep receiving
			// its render events rather than the source's.
			cloneRender.setListeners(toBeFormatted.getListeners());
			toBeFormatted.setFigureRender(cloneRender);
		}

		// set end as false while copying the properties
		toBeFormatted.setEnd(false, false);
		toBeFormatted.setxUnit(selected.getxUnit());
		toBeFormatted.setStartX(selected.getStartX());
		toBeFormatted.setEndX(selected.getEndX());
		toBeFormatted.setUpdateYAxis(true);
		toBeFormatted.setYOffsetS(selected.getYOffsetS());
		toBeFormatted.setYScale(selected.getYScale());
		toBeFormatted.setReal(selected.isReal());
		toBeFormatted.setEnd(true, true);

		NmrDPLog.proLogger().info("Set xAxis, and firePropertyChange"); //$NON-NLS-1$
		// The x axis is recomputed only after the unit and range have been copied, so it reflects
		// the source's values.
		toBeFormatted.calXAxis();

		if (cloneRender == null) {
			return;
		}

		NmrDPLog.proLogger().info("Format peaks, integrals, integral lines display"); //$NON-NLS-1$
		// format peaks
		boolean oldShowPeaks = toBeFormatedRender.isShowPeaks();
		boolean oldShowIntegralLines = toBeFormatedRender.isShowIntegralLines();
		boolean oldShowIntegralLabels = toBeFormatedRender.isShowIntegralLabels();

		// The clone already holds the source's flag. When it differs from the target's old flag,
		// setting the old value and then the opposite leaves the source's value in place while
		// driving the setter through a real change from the target's previous state. For example,
		// old true and clone false gives set true, then set false.
		if (oldShowPeaks ^ cloneRender.isShowPeaks()) {
			cloneRender.setShowPeaks(oldShowPeaks);
			cloneRender.setShowPeaks(!oldShowPeaks);// toggle peak display
		}

		if (oldShowIntegralLines ^ cloneRender.isShowIntegralLines()) {
			cloneRender.setShowIntegralLines(oldShowIntegralLines);
			cloneRender.setShowIntegralLines(!oldShowIntegralLines);// toggle integral line display
		}

		if (oldShowIntegralLabels ^ cloneRender.isShowIntegralLabels()) {
			cloneRender.setShowIntegralLabels(oldShowIntegralLabels);
			cloneRender.setShowIntegralLabels(!oldShowIntegralLabels);// toggle integral label display
		}

		NmrDPLog.proLogger().debug("end"); //$NON-NLS-1$
	}

	/** format axis's foreground color, background color and visibility */
	private void formatAxis(DiagContainer selected, DiagContainer toBeFormatted) {
		NmrDPLog.proLogger().debug("begin: format axis's foreground color, background color and visibility"); //$NON-NLS-1$

		List<Axis> selectedChildren = selected.getChildren(Axis.class);
		List<Axis> toBeFormattedChildren = toBeFormatted.getChildren(Axis.class);
		if (selectedChildren.size() != toBeFormattedChildren.size()) {
			return;
		}

		for (Axis selectedAxis : selectedChildren) {
			for (Axis toBeFormattedAxis : toBeFormattedChildren) {
				// both axis orient are same
				if (toBeFormattedAxis.getOrient() != selectedAxis.getOrient()) {
					continue;
				}
				// skip the bottom axis in layout styles 0 and 2
				if ((getCurrLayoutStyle() == 0 || getCurrLayoutStyle() == 2)
						&& toBeFormattedAxis.getOrient() == LayoutOrient.BOTTOM) {
					continue;
				}
				FigureRender selectedRender = (FigureRender) selectedAxis.getFigureRender();
				FigureRender toBeFormattedRender = (FigureRender) toBeFormattedAxis.getFigureRender();
				toBeFormattedRender.setBackgroundColor(selectedRender.getBackgroundColor());
				toBeFormattedRender.setForegroundColor(selectedRender.getForegroundColor());
				toBeFormattedRender.setVisible(selectedRender.isVisible());
			}
		}

		NmrDPLog.proLogger().debug("end"); //$NON-NLS-1$
	}

	/**
	 * If the trace targeted by the editor is now hidden, moves the editor and process UI selection
	 * to the first visible trace in table order. Nothing changes when the target is visible, when
	 * there is no target, or when no trace is visible.
	 */
	private void setEditPartSelected() {
		NmrDPLog.proLogger().debug("begin"); //$NON-NLS-1$
		DiagEditPart dep = EditPartUtils.getTargetDiagEditPart();
		if (dep == null) {
			return;
		}

		DiagContainer dc = (DiagContainer) ((DPElement) dep.getModel()).getParent();
		NmrDPLog.proLogger().info("Selected index: " + dep); //$NON-NLS-1$
		if (dc.isVisible()) {
			return;
		}

		@SuppressWarnings("unchecked")
		List<DiagContainer> input = (List<DiagContainer>) tabViewer.getInput();
		for (DiagContainer container : input) {
			if (!container.isVisible()) {
				continue;
			}
			getArrayManager().setEditPartSelected(container.getNo());
			dep = EditPartUtils.getTargetDiagEditPart();
			AbstractProcessUI processUI = getProcessUI();
			if (processUI != null) {
				processUI.setEditPartSelected(dep.getParent());
			}
			break;
		}

		NmrDPLog.proLogger().debug("end"); //$NON-NLS-1$
	}

	/**
	 * Finds the spectrum page through the workspace container's NmrDataID and returns null when
	 * there is no such page.
	 */
	private AbstractProcessUI getProcessUI() {
		NmrDataID id = getArrayManager().getWorkspaceContainer().getNmrDataID();
		DiagCommonEditor editor = DPUtils.getFidSpecPage(id);
		return editor != null ? editor.getProcessUI() : null;
	}

	public IArrayManager getArrayManager() {
		return arrayManager;
	}

	/**
	 * Returns the active graphical editor, or else the active PrintGraphicalEditor.
	 * @return IArrayManager, or null if neither is open
	 */
	public IArrayManager getWorkbenchPart() {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor != null) {
			return editor;
		}
		IEditorPart activeEditor = DPUtils.getActiveEditor();
		if (activeEditor != null && activeEditor instanceof PrintGraphicalEditor) {
			return (IArrayManager) activeEditor;
		}

		NmrDPLog.proLogger().warn("Haven't open the NMR editor."); //$NON-NLS-1$
		return null;
	}

	/**
	 * Keys are button indexes 0 to 7; any other id returns null.
	 */
	protected Button getButton(int id) {
		return buttons.get(new Integer(id));
	}

	/**
	 * Turns a List input into its elements. Any other input, including null, gives an empty table.
	 */
	protected IStructuredContentProvider getContentProvider() {
		return new IStructuredContentProvider() {
			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof List<?>) {
					return ((List<?>) inputElement).toArray();
				}
				return new Object[0];
			}
		};
	}

	@Override
	public void setFocus() {
		// when user active the TraceView, if there is not a NMR editor opened, 
		// clear the selected workspace
		IEditorPart activeEditor = DPUtils.getActiveEditor();
		if (activeEditor == null) {
			if (NmrDataCenter.getInstance().getActiveWorkSpace() != null) {
				NmrDataCenter.getInstance().setActiveNmrDataSet(null);
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// remove nmr editor selection listener
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(pageSelListener);
	}

	/**
	 * The dialog to select range, from index to index
	 */
	private class SelectRangeDialog extends Dialog implements VerifyListener {
		private Text fromText, toText;
		private int size = 0;// the number of traces
		private int fromNum = 0, toNum = 0;

		protected SelectRangeDialog(Shell parentShell, int size) {
			super(parentShell);
			this.size = size;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.TraceView_selectRange);

		}

		@Override
		protected Control createDialogArea(Composite parent) {
			initializeDialogUnits(parent);
			Composite composite = (Composite) super.createDialogArea(parent);
			Composite container = new Composite(composite, SWT.NONE);
			GridLayout gl = new GridLayout(2, false);
			gl.marginWidth = 5;
			gl.marginHeight = 5;
			gl.verticalSpacing = 5;
			gl.horizontalSpacing = 5;
			container.setLayout(gl);
			container.setLayoutData(new GridData(GridData.FILL_BOTH));

			SWTUtil.createLabel(container, Messages.TraceView_fromLabel, null);
			fromText = SWTUtil.createText(container, SWT.BORDER, null, new GridData(GridData.FILL_HORIZONTAL));
			fromText.addVerifyListener(this);

			SWTUtil.createLabel(container, Messages.TraceView_toLabel, null);
			toText = SWTUtil.createText(container, SWT.BORDER, null, new GridData(GridData.FILL_HORIZONTAL));
			toText.addVerifyListener(this);

			return composite;
		}

		@Override
		public void verifyText(VerifyEvent e) {
			// e.text is the inserted chunk, whether typed or pasted. It must match the
			// non-negative integer expression, while an empty chunk, as produced by a deletion, is
			// always allowed.
			Pattern pattern = Pattern.compile(RegExp.nonnegative_integer);
			Matcher matcher = pattern.matcher(e.text);
			if (matcher.matches()) {
				e.doit = true;
			} else {
				if (e.text.length() > 0) {
					e.doit = false;
				} else {
					e.doit = true;
				}
			}
		}

		@Override
		protected void okPressed() {
			try {
				fromNum = Integer.parseInt(fromText.getText());
				toNum = Integer.parseInt(toText.getText());
			} catch (NumberFormatException e) {
				return;
			}

			int temp = fromNum;
			if (fromNum > toNum) {
				fromNum = toNum;
				toNum = temp;
			}
			super.okPressed();
		}

		public int getFromNum() {
			return fromNum;
		}

		public int getToNum() {
			return toNum;
		}
	}

	/**
	 * Column 0 gets only an image and columns 1 and 2 only text. Column 2 shows the array value at
	 * the trace's number, or an empty string when the list has no such index, for example after
	 * the values failed to load.
	 */
	protected class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0 && element instanceof DiagContainer) {
				return ((DiagContainer) element).isVisible() ? eyeBlackImage : eyeGrayImage;
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof DiagContainer) {
				switch (columnIndex) {
				case 1:
					return String.valueOf(((DiagContainer) element).getNo());
				case 2:
					int index = ((DiagContainer) element).getNo();
					if (index >= 0 && index < arrayValueList.size()) {
						return String.valueOf(arrayValueList.get(index));
					} else {
						return "";
					}
				}
			}
			return null;
		}

	}

}
