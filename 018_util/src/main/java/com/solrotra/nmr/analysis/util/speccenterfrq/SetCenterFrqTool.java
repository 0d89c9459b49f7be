/*
 * Lets the user pick a point on a processed spectrum diagram with a left click, turn that point
 * into a frequency near the current center frequency, edit it in a modal dialog, and write it into
 * the active workspace's acquisition parameters. As the mouse moves, performHandleMove stores the
 * data index under the cursor in startIndex and draws a red pivot line labelled with ppm/Hz or
 * seconds, the index range and the intensity. performHandleDown later converts that stored index
 * into a frequency. Every parameter read and write goes through named parameter sets of the active
 * dataset. When the solvent suppression type is 2, the processing reference frequency is shifted
 * by the same amount that frqo changes. Leaving the viewer or deactivating the tool removes the
 * feedback figures.
 */
package com.solrotra.nmr.analysis.util.speccenterfrq;

import com.solrotra.nmr.analysis.util.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.acqudiagram.editparts.AcquDiagEditPart;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.PivotLineInfoFigure;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.tool.FeedbackTool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * 描述:设置频谱中心的Tool
 * <ul>
 * <li>类 名 称:com.solrotra.nmr.analysis.util.speccenterfrq.SetCenterFrqTool
 * </ul>
 */
public class SetCenterFrqTool extends FeedbackTool {
    
    private static org.slf4j.Logger logger = LoggerFactory.getLogger(SetCenterFrqTool.class);
    
    /**
     * 选择框Figure
     */
    private Figure selectionFigure = null;
    /**
     * 辅助线
     */
    private PivotLineInfoFigure pivotLineFigure = null;
    
    /**
     * Index under the cursor, as returned by getIndexByX. performHandleMove sets it and
     * performHandleDown reads it, so a click uses the position from the last move event. It is
     * stored even when it falls outside the data range.
     */
    private float startIndex = 0;
    
    /**原有的中心频率*/
    private double frqohz = 0;
    /**新的中心频率*/
    private double frqohzoffset = 0;
    
    /**
     * One red pivot line is created here and reused for the tool's whole life; each move only adds
     * it back, repositions it and relabels it.
     */
    public SetCenterFrqTool () {

        setDefaultCursor(Cursors.HAND);
        setDisabledCursor(Cursors.ARROW);
        pivotLineFigure = new PivotLineInfoFigure(ColorConstants.red);

    }
    
    @Override
    protected String getCommandName () {
        // This string equals SetSpecCenterFrqRequest.REQ_TYPE, so the request's name and its type
        // are the same value.
        return "Spec_Center_Frq"; 
    }
    
    @Override
    protected Request createTargetRequest () {
        
        Request request = new SetSpecCenterFrqRequest(getCommandName());
        request.setType(SetSpecCenterFrqRequest.REQ_TYPE);
        return request;
    }
    
    @Override
    protected void updateTargetRequest () {
        
        // The request is filled only while a selection figure with non-zero width exists;
        // otherwise it keeps the values it already had.
        SetSpecCenterFrqRequest setSCFR = (SetSpecCenterFrqRequest)getTargetRequest();
        
        if (selectionFigure == null || selectionFigure.getBounds().width == 0) {
            return;
        }
        
        setSCFR.setFrq(frqohz);
        setSCFR.setOffset(frqohzoffset);
    }
    
    @SuppressWarnings ("restriction")
    @Override
    public void performHandleDown (int button) {

        if (isIllustration()) {
            return;
        }
        
        // Only button 1 opens the dialog; other buttons do nothing.
        if (button == 1) {
            
            DiagEditPart diagEditPart = getDiagEditPart();
            
            // Acquisition (FID acquisition) diagrams are excluded, so the dialog only opens over
            // processing diagrams.
            if (diagEditPart == null || diagEditPart instanceof AcquDiagEditPart) {
                return;
            }
            Shell shell = Display.getCurrent().getActiveShell();
            
            // The cast assumes the active dataset is a WorkSpace; getParaValue and the setters
            // make the same assumption.
            WorkSpace ws = (WorkSpace)NmrDataCenter.getInstance().getActiveNmrDataSet();
            
            //当前维度
            int currChannel = ws.getCurrchannel();
            
            //自旋类型
            String swAppend = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
            
            //核类型
            String nucAppend = ParameterManager.getNucAppendName(currChannel, CommonStruct.DimensionType.D1, 
                    ws.getDimFns(CommonStruct.ParaStatus.STATUS));
            
            //处理参数维度号
            String procAppend = ParameterManager.getProcAppendName(CommonStruct.DimensionType.D1);
            
            double si = 0;
            double swhz = 0;
            double sfrq = 0;
            // This local shadows the field of the same name; the field is assigned only after the
            // dialog returns OK, so a cancel leaves the tool's state unchanged.
            double frqohz = 0;
            double frqo = 0;
            
            // Any parameter missing from its set makes getParaValue throw, and a non-numeric value
            // makes parseDouble throw; both cases log two errors and return before the dialog
            // opens.
            try {
                si =  Double.parseDouble(getParaValue("procparas", "si" + procAppend));
                swhz = Double.parseDouble(getParaValue("acquparas", "swhz" + swAppend));
                sfrq = Double.parseDouble(getParaValue("acquparas", "sfrq" + nucAppend));
                //原有的中心频率
                frqohz = Double.parseDouble(getParaValue("acquparas", "frqohz" + nucAppend));
                
                //原有的O1参数
                frqo = Double.parseDouble(getParaValue("acqupara",  "frqo" + nucAppend));
                
            } catch (Exception e) {
                NmrDPLog.doubleProError(e.getMessage());
                NmrDPLog.doubleProError(Messages.SetCenterFrqTool_setSpecCenterFailed);
                return ;
            }
            // Index si/2 maps to frqohz, and each index step is worth swhz/si Hz, with lower
            // indexes giving higher frequencies. Example: si=1024, swhz=5000, frqohz=100,
            // startIndex=256 gives 100 + 256*5000/1024 = 1350.
            double frqoffset = frqohz + (si / 2 - startIndex) * swhz / si;
            logger.debug("spec reverse " + NMRGlobal.getInstance().isSpecReverse());
            logger.debug("frqohz " + frqohz + " this.startIndex " + startIndex + " frqoffset " + frqoffset);
            
            // Locale.ROOT fixes '.' as the decimal separator, so the formatted text parses back
            // with Double.parseDouble. The pattern rounds to two places, e.g. 1350.456 becomes
            // 1350.46.
            DecimalFormat format2 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
            SetSpecFrqDialog dialog = new SetSpecFrqDialog(shell, 
                    Double.parseDouble(format2.format(frqoffset)), sfrq);
            
            // On cancel, nothing is written.
            if (dialog.open() == Dialog.OK) {
                this.frqohz = frqohz;
                // The value entered in the dialog is rounded to two decimals in the same way as
                // the suggested value.
                this.frqohzoffset = Double.parseDouble(format2.format(dialog.getFrqoffset()));
                
                //设置新的O1频率
                setParaValue("acqupara", "frqohz" + nucAppend, frqohzoffset);
                
                if (NmrGlobal.getInstance().getSolventSuppressionType() == 2) {
                    try {
                        // frqo is read again after the frqohz write. Its difference from the frqo
                        // value read before the dialog is the shift that gets applied to reffrq.
                        double newFrqo = Double.parseDouble(getParaValue("acqupara",  "frqo" + nucAppend));
                        double oldReffrq = Double.parseDouble(getParaValue("procparas",  "reffrq" + nucAppend));
                        // Example: frqo goes from 500 to 620 and reffrq was 30, so the new reffrq
                        // is 620 - 500 + 30 = 150.
                        double newReffrq = newFrqo - frqo + oldReffrq;
                        
                        //修改PROC的reffrq
                        setParaValueWithForce("procpara", "reffrq" + nucAppend, newReffrq);
                        // The same value goes into both the procpara and procparas sets through
                        // setValue with the forcing flags. A missing name in either set is only
                        // logged.
                        setParaValueWithForce("procparas", "reffrq" + nucAppend, newReffrq);
                        
                    } catch (Exception e) {
                        NmrDPLog.doubleProError(e.getMessage());
                        NmrDPLog.doubleProError(Messages.SetCenterFrqTool_setSpecCenterFailed);
                        return ;
                    }
                }
            }
        }
    }
    
    /**
     * Dragging intentionally has no effect; only clicks and moves matter to this tool.
     */
    @Override
    public void performDragInProgress () {
    }
    
    /* 
     * 鼠标指针离开
     */
    @Override
    protected void performExited () {
        this.eraseAllFeedback();
    }
    /**
     * 清除辅助线和选择框
     */
    private void eraseAllFeedback() {
        removeFeedback(pivotLineFigure);
        eraseSelectionFeedback();
    }

    /**
     * 清除鬼影图片
     */
    private void eraseSelectionFeedback() {
        // The null check lets this run any number of times; after the first call, the later calls
        // do nothing.
        if (selectionFigure != null) {
            removeFeedback(selectionFigure);
            selectionFigure = null;
        }
    }
    
    /**
     * 鼠标移动到Model上时的处理
     */
    @Override
    public void performHandleMove () {
        
        // The pivot line is only drawn once the feedback layer exists.
        if (getFeedback() != null) {
            
            removeFeedback(pivotLineFigure);
            
            DiagEditPart editPart = getDiagEditPart();
            if (editPart == null) {
                return;
            }
            
            DiagFigure df = (DiagFigure)editPart.getPrimaryFigure();
            DiagData dd = (DiagData)editPart.getModel();
            
            // A 1x1 rectangle at the mouse location is translated into the pivot figure's
            // coordinates to get the x pixel used for the index lookup.
            Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
            
            this.addFeedback(pivotLineFigure);
            pivotLineFigure.translateToRelative(rt);
            
            int xPixel = rt.getTopLeft().x;
            
            startIndex = df.getIndexByX(xPixel);
            // The index one pixel to the right marks the end of the range that this pixel covers.
            float endIndex = df.getIndexByX(xPixel + 1);
            
            // Labels and intensity are only updated for indexes within [0, dataSize). Outside that
            // range the line keeps its previous labels and position.
            if (startIndex >= 0 && startIndex < dd.getDataSize()) {
                
                String xValue = "";
                
                // Spectra are labelled in ppm and Hz with five decimals; FIDs are labelled in
                // seconds with three decimals.
                if (dd.isSpec()) {
                    
                    float ppm = DiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.ppm.toString());
                    float hz = DiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.Hz.toString());
                    
                    xValue = MathUtils.getStrForNDecimal(ppm, 5) + " ppm / " 
                            + MathUtils.getStrForNDecimal(hz, 5) + " Hz";
                    
                } else {
                    
                    float sec = DiagDataUtils.getXValueByIndex(dd, startIndex, FidXUnit.Sec.toString());
                    xValue = MathUtils.getStrForNDecimal(sec, 3) + " sec";
                }
                
                if (startIndex == dd.getDataSize()) {
                    startIndex = dd.getDataSize() - 1;
                }
                // At the right edge, endIndex can equal dataSize; it is clamped to the last index
                // so the label never shows a position past the data.
                if (endIndex == dd.getDataSize()) {
                    endIndex = dd.getDataSize() - 1;
                }
                
                String index = "index = " + (int)startIndex + " - " + (int)endIndex;
                
                // The intensity comes from the real or the imaginary array, whichever the data
                // currently shows, at startIndex truncated to an int.
                float intensity = dd.isReal() ? 
                        dd.getTrace().getRealData()[(int)startIndex] : dd.getTrace().getImagData()[(int)startIndex];
                        
                String yValue = "value = " +  MathUtils.getStrForNDecimal(intensity, 2);
                
                pivotLineFigure.setX(xPixel);
                
                String[] titles = new String[3];
                titles[0] = xValue;
                titles[1] = index;
                titles[2] = yValue;
                
                DiagFigRender dfr = (DiagFigRender)dd.getFigureRender();
                
                // The titles appear only when cursor info is enabled; a y offset of 25 moves them
                // below a shown diagram title.
                if (dfr.isShowCursorInfo()) {
                    if (dfr.isShowTitle()) {
                        pivotLineFigure.setyOffset(25);
                    } else {
                        pivotLineFigure.setyOffset(0);
                    }
                    pivotLineFigure.setTitles(titles);
                } else {
                    pivotLineFigure.setTitles(null);
                }
            }
                        
            // The pivot figure takes a copy of the whole feedback layer's bounds, so the line can
            // span the full height.
            Rectangle rect = getFeedback().getBounds().getCopy();

            pivotLineFigure.setBounds(rect);
            pivotLineFigure.repaint();
        }
    }
    
    /**
     * 重写deactivate()方法
     */
    @Override
    public void deactivate () {
        // The feedback is erased before super.deactivate so that no figures are left on the layer
        // after the tool is switched out.
        eraseAllFeedback();
        super.deactivate();
    }
    
    /* 
     * 鼠标指向空白处
     */
    @Override
    protected boolean handleInvalidInput () {
        
        // Only the selection figure is cleared; the pivot line stays until the mouse leaves the
        // viewer or the tool is deactivated.
        eraseSelectionFeedback();
        
        return true;
    }
    
    /* 
     * 鼠标松开
     */
    @Override
    public void performHandleUp () {
        
    }
    
    /**
     * 得到参数值
     * @param paraSetName 参数集合名称
     * @param paraName 参数名称
     * @return 返回参数值
     * @throws Exception
     */
    private String getParaValue(String paraSetName, String paraName) throws Exception {
        
        // The value comes back as its String.valueOf text, which callers parse. A missing name is
        // logged and then thrown as an Exception with the same message.
        WorkSpace workspace = (WorkSpace)NmrDataCenter.getInstance().getActiveNmrDataSet();
        ParameterSet parameterSet = workspace.getParameterSet(paraSetName);
        
        if (parameterSet.contains(paraName)) {
            Parameter parameter = parameterSet.getParameter(paraName);
            return String.valueOf(parameter.getValue());
        } else {

            NmrDPLog.proLogger().error(NLS.bind(Messages.SetCenterFrqTool_getParaFailed, paraName));
            throw new Exception(NLS.bind(Messages.SetCenterFrqTool_getParaFailed, paraName));
        }
    }
    
    /**
     * 修改参数值
     * @param paraSetName 参数集合名称
     * @param paraName 参数名称
     * @param value 新的参数值
     */
    private void setParaValue(String paraSetName, String paraName, Object value) {
        
        WorkSpace workspace = (WorkSpace)
                NmrDataCenter.getInstance().getActiveNmrDataSet();
        ParameterSet parameterSet = workspace.getParameterSet(paraSetName);
        
        // Unlike getParaValue, a missing parameter here is only logged; nothing is thrown and the
        // caller carries on.
        if (parameterSet.contains(paraName)) {
            Parameter parameter = parameterSet.getParameter(paraName);
            parameter.setValueWithJS(value);
        } else {
            NmrDPLog.doubleProError(NLS.bind(Messages.SetCenterFrqTool_getParaFailed, paraName));
            return;
        }
    }
    
    private void setParaValueWithForce(String paraSetName, String paraName, Object value) {
        WorkSpace workspace = (WorkSpace)
                NmrDataCenter.getInstance().getActiveNmrDataSet();
                
                ParameterSet parameterSet = workspace.getParameterSet(paraSetName);
                
                if (parameterSet.contains(paraName)) {
                    Parameter parameter = parameterSet.getParameter(paraName);
                    parameter.setValue(value, true, false, true);
                    
                } else {
                    NmrDPLog.doubleProError(NLS.bind(Messages.SetCenterFrqTool_getParaFailed, paraName));
                    return;
                }
    }
    
    /**
     * The modal dialog shows the base frequency (sfrq) as read-only text next to an editable
     * frequency field. The number it accepts is kept in frqoffset for the tool to read after
     * open() returns.
     */
    class SetSpecFrqDialog extends Dialog {

        private double frqoffset = 0; 
        
        private double baseoffset = 0;
        
        private Text input;
        
        /**
         * @param parentShell 父窗体
         * @param frqoffset 中心频率偏移值
         * @param baseoffset 基础频率
         */
        protected SetSpecFrqDialog(Shell parentShell, double frqoffset, double baseoffset) {
            super(parentShell);
            // APPLICATION_MODAL blocks input to other windows until the dialog closes.
            setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.APPLICATION_MODAL | getDefaultOrientation());
            this.frqoffset = frqoffset;
            this.baseoffset = baseoffset;
        }
        
        /**
         * 重写父类的configureShell()方法
         * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
         */
        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(Messages.SetCenterFrqTool_shellTitle);
        }
        
        /**
         * 重写父类的createDialogArea()方法
         * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected Control createDialogArea(Composite parent) {
            
            Composite top = new Composite(parent, SWT.NONE);
            GridLayout gridLayout = new GridLayout(2, false);
            gridLayout.marginWidth = 15;
            gridLayout.marginHeight = 15;
            gridLayout.horizontalSpacing = 10;
            gridLayout.verticalSpacing = 17;
            top.setLayout(gridLayout);
            
            Label label0;
            label0 = new Label(top, SWT.NONE);
            label0.setText(Messages.SetCenterFrqTool_baseFreqLabel);
            
            label0 = new Label(top, SWT.NONE);
            label0.setText(String.valueOf(baseoffset));
            
            label0 = new Label(top, SWT.NONE);
            label0.setText(Messages.SetCenterFrqTool_freqOffsetLabel);
            
            input = new Text(top, SWT.BORDER);
            input.setText(String.valueOf(frqoffset));
            
            GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.widthHint = 150;
            input.setLayoutData(gridData);
            
            // e.text is accepted only if it occurs as a contiguous run inside "0123456789.-".
            // Single characters and deletions (empty text, found at index 0) pass, while a paste
            // such as "5.0" is rejected.
            input.addVerifyListener(new VerifyListener() {
                
                @Override
                public void verifyText(VerifyEvent e) {
                    String string = e.text;
                    String allow = "0123456789.-";
                    e.doit = allow.indexOf(string) >= 0;
                }
            });
            
            Label labelSpace = new Label(top, SWT.SEPARATOR | SWT.HORIZONTAL);
            GridData data = new GridData(GridData.FILL, SWT.BOTTOM, true, false);
            data.horizontalSpan = 2;
            labelSpace.setLayoutData(data);
            
            return top;
        }
        
        /**
         * 重写父类的okPressed()方法
         */
        @Override
        protected void okPressed() {
            
            String text = input.getText().toString();
            
            // Pressing OK with an empty field leaves the dialog open and does nothing else.
            if (text.isEmpty()) {
                return ;
            }
            
            double parseDouble = 0;
            try {
                // Text that passes the key filter can still fail to parse, e.g. "1-2". That case
                // shows a warning and keeps the dialog open.
                parseDouble = Double.parseDouble(text);
                
            } catch (NumberFormatException e) {

                MessageDialog.openWarning(getShell(), 
                        Messages.SetCenterFrqTool_messageDialog_title, Messages.SetCenterFrqTool_messageDialog_message);
                return;
            }
            
            // Before closing, the active editor's process panel is disposed and cleared, which
            // ends the mode that the handler started.
            IDPEditorPart part = getWorkbenchPart();
            
            if (part != null && part instanceof DiagCommonEditor) {
                
                AbstractProcessUI processUI = ((DiagCommonEditor)part).getProcessUI();
                
                if (processUI != null) {
                    processUI.dispose();
                    ((DiagCommonEditor)part).setProcessUI(null);
                }
            }
            
            // The value is stored before super.okPressed closes the dialog, so getFrqoffset
            // returns the user's number once open() returns OK.
            setFrqoffset(parseDouble);
            
            super.okPressed();
        }

        private IDPEditorPart getWorkbenchPart() {
            return DPUtils.getActiveGraphicalEditor();
        }

        public double getFrqoffset() {
            return frqoffset;
        }

        
        public void setFrqoffset(double frqoffset) {
            this.frqoffset = frqoffset;
        }
        
        public double getBaseoffset() {
            return this.baseoffset;
        }
        
    }
    
}
