/*
 * Builds and runs a lock-calibration parameter panel. It asks LockCalibrateManger for loop-filter
 * and digital-lock configuration, then fills a four-column grid with labels, text fields, combos
 * and action buttons built from a map of DigitalParam objects. Edits are checked in place and
 * written straight into those DigitalParam objects. Each accepted change turns its name label red
 * and clears isSolventSave; Save, Save-to-all or a solvent change turn the labels back to default.
 * Parameter delivery and zero-order phase updates come in through a LockCalListener and are posted
 * to the UI thread. Workspace-close and solvent-change notices arrive through propertyChange.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.DigitalParam;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.extension.SubMagnetCtrlViewHandler;
import com.solrotra.nmr.instrument.magnetctrl.lock.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.lock.param.LockCalibrateManger;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.LockCalListener;
import com.solrotra.nmr.instrument.sysconfig.dialog.SaveDigitalLockDialog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * Lock calibration panel built inside the Group passed in as parent. It registers itself with
 * NmrListeners under workspaceCloseListener and solventChangeListener and with
 * LockCalibrateManger, and undoes both when the group is disposed. Parameters usually arrive
 * asynchronously, so the panel starts in a loading state with a 5 second timeout.
 */
public class LockCalView extends SubMagnetCtrlViewHandler implements PropertyChangeListener {
    private Logger log = LoggerFactory.getLogger(LockCalView.class);

    /**
     * Parent of the group. Its computed size becomes the scroller's minimum size after every
     * rebuild, so newly added rows can be scrolled into view.
     */
    private Composite composite = null;

    /**
     * The outer scroller supplied by the caller. Every rebuild and the Exit button reset its
     * minimum size.
     */
    private ScrolledComposite scrolledComposite;

    /**
     * The Group passed in as parent. The Exit button disposes it and sets this field to null,
     * which is why propertyChange checks for null before using it.
     */
    private Group lockCalibrateGroup = null;

    /**
     * Each refresh disposes every child of this container and creates the parameter grid again,
     * replacing its layout.
     */
    private Composite solventParamsContainer = null; // 存储溶剂参数的容器

    /**
     * Exists only until the first refresh, because refreshing disposes all children of
     * solventParamsContainer.
     */
    private Label loadingLabel = null; // 加载状态标签

    private Button retryBtn = null; // 重试按钮

    /**
     * Set while waiting for parameters. The loadDigitalParams callback clears it. The timeout
     * timer reports failure only if it is still set.
     */
    private boolean isSolventLoading = false; // 是否正在加载溶剂参数

    private Map<String, Label> paramNameLabels = new LinkedHashMap<String, Label>(); // 存储参数标签
    private Map<String, Text> paramNameTexts = new LinkedHashMap<String, Text>(); // 存储参数文本框

    /**
     * Becomes false after any accepted edit or combo change. Save, Save-to-all, Exit and a solvent
     * change set it back to true.
     */
    private boolean isSolventSave = true; // 是否已保存当前溶剂参数

    /**
     * Recreated on every rebuild. isOpenWorkSpace keeps the checked state across rebuilds, so the
     * new checkbox starts matching the workspace.
     */
    private Button workSpackBtn = null;  // 工作空间显示按钮
    private boolean isOpenWorkSpace = false; // 是否显示工作空间

    private Button startCalibrationButton = null; // 开始校准按钮
    /**
     * Taken from the group before any label is turned red. It is the colour used to reset labels
     * after saving.
     */
    private Color defaultForeground = null; // 默认前景色

    /**
     * Sets up the whole panel in order. It stores the parent references and requests two
     * configurations. It registers for the two NmrListeners events and builds the loading
     * placeholder. It then either draws parameters the manager already holds or starts waiting
     * with a timeout. Finally it registers the calibration listener and the dispose cleanup. The
     * parent must be a Group, or the cast fails.
     */
    @Override
    public Composite getSubMagnetCtrlView(Composite parent, int style, ScrolledComposite scrolledComposite) {
        lockCalibrateGroup = (Group) parent;
        this.composite = lockCalibrateGroup.getParent();
        this.scrolledComposite = scrolledComposite;
        this.defaultForeground = lockCalibrateGroup.getForeground();

        String solventName = NmrGlobal.getInstance().getSolvent();
        lockCalibrateGroup.setText(Messages.LockParamForSolvent + " " + solventName);
        // Return values are not used. The view gets parameters from the manager's current-solvent
        // map below or from the loadDigitalParams callback.
        LockCalibrateManger.getInstance().askCtrlConfig("LoopFilterParam.xml");
        LockCalibrateManger.getInstance().askCtrlConfig("digitalLockParam");

        // 注册属性监听器
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.workspaceCloseListener, this);
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.solventChangeListener, this);
        // 初始化主容器
        solventParamsContainer = new Composite(lockCalibrateGroup, SWT.NONE); 
        solventParamsContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        solventParamsContainer.setLayout(new GridLayout(1, false));

        // 创建4列网格布局，设置列等宽，去除默认边距
        GridLayout paramsLayout = new GridLayout(4, true);
        paramsLayout.marginWidth = 0;
        paramsLayout.marginHeight = 0;
        paramsLayout.horizontalSpacing = 5;
        solventParamsContainer.setLayout(paramsLayout);

        // 加载状态标签
        loadingLabel = new Label(solventParamsContainer, SWT.WRAP);
        loadingLabel.setText("Loading solvent parameters...");
        loadingLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));

        // 重试按钮
        retryBtn = new Button(solventParamsContainer, SWT.PUSH);
        retryBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        retryBtn.setText(Messages.MagnetCtrlView_Retry);
        // Stays disabled until showLoadFailedState enables it after a timeout or an empty
        // delivery.
        retryBtn.setEnabled(false);
        retryBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // 重新获取参数
                isSolventLoading = true;
                retryBtn.setEnabled(false);
                loadingLabel.setText("Loading solvent parameters...");
                LockCalibrateManger.getInstance().askCtrlConfig("LoopFilterParam.xml");
                LockCalibrateManger.getInstance().askCtrlConfig("digitalLockParam");
                startLoadTimeoutTimer();
            }
        });

        // If the manager already holds parameters for the current solvent, they are drawn at once
        // and no timeout is started.
        Map<String, DigitalParam> solventParamMap = LockCalibrateManger.getInstance().getCurrentSolventParam();
        if (solventParamMap == null || solventParamMap.size() == 0) {
            // Enters the loading state only while isSolventSave is true. Otherwise the placeholder
            // keeps its initial text and no timer is scheduled.
            if (isSolventSave) {
                showLoadingState();
                startLoadTimeoutTimer();
            }
        } else {
            refreshSolventParams(solventParamMap);
        }

        // 设置锁定校准监听器
        LockCalibrateManger.getInstance().addLockCalListener(new LockCalListener() {
            @Override
            public void loadDigitalParams(LinkedHashMap<String, DigitalParam> params) {
                // The callback may run off the UI thread. asyncExec moves the widget work onto the
                // SWT display thread.
                Display.getDefault().asyncExec(() -> {  
                    isSolventLoading = false;
                    // A null or empty map counts as a failed load, which shows the failure text
                    // and enables Retry.
                    if (params != null && !params.isEmpty()) {
                        refreshSolventParams(params);
                    } else {
                        showLoadFailedState();
                    }
                });
            }

            @Override
            public void updateZeroOrderPhase() {
                // Makes sure the calibration workspace is open, then calculates the zero-order
                // phase and writes it into LockPhase if the parameter accepts it.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (!workSpackBtn.getSelection()) {
                            workSpackBtn.setSelection(true);
                            isOpenWorkSpace = true;
                            // If opening fails, the checkbox and flag are set back to closed, but
                            // the phase is still calculated.
                            if (!LockCalibrateManger.getInstance().openOrCloseWorkspace(true)) {
                                log.error("open lock calibrate error.");
                                workSpackBtn.setSelection(false);
                                isOpenWorkSpace = false;
                            }
                        }
                        Float phase = LockCalibrateManger.getInstance().CalculateZeroOrdePhase();
                        log.debug("updateZeroOrderPhase:" + phase);
                        if (phase != null) {
                            LinkedHashMap<String, DigitalParam> currentParams =
                                    LockCalibrateManger.getInstance().getCurrentSolventParam();

                            DigitalParam phaseParam = currentParams.get("LockPhase");
                            // intValue truncates toward zero. For example, 12.7 becomes 12 and
                            // -3.9 becomes -3 before the range check.
                            int phaseInt = phase.intValue();
                            // A phase that checkValue rejects is dropped silently: nothing is set
                            // and nothing is redrawn.
                            if (phaseParam.checkValue(String.valueOf(phaseInt))) {
                                phaseParam.setValue(String.valueOf(phaseInt));
                                // The rebuild compares LockPhase with the stored solvent value and
                                // turns its label red if they now differ.
                                refreshSolventParams(currentParams);
                            }

                        }
                    }
                });
            }
        });

        // 增加销毁监听器
        lockCalibrateGroup.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Runs when the group is disposed, whether by the Exit button or by a parent. It
                // removes both property listeners, the calibration listener and the manager's
                // parameters.
                removePropertyChangeListeners();
                LockCalibrateManger.getInstance().removeLockCalListener();
                // 清理参数
                LockCalibrateManger.getInstance().clearParams();
            }
        });

        // Returns the same parent; all content has been added inside it.
        return parent;
    }

    /**
     * 移除属性变化监听器
     */
    private void removePropertyChangeListeners() {
        NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.workspaceCloseListener, this);
        NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.solventChangeListener, this);
    }

    /**
     * Handles two property names. closeWorkspace unchecks Show when the closed data matches this
     * panel's calibration file. solventChange switches the panel to the new solvent's parameters.
     * Other names are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("closeWorkspace")) {
            String nmrFilePath = LockCalibrateManger.getInstance().getLockCalibrateFilePath();
            String inFilePath = "/";
            if (evt.getNewValue() instanceof List) {
                @SuppressWarnings("unchecked")
                List<String> nmrDataId = (List<String>) evt.getNewValue();
                // The value must be a two-element list of a file path and an inner path. Any other
                // size is logged and ignored.
                if (nmrDataId.size() != 2) {
                    log.error("nmrDataId is invalid");
                    return;
                }
                // The match uses the manager's calibration path and "/", the same pair
                // startCalibration passes. For example, ["X", "/"] with the calibration path "X"
                // unchecks Show.
                if (nmrDataId.get(0).equals(nmrFilePath) && nmrDataId.get(1).equals(inFilePath)) {
                    // The checkbox may already have been disposed by a rebuild or by disposing the
                    // group.
                    if (!workSpackBtn.isDisposed()) {
                        workSpackBtn.setSelection(false);
                        isOpenWorkSpace = false;
                    }
                }
            }
        } else if (evt.getPropertyName().equals("solventChange")) {
            String newValue = String.valueOf(evt.getNewValue());
            // The group can be null after Exit, or disposed; in either case the solvent change is
            // ignored.
            if (lockCalibrateGroup == null || lockCalibrateGroup.isDisposed())
                return;

            LinkedHashMap<String, DigitalParam> newSolventParam = LockCalibrateManger.getInstance().getSolventParam(newValue);
            // A null map leaves the title, current solvent and widgets unchanged.
            if (newSolventParam == null) {
                UILogs.error("lockCalibrate get params error for " + newValue);
                return;
            }
            lockCalibrateGroup.setText(Messages.LockParamForSolvent + " " + newValue);
            // The current solvent is set first, so the getCurrentSolventParam call on the next
            // line reads the new solvent's map.
            LockCalibrateManger.getInstance().setCurrentSolvent(newValue);
            refreshSolventParams(LockCalibrateManger.getInstance().getCurrentSolventParam());
            // The rebuild is queued with asyncExec, so these resets apply to the existing labels
            // before they are replaced.
            paramNameLabels.forEach((name, label) -> {
                label.setForeground(defaultForeground);
                isSolventSave = true;
            });
        }
    }

    /**
     * 显示加载状态
     */
    private void showLoadingState() {
        isSolventLoading = true;
        loadingLabel.setText("Loading solvent parameters...");
        retryBtn.setEnabled(false);
    }

    /**
     * 显示加载失败状态
     */
    private void showLoadFailedState() {
        // Does not clear isSolventLoading; only the loadDigitalParams callback does that.
        loadingLabel.setText("Failed to load parameters. Retrying...");
        retryBtn.setEnabled(true);
    }

    /**
     * 加载超时定时器
     */
    private void startLoadTimeoutTimer() {
        // timerExec runs the check once on the UI thread after 5000 ms. Each call schedules its
        // own check.
        Display.getDefault().timerExec(5000, () -> {
            if (isSolventLoading) {
                showLoadFailedState();
            }
        });
    }

    /**
     * Queued on the UI thread. It disposes the old widgets and builds the grid from params. It
     * then turns red every label whose value differs from the stored parameters of the NmrGlobal
     * solvent. For example, stored LockGain "30" against a current "33" marks LockGain. Finally it
     * resets the scroll size.
     */
    private void refreshSolventParams(Map<String, DigitalParam> params) {
        Display.getDefault().asyncExec(() -> {
            // 检查容器是否已被销毁
            if (solventParamsContainer.isDisposed()) {
                return;
            }
            // 清空旧参数控件
            for (Control child : solventParamsContainer.getChildren()) {
                child.dispose();
            }

            if (params != null) {
                createSolventParamsArea(params);
                // 如果参数变更, 更改字体颜色代表变化了
                String solventName = NmrGlobal.getInstance().getSolvent();
                // The baseline comes from the solvent named by NmrGlobal, not from the manager's
                // current-solvent map. Values are compared as their String.valueOf text.
                LinkedHashMap<String, DigitalParam> solventParams = LockCalibrateManger.getInstance().getSolventParam(solventName);
                // Each baseline key is looked up in params and in paramNameLabels, so both must
                // contain it.
                for (String paramName : solventParams.keySet()) {
                    DigitalParam solventParam = solventParams.get(paramName);
                    DigitalParam currentParam = params.get(paramName);
                    String oldValue = String.valueOf(solventParam.getValue());
                    String newValue = String.valueOf(currentParam.getValue());
                    if (!oldValue.equals(newValue)) {
                        paramNameLabels.get(paramName).setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
                    }
                }
                // 重新布局
                solventParamsContainer.layout();
                // -1 is SWT.DEFAULT in both directions, giving the content's preferred size as the
                // minimum the scroller must expose.
                scrolledComposite.setMinSize(composite.computeSize(-1, -1));
                scrolledComposite.layout(true, true);
            } else {
                showLoadFailedState(); // 加载失败处理
            }

            // Runs after both branches, so the scroller is resized even when loading failed.
            refreshLayout();
        });
    }

    private void createSolventParamsArea(Map<String, DigitalParam> params) {
        GridLayout paramsLayout = new GridLayout(4, true);
        paramsLayout.marginWidth = 5;
        paramsLayout.marginHeight = 5;
        paramsLayout.horizontalSpacing = 5;
        paramsLayout.makeColumnsEqualWidth = true; // 强制列宽相等
        // Replaces the placeholder layout and adds 5-pixel margins around the grid.
        solventParamsContainer.setLayout(paramsLayout);

        // Lock PID（加粗、居中、跨4列）
        Label titleLabel = new Label(solventParamsContainer, SWT.CENTER);
        titleLabel.setText(Messages.LcokCalibrate);
        GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1); // 水平填充，垂直居中
        titleLabel.setLayoutData(titleData);
        titleLabel.setFont(ResourcesBuffer.getFont("宋体", 15, SWT.BOLD));

        // 1. Phase
        createParamRow(solventParamsContainer, "LockPhase", params.get("LockPhase"));
        // 工作空间显示按钮
        workSpackBtn = new Button(solventParamsContainer, SWT.CHECK);
        workSpackBtn.setText("Show");
        GridData workSpaceData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        workSpackBtn.setLayoutData(workSpaceData);
        // The new checkbox starts from the remembered flag, because the previous checkbox was
        // disposed by the rebuild.
        workSpackBtn.setSelection(isOpenWorkSpace);
        workSpackBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Without permission the manager is not called.
                if (!checkPermissions())
                    return;
                if (workSpackBtn.getSelection()) {
                    // If the manager call fails, the checkbox and flag are set back so they still
                    // match the workspace state.
                    if (!LockCalibrateManger.getInstance().openOrCloseWorkspace(true)) {
                        log.error("open lock calibrate error");
                        workSpackBtn.setSelection(false);
                        isOpenWorkSpace = false;
                    } else {
                        isOpenWorkSpace = true;
                    }
                } else {
                    if (!LockCalibrateManger.getInstance().openOrCloseWorkspace(false)) {
                        log.error("close lock calibrate error");
                        workSpackBtn.setSelection(true);
                        isOpenWorkSpace = true;
                    } else {
                        isOpenWorkSpace = false;
                    }
                }
            }
        });

        // 开始锁定
        startCalibrationButton = new Button(solventParamsContainer, SWT.PUSH);
        startCalibrationButton.setText(Messages.MagnetCtrlView_Start);
        GridData startData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        startData.heightHint = 30; // 按钮高度30
        startCalibrationButton.setLayoutData(startData);
        startCalibrationButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (!checkPermissions())
                    return;
                startCalibration();
            }
        });

        // 6. LockPower、LockGain、LoopFilter、LoopChan
        createParamRow(solventParamsContainer, "LockPower", params.get("LockPower"));
        createParamRow(solventParamsContainer, "LockGain", params.get("LockGain"));

        createParamRow(solventParamsContainer, "LoopFilter", params.get("LoopFilter"));
        createParamRow(solventParamsContainer, "LoopChan", params.get("LoopChan"));

        // 7. PID（P、I、D从左至右）
        Label pidLabel = new Label(solventParamsContainer, SWT.RIGHT);
        pidLabel.setText("PID:");
        GridData labelData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        pidLabel.setLayoutData(labelData);
        paramNameLabels.put("P", pidLabel);
        paramNameLabels.put("I", pidLabel);
        paramNameLabels.put("D", pidLabel);
        // PID值
        createValueText(solventParamsContainer, params.get("P"), "P");
        createValueText(solventParamsContainer, params.get("I"), "I");
        createValueText(solventParamsContainer, params.get("D"), "D");

        // 8. MaxLockPower（第1列）
        createParamRow(solventParamsContainer, "MaxLockPower", params.get("MaxLockPower"));

        // 9. 底部两列占位
        new Label(solventParamsContainer, SWT.NONE).setLayoutData(new GridData(0, 0));
        new Label(solventParamsContainer, SWT.NONE).setLayoutData(new GridData(0, 0));

        // Apply 按钮
        Button applyBtn = new Button(solventParamsContainer, SWT.PUSH);
        applyBtn.setText(Messages.MagnetCtrlView_Apply);
        applyBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        applyBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only status 1 is accepted; the logged message calls it idle. The status is
                // checked before permissions, so a busy system shows no permission dialog.
                int currstatus = NmrGlobal.getInstance().getSysStatus();
                if (currstatus != 1) {
                    log.error("apply should be started in idle status.");
                    NMRLog.error(Messages.Error_Started_Idle_Status);
                    return;
                }
                if (!checkPermissions())
                    return;

                // The result of applying is ignored; labels and isSolventSave do not change.
                appalySolvent();
            }
        });
        // Save 按钮
        Button saveBtn = new Button(solventParamsContainer, SWT.PUSH);
        saveBtn.setText(Messages.MagnetCtrlView_Save);
        saveBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        saveBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int currstatus = NmrGlobal.getInstance().getSysStatus();
                if (currstatus != 1) {
                    log.error("Save should be started in idle status.");
                    NMRLog.error(Messages.Error_Started_Idle_Status);
                    return;
                }
                if (!checkPermissions())
                    return;
                // On failure, red labels stay red and isSolventSave keeps its value.
                if (!saveSolventLockParams()) {
                    log.error("save solvent lock params error.");
                    return;
                }
                // Labels reset and the solvent counts as saved once saveSolventLockParams
                // succeeds.
                paramNameLabels.forEach((name, label) -> {
                    label.setForeground(defaultForeground);
                });
                isSolventSave = true;

            }
        });
        saveBtn.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                // Button 3 is the right mouse button. A new context menu is built on each
                // right-click.
                if (e.button == 3) {
                    Menu menu = new Menu(saveBtn);
                    MenuItem saveAllItem = new MenuItem(menu, SWT.PUSH);
                    saveAllItem.setText(Messages.MagnetCtrlView_APPLYTOALL);
                    saveAllItem.addListener(SWT.Selection, event -> {
                        // params is the map captured when this grid was built, so the values sent
                        // are the ones edited in these widgets.
                        if (!saveLockSolventParamToAll(params)) {
                            return;
                        }
                        paramNameLabels.forEach((name, label) -> {
                            label.setForeground(defaultForeground);
                        });
                        isSolventSave = true;
                    });
                    Point pt = new Point(e.x, e.y);
                    // toDisplay converts the click point from button coordinates to screen
                    // coordinates, where a popup Menu is placed.
                    menu.setLocation(saveBtn.toDisplay(pt));
                    // Disposal waits for asyncExec, so the menu outlives its Hide event and its
                    // item can still deliver a selection.
                    menu.addListener(SWT.Hide, event -> Display.getDefault().asyncExec(menu::dispose));
                    menu.setVisible(true);

                }
            }
        });

        // Exit 按钮
        Button exiteBtn = new Button(solventParamsContainer, SWT.PUSH);
        exiteBtn.setText(Messages.MagnetCtrlView_Exit);
        exiteBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        exiteBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (!checkPermissions())
                    return;
                // Disposing the group also fires the dispose listener registered in
                // getSubMagnetCtrlView. Setting the field to null makes propertyChange ignore
                // later solvent changes.
                if (lockCalibrateGroup != null && !lockCalibrateGroup.isDisposed()) {
                    lockCalibrateGroup.dispose();
                    lockCalibrateGroup = null;
                }
                LockCalibrateManger.getInstance().clearParams();
                LockCalibrateManger.getInstance().removeLockCalListener();
                isSolventSave = true; 
                // Recomputes the scroll size because the group's space is gone.
                scrolledComposite.setMinSize(composite.computeSize(-1, -1));
            }
        });
    }

    /**
     * 创建参数行（名称标签 + 值控件）
     */
    private void createParamRow(Composite parent, String paramName, DigitalParam param) {
        // 1. 参数名称标签（右对齐）
        Label nameLabel = new Label(parent, SWT.RIGHT);
        nameLabel.setText(paramName + ":");
        GridData labelData = new GridData(SWT.RIGHT, SWT.CENTER, true, false); // 整个宽度尾对齐
        nameLabel.setLayoutData(labelData);
        // Every row registers its label under the parameter name, which rebuild and edit colouring
        // rely on.
        paramNameLabels.put(paramName, nameLabel);

        // 2. 参数值控件
        if ("LoopFilter".equals(paramName)) {
            // LoopFilter and LoopChan get combos and are not added to paramNameTexts; every other
            // name gets a text field.
            createLoopfilterCombo(parent, param, paramName);
        } else if ("LoopChan".equals(paramName)) {
            createNumberCombo(parent, param, paramName);
        } else {
            Text text = createValueText(parent, param, paramName);
            paramNameTexts.put(paramName, text);
        }
    }

    /**
     * 创建环路滤波下拉框（选项带Hz后缀，未取到选项时定时重试）
     */
    private void createLoopfilterCombo(Composite parent, DigitalParam param, String paramName) {
        // Lists the manager's loop-filter keys with an "Hz" suffix. If no keys are available yet,
        // it tries again every 1000 ms.
        Combo loopFilterCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData comboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        loopFilterCombo.setLayoutData(comboData);

        Set<String> groupNames = LockCalibrateManger.getInstance().getLoopfilterKeyset();
        if (groupNames == null || groupNames.size() == 0) {
            // The retry builds a new combo at the end of the parent's children and moves it into
            // the old combo's grid cell. It then disposes the old combo. Retrying stops once the
            // old combo has been disposed, for example by a rebuild.
            Display.getDefault().timerExec(1000, () -> {
                if (!loopFilterCombo.isDisposed()) {
                    createLoopfilterCombo(parent, param, paramName);
                    Control[] children = parent.getChildren();
                    children[children.length - 1].moveAbove(loopFilterCombo);
                    loopFilterCombo.dispose();
                    parent.layout();
                }
            });
        } else {
            String loopfilterStr = String.valueOf(param.getValue());
            // A value outside the key set is only logged. The combo then shows the first item
            // without writing it back to the parameter.
            if (!groupNames.contains(loopfilterStr)) {
                UILogs.error("Parameter Mismatch: loopFilter");
            }
            String suffix = "Hz";
            String[] displayItems = groupNames.stream()
                    .map(s -> s + suffix)
                    .toArray(String[]::new);
            // The index comes from the same set whose iteration order built the items. For
            // example, keys {"10","20"} with value "20" give items "10Hz" and "20Hz", and index 1
            // is selected.
            int index = new ArrayList<>(groupNames).indexOf(loopfilterStr);
            index = index >= 0 ? index : 0;
            loopFilterCombo.setItems(displayItems);
            loopFilterCombo.select(index);
            loopFilterCombo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Removes the suffix before storing, so "20Hz" becomes "20".
                    String newValue = loopFilterCombo.getText().replace(suffix, "");
                    param.setValue(newValue);
                    paramNameLabels.get(paramName).setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
                    isSolventSave = false;
                }
            });
        }
    }

    /**
     * 创建数字下拉框（范围: param.min ~ param.max，默认显示当前值）
     */
    private void createNumberCombo(Composite parent, DigitalParam param, String paramName) {
        // Offers every integer from param.min to param.max inclusive. For example, min 1 and max 4
        // give "1" to "4"; if min exceeds max the list is empty.
        Combo chanCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData comboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        chanCombo.setLayoutData(comboData);

        List<String> options = new ArrayList<>();
        for (int i = param.min; i <= param.max; i++) {
            options.add(String.valueOf(i));
        }
        chanCombo.setItems(options.toArray(new String[0]));

        // 选中当前值
        int currentVal = Integer.parseInt(param.getValue().toString());
        // A value outside the range gives index -1; SWT Combo.select ignores indices out of range,
        // so nothing is selected.
        chanCombo.select(options.indexOf(String.valueOf(currentVal)));

        // 监听参数变更
        chanCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String newValue = chanCombo.getText();
                param.setValue(newValue);
                // Turns the label red only if it was registered, which createParamRow does before
                // creating this combo.
                if (paramNameLabels.containsKey(paramName)) {
                    paramNameLabels.get(paramName).setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED)); // 红字
                    isSolventSave = false; // 参数变更未保存
                }
            }
        });
    }

    /**
     * 创建参数值文本框
     */
    private Text createValueText(Composite parent, DigitalParam param, String paramName) {
        // The field starts with the parameter's value. Edits reach the parameter only through
        // validateInput.
        Text valueText = new Text(parent, SWT.BORDER);
        valueText.setText(String.valueOf(param.getValue()));
        GridData valueData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        valueText.setLayoutData(valueData);

        // 添加工具提示，显示参数范围
        String tooltip = String.format("%s\nRange: %d - %d",
                param.description,
                param.min,
                param.max);
        valueText.setToolTipText(tooltip);

        // 添加焦点丢失校验
        valueText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                validateInput(valueText, param, paramName);
            }
        });

        // 添加回车键校验
        valueText.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    validateInput(valueText, param, paramName);
                }
            }
        });

        return valueText;
    }

    /**
     * 校验输入值
     */
    private void validateInput(Text text, DigitalParam param, String paramName) {
        // Unchanged text returns at once and leaves the colour alone. Otherwise checkValue runs,
        // then extra rules for LockGain, LockPower and MaxLockPower. An accepted value is stored
        // and marks the label red. A rejected value sets the field back to the stored value.
        String input = text.getText();
        boolean result = false;
        try {
            if (text.getText().equals(String.valueOf(param.getValue())))
                return;
            result = param.checkValue(text.getText());
            // With an Analog lock, the gain must also be a multiple of 3. For example, 30 is
            // accepted and 31 rejected.
            if (result && paramName.equals("LockGain")
                    && CompManager.getInstance().getLock().type.equals("Analog")) {
                // 校验增益是否可以被3整除
                int gainValue = Integer.valueOf(text.getText());
                if (gainValue % 3 != 0)
                    result = false;
            }
            if (result && paramName.equals("LockPower")) {
                // 校验LockPower是否大于MaxLockPower
                int newValue = Integer.valueOf(text.getText());
                // Compares with the MaxLockPower field's displayed text, not its parameter. For
                // example, max "50" and input 60 is rejected and the field reverts.
                int maxpower = Integer.valueOf(paramNameTexts.get("MaxLockPower").getText());
                if (newValue > maxpower) {
                    UILogs.error("The value of LockPower cannot exceed MaxLockPower");
                    result = false;
                }
            }
            if (result && paramName.equals("MaxLockPower")) {
                // 校验MaxLockPower是否小于LockPower
                int power = Integer.valueOf(paramNameTexts.get("LockPower").getText());
                int maxpower = Integer.valueOf(text.getText());
                if (maxpower < power) {
                    UILogs.error("The value of LockPower cannot exceed MaxLockPower");
                    result = false;
                }
            }
            if (result) {
                param.setValue(input);
            } else {
                text.setText(String.valueOf(param.getValue()));
            }
        } catch (NumberFormatException e) {
            text.setText(String.valueOf(param.getValue()));
        }
        //并且给名称变颜色
        if (result && paramNameLabels.containsKey(paramName)) {
            // result is true only after param.setValue has run in the success branch.
            paramNameLabels.get(paramName).setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED)); // 红字
            isSolventSave = false; // 参数变更未保存
        }
    }

    private boolean startCalibration() {
        String solvent = NmrGlobal.getInstance().getSolvent();
        String lockNucleus = NmrGlobal.getInstance().getLockNucleus();
        String nmrPath = LockCalibrateManger.getInstance().getLockCalibrateFilePath();
        // The same inner path "/" that propertyChange matches when the workspace closes.
        String inFilePath = "/";
        log.debug("startCalibration, solvent:" + solvent + ", lockNucleus: " + lockNucleus + ", nmrPath:" + nmrPath);

        return LockCalibrateManger.getInstance().startLockCalibrate(solvent, lockNucleus, nmrPath, inFilePath);
    }

    private boolean appalySolvent() {
        log.debug("appalySolvent");
        // Uses the NmrGlobal solvent name, not the manager's current solvent.
        return LockCalibrateManger.getInstance().appalySolvent(NmrGlobal.getInstance().getSolvent());
    }

    private boolean saveSolventLockParams() {
        return LockCalibrateManger.getInstance().saveSolentLockParam(NmrGlobal.getInstance().getSolvent());
    }

    /**
     * Requires the "Lock Control" permission. A denial is written to the logger and UI log and
     * shown in a warning dialog with no parent shell before false is returned.
     */
    public boolean checkPermissions() {
        // 检查用户权限
        if (!UserPermissionsUtil.hasPermissions("Lock Control")) {
            log.warn(UserPermissionsUtil.getPermisLog());
            UILogs.warn(UserPermissionsUtil.getPermisLog());
            MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
            return false;
        }
        return true;
    }

    /**
     * Lets the user choose parameter names in a dialog and sends them as one comma-separated
     * command. For example, solvent S with LockGain 30 and P 5 gives "S,LockGain,30,P,5,". Pair
     * order follows the collected map and is not fixed.
     */
    private boolean saveLockSolventParamToAll(Map<String, DigitalParam> params) {
        List<String> titles = params.keySet().stream().collect(Collectors.toList());
        SaveDigitalLockDialog dialog = new SaveDigitalLockDialog(Display.getCurrent().getActiveShell(), titles);

        if (dialog.open() == Dialog.OK) {
            Set<String> selected = dialog.getSelectedParams();
            Map<String, String> filtered = params.entrySet().stream()
                    .filter(e -> selected.contains(e.getKey()))
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            e -> e.getValue().getValue().toString()));
            String cmd = NmrGlobal.getInstance().getSolvent() + ",";
            // An empty selection sends nothing but returns true, so the caller still resets the
            // labels.
            if (filtered.isEmpty()) {
                return true;
            }
            for (String name : filtered.keySet()) {
                if (params.containsKey(name)) {
                    cmd = cmd + name + "," + params.get(name).getValue() + ",";
                }
            }
            return LockCalibrateManger.getInstance().saveLockSolventParamToAll(cmd);
        } else {
            // Cancelling also returns true, so the caller resets colours and isSolventSave without
            // sending anything.
            return true;
        }
    }

    /**
     * 重新载入可滚动布局
     * 修改了 composite的大小，所以需要 scrolledComposite重新渲染
     */
    private void refreshLayout() {
        scrolledComposite.setMinSize(composite.computeSize(-1, -1));
        scrolledComposite.layout(true, true);
    }
}
