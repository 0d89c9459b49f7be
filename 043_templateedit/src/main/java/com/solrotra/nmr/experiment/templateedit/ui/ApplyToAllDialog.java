/*
 * Modal dialog that lists system or user templates in a filterable table and lets the user tick
 * several of them, collecting their jar paths in a string list. createDialogArea builds the filter
 * controls, the table and a status label, then loads templates from the shared TemplateProvider
 * and lays a checkbox over each visible row. Filter and source changes refresh the viewer and
 * rebuild all checkboxes, whose states are restored from applylist, so applylist is the only tick
 * state that outlives a rebuild. The highlighted row is tracked separately in selectedTemplate and
 * drives the OK button and the status line.
 */
package com.solrotra.nmr.experiment.templateedit.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.experiment.template.util.TemplateUtil;
import com.solrotra.nmr.experiment.templateedit.language.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Serves as modify listener for the include text and both combos, and as selection listener for
 * the reset, recommended and system controls, dispatching on the event source.
 */
public class ApplyToAllDialog extends Dialog
    implements
        ModifyListener, SelectionListener {

  private Text includeText;

  private Combo dimCombo;

  private Combo typeCombo;

  private Button resetButton;

  private Button showRecomButton;

  private Button systemButton;

  private Button userButton;

  private Label statusLine = null;

  private TemplateProvider provider = TemplateProvider.getInstance();

  private TableViewer tableViewer;

  /**
   * Name of the row to preselect; stays empty when null is passed, and then setInitialSelection
   * falls back to the first row.
   */
  private String template = "";

  /**
   * True loads system templates and false loads user templates; it is read only during setup, and
   * later switches come from systemButton.
   */
  private boolean system = true;

  /**
   * Bean of the highlighted row, written by updateOkButtonStatus; it is null until a selection
   * reaches it or when the selection is empty.
   */
  private TemplateInfoBean selectedTemplate = null;
  /**
   * Jar paths of ticked rows, in the form built by createCheckButtons; checkbox listeners and the
   * select-all box add and remove entries here.
   */
  private List<String> applylist = new ArrayList<String>();
  /**
   * Checkboxes currently laid over the table rows; the list is emptied and refilled on every
   * rebuild.
   */
  private List<Button> checkbts = new ArrayList<Button>();


  /**
   * Keeps a reference to the caller's list rather than a copy, so ticks made in the dialog show up
   * in that list, and paths already in it appear ticked when rows are built. Starts with no
   * preferred template and the system set.
   */
  public ApplyToAllDialog(Shell parentShell, List<String> applylist) {
    this(parentShell, null, true);
    this.applylist = applylist;
  }

  public ApplyToAllDialog(Shell parentShell, String template, boolean system) {
    super(parentShell);
    setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL | SWT.MAX
        | getDefaultOrientation());
    if (template != null) {
      this.template = template;
    }
    this.system = system;
  }


  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Messages.ApplyToAllDialog_windowTitle);
  }


  @Override
  protected Control createDialogArea(Composite parent) {

    Composite composite = (Composite) super.createDialogArea(parent);

    Composite container = new Composite(composite, SWT.NONE);
    container.setLayout(new GridLayout(1, true));
    container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
        | GridData.FILL_VERTICAL));

    // The filters must exist before the table is filled, because the viewer filter and
    // createCheckButtons read these widgets as soon as input is set.
    createFiltersGroup(container);

    createTableViewer(container);
    initializeTableViewer();

    statusLine = new Label(container, SWT.BORDER);
    statusLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    return composite;
  }
  

  /**
   * Loads the chosen set, builds checkboxes for the filtered rows and then selects the preset
   * template. Calls that reach updateOkButtonStatus here return early, because JFace builds the
   * button bar only after the dialog area.
   */
  private void initializeTableViewer() {
    if (this.system) {
      provider.loadSystemTemplates();
      tableViewer.setInput(provider.getSystemTemplates());
    } else {
      provider.loadUserTemplates();
      tableViewer.setInput(provider.getUserTemplates());
    }    
    createCheckButtons();    
    setInitialSelection(template);
  }
  
  

  private void createFiltersGroup(Composite parent) {
    Composite filterComp = new Composite(parent, SWT.NONE);
    GridLayout gl = new GridLayout(5, false);
    gl.marginWidth = 0;
    gl.marginHeight = 0;
    gl.verticalSpacing = 5;
    gl.horizontalSpacing = 5;
    filterComp.setLayout(gl);
    filterComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint = 100;

    SWTUtil.createLabel(filterComp, Messages.ApplyToAllDialog_includeLabel, new GridData());
    includeText = SWTUtil.createText(filterComp, SWT.BORDER, null, gd);
    includeText.addModifyListener(this);


    // This empty label spans the remaining three of the five columns and ends the first grid row,
    // so the dimension and type controls start a row of their own.
    SWTUtil.createLabel(filterComp, null, new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

    SWTUtil.createLabel(filterComp, Messages.dimLabel, null);
    // Choices are "any" plus the two Dimension values as strings; the filter maps the text back
    // with getEnumValue.
    dimCombo = SWTUtil.createCombo(filterComp, SWT.READ_ONLY, new String[] {
        TemplateUtil.any, CommonStruct.Dimension.DIM_1.toString(),
        CommonStruct.Dimension.DIM_2.toString()}, gd);
    dimCombo.select(0);
    dimCombo.addModifyListener(this);

    SWTUtil.createLabel(filterComp, Messages.typeLabel, null);
    // The initial type list covers every dimension; choosing a dimension replaces it in
    // modifyText.
    typeCombo = SWTUtil.createCombo(filterComp, SWT.READ_ONLY, new String[] {
        TemplateUtil.any, TemplateUtil.Type.Proton_1D.toDisplayString(),
        TemplateUtil.Type.X_1D.toDisplayString(), TemplateUtil.Type.Selective_1D.toDisplayString(),
        TemplateUtil.Type.SolventSuppress_1D.toDisplayString(),
        TemplateUtil.Type.InstTest_1D.toDisplayString(), TemplateUtil.Type.ATP_1D.toDisplayString(),
        TemplateUtil.Type.HH_2D.toDisplayString(), TemplateUtil.Type.HX_2D.toDisplayString(),
        TemplateUtil.Type.XH_2D.toDisplayString()}, gd);
    typeCombo.select(0);
    typeCombo.addModifyListener(this);

    resetButton =
        SWTUtil.createButton(filterComp, SWT.NONE, Messages.ApplyToAllDialog_resetFiltersButton,
            null);
    resetButton.addSelectionListener(this);

    Composite comp2 = new Composite(parent, SWT.NONE);
    GridLayout gl2 = new GridLayout(5, false);
    gl2.marginWidth = 0;
    gl2.marginHeight = 0;
    comp2.setLayout(gl2);
    comp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    showRecomButton =
        SWTUtil.createButton(comp2, SWT.CHECK, Messages.ApplyToAllDialog_showRecomCheckbox, null);
    showRecomButton.setSelection(false);
    showRecomButton.addSelectionListener(this);
    Font font = ResourcesBuffer.getFont("Arial", 15, SWT.BOLD);
    systemButton =
        SWTUtil.createButton(comp2, SWT.RADIO, Messages.ApplyToAllDialog_systemButton,
            new GridData());
    systemButton.setFont(font);
    // Only systemButton gets a listener, because SWT also sends a selection event to a radio that
    // loses its selection; picking userButton therefore reaches widgetSelected through
    // systemButton, with getSelection returning false.
    systemButton.addSelectionListener(this);

    userButton =
        SWTUtil.createButton(comp2, SWT.RADIO, Messages.ApplyToAllDialog_userButton, new GridData());
    userButton.setFont(font);

    systemButton.setSelection(system);
    userButton.setSelection(!system);
    //to select all check buttons
    final Button selectAll =SWTUtil.createButton(comp2, SWT.CHECK, Messages.ApplyToAllDialog_selectall, new GridData());
    selectAll.setSelection(false);
    // Calling setSelection in code fires no selection event, so applylist is updated here
    // directly, and only boxes whose state actually changes are touched. For example, with three
    // rows and one already ticked, checking adds the two missing paths.
    selectAll.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
         boolean selection = selectAll.getSelection();
         //just for setting selected check buttons array 
         if(selection){
             for (Button bt:checkbts) {
                  if(!bt.getSelection()){
                     bt.setSelection(true);
                     applylist.add((String)bt.getData());
                  }
             }
         }else{
             for (Button bt:checkbts) {
               if(bt.getSelection()){
                  bt.setSelection(false);
                  applylist.remove(bt.getData());
               }
             }
         }
             
      }
    });
  }


  private void createTableViewer(Composite parent) {
    // create a composite with standard margins and spacing
    ScrolledComposite scrolledComp =
        new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    scrolledComp.setExpandVertical(true);
    scrolledComp.setExpandHorizontal(true);
    scrolledComp.setAlwaysShowScrollBars(false);

    // The scrolled content size is computed once here, before any input has been set.
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.widthHint = 700;
  gd.heightHint = 600;
    scrolledComp.setLayoutData(gd);
    Composite composite = new Composite(scrolledComp, SWT.FULL_SELECTION);
    composite.setLayout(new FillLayout());


    tableViewer = new TableViewer(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL
        | SWT.H_SCROLL);

    Table table = tableViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(false);

    String[] tableColumnHeaders = new String[] {
        "", Messages.ApplyToAllDialog_tableCol_name, Messages.ApplyToAllDialog_tableCol_description};


    // Column 0 is a 17-pixel slot that holds only the overlaid checkbox; the label provider gives
    // it no text.
    for (int i = 0; i < tableColumnHeaders.length; i++) {
      TableColumn column = new TableColumn(table, SWT.NONE, i);
      column.setText(tableColumnHeaders[i]);
      column.setResizable(true);
      column.setMoveable(false);
      if (i == 0) {
        column.setWidth(17);
      } else {
        column.setWidth(300);
      }
    }

    tableViewer.setContentProvider(new TableContentProvider());
    tableViewer.setLabelProvider(new TableLabelProvider());
    // One filter reads the live filter widgets each time the viewer refreshes or gets new input.
    tableViewer.setFilters(new ViewerFilter[] {getViewerFilter()});
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        updateOkButtonStatus();
      }
    });


    scrolledComp.setContent(composite);
    Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    composite.setSize(point);
    scrolledComp.setMinSize(point);

  }


  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);


    // The button bar has been built by super at this point, so both buttons exist and can be
    // relabeled.
    getButton(IDialogConstants.OK_ID).setText(Messages.ApplyToAllDialog_okButton);
    getButton(IDialogConstants.CANCEL_ID).setText(Messages.ApplyToAllDialog_closeButton);

  }


  @Override
  protected void okPressed() {
    super.okPressed();
  }


  /**
   * Selects the first bean whose name equals template exactly; if none matches, it selects the
   * first bean of the input. A null or empty input selects nothing.
   */
  private void setInitialSelection(String template) {
    if(tableViewer.getInput() == null) return;
    List<TemplateInfoBean> beans = (List<TemplateInfoBean>) tableViewer.getInput();
    for (TemplateInfoBean bean : beans) {
      if (bean.getName().equals(template)) {
        tableViewer.setSelection(new StructuredSelection(bean));
        updateOkButtonStatus();
        return;
      }
    }
    // otherwise, just select the first value
    if (beans.size() > 0) {
      tableViewer.setSelection(new StructuredSelection(beans.get(0)));
      updateOkButtonStatus();
    }
  }


  /**
   * setSelectedTemplate runs before the lookup, so an empty selection stores null, and the
   * exception from bean.isSystem() then leaves OK disabled. Otherwise the status line shows the
   * jar path, for example the template directory, a separator and "noesy.jar" for a bean named
   * noesy. The method returns early while the OK button is not yet built or is already disposed.
   */
  private void updateOkButtonStatus() {
    Button okButton = getButton(IDialogConstants.OK_ID);
    if(okButton == null || okButton.isDisposed()){
    	return;
    }
    try {
      TemplateInfoBean bean =
          (TemplateInfoBean) ((StructuredSelection) tableViewer.getSelection()).getFirstElement();
      setSelectedTemplate(bean);
      String status =
          TemplateProvider.getInstance().getTemplateDirectory(bean.isSystem()).getAbsolutePath();
      updateStatus(new Status(IStatus.OK, "org.eclipse.jface", status + File.separator
          + bean.getName() + ".jar"));
      okButton.setEnabled(true);
    } catch (Exception e) {
      okButton.setEnabled(false);
    } 
  }


  /**
   * Null statuses are ignored, and so are calls made after the label has been disposed.
   */
  protected void updateStatus(IStatus status) {
    if (status != null && !statusLine.isDisposed()) {
      statusLine.setText(status.getMessage());
    }
  }


  protected class TableContentProvider implements IStructuredContentProvider {
    public void dispose() {}


    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}


    /**
     * The input must be a List; its elements become rows in list order.
     */
    public Object[] getElements(Object inputElement) {
      return ((List<?>) inputElement).toArray();
    }
  }
  
 
  protected class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }


    /**
     * Column 1 shows the name. Column 2 shows the Chinese comment when the default locale string
     * equals that of SIMPLIFIED_CHINESE and that comment is not empty, and the plain comment
     * otherwise. Any other index returns null.
     */
    public String getColumnText(Object element, int columnIndex) {
      TemplateInfoBean bean = (TemplateInfoBean) element;

      if (columnIndex == 1) {
        return bean.getName();
      } else if (columnIndex == 2) {
        if (Locale.getDefault().toString().equals(Locale.SIMPLIFIED_CHINESE.toString())) {
          if (!bean.getComment_zh_CN().isEmpty())
            return bean.getComment_zh_CN();
        }
        return bean.getComment();
      } else
        return null;
    }
  }


  /**
   * A bean passes only if all four tests hold: its name contains the include text ignoring case
   * (an empty include passes), the dimension is "any" or the bean's dimension equals the Dimension
   * ordinal, the type is "any" or equals bean.getType(), and it is recommended whenever that box
   * is ticked. For example, include "hsqc" keeps a bean named HSQC_fast.
   */
  private ViewerFilter getViewerFilter() {
    ViewerFilter filter = new ViewerFilter() {
      public boolean select(Viewer viewer, Object parentElement, Object element) {

        if (element == null || !(element instanceof TemplateInfoBean)) {
          return false;
        }

        TemplateInfoBean bean = (TemplateInfoBean) element;

        String include = includeText.getText().trim();
        String dimension = dimCombo.getText().trim();
        CommonStruct.Dimension dim = CommonStruct.Dimension.getEnumValue(dimension);
        String type = typeCombo.getText().trim();
        boolean showRecomm = showRecomButton.getSelection();

        boolean select =
            (include.isEmpty() || bean.getName().toLowerCase().contains(include.toLowerCase()))
                && (dimension.equals(TemplateUtil.any)
                || (dim != null && bean.getDimension() == dim.ordinal()))
                && (type.equals(TemplateUtil.any) || type.equals(bean.getType()))
                && (!showRecomm || (showRecomm && bean.isRecommended()));
        return select;
      }
    };

    return filter;
  }

  public TemplateInfoBean getSelectedTemplate() {
    return this.selectedTemplate;
  }

  public void setSelectedTemplate(TemplateInfoBean selectedTemplate) {
    this.selectedTemplate = selectedTemplate;
  }


  /**
   * Include edits refresh at once. A dimension change refills the type list for that dimension,
   * puts "any" at index 0 and selects it, but does not refresh the viewer itself. An empty type
   * text is ignored, so type changes refresh only for a real choice.
   */
  public void modifyText(ModifyEvent e) {
    if (e.getSource() == null) {
      return;
    } else if (e.getSource().equals(includeText)) {
      tableViewer.refresh();
    } else if (e.getSource().equals(dimCombo)) {
      String dimension = dimCombo.getText().trim();
      CommonStruct.Dimension dim = CommonStruct.Dimension.getEnumValue(dimension);
      typeCombo.setItems(TemplateUtil.Type.getTypes(dim));
      typeCombo.add(TemplateUtil.any, 0);
      typeCombo.select(0);
    } else if (e.getSource().equals(typeCombo)) {
      if (typeCombo.getText().trim().isEmpty()) {
        return;
      } else {
        tableViewer.refresh();
      }
    }
    // Reached for every source except null and the empty-type case; the rows may have changed, so
    // the checkboxes are rebuilt.
    createCheckButtons();
  }


  public void widgetDefaultSelected(SelectionEvent event) {
  }


  /**
   * Reset clears the include text, sets both combos to "any" and unticks the recommended box
   * before a single refresh. Switching the source reloads the provider and replaces the input. A
   * non-null source always ends in a checkbox rebuild.
   */
  public void widgetSelected(SelectionEvent e) {
    if (e.getSource() == null) {
      return;
    } else if (e.getSource().equals(resetButton)) {
      includeText.setText("");
      dimCombo.setText(TemplateUtil.any);
      typeCombo.setText(TemplateUtil.any);
      showRecomButton.setSelection(false);
      tableViewer.refresh();
    } else if (e.getSource().equals(showRecomButton)) {
      tableViewer.refresh();
    } else if (e.getSource().equals(systemButton)) {
      boolean system = systemButton.getSelection();
      if (system) {
        provider.loadSystemTemplates();
        tableViewer.setInput(provider.getSystemTemplates());
      } else {
        provider.loadUserTemplates();
        tableViewer.setInput(provider.getUserTemplates());
      }
    }
    createCheckButtons();    
  }

  //to create a check button for every line in table
  private void createCheckButtons() {  	  
    // first dispose the existed selection checkbuttons    
    for (Button bt:checkbts) {
       // Disposing each old box also disposes its TableEditor and unhooks its row listener,
       // through the dispose listener added below.
       bt.dispose(); 
    }
    checkbts.clear();
    
    final Table table = tableViewer.getTable();
    TableItem[] items = table.getItems();
    // For each row of the filtered table, a checkbox is set into column 0 by a fresh TableEditor.
    // It is tagged with the row's jar path and ticked when applylist already holds that path.
    for (final TableItem tableItem : items){
      final TableEditor editor = new TableEditor(table);
      Control oldEditor = editor.getEditor();
      if (oldEditor != null)
        oldEditor.dispose();

      final Button check = new Button(table, SWT.CHECK);
      checkbts.add(check);
      boolean system = systemButton.getSelection();                    
      // System rows give the name plus ".jar", for example "noesy.jar"; user rows give "user/",
      // then NmrUser.username, then "/noesy.jar". The choice follows the system radio at build
      // time.
      String data = tableItem.getText(1)+".jar";
      if(!system) {
    	  data = "user/" +NmrUser.username + "/" +tableItem.getText(1)+".jar";
      }
      check.setData(data);
      check.computeSize(SWT.DEFAULT, table.getItemHeight());
      editor.grabHorizontal = true;
      editor.minimumHeight = check.getSize().y;
      editor.minimumWidth = check.getSize().x;
      editor.setEditor(check, tableItem, 0);
      check.forceFocus();
      // After a refresh, this lookup is the only link between the old and new checkbox of a row.
      if(applylist.contains(data)){
    	  check.setSelection(true);
      }
      check.addSelectionListener(new SelectionAdapter() {        
          public void widgetSelected(SelectionEvent e) {                
            if(check.getSelection()){
            	applylist.add((String)check.getData());               
            }
            else
            	applylist.remove(check.getData());
          }
      });

      // When a row item is disposed, its checkbox goes with it and the table is laid out again.
      final DisposeListener itemListener = new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          check.dispose();          
          table.layout();
        }
      };
      tableItem.addDisposeListener(itemListener);
      // However the box is disposed, its editor is disposed too. If the row is still alive, its
      // listener is removed so a later row disposal does not act on this box.
      check.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          editor.dispose();
          if (!tableItem.isDisposed()) {
            tableItem.removeDisposeListener(itemListener);
          }
        }
      });
    }
  }

}
