/*
 * Lets the user pick a CSS theme from the workbench theme engine. init must run before
 * createContents, since it fetches the engine and the default theme id from the application
 * context; without an engine the page shows only a notice. The theme active when the page is built
 * is kept in currentTheme as a baseline. OK switches to the selection when its id differs, Apply
 * also moves the baseline, Cancel re-applies the baseline, and Restore Defaults switches to the
 * default theme at once.
 */
package com.solrotra.nmr.app.preference;

import com.solrotra.nmr.app.language.Messages;
import com.solrotra.nmr.core.syslog.NMRLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class AppearancePreferencePage extends PreferencePage
  implements IWorkbenchPreferencePage {
  private static final String HIGH_CONTRAST_THEME_ID =
    "org.eclipse.e4.ui.css.theme.high-contrast"; //$NON-NLS-1$
  private static final String THEME_ID = "cssTheme"; //$NON-NLS-1$

  private ComboViewer themeIdCombo;
  private IThemeEngine engine;
  private ITheme currentTheme;
  private String defaultTheme;
  /**
   * Taken from the display when the page is built; it disables the combo and keeps OK from marking
   * the chosen theme for restore at the next startup.
   */
  private boolean highContrastMode;

  @Override
  protected Control createContents(Composite parent) {
    initializeDialogUnits(parent);

    Composite composite = new Composite(parent, SWT.NONE);

    // With no engine the combo is never created, which is why every later method checks engine
    // first.
    if (engine == null) {
      GridLayout layout = new GridLayout(1, false);
      layout.horizontalSpacing = 10;
      composite.setLayout(layout);

      Label errorLabel = new Label(composite, SWT.NONE);
      errorLabel.setText(Messages.AppearancePreferencePage_themingDisabled);

      Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
      GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
      layoutData.verticalIndent = 20;
      separator.setLayoutData(layoutData);

      return composite;
    }

    GridLayout gl = new GridLayout(2, false);
    gl.horizontalSpacing = 10;
    composite.setLayout(gl);

    Label themeLabel = new Label(composite, SWT.NONE);
    themeLabel.setText(Messages.AppearancePreferencePage_themeLabel);

    highContrastMode = parent.getDisplay().getHighContrast();

    themeIdCombo = new ComboViewer(composite, SWT.READ_ONLY);
    themeIdCombo.setContentProvider(new ArrayContentProvider());
    themeIdCombo.setLabelProvider(new LabelProvider() {
	public String getText(Object element) {
	    ITheme theme = (ITheme) element;
	    return theme.getLabel();
	}
    });

    themeIdCombo.setInput(getCSSThemes(highContrastMode));
    themeIdCombo.getCombo().setEnabled(!highContrastMode);

    themeIdCombo.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    // If no theme is active, the baseline stays null and OK never switches themes.
    currentTheme = engine.getActiveTheme();
    if (currentTheme != null) {
	themeIdCombo.setSelection(new StructuredSelection(currentTheme));
    }

    return composite;
  }

    /**获取可选的theme列表，非高对比度模式且非GTK时排除高对比度theme
     */
    private List<ITheme> getCSSThemes(boolean highContrastMode){
        List<ITheme> themes = new ArrayList<ITheme>();
        for (ITheme theme : engine.getThemes()) {
	    // For example, outside high contrast mode on a non-GTK platform the high-contrast theme is
	    // left out; otherwise every theme the engine reports is listed.
	    if (highContrastMode || Util.isGtk() || !theme.getId().equals(HIGH_CONTRAST_THEME_ID))
		themes.add(theme);
        }
        return themes;
    }
  
  private ITheme getSelectedTheme() {
      return (ITheme) themeIdCombo.getStructuredSelection().getFirstElement();
  }
  
  @Override
  public void init(IWorkbench workbench) {
    MApplication application = workbench.getService(MApplication.class);
    IEclipseContext context = application.getContext();
    defaultTheme = (String) context.get(THEME_ID);
    engine = context.get(IThemeEngine.class);
  }

  @Override
  public boolean performOk() {
    if (engine != null) {
	ITheme theme = getSelectedTheme();
	if (theme != null && currentTheme != null && !theme.getId().equals(currentTheme.getId())) {
	    engine.setTheme(theme, !highContrastMode);
	    NMRLog.info(NLS.bind(Messages.AppearancePreferencePage_themeSwitched, theme.getLabel()));
	}
    }
    
    IPreferenceStore apiStore = PlatformUI.getPreferenceStore();
    // These two workbench preferences are written on every OK, whatever theme was chosen.
    apiStore.setValue("ENABLE_ANIMATIONS", false);
    apiStore.setValue("USE_COLORED_LABELS", true);
    
    return super.performOk();

  }

  @Override
  protected void performDefaults() {
    if (engine != null) {
      // Applied and marked for restore immediately, not on OK; a following Cancel returns to
      // currentTheme.
      engine.setTheme(defaultTheme, true);
      if (engine.getActiveTheme() != null) {
	  themeIdCombo.setSelection(new StructuredSelection(engine.getActiveTheme()));
      }
    }

    super.performDefaults();
  }

  @Override
  public boolean performCancel() {
    if (engine != null && currentTheme != null) {
      engine.setTheme(currentTheme, false);
    }

    return super.performCancel();
  }
  
  @Override
  protected void performApply() {
      // JFace's performApply calls performOk, which must compare the selection with the old
      // baseline; moving currentTheme first would skip the switch.
      super.performApply();
      if (engine != null){
	  ITheme theme = getSelectedTheme();
	  if (theme != null){
	      // From now on Cancel reverts to this applied theme.
	      currentTheme = theme;
	  }
      }
  }
}
