/*
 * Shows the diagram containers of the active print editor as a check list, where each check mark
 * stands for a container's visibility, above a row of eight icon buttons for bulk visibility
 * changes, format copying and layout switching. Input arrives from the workbench selection service
 * or, when the view is created, from the active editor. Both paths set arrayManager, which the
 * handlers then read for its containers, data nodes and workspace container. Visibility changes
 * cap the visible count at a preference-defined maximum, reset the bottom axes for the current
 * layout style and ask the manager to update the workspace layout. createPartControl must run
 * before any handler, because it builds the viewer whose input they all read.
 */
package com.solrotra.nmr.process.prints.view;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.helper.FigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.prints.IPrintArrayManager;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintAxis;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.PrintLayoutUtils;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefUtil;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class PrintTraceView extends ViewPart implements SelectionListener
{

	public static final String ID = "com.solrotra.nmr.process.prints.view.PrintTraceView";

	/**
	 * Check list whose input is the manager's container list or null. Handlers cast that input
	 * back to a list, so widgetSelected only lets them run while an input is set.
	 */
	private CheckboxTableViewer tabViewer;

	/**
	 * Buttons keyed by their position in the text and image arrays. The same integer is stored as
	 * each button's data and read back by widgetSelected.
	 */
	private HashMap<Integer, Button> buttons = new HashMap<Integer, Button>();

	/**
	 * The print editor whose containers fill the table. It stays null until an editor of that kind
	 * is found at creation or in a selection event.
	 */
	private IPrintArrayManager arrayManager = null;

	/**
	 * Follows the workbench selection. In a workspace other than 1D the table is emptied. When a
	 * print editor is selected, it becomes the manager and its containers become the input. A
	 * selection in any other part leaves the table as it was.
	 */
	private ISelectionListener pageSelListener = new ISelectionListener()
	{

		public void selectionChanged(IWorkbenchPart part, ISelection selection)
		{
			final WorkSpace workSpace = NmrDataCenter.getInstance()
					.getActiveWorkSpace();
			// A null workspace does not clear the table; only a known dimension other than 1D
			// does.
			if (null != workSpace
					&& workSpace.getDimension() != CommonStruct.Dimension.DIM_1)
			{
				// 非1D空间空菜单栏
				setTableInput(null);
				return;
			}
			if (part instanceof PrintGraphicalEditor)
			{
				arrayManager = (IPrintArrayManager) part;
				setTableInput(arrayManager.getPDiagContainers());
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		// A one-column grid with no margins stacks the button row above the table.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		composite.setLayout(gl);

		createButtons(composite);
		createTableViewer(composite);

		// Registered here and removed in dispose, so the listener is only active while the view
		// exists.
		getSite().getWorkbenchWindow().getSelectionService()
				.addSelectionListener(pageSelListener);
	}

	/**
	 * Builds eight icon buttons in one eight-column row. The texts and imageNames arrays must keep
	 * the same length and order, because index i picks the tooltip, the icon and the action that
	 * widgetSelected runs.
	 */
	private void createButtons(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(8, true));
		String[] texts = { Messages.TraceView_all, Messages.TraceView_reverse,
				Messages.TraceView_odd, Messages.TraceView_even,
				Messages.TraceView_brush, Messages.TraceView_selectRange,
				Messages.TraceView_horizontal, Messages.TraceView_vertical };
		String[] imageNames = { "all25.png", "reverse25.png", "odd25.png",
				"even25.png", "brush25.png", "select25.png",
				"horizontal25.png", "vertical25.png" };
		String imagePath = "/icons/";
		for (int i = 0; i < texts.length; i++)
		{
			Button button = SWTUtil.createButton(composite, 0, null, null);
			button.setToolTipText(texts[i]);
			Image image = ResourcesBuffer.getImage("com.solrotra.nmr.process.prints", imagePath
					+ imageNames[i]);
			// A missing icon leaves the button without an image or fixed bounds, but it can still
			// be identified by its tooltip.
			if (null != image)
			{
				button.setImage(image);
				button.setBounds(image.getBounds());
			}
			button.setLayoutData(new GridData());
			button.addSelectionListener(this);
			// The loop index is the action code: for example, the fifth button gets 4 and runs the
			// format brush.
			button.setData(new Integer(i));
			buttons.put(new Integer(i), button);
		}
	}

	/**
	 * Create the table which demonstrate the mapping between number and visible
	 * attribute of PrintDiagContainer.
	 * 
	 * @param parent
	 */
	private void createTableViewer(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		TableColumnLayout layout = new TableColumnLayout();
		composite.setLayout(layout);
		int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI;
		tabViewer = CheckboxTableViewer.newCheckList(composite, style);
		Table table = tabViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Two equal-weight columns: the first carries only the check box and the second the
		// container number, as TableLabelProvider supplies.
		addTableColumns(table, layout);

		tabViewer.setContentProvider(getContentProvider());
		tabViewer.setLabelProvider(new TableLabelProvider());
		tabViewer.setCheckStateProvider(getCheckStateProvider());

		// Turning a box on is refused once the visible count already reaches the preference
		// maximum. With a maximum of 4 and 4 visible, a fifth check is reverted, a warning is
		// shown and the model is left unchanged. Otherwise the container's visibility follows the
		// box and the layout is rebuilt.
		tabViewer.addCheckStateListener(new ICheckStateListener()
		{
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				PrintDiagContainer container = (PrintDiagContainer) event
						.getElement();
				int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
				if (event.getChecked()
						&& (getCurrentDisplayNum() >= maxDisplayNum))
				{
					MessageDialog
							.openWarning(
									null,
									Messages.TraceView_messageDialog_title_warn,
									Messages.TraceView_messageDialog_message);
					// The viewer has already drawn the check, so it is undone explicitly before
					// returning.
					event.getCheckable().setChecked(event.getElement(), false);
					return;
				}
				container.setVisible(event.getChecked());
				// Bottom axes depend on which containers are visible, so they are reset before the
				// workspace layout is updated.
				PrintLayoutUtils.resetBottomAxis(arrayManager
						.getPDiagContainers(), getCurrLayoutStyle());
				getArrayManager().updateWsLayout();
				getArrayManager().deselectAll();
				setEditPartSelected();
			}
		});
		// Clicking a row selects that container's edit part in the editor by its number. Empty
		// selections and a missing manager are ignored.
		tabViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				if (null == event
						|| null == event.getSelection())
				{
					return;
				}
				PrintDiagContainer dc = (PrintDiagContainer) ((StructuredSelection) event
						.getSelection()).getFirstElement();
				if (null == dc)
				{
					return;
				}
				if (null == getArrayManager())
				{
					return;
				}
				getArrayManager().setEditPartSelected(dc.getNo());
				NmrDPLog.proLogger().debug("Selected Figure: " + dc.getNo());
			}
		});

		// Picks up a print editor that is already active when the view opens, so the table is
		// filled without waiting for a selection event.
		arrayManager = getWorkbenchPart();
		if (null != arrayManager)
		{
			setTableInput(getArrayManager().getPDiagContainers());
		}
	}

	private void addTableColumns(Table table, TableColumnLayout tableLayout)
	{
		TableColumn visbleColumn = new TableColumn(table, SWT.NONE);
		visbleColumn.setText(Messages.TraceView_visible);
		tableLayout.setColumnData(visbleColumn, new ColumnWeightData(1, 1,
				false));

		TableColumn noColumn = new TableColumn(table, SWT.NONE);
		noColumn.setText(Messages.TraceView_noCol);
		tableLayout.setColumnData(noColumn, new ColumnWeightData(1, 1, false));
	}

	/**
	 * Counts the visible containers in the manager's list, which is the list the table shows. The
	 * result enforces the display limit when a box is checked.
	 */
	private int getCurrentDisplayNum()
	{
		int num = 0;
		List<PrintDiagContainer> diagContainers = getArrayManager()
				.getPDiagContainers();
		for (PrintDiagContainer diagContainer : diagContainers)
		{
			if (diagContainer.isVisible())
			{
				num++;
			}
		}
		return num;
	}

	/**
	 * Passing null, or any input that is not a list, empties the table, because the content
	 * provider returns no elements for it.
	 */
	public void setTableInput(Object input)
	{
		tabViewer.setInput(input);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e)
	{
		// With no input, the list-based handlers below would have nothing to cast, so every button
		// does nothing.
		if (null == tabViewer.getInput())
		{
			return;
		}
		Object source = e.getSource();
		if (null == source || !(source instanceof Button))
		{
			return;
		}
		// A button without Integer data keeps -1 and matches no branch.
		Integer index = -1;
		Object data = ((Button) source).getData();
		if (null != data && data instanceof Integer)
		{
			index = (Integer) data;
		}
		// Buttons 2 and 3 pass remainders 1 and 0, so "odd" shows odd-numbered containers and
		// "even" shows even ones. Button 6 applies layout style 1 and button 7 applies style 0.
		// The brush and layout buttons leave visibility, and so the edit-part selection,
		// untouched.
		if (index == 0)
		{
			handleSelectAll();
			setEditPartSelected();
		}
		else if (index == 1)
		{
			handleSelectReverse();
			setEditPartSelected();
		}
		else if (index == 2)
		{
			handleSelectEvenOrOdd(1);
			setEditPartSelected();
		}
		else if (index == 3)
		{
			handleSelectEvenOrOdd(0);
			setEditPartSelected();
		}
		else if (index == 4)
		{
			handleFormatBrush();
		}
		else if (index == 5)
		{
			handleSelectIndexes();
			setEditPartSelected();
		}
		else if (index == 6)
		{
			handleLayout(1);
		}
		else if (index == 7)
		{
			handleLayout(0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e)
	{
	}

	/**
	 * get current layout style of the workspace container.
	 * 
	 * @return layout_style.
	 */
	private int getCurrLayoutStyle()
	{
		// Read fresh on every call, so a style stored by handleLayout is seen by the next
		// bottom-axis reset.
		return arrayManager.getPWSContainer().getLayoutStyle();
	}

	/**
	 * Shows containers in list order until the maximum is reached and hides the rest. With a
	 * maximum of 3 and 5 containers, the first three are checked, the last two are unchecked, and
	 * the limit message is logged because 5 exceeds 3.
	 */
	private void handleSelectAll()
	{
		int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
		@SuppressWarnings("unchecked")
		List<PrintDiagContainer> input = (List<PrintDiagContainer>) tabViewer
				.getInput();
		int displayNum = 0;
		for (PrintDiagContainer dc : input)
		{
			displayNum++;
			setVisible(dc, (displayNum <= maxDisplayNum));
		}
		PrintLayoutUtils.resetBottomAxis(input, getCurrLayoutStyle());
		getArrayManager().updateWsLayout();
		getArrayManager().deselectAll();
		if (input.size() > maxDisplayNum)
		{
			NmrDPLog.doubleProInfo(NLS.bind(
					Messages.TraceView_maxDisplayNum,
					maxDisplayNum));
		}
	}

	private void handleSelectReverse()
	{
		int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
		@SuppressWarnings("unchecked")
		List<PrintDiagContainer> input = (List<PrintDiagContainer>) tabViewer
				.getInput();
		// displayNum counts only containers that are hidden now, which are the ones the inversion
		// would show, so the cap applies to newly shown ones. Example with a maximum of 2 and
		// states on, off, off, off: the first is hidden at count 0, the second and third are shown
		// at counts 1 and 2, and the fourth stays hidden because its count of 3 exceeds 2.
		int displayNum = 0;
		for (PrintDiagContainer dc : input)
		{
			if (!dc.isVisible())
			{
				displayNum++;
			}
			if (displayNum <= maxDisplayNum)
			{
				setVisible(dc, !dc.isVisible());
			}
			else
			{
				setVisible(dc, false);
			}
		}
		PrintLayoutUtils.resetBottomAxis(input, getCurrLayoutStyle());
		getArrayManager().updateWsLayout();
		getArrayManager().deselectAll();
		if (input.size() > maxDisplayNum)
		{
			NmrDPLog.doubleProInfo(NLS.bind(
					Messages.TraceView_maxDisplayNum,
					maxDisplayNum));
		}
	}

	/**
	 * Keeps containers whose number has the given remainder mod 2 and hides the others, capping
	 * the kept ones in list order. With numbers 0 to 5, eor 1 and a maximum of 2, containers 1 and
	 * 3 are shown, while 5 and every even one are hidden.
	 */
	@SuppressWarnings("unchecked")
	private void handleSelectEvenOrOdd(int eor)
	{
		int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
		List<PrintDiagContainer> input = (List<PrintDiagContainer>) tabViewer
				.getInput();
		int displayNum = 0;
		// eor = 0:even; 1:odd.
		for (PrintDiagContainer dc : input)
		{
			if ((dc.getNo() % 2) == eor)
			{
				displayNum++;
				setVisible(dc, (displayNum <= maxDisplayNum));
			}
			else
			{
				setVisible(dc, false);
			}
		}
		PrintLayoutUtils.resetBottomAxis(input, getCurrLayoutStyle());
		getArrayManager().updateWsLayout();
		getArrayManager().deselectAll();
		// The message threshold uses half the list size as the expected count of matches, by
		// integer division: with 7 containers it is 3.
		if (input.size() / 2 > maxDisplayNum)
		{
			NmrDPLog.doubleProInfo(NLS.bind(
					Messages.TraceView_maxDisplayNum,
					maxDisplayNum));
		}
	}

	/**
	 * Copies the look of the selected diagram onto every other one. Containers and data nodes are
	 * paired by position, so nothing is copied unless both lists are non-empty and of equal size.
	 */
	private void handleFormatBrush()
	{
		NmrDPLog.proLogger().debug("begin");
		List<PrintDiagContainer> containers = getArrayManager()
				.getPDiagContainers();
		if (null == containers || containers.isEmpty())
		{
			return;
		}
		// The selected container's number serves as the position in both lists. With no selection,
		// the first entry is the source.
		int index = getSelectedIndex();
		NmrDPLog.proLogger().info("Current selected index is " + index);
		PrintDiagContainer container = containers.get(index);
		List<PrintDiagData> nodes = getArrayManager().getPDataSetNodes();
		if (null == nodes || nodes.size() != containers.size())
		{
			return;
		}
		PrintDiagData diagData = nodes.get(index);
		// The source itself is skipped. Each other pair gets the data formatting first and then
		// the axis formatting.
		for (int i = 0; i < nodes.size(); i++)
		{
			if (index == i)
			{
				continue;
			}
			formatDiagData(diagData, nodes.get(i));
			formatAxis(container, containers.get(i));
		}
		NmrDPLog.proLogger().debug("begin");
	}

	/**
	 * Asks for a range of list positions, shows the nodes' parent containers within it (capped in
	 * order at the maximum) and hides all others.
	 */
	private void handleSelectIndexes()
	{
		int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
		List<PrintDiagData> nodes = getArrayManager().getPDataSetNodes();
		SelectRangeDialog dialog = new SelectRangeDialog(Display.getCurrent()
				.getActiveShell(), nodes.size());
		if (Dialog.OK == dialog.open())
		{
			int from = dialog.getFromNum();
			int to = dialog.getToNum();
			int displayNum = 0;
			for (int i = 0; i < nodes.size(); i++)
			{
				// Bounds are inclusive. From 2 to 4 with a maximum of 2 shows positions 2 and 3
				// and hides 4 and everything outside the range; the final count of 3 then triggers
				// the limit message.
				if (i >= from && i <= to)
				{
					displayNum++;
					((PrintDiagContainer) nodes.get(i).getParent()).setVisible(
							(displayNum <= maxDisplayNum));
				}
				else
				{
					((PrintDiagContainer) nodes.get(i).getParent()).setVisible(false);
				}
			}
			// Visibility was set on the containers directly rather than through setVisible, so the
			// viewer must re-read the check states from the provider.
			tabViewer.refresh();
			if (displayNum > maxDisplayNum)
			{
				NmrDPLog.doubleProInfo(NLS.bind(
						Messages.TraceView_maxDisplayNum,
						maxDisplayNum));
			}
			PrintLayoutUtils.resetBottomAxis(getArrayManager()
					.getPDiagContainers(), getCurrLayoutStyle());
			getArrayManager().updateWsLayout();
		}
	}

	/**
	 * Bottom axes are reset for the new style before the style is stored on the workspace
	 * container. No workspace layout update is requested from here.
	 */
	private void handleLayout(int layoutStyle)
	{
		PrintLayoutUtils.resetBottomAxis(getArrayManager().getPDiagContainers(),
				layoutStyle);
		PWorkspaceContainer workspaceContainer = getArrayManager()
				.getPWSContainer();
		workspaceContainer.setLayoutStyle(layoutStyle);
	}

	/**
	 * @param dc
	 * @param visible
	 */
	private void setVisible(PrintDiagContainer dc, boolean visible)
	{
		// Updates the check mark and the model together, so the table matches the containers
		// without a refresh.
		tabViewer.setChecked(dc, visible);
		dc.setVisible(visible);
	}

	/**
	 * get selected diagram index. default value is 0.
	 * 
	 * @return int index
	 */
	private int getSelectedIndex()
	{
		List<PrintDiagContainer> containers = getArrayManager()
				.getPDiagContainers();
		if (null == containers || containers.isEmpty())
		{
			return 0;
		}
		for (PrintDiagContainer container : containers)
		{
			if (container.isSelected())
			{
				// Returns the container number, not its list position; handleFormatBrush then uses
				// it as a position.
				return container.getNo();
			}
		}
		return 0;
	}

	/**
	 * Copies the render and axis settings of the selected diagram data onto
	 * another one.
	 * 
	 * @param selected
	 * @param toBeFormatted
	 */
	private void formatDiagData(PrintDiagData selected,
			PrintDiagData toBeFormatted)
	{
		NmrDPLog.proLogger().debug("begin");
		DiagFigRender toBeFormatedRender = (DiagFigRender) toBeFormatted
				.getFigureRender();
		DiagFigRender selectedRender = (DiagFigRender) selected
				.getFigureRender();
		DiagFigRender cloneRender = null;
		try
		{
			// Cloning gives the target its own render object rather than sharing the source's. If
			// cloning fails, the target keeps its own render but still receives the axis values
			// below.
			cloneRender = (DiagFigRender) selectedRender.clone();
		}
		catch (CloneNotSupportedException e)
		{
			NmrDPLog.proLogger().error(
					"Clone selected render error. " + e.getMessage());
		}
		if (null != cloneRender)
		{
			// The clone is given the target's listeners before it replaces the target's render.
			cloneRender.setListeners(toBeFormatted.getListeners());
			toBeFormatted.setFigureRender(cloneRender);
		}
		// setEnd(false) and setEnd(true) bracket the batch of copied values. The x-axis is only
		// assigned after setEnd(true).
		toBeFormatted.setEnd(false);
		toBeFormatted.setxUnit(selected.getxUnit());
		toBeFormatted.setStartX(selected.getStartX());
		toBeFormatted.setEndX(selected.getEndX());
		toBeFormatted.setUpdateYAxis(true);
		toBeFormatted.setYOffsetS(selected.getYOffsetS());
		toBeFormatted.setYScale(selected.getYScale());
		toBeFormatted.setReal(selected.isReal());

		toBeFormatted.setEnd(true);

		NmrDPLog.proLogger().info("Set xAxis, and firePropertyChange");
		toBeFormatted.setXAxis(selected.getXAxis());
		if (null == cloneRender)
		{
			return;
		}

		NmrDPLog.proLogger().info(
				"Format peaks, integrals, integral lines display");
		// The target's old display flags are read from its original render, which was saved before
		// the swap.
		boolean oldShowPeaks = toBeFormatedRender.isShowPeaks();
		boolean oldShowIntegralLines = toBeFormatedRender.isShowIntegralLines();
		boolean oldShowIntegralLabels = toBeFormatedRender
				.isShowIntegralLabels();
		// Where a flag differs, it is first set to the target's old value and then to its
		// negation, which is the copied value. The clone therefore ends with the source's setting
		// after passing through the target's.
		if ((oldShowPeaks ^ cloneRender.isShowPeaks()))
		{
			cloneRender.setShowPeaks(oldShowPeaks);
			cloneRender.setShowPeaks(!oldShowPeaks);
		}
		if ((oldShowIntegralLines ^ cloneRender.isShowIntegralLines()))
		{
			cloneRender.setShowIntegralLines(oldShowIntegralLines);
			cloneRender.setShowIntegralLines(!oldShowIntegralLines);
		}
		if ((oldShowIntegralLabels ^ cloneRender.isShowIntegralLabels()))
		{
			cloneRender.setShowIntegralLabels(oldShowIntegralLabels);
			cloneRender.setShowIntegralLabels(!oldShowIntegralLabels);
		}

		NmrDPLog.proLogger().debug("end");
	}

	/**
	 * Format axis, including X/Y axis foreground color, background color,
	 * visible
	 * 
	 * @param selected
	 * @param toBeFormatted
	 */
	private void formatAxis(PrintDiagContainer selected,
			PrintDiagContainer toBeFormatted)
	{
		NmrDPLog
				.proLogger()
				.debug(
						"begin: format axis's foreground color, background color and visibility");

		// Axes are paired by orientation. If the two containers have different numbers of axes,
		// nothing is copied. For each pair, the background color, foreground color and visibility
		// come from the source axis.
		List<PrintAxis> selectedChildren = selected
				.getChildren(PrintAxis.class);
		List<PrintAxis> toBeFormattedChildren = toBeFormatted
				.getChildren(PrintAxis.class);
		if (selectedChildren.size() != toBeFormattedChildren.size())
		{
			return;
		}
		for (PrintAxis selectedAxis : selectedChildren)
		{
			for (PrintAxis toBeFormattedAxis : toBeFormattedChildren)
			{
				if (toBeFormattedAxis.getOrient() != selectedAxis.getOrient())
				{
					continue;
				}
				// bottom axes are skipped in layout styles 0 and 2
				if ((getCurrLayoutStyle() == 0 || getCurrLayoutStyle() == 2)
						&& toBeFormattedAxis.getOrient() == LayoutOrient.BOTTOM)
				{
					continue;
				}
				FigureRender selectedRender = selectedAxis.getFigureRender();
				FigureRender toBeFormattedRender = toBeFormattedAxis
						.getFigureRender();
				toBeFormattedRender.setBackgroundColor(selectedRender
						.getBackgroundColor());
				toBeFormattedRender.setForegroundColor(selectedRender
						.getForegroundColor());
				toBeFormattedRender.setVisible(selectedRender.isVisible());
			}
		}
		NmrDPLog.proLogger().debug("end");
	}

	/**
	 * Set the first visible diagram be selected.
	 */
	private void setEditPartSelected()
	{
		NmrDPLog.proLogger().debug("begin");
		@SuppressWarnings("unchecked")
		List<PrintDiagContainer> input = (List<PrintDiagContainer>) tabViewer
				.getInput();
		// Only the first visible container in list order is selected. If none is visible, nothing
		// is selected.
		for (PrintDiagContainer dc : input)
		{
			if (dc.isVisible())
			{
				getArrayManager().setEditPartSelected(dc.getNo());
				break;
			}
		}
		NmrDPLog.proLogger().debug("end");
	}

	/**
	 * @return the arrayManager
	 */
	public IPrintArrayManager getArrayManager()
	{
		return arrayManager;
	}

	public IPrintArrayManager getWorkbenchPart()
	{
		// Returns the active editor as the manager only when it is a print editor. Otherwise it
		// logs a warning and returns null.
		IEditorPart activeEditor = DPPrintUtils.getActiveEditor();
		if (null != activeEditor && activeEditor instanceof PrintGraphicalEditor)
		{
			return (IPrintArrayManager) activeEditor;
		}
		NmrDPLog.proLogger().warn(
				"Haven't open the NMR editor.");
		return null;
	}

	/**
	 * @param id
	 * @return
	 */
	protected Button getButton(int id)
	{
		// Keys are the indexes 0 to 7 assigned in createButtons; any other id yields null.
		return buttons.get(new Integer(id));
	}

	protected IStructuredContentProvider getContentProvider()
	{
		// Turns a list input into its elements. Null or any other input yields no rows.
		return new IStructuredContentProvider()
		{
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput)
			{
				return;
			}

			public void dispose()
			{
			}

			public Object[] getElements(Object inputElement)
			{
				if (inputElement instanceof List<?>)
				{
					return ((List<?>) inputElement).toArray();
				}
				return new Object[0];
			}
		};
	}

	/**
	 * Column 0 has no text because it only carries the check box. Column 1 shows the container
	 * number.
	 */
	protected class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider
	{

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		public String getColumnText(Object element, int columnIndex)
		{
			if (columnIndex == 1 && element instanceof PrintDiagContainer)
			{
				return String.valueOf(((PrintDiagContainer) element).getNo());
			}
			return null;
		}
	}

	protected ICheckStateProvider getCheckStateProvider()
	{
		// Check marks are read from each container's visibility whenever the viewer refreshes, so
		// the model decides the box state.
		return new ICheckStateProvider()
		{
			public boolean isGrayed(Object element)
			{
				return false;
			}

			public boolean isChecked(Object element)
			{
				return ((PrintDiagContainer) element).isVisible();
			}
		};
	}

	public void setFocus()
	{
		IEditorPart activeEditor = DPPrintUtils.getActiveEditor();
		if (null == activeEditor)
		{
			NmrDataCenter.getInstance().getActiveWorkSpace();
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// Undoes the listener registration made in createPartControl.
		getSite().getWorkbenchWindow().getSelectionService()
				.removeSelectionListener(pageSelListener);
	}

	/**
	 * Modal dialog that reads two non-negative integers as a range. The values are parsed and
	 * ordered on OK, and callers read them through getFromNum and getToNum only after open returns
	 * OK.
	 */
	private class SelectRangeDialog extends Dialog implements VerifyListener
	{
		private Text fromText;
		private Text toText;
		private int size = 0;
		private int fromNum = 0;
		private int toNum = 0;

		protected SelectRangeDialog(Shell parentShell, int size)
		{
			super(parentShell);
			this.size = size;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
		 */
		protected void configureShell(Shell newShell)
		{
			super.configureShell(newShell);
			newShell.setText(Messages.TraceView_selectRange);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createDialogArea(Composite parent)
		{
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
			SWTUtil.createLabel(container,
					Messages.TraceView_fromLabel, null);
			fromText = SWTUtil.createText(container, SWT.BORDER, null,
					new GridData(GridData.FILL_HORIZONTAL));
			fromText.addVerifyListener(this);
			SWTUtil.createLabel(container,
					Messages.TraceView_toLabel, null);
			toText = SWTUtil.createText(container, SWT.BORDER, null,
					new GridData(GridData.FILL_HORIZONTAL));
			toText.addVerifyListener(this);
			return composite;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
		 */
		public void verifyText(VerifyEvent e)
		{
			// Each typed or pasted fragment must match the non-negative integer pattern. An empty
			// fragment, as sent for a deletion, is always allowed, so a field can be cleared.
			Pattern pattern = Pattern.compile(RegExp.nonnegative_integer);
			Matcher matcher = pattern.matcher(e.text);
			if (matcher.matches())
			{
				e.doit = true;
			}
			else
			{
				if (e.text.length() > 0)
				{
					e.doit = false;
				}
				else
				{
					e.doit = true;
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
		 */
		protected void okPressed()
		{
			try
			{
				fromNum = Integer.parseInt(fromText.getText());
				toNum = Integer.parseInt(toText.getText());
			}
			catch (NumberFormatException e)
			{
				// A field left empty, or holding digits too large for an int, aborts OK and keeps
				// the dialog open, because super.okPressed is not reached.
				return;
			}
			// Reversed input is reordered: from 5 to 2 becomes 2 to 5.
			int temp = fromNum;
			if (fromNum > toNum)
			{
				// exchange from and to.
				fromNum = toNum;
				toNum = temp;
			}
			super.okPressed();
		}

		/**
		 * @return the fromNum
		 */
		public int getFromNum()
		{
			return fromNum;
		}

		/**
		 * @return the toNum
		 */
		public int getToNum()
		{
			return toNum;
		}
	}

}
