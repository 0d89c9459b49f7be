/*
 * Shows a modal dialog for editing the contour levels of a 2D diagram model and applying them back
 * to that model. createDialogArea builds a table of the current levels and a parameter group, then
 * init() fills the widgets from the model and from the constructor's base levels and increments.
 * Apply (the OK button) parses the fields, recomputes the levels with ContourUtil, writes them and
 * a display position into the model, and rebuilds the table; the dialog stays open until Exit is
 * pressed. The sign, base-level and increment fields are shared by okPressed, saveValues and the
 * table's row colouring.
 */
package com.solrotra.nmr.process.diagram2d.dialogs;

import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil.Sign;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * 编辑等高线级别对话框
 */
public class EditContourLevelsDialog extends Dialog {

    // 表格
    private TableViewer tableViewer = null; 
    
    // 符号下拉框
    private Combo signCombo = null; 
    
    // 文本框, 用于保存当前行数值: 最大值, 最小值, 正基本级别, 负基本级别, 正级别递增, 负级别递增
    private HashMap<Integer, Text> texts = new HashMap<Integer, Text>(); 
    
    // 等高线层数
    private Slider levelsNumSlider = null;
    int levelCountDefault = 5;
    // 标签，用于显示等高线层数
    private Label levelsNumLabel = null; 
    
    // 保存原有模型数据
    private DiagData2D model = null; 

    // 保存编辑对话框新值
    private ContourUtil.Sign sign = ContourUtil.Sign.POS_NEG;
    /**
     * Last parsed or initial parameters; the increments are percentages as typed, and okPressed
     * divides them by 100 only when computing levels.
     */
    private float posBl = 0.0f, posInc = 0.0f, negBl = 0.0f, negInc = 0.0f;
    /**
     * Set only by checkInputValid from the slider, so it is valid only after a successful parse.
     */
    private int levelCount = 0;
    
    //自动滚动位置
    private int levelDisplayNum = 0; 

    /**
     * The sign comes from the model, not from the arguments; the four float arguments only seed
     * the editable fields.
     */
    public EditContourLevelsDialog(Shell parentShell, DiagData2D model, float posBl, float posInc, float negBl, float negInc) {
        super(parentShell);

        setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE
                | SWT.MAX | getDefaultOrientation());

        this.model = model;
        this.sign = model.getSign();
        this.posBl = posBl;
        this.posInc = posInc;
        this.negBl = negBl;
        this.negInc = negInc;
    }
    
    // 对话框区域
    @Override
    protected Control createDialogArea(Composite parent) {
        // init() must run after both widget groups exist, because it fills the table, texts, combo
        // and slider they create.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, true));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        createTableViewer(composite);
        createRequiredParametersGroup(composite);

        // 初始化内容
        init();

        return composite;
    }
    
    // 表格
    protected void createTableViewer(Composite parent) {
        // Vertical scrolling of the table area; the composite's minimum size is set at the end of
        // this method.
        ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL);
        sc.setExpandVertical(true);
        sc.setExpandHorizontal(true);
        sc.setAlwaysShowScrollBars(false);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = 300;
        sc.setLayoutData(gd);
        
        Composite composite = new Composite(sc, SWT.FULL_SELECTION);
        composite.setLayout(new FillLayout());
        tableViewer = new TableViewer(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        // 设置表头
        String[] tableColumnHeaders = new String[] { Messages.EditContourLevelsDialog_tableCol_index, 
                Messages.contour_pos, Messages.contour_neg };

        // pack() runs first, but the fixed widths set right after it replace the packed widths: 60
        // for the index column, 150 for the others.
        for (int i = 0; i < tableColumnHeaders.length; i++) {
            TableColumn column = new TableColumn(table, 16, i);
            column.setText(tableColumnHeaders[i]);
            column.setMoveable(true);
            column.pack();
            
            if (i == 0) {
                column.setWidth(60);
            } else {
                column.setWidth(150);
            }
        }
        
        // 表项改变响应事件，设置当前选中等高线行索引
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Clicking a row stores its position counted from the last row as the display
                // position; with a level count of 5, clicking row 4 stores 5 - 4 + 1 = 2, which
                // getBackground then uses to shade rows.
                Item item = null;
                ISelection selection = event.getSelection();
                if(selection != null && selection instanceof StructuredSelection){
                    Object selectedObject = ((StructuredSelection) selection).getFirstElement();
                    if(selectedObject != null && selectedObject instanceof Item){
                        item = (Item)selectedObject;
                    }
                }
                if(item != null){
                    try {
                        //设置当前显示的等高线行索引
                        model.setLevelDisplay(model.getLevelCount()-item.index+1);
                        tableViewer.refresh(); //更新表格
                    } catch (Exception e) {
                        NmrDPLog.proLogger().error("Get current selection index error."); //$NON-NLS-1$
                    }
                }
            }
        });

        // 设置LabelProvider, ContentProvider
        tableViewer.setContentProvider(new TableContentProvider());
        tableViewer.setLabelProvider(new TableLabelProvider());
        sc.setContent(composite);
        
        // Using the preferred size as the minimum makes the scrolled composite show a scrollbar
        // when it is shorter than the table.
        Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        composite.setSize(point);
        sc.setMinSize(point);
    }

    /**
     * 创建参数组
     */
    private void createRequiredParametersGroup(Composite parent) {
        // Five columns per row: a caption, the positive value, a suffix label, the negative value
        // and a suffix label; each row below fills exactly five cells.
        Group group = new Group(parent, SWT.NONE);
        group.setText(Messages.EditContourLevelsDialog_paramsGroup);
        GridLayout gl = new GridLayout(5, false);
        gl.marginWidth = 10;
        gl.verticalSpacing = 5;
        gl.horizontalSpacing = 5;
        group.setLayout(gl);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // 符号下拉框
        SWTUtils.addLabel(group, Messages.EditContourLevelsDialog_signLabel, null);
        // Created empty; init() sets the items, which depend on the sign found in the model.
        signCombo = SWTUtils.addCombo(group, new String[0], new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        SWTUtils.addLabel(group, "", null); //$NON-NLS-1$

        // 标题: 正, 负
        SWTUtil.createLabel(group, null, null);
        SWTUtil.createLabel(group, Messages.contour_pos, new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        SWTUtil.createLabel(group, null, null);
        SWTUtil.createLabel(group, Messages.contour_neg, new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        SWTUtil.createLabel(group, null, null);

        // 数据文本编辑框: 最大, 最小, 正基本级别, 负基本级别, 正级别递增, 负级别递增
        createRow(group, Messages.EditContourLevelsDialog_maxLabel, false, SWT.BORDER | SWT.READ_ONLY, false);
        // Each createRow call adds a positive text then a negative text, so ids follow creation
        // order: the max row gives ids 0 (max) and 1 (min), base level gives 2 and 3, increment
        // gives 4 and 5, matching IContourConstants.
        createRow(group, Messages.EditContourLevelsDialog_baseLevelLabel, false, SWT.BORDER, true);
        createRow(group, Messages.EditContourLevelsDialog_incrementLabel, true, SWT.BORDER, false);

        // 层数
        SWTUtil.createLabel(group, Messages.EditContourLevelsDialog_levelNumLabel, null);
        // Only the label is updated while dragging; the chosen count is read in checkInputValid
        // when Apply is pressed.
        levelsNumSlider = new Slider(group, SWT.BORDER);
        levelsNumSlider.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        //层数滚动条事件，
        levelsNumSlider.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                //当前等高线层数变化，相应的标签也需要更新
                levelsNumLabel.setText(Integer.toString(levelsNumSlider.getSelection()));
            }
        });
        
        // Fixed width of about three characters so counts up to the slider's maximum fit without
        // relayout.
        int minWidthPixels = SWTUtil.convertWidthInCharsToPixels(group.getFont(), 3);
        int minHeightPixels = SWTUtil.convertHeightInCharsToPixels(group.getFont(), 1);
        levelsNumLabel = SWTUtil.createLabel(group, "", new GridData(minWidthPixels, minHeightPixels)); //$NON-NLS-1$
    }

    /**
     * showPercent adds a "% " suffix after both texts; it is used for the increment row, whose
     * values are percentages.
     */
    private void createRow(Composite parent, String label, boolean showPercent, int style, boolean add) {
        String label1 = showPercent ? "% " : ""; //$NON-NLS-1$ //$NON-NLS-2$

        // 标题
        SWTUtil.createLabel(parent, label, null);

        // 正数值
        Text text1 = createText(parent, style, new GridData(GridData.FILL_HORIZONTAL), add);
        SWTUtil.createLabel(parent, label1, null);

        // 负数值
        Text text2 = createText(parent, style, new GridData(GridData.FILL_HORIZONTAL), add);
        SWTUtil.createLabel(parent, label1, null);

        // 负数值永远和正数值长度相同
        GridData gd2 = (GridData) text2.getLayoutData();
        // Reads back the GridData passed to createText and sets its width hint so the negative
        // text takes the positive text's preferred width.
        gd2.widthHint = text1.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    }

    private Text createText(Composite parent, int style, GridData gridData, boolean add) {
        Text text = SWTUtil.createText(parent, style, null, gridData);
        // The id equals the number of texts created so far, so ids run 0, 1, 2 … in creation
        // order.
        int id = texts.isEmpty() ? 0 : texts.size();
        texts.put(id, text);
        return text;
    }

    protected Text getText(int id) {
        return texts.get(id);
    }
    
    // 初始化
    private void init() {
        // 初始化表格
        List<Item> list = getInput(model.getSign(), model.getLevels());
        // getInput returns null when the model has no levels, and the viewer is then given that
        // null input.
        tableViewer.setInput(list);

        // 初始化text
        float[] maxMin = model.getMaxMin();
        // The sign found in the model limits the choices: only a POS_NEG result offers all three
        // signs, and a one-sided sign fixes the missing max or min field at 0.
        ContourUtil.Sign sign = ContourUtil.getSign(model);
        if (ContourUtil.Sign.POS_NEG == sign) {
            signCombo.setItems(new String[] { ContourUtil.Sign.POS_NEG.toString(), ContourUtil.Sign.POSITIVE.toString(), ContourUtil.Sign.NEGATIVE.toString() });
            texts.get(IContourConstants.MAX_ID).setText(Float.toString(maxMin[0]));
            texts.get(IContourConstants.MIN_ID).setText(Float.toString(maxMin[1]));
        } else if (ContourUtil.Sign.POSITIVE == sign) {
            signCombo.setItems(new String[] { ContourUtil.Sign.POSITIVE.toString() });
            texts.get(IContourConstants.MAX_ID).setText(Float.toString(maxMin[0]));
            texts.get(IContourConstants.MIN_ID).setText("0"); //$NON-NLS-1$
        } else if (ContourUtil.Sign.NEGATIVE == sign) {
            signCombo.setItems(new String[] { ContourUtil.Sign.NEGATIVE.toString() });
            texts.get(IContourConstants.MAX_ID).setText("0"); //$NON-NLS-1$
            texts.get(IContourConstants.MIN_ID).setText(Float.toString(maxMin[1]));
        }

        // 初始化输入框
        final Text posBLText = getText(2);
        // Fields are fetched by their creation ids (2 to 5); verify listeners restrict the
        // positive base level to positive numbers, the negative base level to negative numbers and
        // both increments to positive numbers.
        posBLText.setText(Float.toString(posBl));
        posBLText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
        final Text negBLText = getText(3);
        negBLText.setText(Float.toString(negBl));
        negBLText.addVerifyListener(VerifyListenerUtils.getNegtiveFloatVerifyListener());
        final Text posIncText = getText(4);
        posIncText.setText(Float.toString(posInc));
        posIncText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
        final Text negIncText = getText(5);
        negIncText.setText(Float.toString(negInc));
        negIncText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());

        // Registered before the combo text is set below so that the initial sign already enables
        // only the fields that sign uses.
        signCombo.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                ContourUtil.Sign sign = ContourUtil.Sign.getEnumValue(signCombo.getText());
                
                if (sign == ContourUtil.Sign.POS_NEG) {
                    posBLText.setEnabled(true);
                    negBLText.setEnabled(true);
                    posIncText.setEnabled(true);
                    negIncText.setEnabled(true);
                } else if (sign == ContourUtil.Sign.POSITIVE) {
                    posBLText.setEnabled(true);
                    negBLText.setEnabled(false);
                    posIncText.setEnabled(true);
                    negIncText.setEnabled(false);
                } else if (sign == ContourUtil.Sign.NEGATIVE) {
                    posBLText.setEnabled(false);
                    negBLText.setEnabled(true);
                    posIncText.setEnabled(false);
                    negIncText.setEnabled(true);
                }                
            }
        });
        // Falls back to the first entry when the combo ends with empty text after setting the
        // model's sign.
        signCombo.setText(this.sign.toString());
        if (signCombo.getText().trim().isEmpty()) {
            signCombo.select(0);
        }

        // 初始化层数
        levelsNumSlider.setValues(model.getLevelCount(), 1, 65, 1, 1, 5);
        // The slider above starts at the model's level count, with minimum 1, maximum 65, thumb 1,
        // step 1 and page step 5; with a thumb of 1 the highest selectable value is 64.
        levelsNumLabel.setText(Integer.toString(model.getLevelCount()));
    }
    
    /**
     * Walks up the parent chain to the first WorkspaceContainer and looks up its data set; returns
     * null if no container is found, its id is null, or the data set is not a WorkSpace.
     */
    protected WorkSpace getWorkSpace(DPElement element){
        NmrDataID id = null;
        for(DPElement current = element; current != null; current = current.getParent()){
            if(current instanceof WorkspaceContainer){
                id = ((WorkspaceContainer) current).getNmrDataID();
                break;
            }
        }
        
        if(id != null){
            NmrDataSet nmrDataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
            if(nmrDataSet != null && nmrDataSet instanceof WorkSpace){
                return (WorkSpace)nmrDataSet;
            }
        }
        
        return null;
    }
    
    // 配置title
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.EditContourLevelsDialog_title);
    }
    
    // 修改按钮文本
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK becomes Apply and Cancel becomes Exit; because okPressed never calls the superclass,
        // Apply leaves the dialog open.
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.OK_ID).setText(Messages.EditContourLevelsDialog_applyButton);
        getButton(IDialogConstants.CANCEL_ID).setText(Messages.EditContourLevelsDialog_exitButton);
    }
    
    // 点击ok按钮响应
    @Override
    protected void okPressed() {
        // 校验
        if (!checkInputValid()) {
            // checkInputValid has already shown the error dialog; nothing in the model changes.
            return;
        }

        // 使用新值重新计算级别
        float[] oldLevels = model.getLevels();
        // The previous levels, display position and sign are captured before any setter runs, so
        // the displayed old level can be located afterwards.
        int oldDisplay = model.getLevelDisplay();
        int oldCount = model.getLevels().length;
        Sign oldSign = model.getSign();
        try {
            // Increments are entered as percentages, so 20 becomes 0.2 here; the new sign and
            // level count are the ones checkInputValid just stored.
            float[] levels = ContourUtil.getLevels(posBl, negBl, posInc / 100, negInc / 100, levelCount, ContourUtil.Method.MULTI, sign);

            // 新值和旧值相同则返回
            if (Arrays.equals(levels, oldLevels)) {
                // Identical levels leave the model untouched, though the finally block still runs.
                return;
            }

            // Brackets the batch of model updates with the setEnd(true, true) call in the finally
            // block, which runs even if a setter throws.
            model.setEnd(false, false);
            // 设置新值
            model.setSign(sign);
            model.setLevelCount(levelCount);
            model.setLevels(levels);
            //自动滚动到旧值最近位置
            if (null != oldLevels && oldLevels.length > 0) {
                // Finds the old displayed level: for a negative sign the position counts from the
                // start of the array, otherwise from its end, mirroring how the table maps rows to
                // positions.
                float oldLevel = 0;
                if(oldSign == Sign.NEGATIVE){
                    oldLevel = oldLevels[oldDisplay - 1];
                }else{
                    oldLevel = oldLevels[oldCount - oldDisplay];
                }
                if(oldSign != Sign.NEGATIVE && sign != Sign.NEGATIVE){
                    // Example: old positive levels [1,2,4,8,16] with display 2 give oldLevel =
                    // oldLevels[5 - 2] = 8; new levels [1,3,9,27] give nearest index 2 (9 is
                    // closer than 3), so the display becomes 4 - 2 = 2.
                    int index_nearest = findNearestValue(levels, oldLevel);
                    if(index_nearest > 0){
                        levelDisplayNum = levels.length - index_nearest;
                    }
                }
                if(oldSign == Sign.NEGATIVE && sign == Sign.NEGATIVE){
                    // Negative levels are counted from the start, so the position is index + 1;
                    // when the sign changes between negative and non-negative, neither branch runs
                    // and the field keeps its previous value.
                    int index_nearest = findNearestValue(levels, oldLevel);
                    if(index_nearest > 0){
                        levelDisplayNum = index_nearest + 1;
                    }
                }
                // Any position outside 1..levelCount, including the initial 0, falls back to half
                // the new level count, e.g. 5 / 2 = 2.
                if(levelDisplayNum > levelCount || levelDisplayNum <= 0){
                    levelDisplayNum = model.getLevelCount() / 2;
                }
                model.setLevelDisplay(levelDisplayNum);
            }
            //需要重新计算等高线
            model.setNeedCalContours(true);
            
            // 重新初始化表格
            tableViewer.setInput(getInput(ContourUtil.Sign.getEnumValue(signCombo.getText()), levels));
            // The table is rebuilt from the sign in the combo and the new levels; the values are
            // written to the workspace parameters only when the workbench flag equals 1.
            if (1 == WorkbenchController.flag) {
                // 保存新值
                saveValues();
            }
        } finally {
            // Always runs, including after the early return for unchanged levels.
            model.setEnd(true, true);
        }
    }
    
    /**
     * 查找数组中最接近的值
     */
    private int findNearestValue(float[] levels, float value){
        // Expects levels in ascending order and scans for the first element at or above the value.
        int index = -1;
        for(int i = 0; i < levels.length; i++){
            if(levels[i] >= value){
                index = i;
                break;
            }
        }
        // No element at or above the value, or only the first one, gives -1, which callers reject
        // with their index > 0 check.
        if(index <= 0){
            return -1;
        }
        // Picks the closer of the two neighbours, with ties going to the upper one; for [1,3,9]
        // and 8, |3-8| = 5 is not less than |9-8| = 1, so it returns 2.
        if(Math.abs(levels[index - 1] - value) < Math.abs(levels[index] - value)){
            return index - 1;
        }else{
            return index;
        }
    }

    // 校验输入
    private boolean checkInputValid() {
        // Any parse failure, including an empty field, leaves every field unchanged, because all
        // values are parsed into locals before any field is assigned.
        try {
            String signString = signCombo.getText();
            ContourUtil.Sign sign = ContourUtil.Sign.getEnumValue(signString);

            String posBlStr = getText(IContourConstants.POS_BL_ID).getText();
            float posBl = Float.parseFloat(posBlStr);

            String negBlStr = getText(IContourConstants.NEG_BL_ID).getText();
            float negBl = Float.parseFloat(negBlStr);

            String posIncStr = getText(IContourConstants.POS_INC_ID).getText();
            float posInc = Float.parseFloat(posIncStr);

            String negIncStr = getText(IContourConstants.NEG_INC_ID).getText();
            float negInc = Float.parseFloat(negIncStr);

            // Stored only after all four numbers parsed, so a failed Apply never mixes old and new
            // values.
            this.sign = sign;
            this.posBl = posBl;
            this.negBl = negBl;
            this.posInc = posInc;
            this.negInc = negInc;

            // The slider selection is read here rather than from its listener, so the count
            // applies only on Apply.
            levelCount = levelsNumSlider.getSelection();
        } catch (Exception e) {
            MessageDialog.openError(getShell(), getShell().getText(), "Invalid input"); //$NON-NLS-1$
            return false;
        }

        return true;
    }

    /**
     * 保存值到工作空间, 参数	sign,pos_base_level,neg_base_level,pos_level_inc,neg_level_inc,level_num,level_display_num
     */
    private void saveValues() {
        // 保存值到工作空间
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        // Writes into the active workspace's "specshowparas" set, not necessarily the workspace
        // holding this model.
        ParameterSet paraSet = workSpace.getParameterSet("specshowparas"); //$NON-NLS-1$
        // The sign is saved as the combo text and the increments as the typed percentages; the
        // display position is the value computed in okPressed.
        try {
            // 保存值到参数
            paraSet.getParameter("sign").setValue(signCombo.getText()); //$NON-NLS-1$
            paraSet.getParameter("pos_base_level").setValue(posBl); //$NON-NLS-1$
            paraSet.getParameter("neg_base_level").setValue(negBl); //$NON-NLS-1$
            paraSet.getParameter("pos_level_inc").setValue(posInc); //$NON-NLS-1$
            paraSet.getParameter("neg_level_inc").setValue(negInc); //$NON-NLS-1$
            paraSet.getParameter("level_num").setValue(levelCount); //$NON-NLS-1$
            paraSet.getParameter("level_display_num").setValue(levelDisplayNum); //$NON-NLS-1$

            // 保存参数
            ContourUtil.saveParameters(paraSet, NmrDataCenter.getInstance().getActiveNmrDataSetID());
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Set contour parameter's values failure."); //$NON-NLS-1$
        }
    }
    
    // 获得表格input
    private List<Item> getInput(ContourUtil.Sign sign, float[] levels) {
        // Builds one row per level pair, numbered from 1.
        if (levels == null) {
            NmrDPLog.proLogger().error("Invalid argument: levels"); //$NON-NLS-1$
            return null;
        }
        List<Item> list = new ArrayList<EditContourLevelsDialog.Item>();
        for (int i = 0; i < levels.length; i++) {
            Item item = new Item(i + 1);
            // POS_NEG splits the array in half, the upper half positive and the lower half
            // negative mirrored around the middle: [-8,-4,-2,2,4,8] gives rows (2,-2), (4,-4),
            // (8,-8), and building stops after length / 2 rows. POSITIVE keeps array order,
            // NEGATIVE reverses it, and the unused side stays 0.
            if (ContourUtil.Sign.POS_NEG == sign) {
                // POS_NEG
                if (i > levels.length / 2 - 1) {
                    return list;
                }
                item.pos = levels[levels.length / 2 + i];
                item.neg = levels[levels.length / 2 - i - 1];
            } else if (sign == ContourUtil.Sign.POSITIVE) {
                // POSITIVE
                item.pos = levels[i];
            } else if (sign == ContourUtil.Sign.NEGATIVE) {
                // NEGATIVE
                item.neg = levels[levels.length - i - 1];
            }

            list.add(item);
        }
        return list;
    }
    
    /**
     * One table row: a 1-based row number plus positive and negative level values, each 0 when the
     * sign has no such side.
     */
    private class Item {
        public int index = 0;
        public float pos = 0, neg = 0;

        public Item(int index) {
            this(index, 0, 0);
        }

        public Item(int index, float pos, float neg) {
            this.index = index;
            this.pos = pos;
            this.neg = neg;
        }
    }
    
    // ContentProvider
    protected class TableContentProvider implements IStructuredContentProvider {

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        /**
         * The input must be the List built by getInput.
         */
        public Object[] getElements(Object inputElement) {
            return ((List<?>) inputElement).toArray();
        }
    }

    // LabelProvider, ColorProvider
    protected class TableLabelProvider implements ITableLabelProvider, ITableColorProvider {

        private Color bgColor = ColorConstants.lightBlue;

        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Columns 0 to 2 show the row number, positive level and negative level; other elements or
         * columns get no text.
         */
        public String getColumnText(Object element, int columnIndex) {
            if (!(element instanceof Item)) {
                return null;
            }

            if (columnIndex == 0) {
                return Integer.toString(((Item) element).index);
            } else if (columnIndex == 1) {
                return Float.toString(((Item) element).pos);
            } else if (columnIndex == 2) {
                return Float.toString(((Item) element).neg);
            }

            return null;
        }

        public Color getForeground(Object element, int columnIndex) {
            return null;
        }

        public Color getBackground(Object element, int columnIndex) {
            if (!(element instanceof Item)) {
                return null;
            }
            // Shading uses the dialog's current sign and increment fields together with the
            // model's level count and display position. With an increment of 1 or more it marks
            // the last display rows; with levelNum 5 and display 2, rows with curRow above 5 - 2 -
            // 1 = 2 (rows 4 and 5) are shaded. With an increment between 0 and 1 it marks the
            // first display rows instead.
            int curRow = ((Item) element).index - 1;
            int levelNum;
            int levelDisplayNum;

            //表格中的背景色标志指定区域
            try {
                // Failures reading the model are logged and the cell keeps its default colour.
                levelNum = model.getLevelCount();
                levelDisplayNum=model.getLevelDisplay();  
                if (columnIndex == 1) {
                    // 所有正数
                    if (sign == Sign.POS_NEG || sign == Sign.POSITIVE) {
                        //正正区，levelNum为总的正等高线数
                        if (posInc > 0 && posInc < 1 && curRow < levelDisplayNum) {
                             return bgColor;
                        } else if (posInc >= 1 && curRow > levelNum - levelDisplayNum - 1) {
                             return bgColor;
                        }
                    }

                } else if (columnIndex == 2) {
                    // 所有负数
                    if (sign == Sign.POS_NEG || sign == Sign.NEGATIVE) {
                        //负负区
                        if (negInc > 0 && negInc < 1&&curRow < levelDisplayNum) {
                             return bgColor;
                        } else if (negInc >= 1&&curRow > levelNum - levelDisplayNum - 1) {
                             return bgColor;
                        }
                    }
                }
            } catch (Exception e) {
                NmrDPLog.proLogger().error(e.getMessage());
            }

            return null;
        }

    }

    // 常量
    private interface IContourConstants {
        /**
         * Keys into texts, equal to the creation order of the text fields in
         * createRequiredParametersGroup.
         */
        int MAX_ID = 0;

        int MIN_ID = 1;

        int POS_BL_ID = 2;

        int NEG_BL_ID = 3;

        int POS_INC_ID = 4;

        int NEG_INC_ID = 5;
    }
}
