/*
 * Builds one settings tab of ten integer fields. Each field holds an estimated duration for one
 * automation step and is kept in step with the shared AutomationConfig singleton and the
 * automation database table. Each field is filled from the config when the tab is built. Its own
 * focus listener writes an edited value back when focus leaves the field: the database row first,
 * then the in-memory setter. The ten label-and-field pairs share one four-column grid, and at the
 * end a single mouse-move listener is attached to every control under the folder to record
 * operator activity in NmrGlobal.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * The tab item is fully built in its constructor. It keeps no fields for its Text widgets, so each
 * value lives only in its widget, the config singleton and the database.
 */
public class EstimatedExpTimeConfig extends ConfigTabItem {

    /**
     * Logger named "automation". Each listener writes a warn line for text that does not parse and
     * an info line after a stored change.
     */
    private Logger autoLog = LoggerFactory.getLogger("automation");

    /**
     * Two-step path from the automation menu entry to this page's title, built once when the class
     * loads from the Messages strings.
     */
    private static List<String> configTreePath = new ArrayList<String>(
            Arrays.asList(
                Messages.AutomationPrefDialogMenu_automation,
                Messages.EstimatedExpTimeConfig_estimated_exp_time
            )
    );

    /**
     * Returns the same list instance on every call, so all callers share one list rather than each
     * getting its own.
     */
    public static List<String> getConfigTreePath() {
        return configTreePath;
    }

    /**
     * The superclass constructor must run first so the tab item exists. createContent then builds
     * its content on the same folder and attaches it to this item.
     */
    public EstimatedExpTimeConfig(CTabFolder parent, int style) {
        super(parent, style);
        createContent(parent);
    }

    private void createContent(CTabFolder folder) {
        // The content composite is a direct child of the folder. For that reason the mouse walk
        // that starts at the folder reaches every field created below.
        Composite comp = new Composite(folder, SWT.NONE);

        // Four columns hold two label-and-field pairs per row, so the ten settings fill five rows.
        // An odd number of settings would leave the last row half filled.
        GridLayout gropLayout = new GridLayout(4, false);
        gropLayout.marginHeight = 5;
        gropLayout.marginWidth = 5;
        gropLayout.horizontalSpacing = 5;
        gropLayout.verticalSpacing = 5;
        comp.setLayout(gropLayout);

        // This value is captured once to fill the field. The focus-lost check compares against
        // the value currently held in the config.
        final int autosampleTime = AutomationConfig.GetInstance().getEstimateAutoSampleTime();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_Autosample_time,
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        // The initial text is the captured int as decimal text, e.g. 30 becomes "30". This is the
        // same form the focus-lost test builds from the config, so an untouched field never counts
        // as changed.
        final Text aSampleText = SWTUtil.createText(comp, SWT.BORDER, autosampleTime + "",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Only focusLost does work, so an edit takes effect when the field loses focus, not on
        // each keystroke. focusGained is left empty.
        aSampleText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // Empty text is skipped, which leaves the config and database as they were. The
                // change test compares strings, so "030" against a stored 30 counts as a change:
                // it parses to 30 and the database gets "030".
                if (!aSampleText.getText().isEmpty() 
                        && !aSampleText.getText().equals(
                                AutomationConfig.GetInstance().getEstimateAutoSampleTime() + "")) {
                    // Text that is not an integer is logged and not stored. Otherwise the steps
                    // run in a fixed order: the database row first, then the in-memory config,
                    // then the log line. The value is stored under the key given here as the raw
                    // field text.
                    int value;
                    try {
                        // parseInt rejects surrounding spaces, decimals and values outside the int
                        // range, e.g. " 30", "1.5" or "2147483648", and each of these lands in the
                        // catch. A leading sign is accepted, so "-5" is stored.
                        value = Integer.parseInt(aSampleText.getText());
                    } catch (NumberFormatException ex) {
                        autoLog.warn("Invalid autoSample time(s) :" + aSampleText.getText());
                        return;
                    }
                    AutomationDBUtil.updateAutomationGlobalConfig("estimate_change_sample_time",
                            aSampleText.getText());
                    AutomationConfig.GetInstance().setAutoSampleTime(value);
                    autoLog.info("Set autoSample time(s) :" + aSampleText.getText());
                }
            }
            @Override
            public void focusGained(FocusEvent e) {}
        });

        // This block follows the same pattern as the autosample field: capture, label, field,
        // listener. Only the getter, database key, setter and log text differ.
        final int lockTime = AutomationConfig.GetInstance().getEstimateLockTime();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_LockTime,
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Text aLockText = SWTUtil.createText(comp, SWT.BORDER, lockTime + "",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        aLockText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // The lock time is read from the singleton when focus leaves, so a value changed
                // elsewhere since the tab was built is the one compared.
                if (!aLockText.getText().isEmpty() 
                        && !aLockText.getText().equals(AutomationConfig.GetInstance().getEstimateLockTime() + "")) {
                    int value;
                    try {
                        value = Integer.parseInt(aLockText.getText());
                    } catch (NumberFormatException ex) {
                        autoLog.warn("Invalid autolock time(s) :" + aLockText.getText());
                        return;
                    }
                    // The database row is written before setAutoLockTime. If the database call
                    // throws, the in-memory value stays as it was.
                    AutomationDBUtil.updateAutomationGlobalConfig("estimate_autolock_time",
                            aLockText.getText());
                    AutomationConfig.GetInstance().setAutoLockTime(value);
                    autoLog.info("Set autolock time(s) :" + aLockText.getText());
                }
            }
            @Override
            public void focusGained(FocusEvent e) {}
        });

        // This field pairs getStmHTime and setStmHTime with the database key estimate_stm_time.
        final int stmTime = AutomationConfig.GetInstance().getStmHTime();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_STM_H1_time,
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Text stmHText = SWTUtil.createText(comp, SWT.BORDER, stmTime + "",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        stmHText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!stmHText.getText().isEmpty() 
                        && !stmHText.getText().equals(AutomationConfig.GetInstance().getStmHTime() + "")) {
                    int value;
                    try {
                        value = Integer.parseInt(stmHText.getText());
                    } catch (NumberFormatException ex) {
                        autoLog.warn("Invalid STM(H1) time(s) :" + stmHText.getText());
                        return;
                    }
                    AutomationDBUtil.updateAutomationGlobalConfig("estimate_stm_time",
                            stmHText.getText());
                    AutomationConfig.GetInstance().setStmHTime(value);
                    autoLog.info("Set STM(H1) time(s) :" + stmHText.getText());
                }
            }
            @Override
            public void focusGained(FocusEvent e) {}
        });

        // The getter that fills the initial text is the same one the listener calls for its change
        // test, so both agree on what counts as unchanged.
        final int stmXTime = AutomationConfig.GetInstance().getStmXTime();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_STM_X_time,
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Text stmXText = SWTUtil.createText(comp, SWT.BORDER, stmXTime + "",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        stmXText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!stmXText.getText().isEmpty() 
                        && !stmXText.getText().equals(AutomationConfig.GetInstance().getStmXTime() + "")) {
                    int value;
                    try {
                        value = Integer.parseInt(stmXText.getText());
                    } catch (NumberFormatException ex) {
                        autoLog.warn("Invalid STM(X) time(s) :" + stmXText.getText());
                        return;
                    }
                    // Key estimate_stmx_time. As in every block, the database receives the field
                    // text, not the parsed int.
                    AutomationDBUtil.updateAutomationGlobalConfig("estimate_stmx_time",
                            stmXText.getText());
                    AutomationConfig.GetInstance().setStmXTime(value);
                    autoLog.info("Set STM(X) time(s) :" + stmXText.getText());
                }
            }
            @Override
            public void focusGained(FocusEvent e) {}
        });

        // The shim-map field uses the key estimate_gmapshim1d_time. Its getter and setter share
        // the ShimMapTime stem, with no Estimate prefix.
        final int shimMapTime = AutomationConfig.GetInstance().getShimMapTime();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_Gmapshim_time,
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Text shimMapText = SWTUtil.createText(comp, SWT.BORDER, shimMapTime + "",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        shimMapText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!shimMapText.getText().isEmpty() 
                        && !shimMapText.getText().equals(AutomationConfig.GetInstance().getShimMapTime() + "")) {
                    int value;
                    try {
                        value = Integer.parseInt(shimMapText.getText());
                    } catch (NumberFormatException ex) {
                        autoLog.warn("Invalid Gmapshim time(s) :" + shimMapText.getText());
                        return;
                    }
                    AutomationDBUtil.updateAutomationGlobalConfig("estimate_gmapshim1d_time",
                            shimMapText.getText());
                    AutomationConfig.GetInstance().setShimMapTime(value);
                    autoLog.info("Set Gmapshim time(s) :" + shimMapText.getText());
                }
            }
            @Override
            public void focusGained(FocusEvent e) {}
        });

        // This field is read with getEstimateShimTime and written with setAutoShimTime under the
        // key estimate_gshim1d_time.
        final int shimTime = AutomationConfig.GetInstance().getEstimateShimTime();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_Gshim_time,
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Text shimText = SWTUtil.createText(comp, SWT.BORDER, shimTime + "",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        shimText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!shimText.getText().isEmpty() 
                        && !shimText.getText().equals(AutomationConfig.GetInstance().getEstimateShimTime() + "")) {
                    int value;
                    try {
                        value = Integer.parseInt(shimText.getText());
                    } catch (NumberFormatException ex) {
                        autoLog.warn("Invalid Gshim time(s) :" + shimText.getText());
                        return;
                    }
                    AutomationDBUtil.updateAutomationGlobalConfig("estimate_gshim1d_time",
                            shimText.getText());
                    // After this call, the next focus loss compares against getEstimateShimTime,
                    // so re-entering the same text writes nothing.
                    AutomationConfig.GetInstance().setAutoShimTime(value);
                    autoLog.info("Set Gshim time(s) :" + shimText.getText());
                }
            }
            @Override
            public void focusGained(FocusEvent e) {}
        });

        // This field is read with getEstimateGainTime and written with setAutoGainTime under the
        // key estimate_autogain_time.
        final int gainTime = AutomationConfig.GetInstance().getEstimateGainTime();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_Gain_time,
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Text gainText = SWTUtil.createText(comp, SWT.BORDER, gainTime + "",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        gainText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!gainText.getText().isEmpty() 
                        && !gainText.getText().equals(AutomationConfig.GetInstance().getEstimateGainTime() + "")) {
                    int value;
                    try {
                        value = Integer.parseInt(gainText.getText());
                    } catch (NumberFormatException ex) {
                        autoLog.warn("Invalid gain time(s) :" + gainText.getText());
                        return;
                    }
                    AutomationDBUtil.updateAutomationGlobalConfig("estimate_autogain_time",
                            gainText.getText());
                    AutomationConfig.GetInstance().setAutoGainTime(value);
                    autoLog.info("Set gain time(s) :" + gainText.getText());
                }
            }
            @Override
            public void focusGained(FocusEvent e) {}
        });

        // The search-shim field uses getAutoSearchShimTime and setAutoSearchShimTime with the key
        // estimate_searchshim_time.
        final int searchshimTime = AutomationConfig.GetInstance().getAutoSearchShimTime();
        SWTUtil.createLabel(comp, Messages.GeneralConfigTabItem_Searchshim_time,
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Text searchshimText = SWTUtil.createText(comp, SWT.BORDER, searchshimTime + "",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        searchshimText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!searchshimText.getText().isEmpty() 
                        && !searchshimText.getText().equals(AutomationConfig.GetInstance().getAutoSearchShimTime() + "")) {
                    int value;
                    try {
                        value = Integer.parseInt(searchshimText.getText());
                    } catch (NumberFormatException ex) {
                        autoLog.warn("Invalid Search Shim time(s) :" + searchshimText.getText());
                        return;
                    }
                    AutomationDBUtil.updateAutomationGlobalConfig("estimate_searchshim_time",
                            searchshimText.getText());
                    AutomationConfig.GetInstance().setAutoSearchShimTime(value);
                    autoLog.info("Set Search Shim time(s) :" + searchshimText.getText());
                }
            }
            @Override
            public void focusGained(FocusEvent e) {}
        });

        // From here on, the labels come from the EstimatedExpTimeConfig messages rather than the
        // GeneralConfigTabItem ones. The layout and listener pattern are unchanged.
        final int tempCtrlTime = AutomationConfig.GetInstance().getTempCtrlTime();
        SWTUtil.createLabel(comp, Messages.EstimatedExpTimeConfig_temp_time,
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Text tempText = SWTUtil.createText(comp, SWT.BORDER, tempCtrlTime + "",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        tempText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!tempText.getText().isEmpty() 
                        && !tempText.getText().equals(AutomationConfig.GetInstance().getTempCtrlTime() + "")) {
                    int value;
                    try {
                        value = Integer.parseInt(tempText.getText());
                    } catch (NumberFormatException ex) {
                        autoLog.warn("Invalid Temperature time(s) :" + tempText.getText());
                        return;
                    }
                    // Key estimate_tempctrl_time. A parse failure returns before this line, so
                    // nothing is written for that attempt.
                    AutomationDBUtil.updateAutomationGlobalConfig("estimate_tempctrl_time",
                            tempText.getText());
                    AutomationConfig.GetInstance().setTempCtrlTime(value);
                    autoLog.info("Set Temperature time(s) :" + tempText.getText());
                }
            }
            @Override
            public void focusGained(FocusEvent e) {}
        });

        // This is the last field. Its pair fills the second half of the fifth grid row.
        final int spinCtrlTime = AutomationConfig.GetInstance().getSpinCtrlTime();
        SWTUtil.createLabel(comp, Messages.EstimatedExpTimeConfig_spin_time,
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        final Text spinText = SWTUtil.createText(comp, SWT.BORDER, spinCtrlTime + "",
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        spinText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!spinText.getText().isEmpty() 
                        && !spinText.getText().equals(AutomationConfig.GetInstance().getSpinCtrlTime() + "")) {
                    int value;
                    try {
                        value = Integer.parseInt(spinText.getText());
                    } catch (NumberFormatException ex) {
                        autoLog.warn("Invalid Spin time(s) :" + spinText.getText());
                        return;
                    }
                    // Key estimate_spinctrl_time, followed by setSpinCtrlTime with the parsed
                    // value.
                    AutomationDBUtil.updateAutomationGlobalConfig("estimate_spinctrl_time",
                            spinText.getText());
                    AutomationConfig.GetInstance().setSpinCtrlTime(value);
                    autoLog.info("Set Spin time(s) :" + spinText.getText());
                }
            }
            @Override
            public void focusGained(FocusEvent e) {}
        });

        // The composite becomes this tab item's control only after all ten fields exist, so the
        // content is complete when it is attached.
        setControl(comp);
        // Any mouse movement over the tab counts as operator activity
        addMouseListenerToAllChildren(folder, new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                // Stores wall-clock milliseconds on every move event. There is no throttling, so
                // continuous movement makes a call per event.
                NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
            }
        });
    }

    /**
     * Depth-first walk that adds the listener to every live descendant of comp, but not to comp
     * itself. All of them share the same listener object, and controls created after the walk get
     * none.
     */
    private void addMouseListenerToAllChildren(Composite comp
            , MouseMoveListener mouseMoveListener) {
        for (Control child : comp.getChildren()) {
            // Disposed children are skipped along with their subtrees, since SWT throws when a
            // listener is added to a disposed widget.
            if (!child.isDisposed()) {
                child.addMouseMoveListener(mouseMoveListener);
                // Only Composite children can hold children of their own, so only they are
                // descended into. The content composite built above is one of them.
                if (child instanceof Composite) {
                    addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
                }
            }
        }
    }

}
