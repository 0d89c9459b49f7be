package com.solrotra.nmr.experiment.template.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.experiment.template.language.Messages;
import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.template.util.TemplateNameHelper;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.experiment.template.util.TemplateUtil;

import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The {@link Dialog} class for selecting a template file
 */
public class TemplateSelectionContainer extends Dialog implements
		ModifyListener, SelectionListener {

	/**
	 * name include filter text box
	 */
	private Text includeText;

	/**
	 * Type filter combo box
	 */
	private Combo typeCombo;

	/**
	 * reset All filters button
	 */
	private Button resetButton;

	/**
	 * show recommended template check box
	 */
	private Button showRecomButton;

	/**
	 * source filter radio button
	 */
	private Button systemButton;

	/**
	 * source filter radio button
	 */
	private Button userButton;

	/**
	 * any dimension button
	 */
	private Button anyDimButton;

	/**
	 * dimension 1D
	 */
	private Button oneDimButton;

	/**
	 * dimension 2D
	 */
	private Button twoDimButton;

	/**
	 * Viewers
	 */
	private TableViewer recentTableViewer;
	private TableViewer tableViewer;

	/**
	 * the provider fetching template data
	 */
	private TemplateProvider provider = TemplateProvider.getInstance();

	private String template = "";
	private boolean system = true;

	private TemplateInfoBean selectedTemplate = null;
	
	/**
	 * Default constructor.
	 * 
	 * @param parentShell
	 */
	public TemplateSelectionContainer(Shell parentShell) {
		// Opens on system templates with no preferred template.
		this(parentShell, null, true);
	}

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 *            of {@link Shell} type
	 * @param template
	 *            of {@link String} type
	 * @param system
	 *            of {@link boolean} type
	 */
	public TemplateSelectionContainer(Shell parentShell, String template,
			boolean system) {
		super(parentShell);
		// Modal, resizable and maximisable, on top of the normal dialog trim.
		int flag = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX;
		setShellStyle(flag | getDefaultOrientation());
		// A null name is stored as "", so setInitialSelection falls back to the first row.
		if (template != null) {
			this.template = template;
		}
		this.system = system;
	}


	/**
	 * Configure the window.
	 * 
	 * @param newShell
	 *            of {@link Shell} type
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.TemplateSelectionContainer_windowTitle);
	}

	/**
	 * Create the content of this dialog. The list of templates is displayed in
	 * a table. The user needs to select an existing template in the table.
	 * 
	 * @param parent
	 *            of Composite type
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(composite, SWT.NONE);
		container.setLayout(new GridLayout(1, true));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create the Include filter group
		createFiltersGroup(container);

		SWTUtil.createLabel(container, Messages.table_title_recently_selected,
				new GridData());

		// table viewer to show the list of recent used templates
		createRecentTableViewer(container);

		SWTUtil
				.createLabel(container, Messages.table_title_available,
						new GridData());

		// table view to show the list of available templates
		createTableViewer(container);

		// init table viewer
		initializeTableViewer();

		// set the selected recent templates to table viewer
		recentTableViewer.setInput(TemplateUtil.getRecentTemplates());

		return composite;
	}

	/**
	 * Initialization table viewer when open this dialog
	 */
	private void initializeTableViewer() {

		// The provider is loaded before its list is read, so the table shows the current files of
		// the chosen source.
		if (system) {
			// load system templates
			provider.loadSystemTemplates();

			tableViewer.setInput(provider.getSystemTemplates());

		} else {
			provider.loadUserTemplates();

			tableViewer.setInput(provider.getUserTemplates());
		}

		// set initial selected file
		setInitialSelection(template);
	}

	/**
	 * Create the filters group
	 * 
	 * @param parent
	 *            of Composite type
	 */
	private void createFiltersGroup(Composite parent) {

		// create the filters group
		// name include box, type combo box, rest filter button
		Composite filterComp = new Composite(parent, SWT.NONE);

		// Six columns: row one is label, text and a four-column spacer; row two is label, combo,
		// reset button and a three-column spacer.
		GridLayout filterLayout = new GridLayout(6, false);
		filterLayout.marginWidth = 0;
		filterLayout.marginHeight = 0;
		filterLayout.verticalSpacing = 5;
		filterLayout.horizontalSpacing = 5;
		filterComp.setLayout(filterLayout);
		filterComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 100;

		// Include filter
		SWTUtil.createLabel(filterComp,
				Messages.TemplateSelectionContainer_includeLabel,
				new GridData());
		includeText = SWTUtil.createText(filterComp, SWT.BORDER, null, gd);
		includeText.addModifyListener(this);

		// new label to fill some space
		SWTUtil.createLabel(filterComp, null, new GridData(GridData.FILL, GridData.FILL,
				true, false, 4, 1));

		SWTUtil.createLabel(filterComp, Messages.typeLabel, null);
		// create the type list
		typeCombo = SWTUtil.createCombo(filterComp, SWT.READ_ONLY, new String[] {
				TemplateUtil.any, TemplateUtil.Type.Proton_1D.toDisplayString(),
				TemplateUtil.Type.X_1D.toDisplayString(),
				TemplateUtil.Type.Selective_1D.toDisplayString(),
				TemplateUtil.Type.SolventSuppress_1D.toDisplayString(),
				TemplateUtil.Type.InstTest_1D.toDisplayString(),
				TemplateUtil.Type.ATP_1D.toDisplayString(),
				TemplateUtil.Type.HH_2D.toDisplayString(),
				TemplateUtil.Type.HX_2D.toDisplayString(),
				TemplateUtil.Type.XH_2D.toDisplayString(),
				TemplateUtil.Type.JS_2D.toDisplayString() }, gd);
		typeCombo.select(0);
		typeCombo.addModifyListener(this);

		resetButton = SWTUtil
				.createButton(
						filterComp,
						SWT.NONE,
						Messages.TemplateSelectionContainer_resetFiltersButton,
						null);
		resetButton.addSelectionListener(this);

		SWTUtil.createLabel(filterComp, null, new GridData(GridData.FILL, GridData.FILL,
				true, false, 3, 1));

		// create another row
		Composite lineComp = new Composite(parent, SWT.NONE);
		// One cell each for the source group, the dimension group and the recommended check box.
		GridLayout lineLayout = new GridLayout(3, false);
		lineLayout.marginWidth = 5;
		lineLayout.marginHeight = 10;
		lineLayout.horizontalSpacing = 15;
		lineComp.setLayout(lineLayout);
		lineComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// source group
		Group sourceGroup = new Group(lineComp, SWT.NONE);
		sourceGroup.setText(Messages.ownerLabel);
		sourceGroup.setLayout(new GridLayout(2, false));
		sourceGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		systemButton = SWTUtil.createButton(sourceGroup, SWT.RADIO,
				Messages.TemplateSelectionContainer_systemButton,
				new GridData());
		systemButton.addSelectionListener(this);

		userButton = SWTUtil.createButton(sourceGroup, SWT.RADIO,
				Messages.TemplateSelectionContainer_userButton, new GridData());

		systemButton.setSelection(system);
		userButton.setSelection(!system);

		// dimension group
		Group dimGroup = new Group(lineComp, SWT.NONE);
		dimGroup.setText(Messages.dimLabel);
		dimGroup.setLayout(new GridLayout(3, false));
		dimGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		anyDimButton = SWTUtil.createButton(dimGroup, SWT.RADIO, TemplateUtil.any,
				new GridData());
		anyDimButton.addSelectionListener(this);
		// Starts with no dimension restriction.
		anyDimButton.setSelection(true);

		oneDimButton = SWTUtil.createButton(dimGroup, SWT.RADIO, CommonStruct.Dimension.DIM_1
				.toString(), new GridData());
		oneDimButton.addSelectionListener(this);
		twoDimButton = SWTUtil.createButton(dimGroup, SWT.RADIO, CommonStruct.Dimension.DIM_2
				.toString(), new GridData());
		twoDimButton.addSelectionListener(this);

		showRecomButton = SWTUtil
				.createButton(
						lineComp,
						SWT.CHECK,
						Messages.TemplateSelectionContainer_showRecomCheckbox,
						null);
		// Starts showing only recommended templates; reset also returns to this state.
		showRecomButton.setSelection(true);
		showRecomButton.addSelectionListener(this);
	}

	/**
	 * create recent table viewer
	 * 
	 * @param parent
	 */
	private void createRecentTableViewer(Composite parent) {

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 120;

		recentTableViewer = new TableViewer(parent, SWT.BORDER | SWT.SINGLE
				| SWT.FULL_SELECTION);
		Table table = recentTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLayoutData(gd);

		this.createColumns(recentTableViewer);

		// set content provider
		recentTableViewer.setContentProvider(new TableContentProvider());

		// set label provider
		recentTableViewer.setLabelProvider(new TableLabelProvider());

		recentTableViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				// Unlike the main table, this path does not check the OK button; an empty
				// selection does nothing.
				handleSelection(recentTableViewer);
			}

		});

		recentTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {

						// The two tables mirror each other's selection. A template missing from
						// the other table's input or filtered out gives an empty selection there,
						// and this guard keeps that empty selection from being passed back.
						if (!event.getSelection().isEmpty()) {

							TemplateInfoBean selected = (TemplateInfoBean) ((IStructuredSelection) event
									.getSelection()).getFirstElement();


							// Select this recent used template in all
							// templates list if it exists
							tableViewer.setSelection(new StructuredSelection(
									selected), true);

							updateOkButtonStatus(recentTableViewer);
						}
					}

				});
	}

	/**
	 * Create viewer to show all templates
	 * 
	 * @param parent
	 */
	private void createTableViewer(Composite parent) {

		// want to have a scrolled area, so wrapper it
		final ScrolledComposite scrolledComp = new ScrolledComposite(parent,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComp.setExpandVertical(true);
		scrolledComp.setExpandHorizontal(true);
		scrolledComp.setAlwaysShowScrollBars(false);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 700;
		gd.heightHint = 600;
		scrolledComp.setLayoutData(gd);

		// define a composite as a container to the table viewer
		Composite composite = new Composite(scrolledComp, SWT.SMOOTH);

		// FillLayout makes the table take the whole content area, whose size is then fixed below
		// for scrolling.
		composite.setLayout(new FillLayout());

		// create the table viewer with single selection
		tableViewer = new TableViewer(composite, SWT.SINGLE
				| SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(false);

		createColumns(tableViewer);

		// set content provider
		tableViewer.setContentProvider(new TableContentProvider());

		// set label provider
		tableViewer.setLabelProvider(new TableLabelProvider());

		// set viewer filter
		tableViewer.setFilters(new ViewerFilter[] { getViewerFilter() });

		// Two listeners are on this viewer. Only this one also runs for an empty selection, which
		// is what disables OK after filtering removes the selected row.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				updateOkButtonStatus(tableViewer);
			}
		});

		tableViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {

				Button okButton = getButton(IDialogConstants.OK_ID);

				if (okButton != null && okButton.isEnabled()) {

					// Same revalidation as okPressed, but this path closes directly, so the
					// template must also be recorded as recently used here.
					TemplateInfoBean bean = (TemplateInfoBean) (((StructuredSelection) tableViewer
							.getSelection())).getFirstElement();
					bean = TemplateProvider.getInstance().getTemplateInfoBean(
							bean.getName(), bean.isSystem());
					if (bean == null) {
						MessageDialog.openError(Display.getCurrent()
								.getActiveShell(), Messages.error,
								Messages.invalidTemplate);
						return;
					}

					TemplateUtil.recordSelectedTemplate(bean);
					setSelectedTemplate(bean);
					setReturnCode(IDialogConstants.OK_ID);
					close();
				}
			}
		});

		tableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {

						if (!event.getSelection().isEmpty()) {

							TemplateInfoBean selected = (TemplateInfoBean) ((IStructuredSelection) event
									.getSelection()).getFirstElement();

							// Select this template in the recently used
							// templates list if it exists
							recentTableViewer.setSelection(
									new StructuredSelection(selected), true);

							updateOkButtonStatus(tableViewer);
						}
					}

				});

		// set the scrolled content
		scrolledComp.setContent(composite);

		// Compute the preferred size of the content
		Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		// The content needs to be sized so scrolling can be possible
		composite.setSize(point);

		// We want to set also a min size so the content doesn't
		// become too small when the
		// content gets resized
		scrolledComp.setMinSize(point);
	}

	/**
	 * create table columns
	 * 
	 * @param viewer
	 *            of TableViewer type
	 */
	private void createColumns(TableViewer viewer) {

		final Table table = viewer.getTable();

		String[] tableColumnHeaders = new String[] {
				Messages.TemplateSelectionContainer_tableCol_name,
				Messages.TemplateSelectionContainer_tableCol_description,
				Messages.TemplateSelectionContainer_tableCol_recommend,
				Messages.TemplateSelectionContainer_tableCol_owner, };

		// Widths are paired by index with the headers. Columns 2 and 3 (recommended, owner) are
		// centred, and the index order must match getColumnText.
		int[] columnWidths = new int[] { 120, 300, 100, 100 };

		for (int i = 0; i < tableColumnHeaders.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(tableColumnHeaders[i]);
			column.setResizable(true);
			column.setMoveable(false);
			column.setWidth(columnWidths[i]);

			if (i == 2 || i == 3) {
				column.setAlignment(SWT.CENTER);
			}
		}
	}

	/**
	 * Override the createButtonsForButtonBar to change the label of the OK and
	 * Cancel buttons.
	 * 
	 * @param parent
	 *            of Composite type
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setText(
				Messages.TemplateSelectionContainer_selectButton);
		getButton(IDialogConstants.CANCEL_ID).setText(
				Messages.TemplateSelectionContainer_closeButton);
		// the initial selection was made before the buttons existed
		updateOkButtonStatus(tableViewer);
	}

	/**
	 * Check that the selected template is still valid before closing.
	 */
	@Override
	protected void okPressed() {

		// Relies on selectedTemplate having been stored by updateOkButtonStatus while OK was
		// enabled. The template is looked up again by name and source; null means it no longer
		// exists, and the dialog stays open.
		TemplateInfoBean bean = this.getSelectedTemplate();

		bean = TemplateProvider.getInstance().getTemplateInfoBean(
				bean.getName(), bean.isSystem());
		if (bean == null) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.error,
					Messages.invalidTemplate);
			return;
		}

		TemplateUtil.recordSelectedTemplate(bean);
		super.okPressed();
	}

	/**
	 * Handle the selected item
	 */
	private void handleSelection(TableViewer viewer) {

		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();

		TemplateInfoBean bean = (TemplateInfoBean) selection.getFirstElement();
		if (bean != null) {

			TemplateInfoBean validBean = TemplateProvider.getInstance()
					.getTemplateInfoBean(bean.getName(), bean.isSystem());
			if (validBean == null) {
				MessageDialog.openError(getShell(), Messages.error,
						Messages.invalidTemplate);
				return;
			}

			// Monitor the recently used templates
			TemplateUtil.recordSelectedTemplate(validBean);

			this.setSelectedTemplate(validBean);

			// Window.OK and IDialogConstants.OK_ID are both 0, so every close path reports the
			// same return code.
			this.setReturnCode(OK);

			close();
		}
	}

	/**
	 * Set the initial selected template
	 * 
	 * @param fileName
	 *            of {@link String} type
	 */
	private void setInitialSelection(String fileName) {

		// When this runs from createDialogArea the button bar does not exist yet, so
		// updateOkButtonStatus returns early; createButtonsForButtonBar repeats the update once
		// the OK button exists.
		if (tableViewer.getInput() == null) {
			return;
		}

		// The input is always one of the provider's template lists set in initializeTableViewer.
		List<TemplateInfoBean> beans = (List<TemplateInfoBean>) tableViewer
				.getInput();

		// A name match wins; otherwise the first row is selected. An empty list leaves nothing
		// selected, so OK stays disabled.
		for (TemplateInfoBean bean : beans) {
			if (bean.getName().equals(fileName)) {
				tableViewer.setSelection(new StructuredSelection(bean));
				updateOkButtonStatus(tableViewer);
				return;
			}
		}

		if (beans.size() > 0) {
			tableViewer.setSelection(new StructuredSelection(beans.get(0)));
			updateOkButtonStatus(tableViewer);
		}

	}

	/**
	 * Enable the OK button if there is enough information for the new template.
	 * Otherwise, disable the OK button.
	 */
	private void updateOkButtonStatus(TableViewer activeViewer) {
		Button okButton = getButton(IDialogConstants.OK_ID);

		// Null before the button bar is created and disposed after close; both cases skip the
		// update.
		if (okButton == null || okButton.isDisposed()) {
			return;
		}

		IStructuredSelection selection = (IStructuredSelection) activeViewer
				.getSelection();
		TemplateInfoBean bean = (TemplateInfoBean) selection.getFirstElement();

		// Besides toggling OK, this stores the selection that okPressed later validates. An empty
		// selection disables OK but keeps the previous selectedTemplate.
		if (bean != null) {

			// Save the selected bean to this dialog
			setSelectedTemplate(bean);

			okButton.setEnabled(true);

		} else {

			okButton.setEnabled(false);
		}
	}

	public TemplateInfoBean getSelectedTemplate() {
		return selectedTemplate;
	}

	public void setSelectedTemplate(TemplateInfoBean selectedTemplate) {
		this.selectedTemplate = selectedTemplate;
	}

	/**
	 * Get the template viewer filter.
	 * 
	 * @return a {@link ViewerFilter} instance
	 */
	private ViewerFilter getViewerFilter() {
		return new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				if (element == null || !(element instanceof TemplateInfoBean)) {
					return false;
				}

				TemplateInfoBean bean = ((TemplateInfoBean) element);

				String include = includeText.getText().trim();

				// Returns the label of the checked dimension radio; the "any" label is
				// TemplateUtil.any, which switches this filter off.
				String dimension = getSelectedDim();

				// The radio text is mapped back to the enum, so the dimension button labels must
				// stay the same strings the enum's toString produces.
				CommonStruct.Dimension dim = CommonStruct.Dimension.getEnumValue(dimension);

				String type = typeCombo.getText().trim();

				boolean showRecomm = showRecomButton.getSelection();

				// Each clause rejects the row, and && binds tighter than ||, so a template is
				// shown only if it passes every active filter. For example, the text "cosy" keeps
				// only templates whose display name contains it in any case; choosing a dimension
				// compares the bean's stored dimension with the enum ordinal; a non-"any" type
				// must equal the bean type exactly; and when the check box is ticked, only
				// recommended templates pass.
				if (!include.isEmpty()
						&& !TemplateNameHelper.getDisplayName(bean.getName())
								.toLowerCase().toLowerCase()
								.contains(include.toLowerCase())
						|| !dimension.equals(TemplateUtil.any)
						&& (dim == null || bean.getDimension() != dim.ordinal())
						|| !type.equals(TemplateUtil.any)
						&& !type.equals(bean.getType())
						|| showRecomm && !(showRecomm && bean.isRecommended())) {
					return false;
				}

				return true;
			}
		};
	}

	/**
	 * provide data for table viewer content
	 * 
	 */
	protected class TableContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// do nothing
		}

		/**
		 * The input must be a List, which holds for every setInput call in this class.
		 */
		public Object[] getElements(Object inputElement) {
			return ((List<?>) inputElement).toArray();
		}

	}

	/**
	 * Table label provider
	 */
	protected class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {

			TemplateInfoBean bean = (TemplateInfoBean) element;

			// Column indices follow the header order in createColumns.
			if (columnIndex == 0) {
				String originalName = bean.getName();
				return TemplateNameHelper.getDisplayName(originalName);
			} else if (columnIndex == 1) {
				// The Chinese comment is used only under the zh_CN default locale and only when it
				// is not empty; otherwise the default comment is shown.
				if (Locale.getDefault().toString().equals(
						Locale.SIMPLIFIED_CHINESE.toString())
						&& !bean.getComment_zh_CN().isEmpty()) {
					return bean.getComment_zh_CN();
				}
				return bean.getComment();
			} else if (columnIndex == 2) {
				return bean.isRecommended() ? "Yes" : "No";
			} else if (columnIndex == 3) {
				return bean.isSystem() ? "System" : "User";
			}

			// Only reached for an index beyond the four created columns.
			return null;
		}
	}

	public void modifyText(ModifyEvent e) {

		Object source = e.getSource();

		if (source == null) {
			return;
		}

		if (source.equals(includeText)) {
			this.tableViewer.refresh();
		} else if (source.equals(typeCombo)) {
			// Empty combo text is ignored instead of refreshing; the read-only combo normally
			// always holds one of its items.
			if (typeCombo.getText().trim().isEmpty()) {
				return;
			}
			this.tableViewer.refresh();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {

		if (e.getSource() == null) {
			return;
		}

		if (e.getSource().equals(this.resetButton)) {

			// Setting the text fires modifyText, which already refreshes. Dimension and source
			// radios are not reset.
			this.includeText.setText("");
			this.typeCombo.setText(TemplateUtil.any);
			this.showRecomButton.setSelection(true);
			this.tableViewer.refresh();

		} else if (e.getSource().equals(this.showRecomButton)) {

			this.tableViewer.refresh();

		} else if (e.getSource().equals(this.systemButton)) {

			// Only systemButton has a listener. Selecting the user radio deselects the system
			// radio, which also fires here with getSelection() false. The local variable shadows
			// the field, so the field keeps the constructor value.
			boolean system = this.systemButton.getSelection();

			if (system) {
				// load system templates
				provider.loadSystemTemplates();

				// Replacing the input clears the old rows; the viewer filter is applied to the new
				// list, but no initial selection is restored.
				tableViewer.setInput(provider.getSystemTemplates());

			} else {
				provider.loadUserTemplates();

				tableViewer.setInput(provider.getUserTemplates());
			}

		} else if (e.getSource().equals(this.anyDimButton)
				|| e.getSource().equals(oneDimButton)
				|| e.getSource().equals(twoDimButton)) {
			this.tableViewer.refresh();
		}
	}

	/**
	 * Get selected dimension text
	 * 
	 */
	private String getSelectedDim() {

		// Checked in this order, and the first selected button wins; null is returned when none is
		// selected.
		Button[] buttons = new Button[] { anyDimButton, oneDimButton,
				twoDimButton };

		for (Button button : buttons) {
			if (button.getSelection()) {
				return button.getText();
			}
		}

		return null;
	}

}
