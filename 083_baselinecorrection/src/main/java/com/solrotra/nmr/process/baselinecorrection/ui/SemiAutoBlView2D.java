/*
 * Provides the semi-automatic 2D baseline correction panel for the active workspace's spectrum.
 * The user sets a noise factor, F2 and F1 wavelet factors and a calculation range: all data, the
 * displayed region, or custom ppm bounds. Apply copies the selected index block from the real data
 * matrix, passes it to the algorithm's autoBaselineCorrect2D, writes the result back in place and
 * refreshes the view. originalSpec, captured at construction, serves Reset; lastSpec holds a
 * single undo level that Apply and Reset set and Undo consumes. createProcessView must build the
 * widgets before init and addListeners run, because both dereference the widget fields.
 */
package com.solrotra.nmr.process.baselinecorrection.ui;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.FormatUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.process.baselinecorrection.Activator;
import com.solrotra.nmr.process.baselinecorrection.others.Messages;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Description:Tab of semi-automatic baseline correction view
 */
public class SemiAutoBlView2D extends AbstractBLCView implements SelectionListener {

    /**
     * Integer noise factor from 1 to 99, passed to the algorithm unchanged.
     */
    private Spinner noiseFactorSpinner = null;//Noise factor
    /**
     * F2 wavelet factor stored as an integer scaled by cwtRatio, so 100 on the spinner means 0.01.
     */
    private Spinner cwtFactorSpinner = null; //Continuous wavelet transform factor
    /**
     * F1 wavelet factor with the same scaling; 70 on the spinner means 0.007.
     */
    private Spinner cwtFactorSpinner2 = null; //Continuous wavelet transform factor
    /**
     * Check boxes that, while ticked, lock the matching spinner at its default value.
     */
    private Button noiseAutoBtn = null; //Auto default noise factor
    private Button cwtAutoBtn = null; //Auto default continuous wavelet transform factor
    private Button cwtAutoBtn2 = null; //Auto default continuous wavelet transform factor
    /**
     * Radio choice of which index block Apply corrects; getCurrRangeIndex reads these buttons.
     */
    private Button allRangeButton = null; //All the range of calculation
    private Button displayRangeButton = null; //Display range of calculation
    private Button customRangeButton = null; //Custom range of calculation
    /**
     * Suffix 1 holds F2 (x) bounds and suffix 2 holds F1 (y) bounds, both in ppm and both used
     * only for the custom range.
     */
    private Text fromText1 = null, toText1 = null, fromText2 = null, toText2 = null; // x,y
    private Button resetButton = null;//Reset default value
    private Button undoButton = null;//Revocation button
    private Button applyButton;//Application button
    private Button exitButton;//Exit button

    /**
     * Converts between the integer spinner value and the float factor: 0.007 × 10000 = 70 and 70 /
     * 10000 = 0.007.
     */
    private final float cwtRatio = 10000;
    /**
     * Snapshot of the spectrum taken when the view is built; each Reset restores from it.
     */
    private float[][][] originalSpec = null;
    /**
     * One undo level, set before each Apply or Reset and cleared to null by Undo.
     */
    private float[][][] lastSpec = null;

    public SemiAutoBlView2D() {
        // Reads the workspace that is active at construction time, so Reset returns to the data as
        // it was when this panel opened.
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        originalSpec = workSpace.getSpectrumData().getAllDatas();
    }

    /**
     * Empty override, so no process toolbar is created for this view.
     */
    @Override
    protected void createProcessToolbar(Composite parent) {
    }

    @Override
    public void createProcessView(Composite parent) {
        // Wraps the form so it can scroll once the view is smaller than the minimum size set at
        // the end of this method.
        final ScrolledComposite scroComp = new ScrolledComposite(parent, SWT.SMOOTH | SWT.H_SCROLL | SWT.V_SCROLL);
        scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scroComp.setAlwaysShowScrollBars(false);
        scroComp.setExpandHorizontal(true);
        scroComp.setExpandVertical(true);

        final Composite comp = new Composite(scroComp, SWT.BORDER | SWT.SMOOTH);
        comp.setLayoutData(GridData.FILL_BOTH);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        comp.setLayout(layout);

        Label label = SWTUtils.addLabel(comp, Messages.baselineCorrection);
        label.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NORMAL));

        //Noise factor and cwt factor
        Group group1 = new Group(comp, SWT.NONE);
        group1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        group1.setLayout(new GridLayout(3, false));
        SWTUtils.addLabel(group1, Messages.noiseFactor, new GridData(SWT.FILL, SWT.FILL, true, false));
        noiseFactorSpinner = new Spinner(group1, SWT.BORDER);
        noiseFactorSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        noiseFactorSpinner.setMinimum(1);
        noiseFactorSpinner.setMaximum(99);
        // A two-character limit matches the maximum of 99.
        noiseFactorSpinner.setTextLimit(2);
        noiseAutoBtn = SWTUtils.addButton(group1, Messages.defaultValue, new GridData(SWT.FILL, SWT.FILL, false, false), SWT.CHECK);
        String info1 = Messages.SemiAutoBlView_noiseFactorInfo;
        SWTUtils.addLabel(group1, info1, new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

        Label labelS = new Label(group1, SWT.SEPARATOR | SWT.HORIZONTAL);
        labelS.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        // "(*E-4)" tells the user the spinner counts units of 1e-4, which matches cwtRatio.
        SWTUtils.addLabel(group1, "F2 "+Messages.cwtFactor + "(*E-4) ", new GridData(SWT.FILL, SWT.FILL, true, false));
        cwtFactorSpinner = new Spinner(group1, SWT.BORDER);
        cwtFactorSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cwtFactorSpinner.setMinimum(1);
        cwtFactorSpinner.setMaximum(9999);
        // A four-character limit matches the maximum of 9999.
        cwtFactorSpinner.setTextLimit(4);
        cwtAutoBtn = SWTUtils.addButton(group1, Messages.defaultValue, new GridData(SWT.FILL, SWT.FILL, false, false), SWT.CHECK);

        SWTUtils.addLabel(group1, "F1 "+Messages.cwtFactor + "(*E-4) ", new GridData(SWT.FILL, SWT.FILL, true, false));
        cwtFactorSpinner2 = new Spinner(group1, SWT.BORDER);
        cwtFactorSpinner2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cwtFactorSpinner2.setMinimum(1);
        cwtFactorSpinner2.setMaximum(9999);
        cwtFactorSpinner2.setTextLimit(4);
        cwtAutoBtn2 = SWTUtils.addButton(group1, Messages.defaultValue, new GridData(SWT.FILL, SWT.FILL, false, false), SWT.CHECK);

        //提示信息
        noiseFactorSpinner.setToolTipText("min:1 max:99");
        cwtFactorSpinner.setToolTipText("min:1 max:9999");
        cwtFactorSpinner2.setToolTipText("min:1 max:9999");
        String cwtInfo = Messages.ArplsAutoBlView_cwtFactorInfo;
        SWTUtils.addLabel(group1, cwtInfo, new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

        //Calculation range
        Group group3 = new Group(comp, SWT.NONE);
        group3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        group3.setLayout(new GridLayout(1, true));
        GridData gridData3 = new GridData(SWT.FILL, SWT.FILL, true, false);
        // SWT groups radio buttons that share a parent, so these three are mutually exclusive; the
        // bounds fields sit in a nested group and do not join that set.
        allRangeButton = SWTUtils.addButton(group3, Messages.SemiAutoBlView_all, gridData3, SWT.RADIO);
        displayRangeButton = SWTUtils.addButton(group3, Messages.SemiAutoBlView_display, gridData3, SWT.RADIO);
        customRangeButton = SWTUtils.addButton(group3, Messages.SemiAutoBlView_custom, gridData3, SWT.RADIO);
        Group group4 = new Group(group3, SWT.NONE);
        group4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Five columns per row: the axis label, the from field, "To:", the to field, and the unit.
        group4.setLayout(new GridLayout(5, false));
        SWTUtils.addLabel(group4, "F2 From:", new GridData(SWT.LEFT, SWT.FILL, false, false));
        fromText1 = SWTUtils.addText(group4, "");
        SWTUtils.addLabel(group4, "To:", new GridData(SWT.LEFT, SWT.FILL, false, false));
        toText1 = SWTUtils.addText(group4, "");
        SWTUtils.addLabel(group4, "(ppm)", new GridData(SWT.LEFT, SWT.FILL, false, false));

        SWTUtils.addLabel(group4, "F1 From:", new GridData(SWT.LEFT, SWT.FILL, false, false));
        fromText2 = SWTUtils.addText(group4, "");
        SWTUtils.addLabel(group4, "To:", new GridData(SWT.LEFT, SWT.FILL, false, false));
        toText2 = SWTUtils.addText(group4, "");
        SWTUtils.addLabel(group4, "(ppm)", new GridData(SWT.LEFT, SWT.FILL, false, false));

        //Reset default value, undo, apply and exit
        Composite composite2 = new Composite(comp, SWT.NONE);
        composite2.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        composite2.setLayout(new GridLayout(4, true));

        String path = "/resource/icons/";
        // Icons come from this plug-in's bundle under /resource/icons/.
        resetButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1), ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "reset25.png"));
        resetButton.setBounds(resetButton.getImage().getBounds());
        resetButton.setToolTipText(Messages.ArplsAutoBlView_reset);

        undoButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1), ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "undo25.png"));
        undoButton.setBounds(undoButton.getImage().getBounds());
        undoButton.setToolTipText(Messages.ArplsAutoBlView_undo);

        applyButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "save25.png"));
        applyButton.setBounds(applyButton.getImage().getBounds());
        applyButton.setToolTipText(Messages.Apply);

        exitButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "exit25.png"));
        exitButton.setBounds(exitButton.getImage().getBounds());
        exitButton.setToolTipText(Messages.Exit);
        scroComp.setContent(comp);
        // The minimum size is the form's preferred size, so scroll bars appear only when the view
        // is smaller than the form.
        scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    @Override
    protected void init() {
        // The superclass initialisation runs first, then the defaults are applied to this view's
        // widgets.
        super.init();
        //Default noise factor and cwt factor
        int noiseFactor = 5;
        float cwtFactor = 0.01f;
        float cwtFactor2 = 0.007f;
        noiseFactorSpinner.setSelection(noiseFactor);
        noiseFactorSpinner.setEnabled(false);
        // 0.01 × 10000 gives 100 and 0.007 × 10000 gives 70, the same values widgetSelected
        // restores when a default box is ticked again.
        cwtFactorSpinner.setSelection(Math.round(cwtFactor * cwtRatio));
        cwtFactorSpinner.setEnabled(false);
        cwtFactorSpinner2.setSelection(Math.round(cwtFactor2 * cwtRatio));
        cwtFactorSpinner2.setEnabled(false);

        //Default options
        noiseAutoBtn.setSelection(true);
        cwtAutoBtn.setSelection(true);
        cwtAutoBtn2.setSelection(true);
        allRangeButton.setSelection(true);
        // Elements 0 and 1 are the F2 from/to values and elements 2 and 3 are the F1 from/to
        // values; they prefill the custom fields with the current view.
        float[] displayPPM = getDisplayRange();
        fromText1.setText(FormatUtil.doubleToString(displayPPM[0], 2));
        toText1.setText(FormatUtil.doubleToString(displayPPM[1], 2));
        // The bounds fields start disabled because "All" is the default range.
        fromText1.setEnabled(false);
        toText1.setEnabled(false);
        fromText2.setText(FormatUtil.doubleToString(displayPPM[2], 2));
        toText2.setText(FormatUtil.doubleToString(displayPPM[3], 2));
        fromText2.setEnabled(false);
        toText2.setEnabled(false);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        addControlListeners();
    }

    private void addControlListeners() {
        // This object listens to every button, and widgetSelected dispatches on the event source.
        noiseAutoBtn.addSelectionListener(this);
        cwtAutoBtn.addSelectionListener(this);
        cwtAutoBtn2.addSelectionListener(this);
        resetButton.addSelectionListener(this);
        undoButton.addSelectionListener(this);
        applyButton.addSelectionListener(this);
        exitButton.addSelectionListener(this);
        allRangeButton.addSelectionListener(this);
        displayRangeButton.addSelectionListener(this);
        customRangeButton.addSelectionListener(this);

        //数字
        fromText1.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
        toText1.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
        fromText2.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
        toText2.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
    }

    @Override
    public void dispose() {
        // Before super.dispose, the workspace's current spectrum data is saved and a processing
        // log entry is written, so the data is persisted in whatever state it has then.
        WorkSpace ws = getWorkspace();
        NmrDataID id = NmrDataCenter.getInstance().getDataSetID(ws);
        SpectrumData sd = ws.getSpectrumData();
        WorkSpaceUtils.save(sd, id);
        DPLog.write(id.filePath, id.treePath,DPLog.getConsole(ws), "BRCI semi-automatic baseline correcton", "");
        super.dispose();
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object source = e.getSource();

        if (source != null && source instanceof Button) {
            //如果勾选默认
            if (source.equals(noiseAutoBtn)) {
                // Ticking the box resets the value to 5 and locks it. Unticking it leaves the
                // current value editable.
                if (noiseAutoBtn.getSelection()) {
                    noiseFactorSpinner.setEnabled(false);
                    noiseFactorSpinner.setSelection(5);
                } else {
                    noiseFactorSpinner.setEnabled(true);
                }
            } else if (source.equals(cwtAutoBtn)) {
                if (cwtAutoBtn.getSelection()) {
                    cwtFactorSpinner.setEnabled(false);
                    // 100 equals 0.01 × cwtRatio, the F2 default set in init.
                    cwtFactorSpinner.setSelection(Math.round(100));
                } else {
                    cwtFactorSpinner.setEnabled(true);
                }
            }else if (source.equals(cwtAutoBtn2)) {
                if (cwtAutoBtn2.getSelection()) {
                    cwtFactorSpinner2.setEnabled(false);
                    // 70 equals 0.007 × cwtRatio, the F1 default set in init.
                    cwtFactorSpinner2.setSelection(Math.round(70));
                } else {
                    cwtFactorSpinner2.setEnabled(true);
                }
            } else if (source.equals(allRangeButton)) {
                // SWT sends selection events to both the radio button losing selection and the one
                // gaining it, so each branch acts only when its own button is now selected.
                if (allRangeButton.getSelection()) {
                    fromText1.setEnabled(false);
                    toText1.setEnabled(false);
                    fromText2.setEnabled(false);
                    toText2.setEnabled(false);
                }
            } else if (source.equals(displayRangeButton)) {
                if (displayRangeButton.getSelection()) {
                    fromText1.setEnabled(false);
                    toText1.setEnabled(false);
                    fromText2.setEnabled(false);
                    toText2.setEnabled(false);
                }
            } else if (source.equals(customRangeButton)) {
                if (customRangeButton.getSelection()) {
                    fromText1.setEnabled(true);
                    toText1.setEnabled(true);
                    fromText2.setEnabled(true);
                    toText2.setEnabled(true);
                }
            } else if (source.equals(applyButton)) {
                //获得数据模型
                WorkSpace ws = getWorkspace();
                if (ws == null) {
                    NmrDPLog.proLogger().warn("Workspace is null.");
                    return;
                }
                // The workspace is fetched again here rather than reusing ws; both calls go
                // through getWorkspace.
                SpectrumData sd = getWorkspace().getSpectrumData();
                if (sd == null) {
                    NmrDPLog.proLogger().warn("SpectrumData is null.");
                    return;
                }
                //获得噪声及连续小波函数因子
                int noiseFactor = noiseFactorSpinner.getSelection();
                float cwtFactor1 = cwtFactorSpinner.getSelection() / cwtRatio;
                float cwtFactor2 = cwtFactorSpinner2.getSelection() / cwtRatio;
                //获得需要处理的数据范围的索引
                int[] range = getCurrRangeIndex(getWorkspace());
                if (range == null) {
                    return;
                }
                int startIndex_x = range[0];
                int endIndex_x = range[1];
                int startIndex_y = range[2];
                int endIndex_y = range[3];
                //备份
                lastSpec = sd.getAllDatas();
                // The real matrix is indexed as [trace][point], so y (F1) is the first index and x
                // (F2) the second.
                float[][] realspec = sd.getDatas(true);
                // The bounds are inclusive, hence the +1; x indices 100..355 give 256 points.
                int xPointNum = endIndex_x - startIndex_x + 1;
                int yPointNum = endIndex_y - startIndex_y + 1;
                // Only the chosen sub-block is copied out, so the algorithm sees just the selected
                // region.
                float[][] partSpec = new float[yPointNum][xPointNum];
                for (int i = 0; i < yPointNum; i++) {
                    for (int j = 0; j < xPointNum; j++) {
                        partSpec[i][j] = realspec[i + startIndex_y][j + startIndex_x];
                    }
                }
                //调用算法进行重新的基线校正
                IAlgorithm algorithm = Activator.getAlgorithm();
                // The result is read back from partSpec, so this code depends on the call
                // correcting the array in place.
                algorithm.autoBaselineCorrect2D(partSpec, noiseFactor, cwtFactor1, cwtFactor2);
                //用处理后的数据替换掉原谱图数据中对应的数据
                for (int i = 0; i < yPointNum; i++) {
                    for (int j = 0; j < xPointNum; j++) {
                        realspec[i + startIndex_y][j + startIndex_x] = partSpec[i][j];
                    }
                }
                //更新谱图
                NmrDataID id = NmrDataCenter.getInstance().getDataSetID(ws);
                // Refreshes the displayed spectrum for this dataset after the change.
                NmrDataUpdater.UpdateSpec(id, false);
            } else if (source.equals(exitButton)) {
                // Exit goes through dispose, which saves the spectrum and logs the step before
                // closing.
                dispose();
            } else if (source.equals(resetButton)) {
                resetProcess();
            } else if (source.equals(undoButton)) {
                undoProcess();
            }
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    @Override
    protected ProcessState getProcessState() {
        // Identifies this view as the semi-automatic baseline correction process.
        return ProcessState.SemiAutoBaselineCorrection;
    }

    /**
     * 获得当前二维显示范围的索引
     *
     * @return 显示范围的索引
     */
    protected int[] getCurrRangeIndex(WorkSpace workSpace) {
        // 判断输入是否为空
        if (workSpace == null) {
            NmrDPLog.proLogger().error("Illegal argument: wks");
            return null;
        }
        // 获得数据模型
        SpectrumData spectrumData = workSpace.getSpectrumData();
        if (spectrumData == null) {
            NmrDPLog.proLogger().error("No spectrum data.");
            return null;
        }

        // 获得谱图信息模型编辑部件
        DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
        // Without a 2D graphical target there is no model to map display or ppm coordinates, so
        // the range is null.
        DiagEditPart2D targetEditPart = EditPart2DUtils.getTargetDiagEditPart2D(editor);
        if (targetEditPart == null) {
            return null;
        }

        // 根据被选中的范围，计算出它们相对于原始数据的索引值
        int startX = 0;
        // By default the whole matrix is used, inclusive: x covers every point and y covers every
        // trace. This is what "All" yields.
        int endX = spectrumData.getPointNum() - 1;
        int startY = 0;
        int endY = spectrumData.getTraceNum() - 1;

        DiagData2D targetModel = (DiagData2D) targetEditPart.getModel();

        // Model coordinates are truncated to int. y is flipped against the trace count; with 512
        // traces, a model startY of 100 becomes trace index 511 − 100 = 411.
        if (displayRangeButton.getSelection()) {
            startX = (int) targetModel.getStartX();
            endX = (int) targetModel.getEndX();
            startY = spectrumData.getTraceNum() - 1 - (int) targetModel.getStartY();
            endY = spectrumData.getTraceNum() - 1 - (int) targetModel.getEndY();
        } else if (customRangeButton.getSelection()) {
            // 判断范围是否非空
            if (fromText1.getText().isEmpty()
                    || toText1.getText().isEmpty() || fromText2.getText().isEmpty() || toText2.getText().isEmpty()) {
                NMRLog.error(Messages.ArplsAutoBlView_regionEmpty);
                return null;
            }

            //根据单位转换
            float startPPM1, startPPM2, endPPM1, endPPM2;
            try {
                // Float.valueOf throws NumberFormatException on text such as a lone "-" or ".",
                // which the catch turns into a logged error and a null range.
                startPPM1 = Float.valueOf(fromText1.getText());
                startPPM2 = Float.valueOf(fromText2.getText());
                endPPM1 = Float.valueOf(toText1.getText());
                endPPM2 = Float.valueOf(toText2.getText());
            } catch (NumberFormatException ex) {
                NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
                return null;
            }

            //获得位置索引
            PrecisionPoint startPoint = DiagDataUtils2D.getIndexByValue(new PrecisionPoint(startPPM1, startPPM2), targetModel, SpecXUnit.ppm.toString());
            PrecisionPoint endPoint = DiagDataUtils2D.getIndexByValue(new PrecisionPoint(endPPM1, endPPM2), targetModel, SpecXUnit.ppm.toString());
            startX = startPoint.x;
            startY = startPoint.y;
            endX = endPoint.x;
            endY = endPoint.y;

            //数据校验
            int[] rangeX = checkIndex(startX, endX, spectrumData.getPointNum());
            int[] rangY = checkIndex(startY, endY, spectrumData.getTraceNum());
            startX = rangeX[0];
            endX = rangeX[1];
            startY = rangY[0];
            endY = rangY[1];
        }

        //按从小到大排列起止索引
        return new int[]{Math.min(startX, endX), Math.max(startX, endX), Math.min(startY, endY), Math.max(startY, endY)};

    }

    //撤销
    private void undoProcess() {
        // Nothing happens if no Apply or Reset has run since the last undo.
        if (lastSpec == null) {
            return;
        }

        // Uses the active dataset and workspace from the data center, not getWorkspace.
        NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        SpectrumData spectrumData = workSpace.getSpectrumData();
        // Restores the backup and then clears it, so a second Undo in a row does nothing.
        spectrumData.setData(lastSpec);
        lastSpec = null;
        //更新谱图视图
        NmrDataUpdater.UpdateSpec(id, false);
    }

    //重置
    private void resetProcess() {
        // Uses the active dataset and workspace, like undoProcess.
        NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        SpectrumData spectrumData = workSpace.getSpectrumData();
        //备份现有的数据
        lastSpec = spectrumData.getAllDatas();
        //使用原始数据
        spectrumData.setData(cloneData(originalSpec));
        //更新谱图视图
        NmrDataUpdater.UpdateSpec(id, false);
    }
}
