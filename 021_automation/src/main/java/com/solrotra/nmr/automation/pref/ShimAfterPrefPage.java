/*
 * Lets the user edit the after-shim groups: an SWT list shows one coil group per row, while two
 * linked lists hold the matching iterations and steps at the same positions. The page loads the
 * three stored strings on creation, and the add, edit, remove, up and down handlers each change
 * the rows and both linked lists together so the indices stay aligned. Nothing reaches the
 * preference manager until OK stores all three, except Restore Defaults, which writes the defaults
 * at once.
 */
package com.solrotra.nmr.automation.pref;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.pref.dialog.PrefListEditDialog;
import com.solrotra.nmr.automation.pref.dialog.ShimCoilsDialog;
import com.solrotra.nmr.automation.util.AutomationUtil;

import java.util.LinkedList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Shim After偏好页面
 * 
 * 参数设置：
 * 
 * shim coils(空格分隔) "z1_x1_y1_z1 z1 z1_x1_y1 z1_z2_z1 z1_z2_x1_y1_zx_zy_z1";
 * iterations(空格分隔) "4_4_4_4 4 4_4_4 4_4_4 4_4_4_4_4_4_4"; steps(空格分隔)
 * "30_30_30_15 120 120_200_200 120_300_60 120_300_200_200_300_300_60";
 */
public class ShimAfterPrefPage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Row i of this list, entry i of afterIterationList and entry i of afterStepList describe one
     * group; any change to one must be made to the other two at the same index.
     */
    private List afterList = null;
    private LinkedList<String> afterIterationList = new LinkedList<String>();
    private LinkedList<String> afterStepList = new LinkedList<String>();

    private Button addAfterButton = null;
    private Button removeAfterButton = null;
    private Button upAfterButton = null;
    private Button downAfterButton = null;

    @Override
    public void init(IWorkbench workbench) {
    }
    
    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        // Two columns: the list on the left, the button column on the right, and the tip label
        // spans both.
        layout.numColumns = 2;
        composite.setLayout(layout);
        composite.setFont(parent.getFont());

        Label tipsAfterLabel = new Label(composite, SWT.NONE);
        tipsAfterLabel.setText(Messages.ShimAfterPrefPage_config_shimcoils_after_gshim);
        tipsAfterLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
                false, false, 2, 1));

        createAfterList(composite);
        createAfterButtons(composite);

        // Loads only after both widgets exist, because setItems needs afterList created.
        try {
            afterList.setItems(AutomationUtil.persist2ModelStr(AutomationPrefManager.getInstance().getAfterShimCoils()));
            afterIterationList = AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getAfterIterations());
            afterStepList = AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getAfterSteps());
        } catch (java.lang.IllegalArgumentException ex) {
            afterList.setItems(AutomationUtil.persist2ModelStr(AutomationPrefManager.getInstance().getDefaultAfterShimCoils()));
            afterIterationList = AutomationUtil.changeStringToList(AutomationPrefManager.getInstance()
                            .getDefaultAfterIterations());
            afterStepList = AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getDefaultAfterSteps());
        }

        return composite;
    }

    /**
     * 创建相关的Button按钮 分别为添加，编辑，删除，上移，下移按钮
     * 
     * @param parent
     */
    private void createAfterButtons(Composite parent) {
        // Composite for the buttons
        Composite buttonComposite = new Composite(parent, SWT.NONE);
        GridLayout glayout = new GridLayout();
        glayout.marginHeight = 0;
        glayout.marginWidth = 0;
        glayout.numColumns = 1;
        // VERTICAL_ALIGN_BEGINNING keeps the buttons at the top next to a taller list.
        GridData gdata = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        buttonComposite.setLayout(glayout);
        buttonComposite.setLayoutData(gdata);
        buttonComposite.setFont(parent.getFont());

        // Each button forwards to a handler with afterList and the type "after", the only type the
        // handlers act on.
        addAfterButton = createPushButton(buttonComposite, "Add", null); //$NON-NLS-1$
        addAfterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                handleAddAfterButtonPressed();
            }
        });
        addAfterButton = createPushButton(buttonComposite, "Edit", null); //$NON-NLS-1$
        addAfterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                handleEditButtonPressed(afterList, "after");
            }
        });
        removeAfterButton = createPushButton(buttonComposite, "Remove", null); //$NON-NLS-1$
        removeAfterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                handleRemoveButtonPressed(afterList, "after");
            }
        });
        upAfterButton = createPushButton(buttonComposite, "Up", null); //$NON-NLS-1$
        upAfterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Offset -1 moves the selected row up one place and 1 moves it down.
                handleMoveButtonPressed(afterList, -1, "after");
            }
        });
        downAfterButton = createPushButton(buttonComposite, "Down", null); //$NON-NLS-1$
        downAfterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                handleMoveButtonPressed(afterList, 1, "after");
            }
        });
    }

    /**
     * 编辑after设置的组合的参数配置，包括steps，iterations
     * 
     * @param list
     * @param type
     */
    protected void handleEditButtonPressed(List list, String type) {
        // With no row selected the index is -1 and nothing happens.
        int index = list.getSelectionIndex();
        if (index > -1) {
            // The row text is split on underscores, so z1_x1_y1 gives three coils that the dialog
            // shows beside the three matching iteration and step values.
            String[] coils = list.getItem(index).split("_");
            String[] afterIteration;
            String[] afterStep;
            if (type.equals("after")) {
                afterIteration = afterIterationList.get(index).split("_");
                afterStep = afterStepList.get(index).split("_");
                PrefListEditDialog dialog = new PrefListEditDialog(Display.getCurrent().getActiveShell(), coils,
                        afterIteration, afterStep);
                // Only iterations and steps are written back, at the same index; the coil row is
                // unchanged, and Cancel leaves everything as it was.
                if (dialog.open() == Dialog.OK) {
                    afterIterationList.set(index, AutomationUtil.changeStrArrayToString(dialog.getIterations()));
                    afterStepList.set(index, AutomationUtil.changeStrArrayToString(dialog.getSteps()));
                }
            }
        }
    }

    /**
     * create going Shim Coils List
     * 
     * @param parent
     */
    private void createAfterList(Composite parent) {
        Font font = parent.getFont();

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        GridData gridData = new GridData(GridData.FILL_BOTH);
        // Initial size hints in pixels; FILL_BOTH still lets the list grow with the page.
        gridData.heightHint = 150;
        gridData.widthHint = 300;
        composite.setLayout(layout);
        composite.setLayoutData(gridData);
        composite.setFont(font);

        afterList = new List(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        gridData = new GridData(GridData.FILL_BOTH);
        afterList.setLayoutData(gridData);
        afterList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                // Plain Delete with no modifier keys removes the selected row the same way as the
                // Remove button.
                if (event.character == SWT.DEL && event.stateMask == 0) {
                    handleRemoveButtonPressed(afterList, "after");
                }
            }
        });
        afterList.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
                // The tooltip is refreshed on every mouse press from the selected row's iterations
                // and steps.
                showToolTips(afterList, "after");
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }
        });
    }

    /**
     * show Settings for items clicked when mouse pressed
     * 
     * @param list
     * @param type
     */
    protected void showToolTips(List list, String type) {
        // The index selects entries in both linked lists, which relies on them matching the rows.
        int index = list.getSelectionIndex();
        if (index > -1) {
            if (type.equals("after")) {
                String iterations = afterIterationList.get(index);
                String steps = afterStepList.get(index);
                afterList.setToolTipText("iteration" + "\uFF1A" + iterations + " step" + "\uFF1A" + steps);
            }
        }
    }

    /**
     * remove items selected
     * 
     * @param list
     * @param type
     */
    private void handleRemoveButtonPressed(List list, String type) {
        // With nothing selected, -1 returns early before any list is touched.
        if (list.getSelectionIndex() < 0) {
            return;
        }
        if (type.equals("after")) {
            // Linked entries are removed before the row, since removing the row first could change
            // what getSelectionIndex returns for the later calls.
            afterIterationList.remove(list.getSelectionIndex());
            afterStepList.remove(list.getSelectionIndex());
        }
        list.remove(list.getSelectionIndex());
    }

    /**
     * Creates and configures a new push button with the given label and/or
     * image
     * 
     * @param parent
     *            The parent composite
     * @param label
     *            The label or null
     * @param image
     *            The image or null
     * @return Button
     */
    private Button createPushButton(Composite parent, String label, Image image) {
        Button button = new Button(parent, SWT.PUSH);
        button.setFont(parent.getFont());

        // Either argument may be null; only the non-null ones are applied.
        if (image != null) {
            button.setImage(image);
        }

        if (label != null) {
            button.setText(label);
        }

        GridData gd = new GridData();
        button.setLayoutData(gd);

        // Needs the GridData set just above, since setButtonDimensionHint only adjusts GridData
        // layout data.
        setButtonDimensionHint(button);
        return button;
    }

    /**
     * button 对当前按钮重新设置GridData，调用getwidthHint来设置按钮的长度大小
     * 
     * @param button
     */
    private void setButtonDimensionHint(Button button) {
        Assert.isNotNull(button);
        Object gd = button.getLayoutData();
        // Layout data of any other type is left as is.
        if (gd instanceof GridData) {
            ((GridData) gd).widthHint = getButtonWidthHint(button);
            ((GridData) gd).horizontalAlignment = GridData.FILL;
        }
    }

    /**
     * 设置button的长度为标准
     * 
     * @param button
     *            Button to determine the size for
     * @return the button's width hint
     */
    private int getButtonWidthHint(Button button) {
        PixelConverter converter = new PixelConverter(button);
        // 61 horizontal dialog units become pixels for the current font, and the larger of that
        // and the button's natural width wins, so short labels get a common width while long ones
        // are not cut.
        int widthHint = converter.convertHorizontalDLUsToPixels(61);
        return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
    }

    /**
     * This implementation of performDefaults() restores the default shim coil
     * groups together with their iterations and steps.
     */
    @Override
    protected void performDefaults() {
        // The rows and both linked lists are reset to the defaults, and the defaults are also
        // written to the store right away instead of waiting for performOk.
        afterList.setItems(AutomationUtil.persist2ModelStr(AutomationPrefManager.getInstance().getDefaultAfterShimCoils()));
        AutomationPrefManager.getInstance().setAfterShimCoils(AutomationPrefManager.getInstance().getDefaultAfterShimCoils());
        afterIterationList = AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getDefaultAfterIterations());
        afterStepList = AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getDefaultAfterSteps());
        AutomationPrefManager.getInstance().setAfterIterations(AutomationPrefManager.getInstance().getDefaultAfterIterations());
        AutomationPrefManager.getInstance().setAfterSteps(AutomationPrefManager.getInstance().getDefaultAfterSteps());
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        // Converts the rows and both linked lists back to their stored string forms and writes all
        // three, keeping their order aligned.
        AutomationPrefManager.getInstance().setAfterShimCoils(AutomationUtil.model2PersistStr(afterList.getItems()));
        AutomationPrefManager.getInstance().setAfterIterations(AutomationUtil.changeListToString(afterIterationList));
        AutomationPrefManager.getInstance().setAfterSteps(AutomationUtil.changeListToString(afterStepList));
        return super.performOk();
    }

    /**
     * 添加shimCoils的dialog
     */
    private void handleAddAfterButtonPressed() {
        // Uses the active shell of the current display as the dialog parent, so this must run on
        // the UI thread.
        ShimCoilsDialog dialog = new ShimCoilsDialog(Display.getCurrent().getActiveShell());
        if (dialog.open() == Dialog.OK) {
            // All three values are appended at the end, so the new group gets the same index
            // everywhere.
            afterList.add(dialog.getShimCoils());
            afterIterationList.add(dialog.getIterations());
            afterStepList.add(dialog.getSteps());
        }
    }

    /**
     * 上下移动按钮，以及相关参数的对应变换
     * 
     * @param list
     * @param offset
     * @param type
     */
    private void handleMoveButtonPressed(List list, int offset, String type) {
        // Same early return as remove when nothing is selected.
        int index = list.getSelectionIndex();
        if (index < 0) {
            return;
        }
        // Moving past either end does nothing: e.g. index 0 with offset -1 makes getItem(-1) throw
        // IllegalArgumentException before any swap, and the empty catch swallows it.
        try {
            String exchange = list.getItem(index);
            list.setItem(index, list.getItem(index + offset));
            // Swapping the two items and then selecting the new position keeps the moved row
            // selected, so repeated presses keep moving it; e.g. index 1 with offset 1 swaps rows
            // 1 and 2 and selects 2.
            list.setItem(index + offset, exchange);
            list.update();
            list.setSelection(index + offset);
            // The linked lists are swapped at the same two positions only after the rows succeed,
            // so a failed move leaves all three unchanged.
            if (type.equals("after")) {
                String exchangeIteration = afterIterationList.get(index);
                afterIterationList.set(index, afterIterationList.get(index + offset));
                afterIterationList.set(index + offset, exchangeIteration);
                String exchangeSteps = afterStepList.get(index);
                afterStepList.set(index, afterStepList.get(index + offset));
                afterStepList.set(index + offset, exchangeSteps);
            }
        } catch (java.lang.IllegalArgumentException ex) {
        }
    }
}
