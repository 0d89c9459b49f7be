/*
 * Shows a tabbed, scrollable editor for the instrument's component settings and, on OK, saves them
 * to the component XML file at the path given to the constructor. createDialogArea reads each
 * component from the CompManager singleton, copies the editable fields into the dialog's own
 * objects and wires every widget to write into those copies. Pressing OK first fires FocusOut on a
 * focused text field so its last edit is committed, then saveFile calls upDateParams to copy the
 * edits into the shared CompManager objects, serializes CompManager to XML and fires NmrListeners
 * events. createDialogArea must run before saving, because upDateParams reads the F19 combo built
 * there. Callers can read isIPModify, isCoilnumChanged and isConsoleVersionSwitch after the dialog
 * closes.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.ShimFlagMonitor;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.AutoSampleChanger;
import com.solrotra.nmr.consolecfg.components.Component;
import com.solrotra.nmr.consolecfg.components.Console;
import com.solrotra.nmr.consolecfg.components.Gradient;
import com.solrotra.nmr.consolecfg.components.Host;
import com.solrotra.nmr.consolecfg.components.Lock;
import com.solrotra.nmr.consolecfg.components.Magnet;
import com.solrotra.nmr.consolecfg.components.Master;
import com.solrotra.nmr.consolecfg.components.OpcUa;
import com.solrotra.nmr.consolecfg.components.Preamplifier;
import com.solrotra.nmr.consolecfg.components.Probe;
import com.solrotra.nmr.consolecfg.components.Recv;
import com.solrotra.nmr.consolecfg.components.RfPwrAmplifier;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecfg.components.SpinCtrlUnit;
import com.solrotra.nmr.consolecfg.components.TempCtrlUnit;
import com.solrotra.nmr.consolecfg.components.Xmtr;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.FileUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.connection.Connection;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sample.exp.SampleManager;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

// 组件配置对话框
public class ComponentDialog extends Dialog
{
    /**
     * The fields from magnet to scus are working copies, filled from CompManager while the dialog
     * area is built. Widget listeners write into these copies, and the console version combo into
     * selectedConsoleVersion. upDateParams copies them into the shared CompManager objects only
     * when OK is pressed.
     */
    private Logger                   logger            = LoggerFactory.getLogger(ComponentDialog.class);
    /**
     * Target of SysConfigUtil.string2XmlFile in saveFile. It is set only by the constructor and
     * defaults to the empty string.
     */
    private String                   filePath          = "";           //expctrl文件地址
    /**
     * Starts as the constructor argument. upDateParams sets it to true when any console unit, host
     * or OPC UA address, port or timeout differs from the shared value. Nothing in this class sets
     * it back to false.
     */
    private boolean                  isIPModify        = false;
    /**
     * Set to true in upDateParams when the coil count, shim type, resolution or control interface
     * differs from the shared ShimCoil, so it covers more than the coil count. It is never cleared
     * here, and saveFile uses it to fire fireReadShimCoils.
     */
    boolean                          isCoilnumChanged  = false;
    /**
     * Recomputed on each save, but only when the shim value file for the new settings exists. It
     * is true when the resolution text changed, for example "16bit" to "20bit".
     */
    private boolean                  isShimResolutionChange = false;
    /**
     * Set in upDateParams from whether the shim value file for the edited shim settings exists. It
     * gates both the copy of the shim settings into the shared ShimCoil and the
     * fireCloseShimDialog event.
     */
    private boolean                    isShimChangedRet = false;

    /**
     * Only id and frequency are copied into this copy, and upDateParams writes back only
     * frequency.
     */
    private Magnet                                 magnet                 = new Magnet();
    /**
     * Only id is copied into this copy and written back.
     */
    private Probe                                  probehead              = new Probe();
    /**
     * The five fields id, coilnum, shim_Type, resolution and ctrlInterface are copied in and
     * written back together, and only when the shim value file exists.
     */
    private ShimCoil                               shimCoils              = new ShimCoil();
    /**
     * Only the lock type is copied in and written back.
     */
    private Lock                                   lockParams             = new Lock();
    /**
     * Keyed by the same ids as CompManager's gradient map. upDateParams matches the entries by key
     * and checks the type on both sides before copying.
     */
    private Map<String, Component>                 gradients              = new HashMap<String, Component>();
    /**
     * Holds RfPwrAmplifier copies under the ids of CompManager's RF amplifier map. Entries of
     * other types are not copied.
     */
    private Map<String, Component>                 rfPwrAmps              = new HashMap<String, Component>();
    /**
     * Holds Preamplifier copies under the ids of CompManager's preamp map.
     */
    private Map<String, Component>                 preamps                = new HashMap<String, Component>();
    /**
     * Holds Master, Xmtr and Recv copies from the console component map. Any other component type
     * has no entry and no row.
     */
    private Map<String, Component>                 consoMaps              = new HashMap<String, Component>();
    /**
     * Host settings copy. It has no map, so upDateParams compares it field by field with
     * CompManager's host.
     */
    private Host                                   hosts                  = new Host();
    /**
     * OPC UA endpoint copy, handled like the host.
     */
    private OpcUa                                  opcUas                 = new OpcUa();
    /**
     * Auto sample changer copy. All four editable fields are written back on every save.
     */
    private AutoSampleChanger                      ascs                   = new AutoSampleChanger();
    /**
     * Temperature unit copy, with min, max, precision and the OPC UA flag.
     */
    private TempCtrlUnit                           tcus                   = new TempCtrlUnit();
    /**
     * Spin unit copy, with min, max and precision.
     */
    private SpinCtrlUnit                           scus                   = new SpinCtrlUnit();
    /**
     * Collects the address, port and timeout fields of the Master, Xmtr and Recv rows so the
     * version combo can enable or disable them together. The host and OPC UA fields are not in
     * this list.
     */
    private List<Text>                             consoleTexts           = new LinkedList<Text>();
    /**
     * Layer number of the F19 channel. The constructor seeds it from NMRGlobal, the F19 combo
     * selection changes it, upDateParams recomputes it, and saveFile writes it back to NMRGlobal.
     */
    private int                                    defaultF19Channel      = 1;
    /**
     * Maps the display name to the preamp layer number. Being a LinkedHashMap, it keeps the
     * iteration order of CompManager's map, which sets the order of the F19 combo items.
     */
    private Map<String , Integer>                  showF19ChannelMap      = new LinkedHashMap<String , Integer>();
    /**
     * Created in createDialogArea and read by upDateParams. Saving therefore depends on the dialog
     * area having been built and its widgets not yet being disposed.
     */
    private Combo f19combo;

    /**
     * Stays false until the user changes the version combo; the rule is in the combo listener.
     */
    private boolean                                consoleVersionSwitch   = false;
    /**
     * This initial value from NMRGlobal is replaced in createDialogArea by CompManager's console
     * version. That later value is the baseline the version listener compares against.
     */
    private String                                 consoleVersion         = NMRGlobal.getInstance().getConsoleVersion();
    /**
     * Null means the version combo never fired a modify event. upDateParams then leaves the shared
     * Console version untouched.
     */
    private String                                 selectedConsoleVersion = null;

    /**
     * 对话框构造函数
     *
     * @param parentShell
     * @param filepath
     */
    public ComponentDialog( Shell parentShell, String filepath , boolean isIpModify)
    {
        // Builds only the JFace dialog state. The widgets are created later in createDialogArea,
        // when the dialog opens.
        super(parentShell);
        this.filePath = filepath;
        this.isIPModify = isIpModify;
        // Uses the same NMRGlobal value that the F19 combo later uses to pick its initial item, so
        // an unchanged combo keeps this channel.
        defaultF19Channel = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
        // Fills showF19ChannelMap before any widget exists, because createDialogArea uses it to
        // fill the F19 combo.
        initF19ChannelInfo();
    }

    /**
     * Builds five tabs, Basic, RF, Console, AutoSampler and Others, inside a scrolled composite.
     * For each component it copies the values from CompManager into the working fields and then
     * creates widgets that edit those copies. Text fields commit their value when they lose focus,
     * and combos commit on modify or selection events. Each component is fetched once here; when
     * it is null, the error is logged through both the class logger and NMRLog.
     */
    @Override
    protected Control createDialogArea( Composite parent )
    {
        // The scrolled wrapper lets the tall tab folder scroll when the shell is smaller than the
        // content. Its minimum size is set once all the widgets exist.
        ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        scrolledComposite.setAlwaysShowScrollBars(false);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite comp = new Composite(scrolledComposite, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginTop = 5;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        comp.setLayout(layout);
        // Sets the title of the dialog's shell, which is the shell of this composite.
        comp.getShell().setText(Messages.ComponentDialog_Dialog_title_setComponent);
        TabFolder folder = new TabFolder(comp , SWT.NONE);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        TabItem basicTabItem = new TabItem(folder, SWT.NONE);
        basicTabItem.setText("Basic");
        Composite basicCom = new Composite(folder, SWT.NONE);
        basicCom.setLayoutData(SysConfigUtil.getGridData(true,1));
        basicCom.setLayout(SysConfigUtil.getLayout(1, true));
        basicTabItem.setControl(basicCom);

        // The shared magnet object. Its values are copied so that edits do not touch it before OK.
        Magnet mag = CompManager.getInstance().getMagnet();
        if(mag == null){
            logger.error("Failed to get magnet information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_Magnet);

        }
        magnet.id = mag.id;
        magnet.frequency = mag.frequency;
        Group magGroup = SysConfigUtil.creatGroup(basicCom, SWT.NONE, "Magnet", SysConfigUtil.getGridData(true,1), SysConfigUtil.getLayout(2, false));
        SysConfigUtil.createLabel(magGroup, "Magnet", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        Text magfreqText = SysConfigUtil.createText(magGroup, SWT.BORDER, String.valueOf(magnet.frequency), SysConfigUtil.getGridData(true,1));
        // The validation listener must be registered before the commit listener below. SWT
        // notifies listeners in the order they were added, so the restore of a bad value happens
        // first.
        addTextVerifyListener(magfreqText, "Real");
        magfreqText.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost( FocusEvent e )
            {
                // Commits only on focus loss. The OK handler sends FocusOut to a field that still
                // has focus, so its last edit is not lost.
                magnet.frequency = Double.parseDouble(magfreqText.getText());
            }
        });

        Probe probe = CompManager.getInstance().getProbe();
        if(probe == null){
            logger.error("Failed to get probehead information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_Probehead);
        }
        probehead.id = probe.id;
        Group probeGroup = SysConfigUtil.creatGroup(basicCom, SWT.NONE, "Probe", SysConfigUtil.getGridData(true,1), SysConfigUtil.getLayout(2, false));
        SysConfigUtil.createLabel(probeGroup, "Probe", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        final Combo probCom = new Combo(probeGroup, SWT.READ_ONLY);
        // The probe choices are the directory names under the probes path for NMRGlobal's console
        // version. The list is built once, and picking another console version on the Console tab
        // does not rebuild it.
        File consoledir = SystemPathManager.getProbesPath(NMRGlobal.getInstance().getConsoleVersion());
        probCom.setItems(FileUtil.getDirNames(consoledir));
        probCom.setText(probehead.id);
        probCom.setLayoutData(SysConfigUtil.getGridData(true,1));
        // The listener is added after setText, so the initial value does not trigger it. From then
        // on, every change writes the combo text into the working probe id.
        probCom.addModifyListener( new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                probehead.id = probCom.getText();
            }
        });

        Lock lockParam = CompManager.getInstance().getLock();
        Group lockGroup = SysConfigUtil.creatGroup(basicCom, SWT.NONE, "Lock", SysConfigUtil.getGridData(true,1), SysConfigUtil.getLayout(2, false));
        SysConfigUtil.createLabel(lockGroup, "Lock Type", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        final Combo lockTypeText = new Combo(lockGroup,SWT.BORDER | SWT.READ_ONLY);
        lockTypeText.setLayoutData(SysConfigUtil.getGridData(true,1));
        lockTypeText.setItems(new String[]{"Analog","Digital"});
        // The items are "Analog" and "Digital". The stored lock type is shown as a string through
        // String.valueOf.
        lockTypeText.setText(String.valueOf(lockParam.type));
        lockParams.type = lockParam.type;
        lockTypeText.addModifyListener( new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                lockParams.type = lockTypeText.getText();
            }
        });

        // The shared shim coil. Its five editable fields are copied next.
        ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
        if(shimCoil == null){
            logger.error("Failed to get shim coils information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_ShimCoils);
        }
        shimCoils.id = shimCoil.id;
        shimCoils.coilnum = shimCoil.coilnum;
        shimCoils.shim_Type = shimCoil.shim_Type;
        shimCoils.resolution = shimCoil.resolution;
        shimCoils.ctrlInterface = shimCoil.ctrlInterface;
        Group shimnGroup = SysConfigUtil.creatGroup(basicCom, SWT.NONE, "Shim Coils", SysConfigUtil.getGridData(true,1), SysConfigUtil.getLayout(2, false));
        SysConfigUtil.createLabel(shimnGroup, "shimType", SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        final Combo shimTypeText = new Combo(shimnGroup,SWT.BORDER | SWT.READ_ONLY);
        shimTypeText.setLayoutData(SysConfigUtil.getGridData(true,1));
        shimTypeText.setItems(new String[]{"Normal","Matrix"});
        shimTypeText.setText(String.valueOf(shimCoils.shim_Type));
        shimTypeText.addModifyListener( new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                shimCoils.shim_Type = shimTypeText.getText();
            }
        });
        // The label text is the shim coil's id, not a fixed caption.
        SysConfigUtil.createLabel(shimnGroup, shimCoils.id, SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        final Combo shimText = new Combo(shimnGroup,SWT.BORDER | SWT.READ_ONLY);
        shimText.setLayoutData(SysConfigUtil.getGridData(true,1));
        // The coil count choices come from the shim type and resolution loaded at open. Changing
        // the type or resolution combo does not rebuild this list.
        shimText.setItems(SysConfigUtil.getCoilsNum(shimCoil.shim_Type,shimCoil.isHighResolution()));
        shimText.setText(String.valueOf(shimCoils.coilnum));
        shimText.addModifyListener( new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                // The items come from getCoilsNum, and the value is parsed as an int for
                // comparison in upDateParams.
                shimCoils.coilnum = Integer.parseInt(shimText.getText());
            }
        });
        SysConfigUtil.createLabel(shimnGroup, "resolution", SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        final Combo shimHighResolutionText = new Combo(shimnGroup,SWT.BORDER | SWT.READ_ONLY);
        shimHighResolutionText.setLayoutData(SysConfigUtil.getGridData(true,1));
        shimHighResolutionText.setItems(new String[]{"16bit","20bit"});
        // The items are "16bit" and "20bit". upDateParams compares this text with the shared
        // resolution to detect a resolution change.
        shimHighResolutionText.setText(shimCoils.resolution);
        shimHighResolutionText.addModifyListener( new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                shimCoils.resolution = shimHighResolutionText.getText();
            }
        });

        SysConfigUtil.createLabel(shimnGroup, "control interface", SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
        final Combo isLVDSModeText = new Combo(shimnGroup, SWT.BORDER | SWT.READ_ONLY);
        isLVDSModeText.setLayoutData(SysConfigUtil.getGridData(true, 1));
        isLVDSModeText.setItems(new String[]{"CAN", "LVDS"});
        // The items are "CAN" and "LVDS". A change here also counts toward isCoilnumChanged.
        isLVDSModeText.setText(shimCoils.ctrlInterface);
        isLVDSModeText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                shimCoils.ctrlInterface = isLVDSModeText.getText();
            }
        });

        // The shared gradient map. Only its Gradient entries get a row and a working copy.
        Map<String, Component> gradientMap = CompManager.getInstance().getGradientMap();
        if(gradientMap == null){
            logger.error("Failed to get gradient information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_Gradient);
        }

        Group gradGroup = SysConfigUtil.creatGroup(basicCom, SWT.NONE, "Gradient",SysConfigUtil.getGridData(false,1) , SysConfigUtil.getLayout(2, false));
        SysConfigUtil.createLabel(gradGroup, "id", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(gradGroup, "MaxValue(Gauss/cm)", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        // Each Gradient entry gets a label and a max-power field. Entries of other types are
        // skipped, have no copy, and are therefore left alone by upDateParams.
        for(final String id : gradientMap.keySet()){
            if(gradientMap.get(id) instanceof Gradient){
                final Gradient gradient = (Gradient)gradientMap.get(id);
                Gradient gradient2 = new Gradient();
                gradient2.id = gradient.id;
                gradient2.maxGradPower = gradient.maxGradPower;
                gradients.put(id, gradient2);
                SysConfigUtil.createLabel(gradGroup, id, SysConfigUtil.getGridData(false,1),SWT.CENTER);
                Text text = SysConfigUtil.createText(gradGroup, SWT.BORDER, String.valueOf(gradient2.maxGradPower), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(text, "Real");
                text.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        gradient2.maxGradPower = Double.parseDouble(text.getText());
                        // gradient2 was already changed in place; the call rebinds the same object
                        // under id.
                        gradients.replace(id, gradient2);
                    }
                });
            }
        }

        TabItem rfTabItem = new TabItem(folder, SWT.NONE);
        rfTabItem.setText("   RF");
        Composite rfCom = new Composite(folder, SWT.NONE);
        rfCom.setLayoutData(SysConfigUtil.getGridData(true,1));
        rfCom.setLayout(SysConfigUtil.getLayout(1, true));
        rfTabItem.setControl(rfCom);
        // The shared RF amplifier map. The rows below follow its key order.
        Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
        if(rfPwrAmp == null){
            logger.error("Failed to get rfPowerAmplifier information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_RfPowerAmplifier);
        }

        // Seven columns match the seven header labels. Each amplifier row is one label, the type
        // combo, four number fields and the lock combo.
        Group rfGroup = SysConfigUtil.creatGroup(rfCom, SWT.NONE, "PowerAmplifier", SysConfigUtil.getGridData(true,1), SysConfigUtil.getLayout(7, false));
        SysConfigUtil.createLabel(rfGroup, "name", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(rfGroup, "type", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(rfGroup, "freqmin", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(rfGroup, "freqmax", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(rfGroup, "power", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(rfGroup, "xmtrno", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(rfGroup, "containsLock", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        // Copies all seven fields of each RfPwrAmplifier, including id, though upDateParams writes
        // back all of them except id.
        for(final String id : rfPwrAmp.keySet()){
            if(rfPwrAmp.get(id) instanceof RfPwrAmplifier){
                final RfPwrAmplifier rfal = (RfPwrAmplifier)rfPwrAmp.get(id);
                final RfPwrAmplifier rfals = new RfPwrAmplifier();
                rfals.id = rfal.id;
                rfals.pwrtype = rfal.pwrtype;
                rfals.freqmin = rfal.freqmin;
                rfals.freqmax = rfal.freqmax;
                rfals.power = rfal.power;
                rfals.xmtrno = rfal.xmtrno; 
                rfals.containsLock = rfal.containsLock;
                rfPwrAmps.put(id, rfals);
                SysConfigUtil.createLabel(rfGroup, id, SysConfigUtil.getGridData(false,1),SWT.CENTER);
                final Combo typeComb = new Combo(rfGroup,SWT.BORDER | SWT.READ_ONLY);
                typeComb.setLayoutData(SysConfigUtil.getGridData(true,1));
                typeComb.setItems(new String[]{"V1","V2"});
                
                typeComb.setText(rfals.pwrtype);
                // A selection listener fires on user choice only, not on the initial setText
                // above.
                typeComb.addSelectionListener( new SelectionAdapter()
                {
                    public void widgetSelected( SelectionEvent e )
                    {
                        
                        rfals.pwrtype = typeComb.getText();
                        rfPwrAmps.replace(id, rfals);
                    }
                });
                
                Text minText = SysConfigUtil.createText(rfGroup, SWT.BORDER, String.valueOf(rfals.freqmin), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(minText, "Real");
                minText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        rfals.freqmin = Double.parseDouble(minText.getText());
                        rfPwrAmps.replace(id, rfals);
                    }
                });
                Text maxText = SysConfigUtil.createText(rfGroup, SWT.BORDER, String.valueOf(rfals.freqmax), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(maxText, "Real");
                maxText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        rfals.freqmax = Double.parseDouble(maxText.getText());
                        rfPwrAmps.replace(id, rfals);
                    }
                });
                Text powerText = SysConfigUtil.createText(rfGroup, SWT.BORDER, String.valueOf(rfals.power), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(powerText, "Real");
                powerText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        rfals.power =   Double.parseDouble(powerText.getText());
                        rfPwrAmps.replace(id, rfals);
                    }
                });
                Text recvText = SysConfigUtil.createText(rfGroup, SWT.BORDER, String.valueOf(rfals.xmtrno), SysConfigUtil.getGridData(true,1));
                // xmtrno is an integer field, so only digits can be typed into it.
                addTextVerifyListener(recvText, "Integer");
                recvText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        rfals.xmtrno =   Integer.parseInt(recvText.getText());
                        rfPwrAmps.replace(id, rfals);
                    }
                });
                final Combo lockComb = new Combo(rfGroup,SWT.BORDER | SWT.READ_ONLY);
                lockComb.setLayoutData(SysConfigUtil.getGridData(true,1));
                // The items match the strings that String.valueOf gives for a boolean, so setText
                // finds the loaded value.
                lockComb.setItems(new String[]{"false","true"});
                lockComb.setText(String.valueOf(rfals.containsLock));
                lockComb.addSelectionListener( new SelectionAdapter()
                {
                    public void widgetSelected( SelectionEvent e )
                    {
                        // parseBoolean yields true only for "true", ignoring case. The only other
                        // item, "false", gives false.
                        boolean containsLock = Boolean.parseBoolean(lockComb.getText());
                        rfals.containsLock = containsLock;
                        rfPwrAmps.replace(id, rfals);
                    }
                });
            }
        }

        // The shared preamplifier map, which also feeds the F19 channel names through
        // getPreampIdAndLayerno.
        Map<String,Component> compos = CompManager.getInstance().getPreamp();
        if(compos == null){
            logger.error("Failed to get preamplifier information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_Preamplifier);

        }

        // Four columns: the name label and the three integer fields for layerno, recvno and
        // probechann.
        Group  preamGroup = SysConfigUtil.creatGroup(rfCom, SWT.NONE, "Preamplifier",SysConfigUtil.getGridData(true,1) , SysConfigUtil.getLayout(4, true));
        SysConfigUtil.createLabel(preamGroup, "name", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(preamGroup, "layerno", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(preamGroup, "recvno", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(preamGroup, "probechann", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        for(final String id : compos.keySet()){
            if(compos.get(id) instanceof Preamplifier){
                final Preamplifier pl = (Preamplifier)compos.get(id);
                final Preamplifier pls = new Preamplifier();
                pls.id = pl.id;
                pls.layerno = pl.layerno;
                pls.recvno = pl.recvno;
                pls.probechann = pl.probechann;
                preamps.put(id, pls);
                SysConfigUtil.createLabel(preamGroup, id, SysConfigUtil.getGridData(false,1),SWT.CENTER);
                Text layernoText = SysConfigUtil.createText(preamGroup, SWT.BORDER, String.valueOf(pls.layerno), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(layernoText, "Integer");
                layernoText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        // A changed layerno reaches the F19 mapping on save, because upDateParams
                        // copies it back before rebuilding showF19ChannelMap.
                        pls.layerno = Integer.parseInt(layernoText.getText());
                        preamps.replace(id, pls);
                    }
                });
                Text recvText = SysConfigUtil.createText(preamGroup, SWT.BORDER, String.valueOf(pls.recvno), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(recvText, "Integer");
                recvText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        pls.recvno = Integer.parseInt(recvText.getText());
                        preamps.replace(id, pls);
                    }
                });
                Text probechannText = SysConfigUtil.createText(preamGroup, SWT.BORDER, String.valueOf(pls.probechann), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(probechannText, "Integer");
                probechannText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        pls.probechann = Integer.parseInt(probechannText.getText());
                        preamps.replace(id, pls);
                    }
                });

            }

        }


        // The Console tab holds the version combo and one row each for the console units, the host
        // and the OPC UA endpoint, all in one seven-column grid.
        TabItem consoleTabItem = new TabItem(folder, SWT.NONE);
        consoleTabItem.setText("Console");
        Composite consoleCom = new Composite(folder, SWT.NONE);
        consoleCom.setLayoutData(SysConfigUtil.getGridData(true,1));
        consoleCom.setLayout(SysConfigUtil.getLayout(1, true));
        consoleTabItem.setControl(consoleCom);
        Console console = CompManager.getInstance().getConsole();
        if(console == null){
            logger.error("Failed to get console information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_Console);
        }
        // Seven columns. The version row is a label plus a combo spanning six, and each unit row
        // is a name, four address parts, the port and the timeout.
        Group consoGroup = SysConfigUtil.creatGroup(consoleCom, SWT.NONE, console.id, SysConfigUtil.getGridData(true,1), SysConfigUtil.getLayout(7, true));
        final Map<String,Component> consoMap = CompManager.getInstance().getConsoleComMap();
        if(consoMap == null){
            logger.error("Failed to get console information");
        }
        SysConfigUtil.createLabel(consoGroup, "version", SysConfigUtil.getGridData(true,1),SWT.RIGHT);

        final Combo combo = new Combo(consoGroup,SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setLayoutData(SysConfigUtil.getGridData(false,6));
        // The baseline for consoleVersionSwitch is CompManager's version, which replaces the
        // NMRGlobal value the field started with.
        consoleVersion = CompManager.getInstance().getConsoleVersion();
        File consolePath = SystemPathManager.getConsolesPath();
        // The version choices are the directory names under the consoles path.
        combo.setItems(FileUtil.getDirNames(consolePath));
        // Set before the listener is added, so opening the dialog does not mark a version choice.
        // The unit fields also start enabled, whatever the loaded version is.
        combo.setText(consoleVersion);
        combo.addModifyListener( new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                // Choosing "Quantum-II" disables every field in consoleTexts, and any other choice
                // enables them. The host and OPC UA fields stay editable in both cases.
                boolean enable = true;
                String text = combo.getText();
                if(text.equals("Quantum-II")){
                   enable = false;
                }

                for(Text text2:consoleTexts){
                    text2.setEnabled(enable);
                }

                // The choice is kept in a working field; upDateParams writes it into the shared
                // Console object when OK is pressed.
                selectedConsoleVersion = combo.getText();
                // consoleVersionSwitch is true only when the choice differs from the version
                // loaded at open and "Quantum-II" is on either side. Example:
                // opened on "Quantum-II" with another version picked gives true; switching between
                // two other versions gives false.
                consoleVersionSwitch = !consoleVersion.equals(combo.getText())
                        && ("Quantum-II".equals(consoleVersion) || "Quantum-II".equals(combo.getText()));

            }
        });
        SysConfigUtil.createLabel(consoGroup, "name", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(consoGroup, "ip", SysConfigUtil.getGridData(false,4),SWT.CENTER);
        SysConfigUtil.createLabel(consoGroup, "port", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(consoGroup, "timeout", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        // Builds a row for each Master, Xmtr or Recv entry in key order. Other component types get
        // neither a row nor a copy.
        for(final String id : consoMap.keySet()){
            Component component = consoMap.get(id);
            if(component instanceof Master){
                final Master master = (Master)component;
                final Master master2 = new Master();
                master2.id = master.id;
                master2.ip = master.ip;
                master2.port = master.port;
                master2.timeout = master.timeout;
                consoMaps.put(id, master2) ;
                String[] ips = master2.ip.split("\\.");
                SysConfigUtil.createLabel(consoGroup, id, SysConfigUtil.getGridData(false,1),SWT.RIGHT);
                for(int i = 0; i < ips.length; i ++)
                {
                    final Text ipText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(ips[i]), SysConfigUtil.getGridData(true,1));
                    addTextVerifyListener(ipText, "Integer");
                    // Stores the part index on the widget so the shared focus code knows which
                    // slot to replace.
                    ipText.setData(i);
                    consoleTexts.add(ipText);
                    ipText.addFocusListener(new FocusAdapter()
                    {
                        public void focusLost( FocusEvent e )
                        {
                            // The address is re-split from the working copy on every focus loss,
                            // so parts already committed from neighbouring fields are kept.
                            String[] ipString = master2.ip.split("\\.", -1);
                            ipString[(Integer)ipText.getData()] = ipText.getText();
                            master2.ip = String.join(".", ipString);
                            consoMaps.replace(id, master2);

                        }
                    });
                }

                // The port and timeout fields join consoleTexts, so the version combo enables or
                // disables them too.
                final Text portText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(master2.port), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(portText, "Integer");
                consoleTexts.add(portText);
                portText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        // Only digits can be typed. An empty or too-large value is restored by the
                        // validation listener before this line parses it.
                        master2.port = Integer.parseInt(portText.getText());
                        consoMaps.replace(id, master2);

                    }
                });
                final Text timeoutText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(master2.timeout), SysConfigUtil.getGridData(false,1));
                addTextVerifyListener(timeoutText, "Integer");
                consoleTexts.add(timeoutText);
                timeoutText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        master2.timeout = Integer.parseInt(timeoutText.getText());
                        consoMaps.replace(id, master2);
                    }
                });
            }
            else if(component instanceof Xmtr){

                // Xmtr rows use the same layout and commit rules as Master rows, writing into
                // xmtr2.
                final Xmtr xmtr = (Xmtr)component;
                final Xmtr xmtr2 = new Xmtr();
                xmtr2.id = xmtr.id;
                xmtr2.ip = xmtr.ip;
                xmtr2.port = xmtr.port;
                xmtr2.timeout = xmtr.timeout;
                consoMaps.put(id, xmtr2) ;
                String[] ips = xmtr2.ip.split("\\.");
                SysConfigUtil.createLabel(consoGroup, id, SysConfigUtil.getGridData(false,1),SWT.RIGHT);
                for(int i = 0; i < ips.length; i ++)
                {
                    final Text ipText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(ips[i]), SysConfigUtil.getGridData(true,1));
                    addTextVerifyListener(ipText, "Integer");
                    ipText.setData(i);
                    consoleTexts.add(ipText);
                    ipText.addFocusListener(new FocusAdapter()
                    {
                        public void focusLost( FocusEvent e )
                        {
                            // Same rebuild as the Master address: re-split with -1, replace the
                            // slot at the stored index, then join with dots.
                            String[] ipString = xmtr2.ip.split("\\.", -1);
                            ipString[(Integer)ipText.getData()] = ipText.getText();
                            xmtr2.ip = String.join(".", ipString);
                            consoMaps.replace(id, xmtr2);
                        }
                    });
                }

                final Text portText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(xmtr2.port), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(portText, "Integer");
                consoleTexts.add(portText);
                portText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        xmtr2.port = Integer.parseInt(portText.getText());
                        consoMaps.replace(id, xmtr2);
                    }
                });
                final Text timeoutText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(xmtr2.timeout), SysConfigUtil.getGridData(false,1));
                addTextVerifyListener(timeoutText, "Integer");
                consoleTexts.add(timeoutText);
                timeoutText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        xmtr2.timeout = Integer.parseInt(timeoutText.getText());
                        consoMaps.replace(id, xmtr2);
                    }
                });

            }
            else if(component instanceof Recv){
                // Recv rows repeat the Master pattern with recv2. Here setData follows the add to
                // consoleTexts, which does not change the behaviour.
                final Recv recv = (Recv)component;
                final Recv recv2 = new Recv();
                recv2.id = recv.id;
                recv2.ip = recv.ip;
                recv2.port = recv.port;
                recv2.timeout = recv.timeout;
                consoMaps.put(id, recv2) ;
                String[] ips = recv2.ip.split("\\.");
                SysConfigUtil.createLabel(consoGroup, id, SysConfigUtil.getGridData(false,1),SWT.RIGHT);
                for(int i = 0; i < ips.length; i ++)
                {
                    final Text ipText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(ips[i]), SysConfigUtil.getGridData(true,1));
                    addTextVerifyListener(ipText, "Integer");
                    consoleTexts.add(ipText);
                    ipText.setData(i);
                    ipText.addFocusListener(new FocusAdapter()
                    {
                        public void focusLost( FocusEvent e )
                        {
                            String[] ipString = recv2.ip.split("\\.", -1);
                            ipString[(Integer)ipText.getData()] = ipText.getText();
                            recv2.ip = String.join(".", ipString);
                            consoMaps.replace(id, recv2);
                        }
                    });
                }

                Text portText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(recv2.port), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(portText, "Integer");
                consoleTexts.add(portText);
                portText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        recv2.port = Integer.parseInt(portText.getText());
                        consoMaps.replace(id, recv2);
                    }
                });
                Text timeoutText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(recv2.timeout), SysConfigUtil.getGridData(true,1));
                addTextVerifyListener(timeoutText, "Integer");
                consoleTexts.add(timeoutText);
                timeoutText.addFocusListener(new FocusAdapter()
                {
                    public void focusLost( FocusEvent e )
                    {
                        recv2.timeout = Integer.parseInt(timeoutText.getText());
                        consoMaps.replace(id, recv2);
                    }
                });
            }

        }


        // The host row joins the console grid. Its fields are not added to consoleTexts, so the
        // version combo never disables them.
        Host host = CompManager.getInstance().getHost();
        if(host == null){
            logger.error("Failed to get host information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_Host);
        }
        hosts.id = host.id;
        hosts.ip = host.ip;
        hosts.port = host.port;
        hosts.timeout = host.timeout;
        String[] ips = hosts.ip.split("\\.");
        SysConfigUtil.createLabel(consoGroup, hosts.id, SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        for(int i = 0; i < ips.length; i ++){
            Text ipText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(ips[i]), SysConfigUtil.getGridData(true,1));
            addTextVerifyListener(ipText, "Integer");
            ipText.setData(i);
            ipText.addFocusListener(new FocusAdapter()
            {
                public void focusLost( FocusEvent e )
                {
                    // There is no map to refresh; the rebuilt address is stored straight into
                    // hosts.ip.
                    String[] ipString = hosts.ip.split("\\.", -1);
                    ipString[(Integer)ipText.getData()] = ipText.getText();
                    hosts.ip = String.join(".", ipString);
                }
            });
        }
        Text portText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(hosts.port), SysConfigUtil.getGridData(true,1));
        addTextVerifyListener(portText, "Integer");
        portText.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                hosts.port = Integer.parseInt(portText.getText());
            }
        });
        // Reads host.timeout from the shared object, which equals hosts.timeout at this point
        // because it was just copied.
        Text timeoutText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(host.timeout), SysConfigUtil.getGridData(true,1));
        addTextVerifyListener(timeoutText, "Integer");
        timeoutText.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                hosts.timeout = Integer.parseInt(timeoutText.getText());
            }
        });

        // The OPC UA row uses the same four-part address layout as the host row.
        OpcUa opcUa = CompManager.getInstance().getOpcUa();
        if(opcUa == null){
            logger.error("Failed to get opcUa information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_OpcUa);
        }
        opcUas.id = opcUa.id;
        opcUas.ip = opcUa.ip;
        opcUas.port = opcUa.port;
        opcUas.timeout = opcUa.timeout;
        String[] opcuaIps = opcUas.ip.split("\\.");
        SysConfigUtil.createLabel(consoGroup, opcUas.id, SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        for(int i = 0; i < opcuaIps.length; i ++)
        {
            final Text opcUaIpText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(opcuaIps[i]), SysConfigUtil.getGridData(true,1));
            addTextVerifyListener(opcUaIpText, "Integer");
            opcUaIpText.setData(i);
            opcUaIpText.addFocusListener(new FocusAdapter()
            {
                public void focusLost( FocusEvent e )
                {
                    // Same slot replacement as the other address rows, writing into opcUas.ip.
                    String[] ipString = opcUas.ip.split("\\.", -1);
                    ipString[(Integer)opcUaIpText.getData()] = opcUaIpText.getText();
                    opcUas.ip = String.join(".", ipString);
                }
            });
        }
        Text opcuaPortText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(opcUas.port), SysConfigUtil.getGridData(true,1));
        addTextVerifyListener(opcuaPortText, "Integer");
        opcuaPortText.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                opcUas.port = Integer.parseInt(opcuaPortText.getText());
            }
        });
        Text opcuaTimeoutText = SysConfigUtil.createText(consoGroup, SWT.BORDER, String.valueOf(opcUas.timeout), SysConfigUtil.getGridData(true,1));
        addTextVerifyListener(opcuaTimeoutText, "Integer");
        // The tooltip states that the timeout is in seconds.
        opcuaTimeoutText.setToolTipText("unit:s");
        opcuaTimeoutText.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                opcUas.timeout = Integer.parseInt(opcuaTimeoutText.getText());
            }
        });


        // The AutoSampler tab edits the enable flag, the slot count, the expire time and the gas
        // control flag of the shared sample changer.
        TabItem asTabItem = new TabItem(folder, SWT.NONE);
        asTabItem.setText("AutoSampler");
        Composite asCom = new Composite(folder, SWT.NONE);
        asCom.setLayout(SysConfigUtil.getLayout(1, true));
        asCom.setLayoutData(SysConfigUtil.getGridData(true,1));
        asTabItem.setControl(asCom);
        AutoSampleChanger asc = CompManager.getInstance().getAutoSampleChanger();
        if(asc == null){
            logger.error("Failed to get autosamplechanger information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_AutoSampleChanger);
        }
        // id is copied but never written back; the other four fields are written back on every
        // save.
        ascs.id = asc.id;
        ascs.slotnum = asc.slotnum;
        ascs.enable = asc.enable;
        ascs.expireTime = asc.expireTime;
        ascs.controlGas = asc.controlGas;

        Group ascGroup = SysConfigUtil.creatGroup(asCom, SWT.NONE, "AutoSampleChanger",SysConfigUtil.getGridData(true,1) , SysConfigUtil.getLayout(2, false));
        SysConfigUtil.createLabel(ascGroup, "enable", SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        final Combo ennableBox = new Combo(ascGroup,SWT.BORDER | SWT.READ_ONLY);
        ennableBox.setLayoutData(SysConfigUtil.getGridData(true,1));
        ennableBox.setItems(new String[]{"true","false"});
        ennableBox.setText(String.valueOf(ascs.enable));
        ennableBox.addModifyListener(new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                // Boolean.valueOf turns the item text "true" or "false" into the flag.
                ascs.enable = Boolean.valueOf(ennableBox.getText());
            }
        });
        SysConfigUtil.createLabel(ascGroup, "slotnum", SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        Text sotnumtext = SysConfigUtil.createText(ascGroup, SWT.BORDER, String.valueOf(ascs.slotnum), SysConfigUtil.getGridData(true,1));
        addTextVerifyListener(sotnumtext, "Integer");
        sotnumtext.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                // A slot count change, like an enable change, makes upDateParams fire
                // fireUpdateSlotNo.
                ascs.slotnum = Integer.parseInt(sotnumtext.getText());
            }
        });

        SysConfigUtil.createLabel(ascGroup, "expiretime", SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        Text expiretimetext = SysConfigUtil.createText(ascGroup, SWT.BORDER, String.valueOf(ascs.expireTime), SysConfigUtil.getGridData(true,1));
        addTextVerifyListener(expiretimetext, "Integer");
        expiretimetext.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                // An expire time change is written back but fires no event.
                ascs.expireTime = Integer.parseInt(expiretimetext.getText());
            }
        });
        
        SysConfigUtil.createLabel(ascGroup, "controlgas", SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        final Combo gascontrolBox = new Combo(ascGroup,SWT.BORDER | SWT.READ_ONLY);
        gascontrolBox.setLayoutData(SysConfigUtil.getGridData(true,1));
        gascontrolBox.setItems(new String[]{"true","false"});
        gascontrolBox.setText(String.valueOf(ascs.controlGas));
        gascontrolBox.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // upDateParams sends a gas control change to SampleManager only if the changer is
                // enabled after the save.
                ascs.controlGas = Boolean.valueOf(gascontrolBox.getText());
            }
        });

        // The Others tab holds the F19 channel choice and the temperature and spin ranges.
        TabItem otherTabItem = new TabItem(folder, SWT.NONE);
        otherTabItem.setText("Others");
        Composite othersCom = new Composite(folder, SWT.NONE);
        othersCom.setLayout(SysConfigUtil.getLayout(1, true));
        othersCom.setLayoutData(SysConfigUtil.getGridData(true,1));
        otherTabItem.setControl(othersCom);


        // Five columns. The F19 row is a label spanning two plus a combo spanning three, and the
        // temperature and spin rows each fill five cells.
        Group  unitGroup = SysConfigUtil.creatGroup(othersCom, SWT.NONE, "Others", SysConfigUtil.getGridData(false,1), SysConfigUtil.getLayout(5,true));
        SysConfigUtil.createLabel(unitGroup, "F19Channel", SysConfigUtil.getGridData(false,2),SWT.RIGHT);
        f19combo = new Combo(unitGroup,SWT.BORDER | SWT.READ_ONLY);
        f19combo.setLayoutData(SysConfigUtil.getGridData(false,3));
        // The current F19 layer number, used only to pick the initial combo item.
        int f19layerno = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
        
        Set<String> showF19ChannelSet = showF19ChannelMap.keySet();
        for(String showF19Channel:showF19ChannelSet){
            f19combo.add(showF19Channel);
            // Integer == int unboxes, so the layer numbers are compared as values. If several
            // names share the layer, the last one in the loop is selected; if none match, the
            // combo stays empty.
            if(showF19ChannelMap.get(showF19Channel) == f19layerno){
                f19combo.setText(showF19Channel);
            }
        }
        // Keeps defaultF19Channel in step with the choice. upDateParams recomputes it from the
        // combo text and a refreshed map anyway.
        f19combo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String f19Channel = f19combo.getText();
                if(showF19ChannelMap.containsKey(f19Channel)){
                    defaultF19Channel = showF19ChannelMap.get(f19Channel);
                }
            }
        });
        
        SysConfigUtil.createLabel(unitGroup, "name", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(unitGroup, "min", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(unitGroup, "max", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(unitGroup, "precision", SysConfigUtil.getGridData(false,1),SWT.CENTER);
        SysConfigUtil.createLabel(unitGroup, "useOPCUA", SysConfigUtil.getGridData(false,1),SWT.CENTER);

        // The shared temperature unit. id is copied but never written back.
        TempCtrlUnit tcu = CompManager.getInstance().getTempCtrlUnit();
        if(tcu == null){
            logger.error("Failed to get tempctrlunit information");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_Tempctrlunit);
        }
        tcus.id = tcu.id;
        tcus.minTemp = tcu.minTemp;
        tcus.maxTemp = tcu.maxTemp;
        tcus.precision = tcu.precision;
        tcus.useOpcUa = tcu.useOpcUa;
       SysConfigUtil.createLabel(unitGroup, "Temperature", SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        // Min and max temperature are Real fields, so digits and dots can be typed and no minus
        // sign is accepted.
        Text tcumintext = SysConfigUtil.createText(unitGroup, SWT.BORDER, String.valueOf(tcus.minTemp), SysConfigUtil.getGridData(false,1));
        addTextVerifyListener(tcumintext, "Real");
        tcumintext.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                tcus.minTemp = Double.parseDouble(tcumintext.getText());
            }
        });
        Text tcumaxtext = SysConfigUtil.createText(unitGroup, SWT.BORDER, String.valueOf(tcus.maxTemp), SysConfigUtil.getGridData(false,1));
        addTextVerifyListener(tcumaxtext, "Real");
        tcumaxtext.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                tcus.maxTemp = Double.parseDouble(tcumaxtext.getText());
            }
        });
        // Precision is parsed as an int.
        Text pretext = SysConfigUtil.createText(unitGroup, SWT.BORDER, String.valueOf(tcus.precision), SysConfigUtil.getGridData(false,1));
        addTextVerifyListener(pretext, "Integer");
        pretext.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                tcus.precision = Integer.parseInt(pretext.getText());
            }
        });
        // The items are "true" and "false", matching String.valueOf of the useOpcUa flag.
        final Combo opcuaBox = new Combo(unitGroup,SWT.BORDER | SWT.READ_ONLY);
        opcuaBox.setLayoutData(SysConfigUtil.getGridData(true,1));
        opcuaBox.setItems(new String[]{"true","false"});
        opcuaBox.setText(String.valueOf(tcus.useOpcUa));
        opcuaBox.addModifyListener(new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                tcus.useOpcUa = Boolean.valueOf(opcuaBox.getText());
            }
        });

        // The shared spin unit. All three of its editable values are integer fields.
        SpinCtrlUnit scu = CompManager.getInstance().getSpinCtrlUtil();
        if(scu == null){
            logger.error("Failed to get spin information.");
            NMRLog.error(Messages.ComponentDialog_Error_Failed_Get_Spin);
        }
        scus.id = scu.id;
        scus.minSpin = scu.minSpin;
        scus.maxSpin = scu.maxSpin;
        scus.precision = scu.precision;
     
        SysConfigUtil.createLabel(unitGroup, "Spin", SysConfigUtil.getGridData(false,1),SWT.RIGHT);
        Text scumintext = SysConfigUtil.createText(unitGroup, SWT.BORDER, String.valueOf(scus.minSpin), SysConfigUtil.getGridData(false,1));
        addTextVerifyListener(scumintext, "Integer");
        scumintext.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                scus.minSpin = Integer.parseInt(scumintext.getText());
            }
        });
        Text scumaxtext = SysConfigUtil.createText(unitGroup, SWT.BORDER, String.valueOf(scus.maxSpin), SysConfigUtil.getGridData(false,1));
        addTextVerifyListener(scumaxtext, "Integer");
        scumaxtext.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                scus.maxSpin = Integer.parseInt(scumaxtext.getText());
            }
        });
        Text scupretext = SysConfigUtil.createText(unitGroup, SWT.BORDER, String.valueOf(scus.precision), SysConfigUtil.getGridData(false,1));
        addTextVerifyListener(scupretext, "Integer");
        scupretext.addFocusListener(new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                scus.precision = Integer.parseInt(scupretext.getText());
            }
        });
        
        // An empty filler label completes the fifth cell of the Spin row, so later rows would not
        // shift.
        new Label(unitGroup, SWT.NONE).setLayoutData(SysConfigUtil.getGridData(true, 1));


        scrolledComposite.setContent(comp);
        // The minimum size is computed after all tabs are filled, so the scrollbars appear when
        // the shell is smaller than the full content.
        scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Returns the inner composite, not the scrolled wrapper, as the dialog area.
        return comp;
    }

    /**
     * 保存参数值到expctrl.xml
     */
    protected void saveFile()
    {
        // Must run first, so that getXml serializes the updated objects and the shim flags tested
        // below are set for this save.
        upDateParams();
        
        // Written to NMRGlobal before and independent of the file save, so a failed write still
        // changes the in-memory channel.
        NMRGlobal.getInstance().setF19Channel4MultiAvailable(defaultF19Channel);
        String componentXml = CompManager.getInstance().getXml();
        // A failed write is only logged. The listeners below still fire on the updated in-memory
        // objects.
        if ( !SysConfigUtil.string2XmlFile(componentXml, filePath) )
        {
            logger.error("Failed to save parameters of components to expctrl.");
            NMRLog.error(Messages.ComponentDialog_log_component_save_failed);
        }        

        Lock lockparam = CompManager.getInstance().getLock();
        // Fired on every save with the shared lock type, whether or not the type changed.
        NmrListeners.getInstance().fireLockTypeChanged(lockparam.type);

        // True only when the shim value file for the edited settings exists, which is also when
        // the shim settings were copied.
        if(isShimChangedRet)
        {
            NmrListeners.getInstance().fireCloseShimDialog();
        }
        // Set by the comparison in upDateParams even when the shim file was missing and the shared
        // shim settings were not copied.
        if (isCoilnumChanged)
        {
          NmrListeners.getInstance().fireReadShimCoils(isShimResolutionChange);
        }

        // Can be true only when the shim file exists and the resolution text changed.
        if(isShimResolutionChange){
            /**
             * for shim soft resolution change
             */
            NmrListeners.getInstance().fireShimResolutionChange();

            // Reads the shared shim coil, which already holds the copied settings, to choose the
            // connection's resolution mode.
            ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
            if (shimCoil != null && shimCoil.isHighResolution()) {
                /**
                 * set high resolution
                 */
                Connection.getInstance().setHighResolution(true);
            } else {
                /**
                 * default resolution
                 */
                ShimFlagMonitor.getInstance().setRunning(false);
                Connection.getInstance().setHighResolution(false);
            }
        }
    }
    
    /**
     * Copies the working values into the shared CompManager objects and sets the change flags that
     * saveFile and the callers read. Each comparison with a shared value must run before that
     * value is overwritten, which is why the flags are set before each copy. Fields the dialog
     * does not edit, such as most ids, stay as they were.
     */
    private void upDateParams()
    {
        // Only the magnet frequency, the probe id and the lock type are written back for the Basic
        // tab.
        Magnet mag = CompManager.getInstance().getMagnet();
        mag.frequency = magnet.frequency;
        Probe probe = CompManager.getInstance().getProbe();
        probe.id = probehead.id;
        Lock lockParam = CompManager.getInstance().getLock();
        lockParam.type = lockParams.type;

        //shimming config update
        isShimChangedRet =  true;
        // The path is built from the edited shim settings, not the shared ones. isShimChangedRet
        // ends up true only when that path names an existing regular file.
        String paramFilePath = ConfigFileManager.
                getShimValueFilePath(shimCoils.isHighResolution(), shimCoils.shim_Type, shimCoils.coilnum, false, false,true);
        File file = new File(paramFilePath);
        if(!file.exists() || !file.isFile())
            isShimChangedRet = false;

        ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
        // Compares the shared settings with the edited ones before the copy below, so the check
        // sees the old values. Example: a count of 24 against an edited 28 sets the flag.
        if (shimCoil.coilnum != shimCoils.coilnum ||
            !shimCoil.shim_Type.equals(shimCoils.shim_Type) ||
            !shimCoil.resolution.equals(shimCoils.resolution) ||
            !shimCoil.ctrlInterface.equals(shimCoils.ctrlInterface))
        {
            isCoilnumChanged = true;
        }

        if(isShimChangedRet)
        {
            // Reset on each save and set again only when the resolution text differs, for example
            // "20bit" against "16bit".
            isShimResolutionChange = false;
            if(!shimCoil.resolution.equals(shimCoils.resolution)){
                isShimResolutionChange = true;
            }

            // All five shim fields are copied together only on this branch. On the other branch
            // the shared ShimCoil keeps its old values.
            shimCoil.id = shimCoils.id;
            shimCoil.coilnum = shimCoils.coilnum;
            shimCoil.shim_Type = shimCoils.shim_Type;
            shimCoil.resolution = shimCoils.resolution;
            shimCoil.ctrlInterface = shimCoils.ctrlInterface;
        }
        else
            NMRLog.error("Failed to initialize shimming configuration file!");

        // For each entry that is a Gradient in both the shared map and the copy, only maxGradPower
        // is copied.
        Map<String, Component> gradient = CompManager.getInstance().getGradientMap();
        for(String id : gradient.keySet()){
            Component component = gradient.get(id);
            if(component instanceof Gradient){
                if(gradients.get(id) instanceof Gradient){
                    ((Gradient)component).maxGradPower = ((Gradient)gradients.get(id)).maxGradPower;
                }
            }
        }

        // Copies every edited RF field except id, for entries that are RfPwrAmplifier on both
        // sides.
        Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
        for(String id : rfPwrAmp.keySet()){
            Component component = rfPwrAmp.get(id);
            if(component instanceof RfPwrAmplifier){
                if(rfPwrAmps.get(id) instanceof RfPwrAmplifier){
                    ((RfPwrAmplifier)component).pwrtype = ((RfPwrAmplifier)rfPwrAmps.get(id)).pwrtype;
                   ((RfPwrAmplifier)component).freqmin = ((RfPwrAmplifier)rfPwrAmps.get(id)).freqmin;
                    ((RfPwrAmplifier)component).freqmax = ((RfPwrAmplifier)rfPwrAmps.get(id)).freqmax;
                    ((RfPwrAmplifier)component).power = ((RfPwrAmplifier)rfPwrAmps.get(id)).power;
                    ((RfPwrAmplifier)component).xmtrno = ((RfPwrAmplifier)rfPwrAmps.get(id)).xmtrno;
                    ((RfPwrAmplifier)component).containsLock = ((RfPwrAmplifier)rfPwrAmps.get(id)).containsLock;
                }
            }
        }

        // Copies layerno, recvno and probechann. This has to happen before initF19ChannelInfo so
        // the F19 mapping sees new layer numbers.
        Map<String, Component> preamp = CompManager.getInstance().getPreamp();
        for(String id:preamp.keySet()){
            Component component = preamp.get(id);
            if(component instanceof Preamplifier){
                if(preamps.get(id) instanceof Preamplifier){
                    ((Preamplifier)component).layerno = ((Preamplifier)preamps.get(id)).layerno;
                    ((Preamplifier)component).recvno = ((Preamplifier)preamps.get(id)).recvno;
                    ((Preamplifier)component).probechann = ((Preamplifier)preamps.get(id)).probechann;
                }
            }
        }
        
        // Rebuilds the name-to-layer map from the updated preamps. Example: if preamp_F19 went
        // from layer 2 to 3, "F19" now maps to 3 and the chosen channel becomes 3. The combo items
        // themselves are not refreshed.
        initF19ChannelInfo();
        String showF19Channel = f19combo.getText();
        Integer f19Layer = showF19ChannelMap.get(showF19Channel);
        // A null result means the combo text is empty or no longer a key; defaultF19Channel then
        // keeps the value from the selection listener or the constructor.
        if(f19Layer != null){
            defaultF19Channel = f19Layer;
        }


        // Writes the chosen version into the shared Console object only when the version combo
        // fired.
        if(selectedConsoleVersion != null){
            CompManager.getInstance().getConsole().version = selectedConsoleVersion;
        }

        Map<String, Component> consoMap = CompManager.getInstance().getConsoleComMap();
        for(String id:consoMap.keySet()){
            Component component = consoMap.get(id);
            if(consoMap.get(id) instanceof Master){
                if(consoMaps.get(id) instanceof Master){
                    if(!((Master)component).ip.equals(((Master)consoMaps.get(id)).ip)){
                        this.isIPModify = true;
                        ((Master)component).ip = ((Master)consoMaps.get(id)).ip;
                    }
                    if(((Master)component).port != ((Master)consoMaps.get(id)).port){
                        this.isIPModify = true;
                        ((Master)component).port = ((Master)consoMaps.get(id)).port;
                    }
                    if(((Master)component).timeout != ((Master)consoMaps.get(id)).timeout){
                        this.isIPModify = true;
                        ((Master)component).timeout = ((Master)consoMaps.get(id)).timeout;
                    }
                }
            }
            if(consoMap.get(id) instanceof Xmtr){
                if(consoMaps.get(id) instanceof Xmtr){
                    if(!((Xmtr)component).ip.equals(((Xmtr)consoMaps.get(id)).ip)){
                        this.isIPModify = true;
                        ((Xmtr)component).ip = ((Xmtr)consoMaps.get(id)).ip;
                    }
                    if(((Xmtr)component).port != ((Xmtr)consoMaps.get(id)).port){
                        this.isIPModify = true;
                        ((Xmtr)component).port = ((Xmtr)consoMaps.get(id)).port;
                    }
                    if(((Xmtr)component).timeout != ((Xmtr)consoMaps.get(id)).timeout){
                        this.isIPModify = true;
                        ((Xmtr)component).timeout = ((Xmtr)consoMaps.get(id)).timeout;
                    }
                }
            }
            if(consoMap.get(id) instanceof Recv){
                if(consoMaps.get(id) instanceof Recv){
                    if(!((Recv)component).ip.equals(((Recv)consoMaps.get(id)).ip)){
                        this.isIPModify = true;
                        ((Recv)component).ip = ((Recv)consoMaps.get(id)).ip;
                    }
                    if(((Recv)component).port != ((Recv)consoMaps.get(id)).port){
                        this.isIPModify = true;
                        ((Recv)component).port = ((Recv)consoMaps.get(id)).port;
                    }
                    if(((Recv)component).timeout != ((Recv)consoMaps.get(id)).timeout){
                        this.isIPModify = true;
                        ((Recv)component).timeout = ((Recv)consoMaps.get(id)).timeout;
                    }
                    
                }
            }
        }

        // The host is compared and copied field by field. Any difference marks isIPModify.
        Host host = CompManager.getInstance().getHost();
        if(!host.ip.equals(hosts.ip)){
            this.isIPModify = true;
            host.ip  = hosts.ip;
        }
        if(host.port != hosts.port){
            this.isIPModify = true;
            host.port  = hosts.port ;
        }
        if(host.timeout != hosts.timeout){
            this.isIPModify = true;
            host.timeout  = hosts.timeout ;
        }

        // The OPC UA endpoint uses the same rule as the host.
        OpcUa opcUa = CompManager.getInstance().getOpcUa();
        if(!opcUa.ip.equals(opcUas.ip)){
            this.isIPModify = true;
            opcUa.ip = opcUas.ip;
        }
        if(opcUa.port != opcUas.port){
            this.isIPModify = true;
            opcUa.port = opcUas.port;
        }
        if(opcUa.timeout != opcUas.timeout){
            this.isIPModify = true;
            opcUa.timeout = opcUas.timeout;
        }

        // Slot count and enable changes share one flag that triggers fireUpdateSlotNo; the gas
        // flag is tracked separately.
        boolean isSlotNumOrEnableChange = false;
        boolean isChangeSampleControl = false;
        AutoSampleChanger asc = CompManager.getInstance().getAutoSampleChanger();
        if(asc.slotnum != ascs.slotnum){
            isSlotNumOrEnableChange = true;
        }
        if(asc.enable != ascs.enable){
            isSlotNumOrEnableChange = true;
        }

        if(asc.controlGas != ascs.controlGas){
            isChangeSampleControl = true;
        }

        // All four sample changer fields are copied whatever the comparison found.
        asc.slotnum = ascs.slotnum;
        asc.enable = ascs.enable;
        asc.expireTime = ascs.expireTime;
        asc.controlGas = ascs.controlGas;

        // The temperature and spin values are copied without comparison and fire no event.
        TempCtrlUnit tcu = CompManager.getInstance().getTempCtrlUnit();
        tcu.minTemp = tcus.minTemp;
        tcu.maxTemp = tcus.maxTemp;
        tcu.precision = tcus.precision;
        tcu.useOpcUa = tcus.useOpcUa;
        
        SpinCtrlUnit scu = CompManager.getInstance().getSpinCtrlUtil();
        scu.minSpin = scus.minSpin;
        scu.maxSpin = scus.maxSpin;
        scu.precision = scus.precision;
        // Fired after all copies, so a listener reading the sample changer sees the new slot count
        // and enable flag.
        if(isSlotNumOrEnableChange){
            NmrListeners.getInstance().fireUpdateSlotNo();
        }
        // Tests the new enable value. The gas setting goes to SampleManager only when the changer
        // is enabled after the save and the gas flag changed.
        if (asc.enable)
        {
            if (isChangeSampleControl)
            {
                // The flag is sent as a byte: 1 for true and 0 for false.
                byte ASCControlGas = 0;
                if (asc.controlGas)
                {
                    ASCControlGas = 1;
                }

                SampleManager.getInstance().setASCControlGas(ASCControlGas);
            }
        }else{
            // With the changer disabled, nothing is sent, and the gas flag stays only in the
            // shared object, where it was already set above.
            if(isChangeSampleControl){
                asc.controlGas = ascs.controlGas;
            }
        }
    }

    @Override
    protected int getShellStyle()
    {
        // Adds resize, maximize, minimize, title and close to the base style and blocks the rest
        // of the application while the dialog is open.
        return super.getShellStyle() | SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL;
    }
    
    @Override
    protected void buttonPressed( int buttonId )
    {
      // Saving runs before super.buttonPressed because the
      // base handler closes the dialog and disposes its widgets, and upDateParams still reads the
      // F19 combo text. Any other button skips saving, so edits stay in the working copies and the
      // shared components are left as they were.
      if(buttonId == IDialogConstants.OK_ID){
        // When OK is pressed without focus leaving a text field, for example by Enter on the
        // default button, the field's focus-lost listeners have not run yet. The synthetic
        // FocusOut runs the validation restore and then the commit listener.
        Control focusControl = getShell().getDisplay().getFocusControl();
        if(focusControl instanceof Text){
            try{
                // The Event carries no data; the listeners in this class only read the widget's
                // current text.
                focusControl.notifyListeners(SWT.FocusOut, new Event());
            }catch(NumberFormatException ex){
                // A parse failure in a commit listener is logged, and saving goes on with whatever
                // value the working copy already held.
                logger.error("Invalid number in the focused field", ex);
            }
        }
        saveFile();
      }
      super.buttonPressed( buttonId );
    }

    /**
     * The check runs on e.text, the text being inserted, not on the whole field content. An empty
     * insertion, as from a deletion, matches both patterns. A paste such as "12a" is refused as a
     * whole. A type other than "Integer" or "Real" adds no check. A field left empty or holding no
     * number, such as "1.2.3", gets back its last good text when it loses the focus, before the
     * caller's focus listener reads it.
     */
    private void addTextVerifyListener(final Text text,final String type){
        text.addFocusListener(new FocusAdapter()
        {
            // Starts as the text at registration, which is the loaded value, and is updated after
            // each focus loss that parses.
            private String goodText = text.getText();

            public void focusLost( FocusEvent e )
            {
                try{
                    // Example: in a Real field, "5." and ".5" both parse and are kept. In an
                    // Integer field, "99999999999" passes the digit filter but overflows parseInt
                    // and is replaced by the last good text.
                    if(type.equals("Real")) Double.parseDouble(text.getText());
                    else if(type.equals("Integer")) Integer.parseInt(text.getText());
                    goodText = text.getText();
                }catch(NumberFormatException ex){
                    // Restores the text. The caller's focus listener, notified next, then parses
                    // the restored value.
                    text.setText(goodText);
                }
            }
        });
        text.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // Any type other than "Integer" or "Real" falls through both branches, so e.doit
                // stays at its default and the insertion is allowed.
                if(type.equals("Integer")){
                    // Only ASCII digits match \d here, so a minus sign is refused and negative
                    // integers cannot be typed. The pattern is compiled on every verify event.
                    Pattern pattern = Pattern.compile("[\\d]*");
                    Matcher matcher = pattern.matcher(e.text);
                    if(matcher.matches()){
                        e.doit = true;
                    }else{
                        e.doit = false;
                    }
                }
                else if(type.equals("Real")){
                    // Allows digits and dots in any number and order. Signs and exponents such as
                    // "1e5" are refused, while the focus check handles repeated dots.
                    Pattern pattern = Pattern.compile("[.\\d]*");
                    Matcher matcher = pattern.matcher(e.text);
                    if(matcher.matches()){
                        e.doit = true;
                    }else{
                        e.doit = false;
                    }
                }
            }
        });
    }

    
    /**
     * Returns the constructor's value, or true once any console, host or OPC UA field was changed
     * by a save.
     */
    public boolean isIPModify(){
        return isIPModify;
    }

    /**
     * True after a save that changed the coil count, type, resolution or control interface.
     */
    public boolean isCoilnumChanged(){
        return isCoilnumChanged;
    }
    
    /**
     * Read after closing to learn whether the version choice moved onto or off "Quantum-II".
     */
    public boolean isConsoleVersionSwitch(){
        return consoleVersionSwitch;
    }
    
    /**
     * Clears and refills the display-name map from CompManager's preamp ids and layer numbers. An
     * id containing "preamp_" is shown as the text after its first underscore, so "preamp_F19"
     * becomes "F19", while other ids are used as they are. When two ids give the same name, the
     * later one replaces the layer number but keeps the first position.
     */
    private void initF19ChannelInfo(){
        // Clearing matters because upDateParams calls this again; otherwise names of removed
        // preamps would remain.
        showF19ChannelMap.clear();
        Map<String , Integer> f19ChannelMap = CompManager.getInstance().getPreampIdAndLayerno();
        for(String f19channel:f19ChannelMap.keySet()){
            if (f19channel.contains("preamp_")) {
                String showChannel = f19channel.substring(f19channel.indexOf("_") + 1);
                showF19ChannelMap.put(showChannel, f19ChannelMap.get(f19channel));
            }else{
                showF19ChannelMap.put(f19channel, f19ChannelMap.get(f19channel));
            }
        }
    }
    
}
