/*
 * Shows the system templates as push buttons, one tab per dimension, grouped by template type. A
 * tab's contents are built on selection: system templates are reloaded, those of that dimension
 * are grouped by getTemplatesGroupedByType, and the tab's old control is replaced. The first tab
 * is filled when the view is created. Each button stores its template name; the shared
 * selectionListener checks that the template exists and runs the new-experiment command with that
 * name.
 */
package com.solrotra.nmr.experiment.template.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.experiment.template.language.Messages;
import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.template.util.TemplateNameHelper;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.experiment.template.util.TemplateUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;

public class TemplateContainer extends ViewPart {
    public final static String ID = "com.solrotra.nmr.experiment.template.ui.TemplateContainer";
    private Logger log = LoggerFactory.getLogger(this.getClass());

    public TemplateContainer() {}

    @Override
    public void createPartControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FillLayout(SWT.HORIZONTAL));
        final CTabFolder cTabFolder = new CTabFolder(composite, SWT.BORDER | SWT.FLAT);
        // Tab items get a fixed height here and, through the renderer below, a fixed width.
        cTabFolder.setTabHeight(36);
        cTabFolder.setUnselectedImageVisible(true);
        cTabFolder.setUnselectedCloseVisible(false);
        cTabFolder.setSelectionBackground(
                new Color[] { Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT),
                        Display.getCurrent().getSystemColor(SWT.COLOR_WHITE) }, new int[] { 100 }, true);
        cTabFolder.setSelectionForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
        cTabFolder.setSimple(false);
        cTabFolder.setRenderer(new CTabFolderRenderer(cTabFolder) {
            @Override
            protected Point computeSize(int part, int state, GC gc, int wHint, int hHint) {
                Point computeSize = super.computeSize(part, state, gc, wHint, hHint);
                // Non-negative part values stand for tab items, so every tab is forced to 72
                // pixels wide whatever its label; negative parts keep their computed size.
                if (part >= 0) {
                    computeSize.x = 72;
                }
                return computeSize;
            }
        });
        cTabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
        cTabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                CTabItem cTabItem = cTabFolder.getItem(cTabFolder.getSelectionIndex());
                // The label is trimmed to undo the padding added when the tab was made, so the
                // text can be looked up as a dimension; unknown or UNDEFINED labels are ignored.
                CommonStruct.Dimension dimension = CommonStruct.Dimension.getEnumValue(cTabItem.getText().trim());
                if (dimension == null || CommonStruct.Dimension.UNDEFINED == dimension) {
                    return;
                } else {
                    // Templates are reloaded on every selection, so templates saved meanwhile show
                    // up. The new control is set before the old one is disposed.
                    TemplateProvider.getInstance().loadSystemTemplates();
                    Map<String, List<String>> templates = getTemplatesGroupedByType(dimension);
                    Control oldControl = cTabItem.getControl();
                    cTabItem.setControl(createTabItemContents(cTabFolder, templates));
                    if (oldControl != null && !oldControl.isDisposed()) {
                        oldControl.dispose();
                    }
                }
            }
        });
        // One tab for each dimension except UNDEFINED, with two spaces of padding on each side of
        // the label.
        for (CommonStruct.Dimension dimension : CommonStruct.Dimension.values()) {
            if (CommonStruct.Dimension.UNDEFINED == dimension) {
                continue;
            }
            CTabItem tabItem = new CTabItem(cTabFolder, SWT.NONE);
            tabItem.setText("  " + dimension.toString() + "  ");
        }

        // Setting the selection from code fires no selection event, so the first tab is filled
        // here with DIM_1 templates. If there are none, it gets no control until it is selected
        // again.
        cTabFolder.setSelection(0);
        TemplateProvider.getInstance().loadSystemTemplates();
        Map<String, List<String>> templates = getTemplatesGroupedByType(CommonStruct.Dimension.DIM_1);
        if (templates != null && !templates.isEmpty()) {
            cTabFolder.getItem(0).setControl(createTabItemContents(cTabFolder, templates));
        }
        composite.setTabList(new Control[] { cTabFolder });
    }

    @Override
    public void setFocus() {}

    /**
     * With null or empty input the scrolled area holds an empty composite. The content keeps its
     * preferred size and does not expand, so scrollbars appear once the view is smaller. Group
     * order follows HashMap iteration and so is not fixed.
     */
    private Control createTabItemContents(CTabFolder cTabFolder, Map<String, List<String>> templates) {
        ScrolledComposite scrolledComposite = new ScrolledComposite(cTabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setExpandVertical(false);
        scrolledComposite.setExpandHorizontal(false);
        scrolledComposite.setAlwaysShowScrollBars(false);

        Composite composite = new Composite(scrolledComposite, SWT.SMOOTH);
        composite.setLayout(new GridLayout(1, true));
        if (templates == null || templates.isEmpty()) {} else {
            for (Map.Entry<String, List<String>> entry : templates.entrySet()) {
                String key = entry.getKey();
                List<String> value = entry.getValue();
                createGroupAndButtons(composite, SWT.NONE, key, value);
            }
        }

        scrolledComposite.setContent(composite);
        Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        composite.setSize(point);
        scrolledComposite.setMinSize(point);
        return scrolledComposite;
    }

    private Group createGroupAndButtons(Composite parent, int style, String text, List<String> templates) {
        Group group = new Group(parent, style);
        group.setText(text);
        group.setLayout(new GridLayout(1, true));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        for (String templateName : templates) {
            String displayName = TemplateNameHelper.getDisplayName(templateName);
            // The label shows the display name with padding, while setData below keeps the
            // template name that the listener uses.
            Button button = SWTUtil.createButton(group, SWT.PUSH | SWT.LEFT, "  " + displayName + "  ", null);
            button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // keep the template name, the button shows only its display name
            button.setData("ORIGINAL_NAME", templateName);
            button.addSelectionListener(selectionListener);
        }
        return group;
    }

    /**
     * One listener serves every template button. It reads the template name from the button's
     * data, so buttons with no stored name do nothing.
     */
    private SelectionListener selectionListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            if (!(e.getSource() instanceof Button)) {
                return;
            }
            Button sourceButton = (Button) e.getSource();
            String template = (String) sourceButton.getData("ORIGINAL_NAME");
            if (template == null) {
                return;
            }
            // A template with no info bean is reported as invalid, and the command is not run.
            TemplateInfoBean bean = TemplateProvider.getInstance().getTemplateInfoBean(template, true);
            if (bean == null) {
                MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.error, Messages.invalidTemplate);
                return;
            }
            // Command parameters: the template name, plus "system" set to the string "true", since
            // these buttons only list system templates.
            Map<String, Object> map = new HashMap<>();
            map.put("template", template);
            map.put("system", Boolean.toString(true));
            try {
                // Command failures are logged and shown to the user in an error dialog.
                ICommandService commandService = getSite().getService(ICommandService.class);
                commandService.getCommand("com.solrotra.nmr.experiment.newexp.ui.handlers.menu.NewExperiment")
                        .executeWithChecks(new ExecutionEvent(null, map, null, null));
            } catch (Exception ex) {
                log.error("New experiment command failed for template " + template, ex);
                MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.error,
                        ex.getMessage() != null ? ex.getMessage() : ex.toString());
            }
        }
    };

    /**
     * Returns null when there are no system templates at all, and an empty map when none match the
     * dimension. ATP 1D, JS 2D and instrument-test 1D types are always listed, but other types
     * only when recommended. Example: a 1D template of another type with recommended false gets no
     * button.
     */
    private Map<String, List<String>> getTemplatesGroupedByType(CommonStruct.Dimension dimension) {
        List<TemplateInfoBean> systemBeans = TemplateProvider.getInstance().getSystemTemplates();
        if (systemBeans == null || systemBeans.isEmpty()) {
            return null;
        }
        Map<String, List<String>> templates = new HashMap<String, List<String>>();
        for (TemplateInfoBean systemBean : systemBeans) {
            if (systemBean.getDimension() != dimension.ordinal()) {
                continue;
            }
            String type = systemBean.getType();
            boolean isAtpOrIns = type.equals(TemplateUtil.Type.ATP_1D.toDisplayString())
                    || type.equals(TemplateUtil.Type.JS_2D.toDisplayString())
                    || type.equals(TemplateUtil.Type.InstTest_1D.toDisplayString());
            // display 'atp pulse' 'js' and 'instrument' templates in the group.
            if (isAtpOrIns) {
                // The type's list is created on first use, so each type key maps to one list of
                // template names.
                if (templates.get(type) == null) {
                    templates.put(type, new ArrayList<String>());
                }
                templates.get(type).add(systemBean.getName());
            } else if (systemBean.isRecommended()) { // display other recommended templates.
                if (templates.get(type) == null) {
                    templates.put(type, new ArrayList<String>());
                }
                templates.get(type).add(systemBean.getName());
            }
        }
        return templates;
    }
}
