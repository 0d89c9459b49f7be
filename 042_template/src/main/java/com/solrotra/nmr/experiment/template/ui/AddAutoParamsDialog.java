/*
 * Lets the user pick acquisition parameters from a filterable table and sort them into two lists,
 * general and advanced, using arrow buttons between them. createDialogArea builds the table on the
 * left and the two list groups on the right, then calls init to wire the listeners and set the
 * inputs. init must run after both groups exist, because it uses their button and list fields.
 * Each list viewer's input is the dialog's own generalParams or advancedParams list, so add and
 * remove edit those lists directly and the getters return them. Table rows take the text color of
 * the list that holds them.
 */
package com.solrotra.nmr.experiment.template.ui;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.template.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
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
import org.slf4j.Logger;

/**
 * A dialog for adding auto params into template.
 *
 */
public class AddAutoParamsDialog extends Dialog {
	
	/** logger */
	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * These type codes are stored as each group's button data and used to pick the matching list;
	 * GENERAL also selects the general label and the blue text color.
	 */
	private final int GENERAL = 0;	// type for general list
	private final int ADVANCED = 1;	// type for advanced list
	
	/** parameter filter text */
	private Text filterText;
	
	/** structured list viewer for all parameters */
	private TableViewer tableViewer;
	
	/** buttons to add or remove general parameters */
	private Button addGeneralButton;
	/**
	 * The remove buttons start disabled and are enabled only while their own list has a selection.
	 */
	private Button removeGeneralButton;
	
	/** list viewer for general parameters */
	private ListViewer generalList;
	
	/** buttons to add or remove advanced parameters */
	private Button addAdvancedButton;
	private Button removeAdvancedButton;
	
	/** list viewer for advanced parameters */
	private ListViewer advancedList;
	
	/** configurable acquisition parameter set */
	private ParameterSet configAcquParams = null;
	
	/** selected general auto params */
	private List<Parameter> generalParams = new ArrayList<Parameter>();
	
	/** selected advanced auto params */
	private List<Parameter> advancedParams = new ArrayList<Parameter>();

	/**
	 * Create the dialog
	 */
	public AddAutoParamsDialog(Shell parentShell, ParameterSet configAcquParams, List<Parameter> generalParams, List<Parameter> advancedParams) {
		super(parentShell);
		// Makes the dialog modal, resizable and maximizable.
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.MAX | SWT.RESIZE | getDefaultOrientation());
		this.configAcquParams = configAcquParams;
		// The caller's lists are copied only when they are non-null and non-empty; otherwise the
		// empty lists from the field initializers stay, so a null argument is never stored and the
		// caller's own lists are not edited.
		if (generalParams!=null && !generalParams.isEmpty())
			this.generalParams = new ArrayList<Parameter>(generalParams);
		if (advancedParams!=null && !advancedParams.isEmpty())
			this.advancedParams = new ArrayList<Parameter>(advancedParams);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.AddAutoParamsDialog_title);
	}	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	protected Point getInitialSize() {
		Point point = super.getInitialSize();
		// The height is four thirds of the default width, with the integer division done first: a
		// width of 500 gives 500/3 = 166, then 166*4 = 664.
		point.y = point.x/3*4;
		return point;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TrayDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(composite, SWT.NONE);
		// Five equal columns: the left side spans three and the right side two, giving a 3:2 split
		// of the width.
		container.setLayout(new GridLayout(5, true));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite leftComp = new Composite(container, SWT.NONE);
		GridLayout leftGl = new GridLayout(2, false);
		leftGl.marginWidth=0;
		leftGl.marginHeight=0;
		leftComp.setLayout(leftGl);
		leftComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		
		SWTUtil.createLabel(leftComp, Messages.AddAutoParamsDialog_searchLabel, new GridData());
		// filterText must exist before the table is filtered, because the filter reads it on every
		// refresh.
		filterText = SWTUtil.createText(leftComp, SWT.BORDER, "", new GridData(GridData.FILL_HORIZONTAL));
		tableViewer = createTableViewer(leftComp);
		
		Composite rightComp = new Composite(container, SWT.NONE);
		// The vertical FillLayout gives the general and advanced groups equal halves of the right
		// side.
		rightComp.setLayout(new FillLayout(SWT.VERTICAL));
		rightComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		
		// The general group is created first, so it sits above the advanced one.
		createAutoParamsGroup(rightComp, GENERAL);
		createAutoParamsGroup(rightComp, ADVANCED);
		
		// init needs the buttons and lists assigned by both createAutoParamsGroup calls above.
		init();
		return composite;
	}
	
	/**
	 * Create auto params group of general or advanced type,
	 * based on the type of parameters.
	 * @param type
	 */
	private void createAutoParamsGroup(Composite parent, int type) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		composite.setLayout(gl);
		
		Composite buttonsComp = new Composite(composite, SWT.NONE);
		buttonsComp.setLayout(new GridLayout());
		buttonsComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		
		Button addButton = SWTUtil.createButton(buttonsComp, SWT.NONE, "  ->  ", null); //$NON-NLS-1$
		// The group type is kept as the button's data so that one shared listener in init can tell
		// which list to use.
		addButton.setData(new Integer(type));
		// The button stays disabled until the table has a selection.
		addButton.setEnabled(false);
		addButton.setLayoutData(new GridData());
		
		Button removeButton = SWTUtil.createButton(buttonsComp, SWT.NONE, "  <-  ", null); //$NON-NLS-1$
		removeButton.setData(new Integer(type));
		removeButton.setEnabled(false);
		removeButton.setLayoutData(new GridData());
		
		Composite listComp = new Composite(composite, SWT.NONE);
		GridLayout listGl = new GridLayout();
		listGl.marginWidth = 0;
		listGl.marginHeight = 0;
		listComp.setLayout(listGl);
		listComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		SWTUtil.createLabel(listComp, type==GENERAL?Messages.AddAutoParamsDialog_generalLabel:Messages.AddAutoParamsDialog_advancedLabel, null);
		ListViewer listViewer = createListViewer(listComp);
		// Stores the new widgets in the fields for the matching group; the list's foreground color
		// set here is later read by the table label provider to color the rows held in that list.
		if (type == GENERAL) {
			addGeneralButton = addButton;
			removeGeneralButton = removeButton;
			generalList = listViewer;
			generalList.getList().setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		}
		else {
			addAdvancedButton = addButton;
			removeAdvancedButton = removeButton;
			advancedList = listViewer;
			advancedList.getList().setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		}
	}
	
	/**
	 * Create table viewer to list and select all parameters.
	 * @param parent
	 * @return
	 */
	private TableViewer createTableViewer(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// Spans both columns of leftComp, so the table fills the full width below the search label
		// and text.
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);
		
		final Composite composite = new Composite(scrolledComposite, SWT.FULL_SELECTION);
		composite.setLayout(new FillLayout());
		// SWT.MULTI lets several parameters be moved with one button press.
		TableViewer tableViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		final Table table = tableViewer.getTable ();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableLayout tableLayout = new TableLayout();
		// Two equal weights split the table width evenly between the name and type columns when
		// the table is laid out.
		tableLayout.addColumnData(new ColumnWeightData(1, true));
		tableLayout.addColumnData(new ColumnWeightData(1, true));
		table.setLayout(tableLayout);
		
		TableColumn tableColumn = new TableColumn (table, SWT.LEFT);
		tableColumn.setText(Messages.AddAutoParamsDialog_nameCol);
		tableColumn.setWidth(250);
		TableColumn typeColumn=new TableColumn(table, SWT.LEFT);
		typeColumn.setText(Messages.AddAutoParamsDialog_typeCol);

		tableViewer.setContentProvider(new TableContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider ());
		
		ViewerFilter filter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// The filter text is read on every evaluation, and the modify listener in init
				// refreshes the table so that typing filters again; blank text shows every
				// element.
				String text = filterText.getText().trim();
				if (text.isEmpty()) return true;
				// When the filter text is non-empty, elements that are not Parameters are hidden.
				if (  element == null || !(element instanceof Parameter) ) {
					return false;
				} else {
					// This is a case-insensitive substring match on the name: the filter "Sw"
					// keeps names such as "SW" or "sw1".
					return ((Parameter)element).getName().toLowerCase().contains(text.toLowerCase());
				}
			}
		};

		tableViewer.setFilters(new ViewerFilter[] { filter });

		scrolledComposite.setContent(composite);
		// The minimum size comes from the composite's preferred size at creation; the expand flags
		// then stretch the content to fill the visible area.
		Point point = composite.computeSize(SWT.DEFAULT,SWT.DEFAULT);
		composite.setSize(point);
		scrolledComposite.setMinSize(point);
		
		return tableViewer;
	}
	
	/**
	 * Create list viewer with scrolled composite for general or
	 * advanced parameters to add or remove.
	 * @param parent
	 * @return
	 */
	private ListViewer createListViewer(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);
		
		final Composite composite = new Composite(scrolledComposite, SWT.FULL_SELECTION);
		composite.setLayout(new FillLayout());
		ListViewer listViewer = new ListViewer(composite);
		// The list content provider expects a java.util.List as input, which init supplies.
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new ListLabelProvider ());

		scrolledComposite.setContent(composite);
		Point point = composite.computeSize(SWT.DEFAULT,SWT.DEFAULT);
		composite.setSize(point);
		scrolledComposite.setMinSize(point);
		
		return listViewer;
	}
	
	/**
	 * Initialize.
	 */
	private void init() {
		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Re-running the filter on every keystroke keeps the table in step with the search
				// text.
				tableViewer.refresh();
			}
		});
		SelectionListener addListener = new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The Integer data on the button tells which group fired, so one listener
					// serves both add buttons.
					int type = (Integer)((Button)e.getSource()).getData();
					ListViewer current = type==GENERAL?generalList:advancedList;
					IStructuredSelection selection = tableViewer.getStructuredSelection();
					for ( Object object : selection.toList()) {
						// A parameter already in either list is skipped, so repeated adds never
						// duplicate it, and it cannot move from one list to the other unless it is
						// removed first.
						if (object instanceof Parameter && !generalParams.contains(object) && !advancedParams.contains(object)) {
							((List)current.getInput()).add(object);
						}
					}
					// Refreshes the list to show the new items, and the table so the added rows
					// take the list's color.
					current.refresh();
					tableViewer.refresh();
				} catch (Exception ex) {
					// Failures are logged and swallowed and the dialog stays open; any items added
					// before the failure stay in the list.
					log.error(ex.getClass()+": "+ex.getMessage()); //$NON-NLS-1$
				}
			}
		};
		SelectionListener removeListener = new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					int type = (Integer)((Button)e.getSource()).getData();
					ListViewer current = type==GENERAL?generalList:advancedList;
					// Removal uses the selection of the list that owns the pressed button, not the
					// table selection.
					IStructuredSelection selection = current.getStructuredSelection();
					for ( Object object : selection.toList()) {
						if (object instanceof Parameter) {
							((List)current.getInput()).remove(object);
						}
					}
					current.refresh();
					// The table is refreshed so the removed rows return to the default color.
					tableViewer.refresh();
				} catch (Exception ex) {
					log.error(ex.getClass()+": "+ex.getMessage()); //$NON-NLS-1$
				}
			}
		};
		addGeneralButton.addSelectionListener(addListener);
		addAdvancedButton.addSelectionListener(addListener);
		removeGeneralButton.addSelectionListener(removeListener);
		removeAdvancedButton.addSelectionListener(removeListener);
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Both add buttons follow the table selection; the target list is decided by which
				// button is pressed.
				boolean enabled = event.getSelection()!=null&&!event.getSelection().isEmpty();
				addGeneralButton.setEnabled(enabled);
				addAdvancedButton.setEnabled(enabled);
			}
		});
		generalList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				removeGeneralButton.setEnabled(event.getSelection()!=null&&!event.getSelection().isEmpty());
			}
		});
		advancedList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				removeAdvancedButton.setEnabled(event.getSelection()!=null&&!event.getSelection().isEmpty());
			}
		});
		
		// The inputs are set last, after all listeners are attached; the lists given here are the
		// same objects that the add and remove listeners edit through getInput.
		tableViewer.setInput(configAcquParams);
		generalList.setInput(generalParams);
		advancedList.setInput(advancedParams);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed(){
		// Nothing extra is saved here: the lists were already edited in place, and Cancel does not
		// undo those edits either, so the getters return the edited lists either way.
		super.okPressed();
	}
	
	/**
	 * Return general auto params,
	 * @return
	 */
	public List<Parameter> getGeneralParams() {
		// Returns the internal list itself, not a copy.
		return generalParams;
	}
	
	/**
	 * Return advanced auto params.
	 * @return
	 */
	public List<Parameter> getAdvancedParams() {
		return advancedParams;
	}
	
	/** Content provider class for table. */
	private class TableContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			// Any input other than a ParameterSet yields null instead of an array.
			if ( inputElement != null && inputElement instanceof ParameterSet ) {
				return ((ParameterSet)inputElement).getParameters().toArray();
			}
			return null;
		}
	}
	
	/** Label provider class for table. */
	private class TableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (  element != null && element instanceof Parameter ) {
				// Column 0 shows the name and column 1 shows the type's string form; other columns
				// and non-Parameter elements give null.
				if ( columnIndex == 0 ) {
					return ((Parameter)element).getName();
				} else if ( columnIndex == 1 ) {
					return ((Parameter)element).getType().toString();
				}
			}
			return null;
		}

		public Color getForeground(Object element, int columnIndex) {
			if (element != null && element instanceof Parameter) {
				// General membership is checked first, so a parameter held in both lists gets the
				// general color; returning null leaves the default color.
				if (generalParams != null && generalParams.contains(element)) {
					return generalList.getList().getForeground();
				} else if (advancedParams != null && advancedParams.contains(element)) {
					return advancedList.getList().getForeground();
				}
			}
			return null;
		}

		public Color getBackground(Object element, int columnIndex) {
			return null;
		}
	}
	
	/** Content provider class for lists. */
	private class ListContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			if ( inputElement != null && inputElement instanceof List ) {
				// The list is copied to a new array on each call, so a refresh picks up items
				// added or removed through getInput.
				return ((List<?>)inputElement).toArray();
			}
			return null;
		}
	}
	
	/** Label provider class for lists. */
	private class ListLabelProvider extends LabelProvider {
		public String getText(Object element) {
			if (  element != null && element instanceof Parameter ) {
				return ((Parameter)element).getName();
			}
			// Elements that are not Parameters fall back to LabelProvider's text, which is the
			// element's toString, or an empty string for null.
			return super.getText(element);
		}
	}

}
