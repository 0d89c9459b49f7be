/*
 * Runs a process step that sets up selective 1D experiments from regions marked on a diagram
 * editor. The constructor reads the global solvent suppression setting. init installs a
 * region-selection tool and a new context menu, builds a popup of the available templates, and
 * queues a wizard dialog. The create toolbar button shows the popup only when the target diagram
 * holds at least one excitation region. Picking an item opens a settings dialog and asks the
 * experiment service to create each returned experiment, saving its shapes afterwards. dispose
 * restores the editor's tool and menu, clears the regions, and releases the dialog and popup.
 */
package com.solrotra.nmr.sequence.shapekit.view;

import com.solrotra.nmr.common.interfaces.IExpCreate;
import com.solrotra.nmr.common.param.SelExpParam;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.ExcitationRegion;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.sequence.shapekit.Activator;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.others.MenuProvider;
import com.solrotra.nmr.sequence.shapekit.tool.SelectRegionTool;
import com.solrotra.nmr.sequence.shapekit.util.ShapekitUtil;
import com.solrotra.nmr.sequence.shapekit.util.ViewsUtil;
import com.solrotra.nmr.sequence.shapekit.view.dialog.SelExpWizardDialog;
import com.solrotra.nmr.sequence.shapekit.view.dialog.SelExpsSettingDialog;

import java.beans.PropertyChangeEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Setup Selective Exps UI  
 */
public class SetupSelectiveExpsUI extends AbstractProcessUI
{

  /**
   * Holds the context menu that was active before setEditorMenuAndTool replaced it, so that
   * dispose can put it back.
   */
  private MenuManager oldMenuManager = null;

  /**
   * Button id given to the new-experiment button in createProcessToolbar and matched in
   * widgetSelected.
   */
  private static final int CREATE_ID = 1;

  /**
   * Set true by the constructor when the global solvent suppression type is above zero; only then
   * does dispose close the wizard dialog.
   */
  private boolean isSolventSuppreMode = false;

  /**
   * Built once by init and shown on demand; it is null after dispose.
   */
  private Menu templateMenu = null;
  
  /** Key: display template description; Value: template name */
  public static Map<String,String> selTemplate = new LinkedHashMap<String,String>();
  /** Key: display template description; Value: template name */
  public static Map<String,String> solventSupTemplate = new LinkedHashMap<String,String>();
  /**
   * The insertion order of these linked maps sets the menu order, with selective templates above
   * the separator and solvent suppression ones below. The maps are public and static, so every
   * instance shares them, and a change affects only menus built after it.
   */
  static
  {
    selTemplate.put("Selective 1H", "SH1PUL");
    selTemplate.put("Selective COSY", "SELCOSY");
    selTemplate.put("Selective TOCSY", "SELTOCSY");
    selTemplate.put("Selective gradient NOESY", "SELGPNOESY");
    selTemplate.put("Selective gradient ROESY", "SELGPROESY");
    selTemplate.put("Selective gradient TOCSY", "SELGPTOCSY");
    
    solventSupTemplate.put("Solvent Suppression./WET", "WETDC");
  }

  /**
   * Created on first open and reused; a new window is not opened while its shell is still alive.
   */
  private SelExpWizardDialog wizard = null;

  /**
   * Constructor 
   */
  public SetupSelectiveExpsUI()
  {
    super();
    if (NmrGlobal.getInstance().getSolventSuppressionType() > 0)
    {
      isSolventSuppreMode = true;
    }
  }

  /**
   * The wizard is only queued here, so it opens after init has returned and the popup already
   * exists.
   */
  protected void init()
  {
    setEditorMenuAndTool();
    createSelectiveTemplateMenu();
    openSelExpWizardDialog();
  }

  @Override
  protected void addListeners()
  {
    super.addListeners();
    // Subscribes this UI under key 11 of the global listener registry, on top of the listeners the
    // superclass adds.
    NmrListeners.getInstance().addPropertyChangeListener(11, this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    super.propertyChange(evt);
    // Only closeWorkspace events whose new value is a list are handled, and the wizard closes only
    // when that list holds this editor's data set file path. Any other value, null included, is
    // ignored.
    if (evt.getPropertyName().equals("closeWorkspace"))
    {
      if (evt.getNewValue() instanceof List)
      {
        @SuppressWarnings("unchecked")
        List<String> nmrDataIds = (List<String>)evt.getNewValue();
        // Assumes the editor input is a DiagEditorInput; any other input type throws
        // ClassCastException here.
        NmrDataID nmrDataId = ((DiagEditorInput)editor.getEditorInput()).getNmrDataId();
        if (nmrDataIds.contains(nmrDataId.filePath))
        {
          disposeSelExpWizardDialog();
        }
      }
    }
  }

  /**
   * Open selective experiment wizard dialog.
   */
  private void openSelExpWizardDialog()
  {
    if (wizard == null)
      wizard = new SelExpWizardDialog(ViewsUtil.getShell(), this);

    // show selective experiment wizard dialog use non-block
    Display.getDefault().asyncExec(new Runnable()
    {
      public void run()
      {
        // The shell is checked when the queued task runs, not when it was queued, so a dialog
        // opened in between is not opened a second time.
        if (wizard.getShell() == null || wizard.getShell().isDisposed())
          wizard.open();
      }
    });

  }

  /**
   * Dispose selective experiments wizard dialog.
   */
  private void disposeSelExpWizardDialog()
  {
    // Closing is skipped when the dialog never opened or is already closed, so repeated calls do
    // nothing more.
    if (wizard.getShell() != null && !wizard.getShell().isDisposed())
    {
      wizard.close();
    }
  }

  /**
   * set editor menu and tool.
   */
  private void setEditorMenuAndTool()
  {
    // With no editor nothing is replaced, and dispose skips the restore under the same check.
    if (editor != null)
    {
      EditPartViewer viewer = editor.getGraphicalViewer();

      // set editor menu
      oldMenuManager = editor.getGraphicalViewer().getContextMenu();
      MenuProvider menuProvider = new MenuProvider(viewer);
      viewer.setContextMenu(menuProvider);

      // set editor tool
      editor.getEditDomain().setActiveTool(new SelectRegionTool());
    }
  }
  
  /**
   * Create selective template menu.
   */
  private void createSelectiveTemplateMenu()
  {
    templateMenu = new Menu(ViewsUtil.getShell());
    List<String> templates = TemplateProvider.getInstance().getTemplates();
    // An empty list is taken to mean the templates are not loaded yet, so loading is forced once.
    // If the list is still empty, the popup holds only the separator.
    if (templates.isEmpty())
    {
      TemplateProvider.getInstance().loadTemplates();
      templates = TemplateProvider.getInstance().getTemplates();
    }
    for (final String templateDescr : selTemplate.keySet())
    {
      // A description gets an item only when the provider knows its template name. For example, if
      // SELCOSY is absent, "Selective COSY" is left out and the other items remain.
      if (templates.contains(selTemplate.get(templateDescr)))
      {
        MenuItem item = new MenuItem(templateMenu, SWT.PUSH);
        item.setText(templateDescr);
        item.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent e)
          {
            // Each iteration's final templateDescr is captured by its own listener, which passes
            // false for solvent suppression.
            createSelectiveExps(selTemplate.get(templateDescr), false);
          }
        });
      }
    }
    // add separator line
    new MenuItem(templateMenu, SWT.SEPARATOR);
    
    for (final String templateDescr : solventSupTemplate.keySet())
    {
      if (templates.contains(solventSupTemplate.get(templateDescr)))
      {
        MenuItem item = new MenuItem(templateMenu, SWT.PUSH);
        item.setText(templateDescr);
        item.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent e)
          {
            // Items below the separator request solvent suppression.
            createSelectiveExps(solventSupTemplate.get(templateDescr), true);
          }
        });
      }
    }
  }

  /* (non-Javadoc)
   * @see com.solrotra.nmr.process.common.editor.AbstractProcessUI#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    super.widgetSelected(e);
    // The superclass handles its own buttons first; here only CREATE_ID is acted on, and any other
    // id falls through the switch.
    if(e.getSource() != null && e.getSource() instanceof Button)
    {
      int buttonId = getButtonId((Button) e.getSource());
      switch (buttonId)
      {
        case CREATE_ID:  //create experiments from menu
          setTemplateMenuVisible();
          break;
      }
    }
  }
  
  /**
   * Set template menu to be visible. 
   */
  private void setTemplateMenuVisible()
  {
    DiagData diagData = getTargetDiagData();
    List<ExcitationRegion> exciRegs = diagData.getChildren(ExcitationRegion.class);
    // With no excitation region there is nothing to build experiments from, so a warning is shown
    // instead of the popup.
    if(exciRegs.size() <= 0)
    {
      NmrDPLog.doubleProWarn(Messages.Toolbar_SelectExcArea);
      return;
    }
    if (templateMenu != null)
      templateMenu.setVisible(true);
  }

  /**
   * create selective experiments.
   * @param templateName      selective template name
   * @param isSolventSuppress - TRUE - with solvent suppression template
   */
  public void createSelectiveExps(String templateName, boolean isSolventSuppress)
  {
    // A null list means the settings dialog was cancelled, so nothing is created.
    List<SelExpParam> userSelect = settingSelExpParams(templateName, isSolventSuppress);
    if (userSelect == null)
    {
      NmrDPLog.proLogger().debug("user cannel");
      return;
    }

    IExpCreate service = Activator.getNewExpService();
    if (service == null)
    {
      NmrDPLog.proLogger().error("getNewExpService failed");
      return;
    }

    // Experiments are created in the dialog's order, and the first failure stops the loop. Earlier
    // experiments stay created, and only those that succeeded had their shapes saved.
    for (SelExpParam selExp : userSelect)
    {
      if (!service.createSelExp1d(selExp))
      {
        NmrDPLog.proLogger().error("createSelExp1d failed");
        return;
      }

      // save shapes to shape library   
      ShapekitUtil.saveShape2ShapeLibrary(selExp);
    }
  }

  /**
   * user setting alignment and values for selective experiment parameter.
   * @param templateName    - selective experiment template name
   * @param isSolventSuppress        - solvent suppression or not
   * @return null if the user cancels, else return detailed experiments list.
   */
  private List<SelExpParam> settingSelExpParams(String templateName, boolean isSolventSuppress)
  {
    // Uses the data set currently active in the data center, not this editor's input, as the
    // source file and the experiment folder.
    NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
    IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(id.filePath));
    SelExpParam selParams = new SelExpParam();
    selParams.setSolventSuppress(isSolventSuppress);
    selParams.setPathOfCopyFile(id.filePath);
    // substring(2) drops the first two characters of the parent folder's string form, so that
    // string must be at least two characters long.
    selParams.setExpDir(ifile.getParent().toString().substring(2));
    selParams.setTemplateName(templateName);

    // Alignment defaults to 3, while names starting with SELGP get alignment 2 and rotation type
    // 2. For example, SELGPNOESY gets alignment 2, rotation 2 and, because it contains NOE, the
    // NOE flag; SELCOSY keeps alignment 3 and no flag.
    selParams.setAlignment(3);
    if (templateName.startsWith("SELGP"))
    {
      selParams.setRotation_type(2);
      selParams.setAlignment(2);
    }
    if (templateName != null && templateName.contains("NOE"))
    {
      selParams.setSelNoe(true);
    }

    // The dialog receives the target diagram so it can see the marked regions. Its list is
    // returned only on OK, and any other close yields null.
    SelExpsSettingDialog dialog = new SelExpsSettingDialog(ViewsUtil.getShell(), selParams);
    dialog.setDiagData(getTargetDiagData());

    if (dialog.open() == SelExpsSettingDialog.OK)
    {
      return dialog.getSelExpList();
    }

    return null;
  }

  protected void createProcessToolbar(Composite parent)
  {
    // Id 0 marks the prompt button, which widgetSelected does not act on; EXIT_ID is inherited.
    createToolbarButton(parent, Messages.Sel_ToolBar_Prompt, "com.solrotra.nmr.sequence.shapekit", "/resources/icons/25_25/selectexp25.png", 0);
    createToolbarButton(parent, Messages.Toolbar_NewExpriment, "com.solrotra.nmr.sequence.shapekit", "/resources/icons/25_25/newexp25.png", CREATE_ID);
    createToolbarButton(parent, com.solrotra.nmr.process.common.editor.others.Messages.AbstractProcessUI_exitButton, "com.solrotra.nmr.process.common.editor",//$NON-NLS-1$
        "/resource/icons/exit25.png", EXIT_ID); //$NON-NLS-1$
  }

  @Override
  public void dispose()
  {
    // Undoes setEditorMenuAndTool: the default tool replaces the region tool and the stored menu
    // is reinstated.
    if (editor != null)
    {
      EditDomain editDomain = editor.getEditDomain();
      // recovery editor tool
      editDomain.setActiveTool(editDomain.getDefaultTool());
      // recovery editor menu
      editor.getGraphicalViewer().setContextMenu(oldMenuManager);
    }
    
    DiagData dd = getTargetDiagData();
    // Removes every excitation region so that marked areas do not stay on the diagram after this
    // step ends.
    if (dd != null) dd.clearChildren(ExcitationRegion.class);

    // Outside solvent suppression mode the wizard is not closed here; in this class only a
    // matching closeWorkspace event closes it.
    if (isSolventSuppreMode)
      disposeSelExpWizardDialog();

    if (templateMenu != null && !templateMenu.isDisposed())
      templateMenu.dispose();
    // Set to null even when it was already disposed, so setTemplateMenuVisible ignores it
    // afterwards.
    templateMenu = null;

    super.dispose();
  }

  public DiagData getTargetDiagData()
  {
    // Returns the model of the edit part that EditPartUtils reports as the target, or null if
    // there is none; the cast assumes that model is a DiagData.
    DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
    if (editPart != null)
    {
      return (DiagData)editPart.getModel();
    }
    return null;
  }

  /**
   * isSolventSuppreMode 
   *
   * @return the isSolventSuppreMode
   */

  public boolean isSolventSuppreMode()
  {
    return isSolventSuppreMode;
  }

  /**
   * set isSolventSuppreMode
   *
   * @param isSolventSuppreMode the isSolventSuppreMode to set
   */

  public void setSolventSuppreMode(boolean isSolventSuppreMode)
  {
    // Changing this after construction only alters whether dispose closes the wizard.
    this.isSolventSuppreMode = isSolventSuppreMode;
  }

  protected ProcessState getProcessState()
  {
    return ProcessState.SetupSelectiveExps;
  }
}
