/*
 * Lets the user pick, for each trace of the active FID, the point range to export and, for 1D
 * data, an optional linear-prediction range, then publishes the choice through static
 * ExportTraceUtils fields. The constructor derives the default folder and file name from the
 * active data set's path. showSimple and showAdvanced rebuild the two scrolled panels from
 * scratch: one shared range for a span of traces, or one row per trace, with current values
 * carried across. Edits in the range fields drive modifyText, which rewrites the suggested file
 * name. okPressed validates the 1-based input and stores 0-based start/end pairs per trace before
 * closing.
 */
package com.solrotra.nmr.analysis.traceshow.ui;

import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.analysis.traceshow.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.ui.util.VerifyListenerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 导出FID数据的对话框
 *
 */
public class ExportFid_Dialog extends Dialog implements VerifyListener , ModifyListener
{
	/**
	 * Advanced-view fields in trace order, so entry i of each list belongs to trace i.
	 * showAdvanced clears and refills all four, and okPressed and modifyText index them by that
	 * position.
	 */
	private List<Text> startIndexTextList = null ;
	private List<Text> endIndexTextList = null ;
	private List<Text> lpStartIndexTextList = null ;
	private List<Text> lpEndIndexTextList = null ;

	/**
	 * Simple-view fields. showSimple creates new widgets for them each time it runs, and
	 * showAdvanced reads their text before disposing them, so they refer to disposed widgets while
	 * the advanced view is shown.
	 */
	private Text startIndexText = null ;
	private Text endIndexText = null ;
	private Text lpStartIndexText = null ;
	private Text lpEndIndexText = null ;
	private Text startTraceText = null ;
	private Text endTraceText = null ;
	
	
	//选择的起始trace编号和结束的trace编号，用于高级视图导出
	private int startTrace = 0 ;
	/**
	 * Both are 1-based trace numbers as typed in the simple view; a trace with 0-based index t
	 * gets the simple-view values when startTrace-1 <= t < endTrace.
	 */
	private int endTrace = 0 ;
	
	private Text exportFileNameText = null ; //导出文件名称
	private Text dirText  = null ; //导出文件路径
	
	
	/**
	 * Holds the folder part of the data set path, including its trailing separator; it is the
	 * default export folder and the directory dialog's start.
	 */
	private String curDir = null ; //当前目录
	private String curName = null ; //当前文件名
	
	/**
	 * True while the per-trace view is shown; setSize, modifyText and okPressed all branch on it.
	 */
	private boolean openAdvanced = false ; //是否启用高级，单一简单、路径范围，就要改为高级查看方式
	
	/**
	 * Set true only by the second radio. Both views reset it to false, and the radio row is hidden
	 * in the advanced view, so it can be true only in the simple view.
	 */
	private boolean exportToArray = false ; //是否导出array维度

	/**
	 * Mirrors whether the LP panel is shown and is set only by showLP; okPressed allocates and
	 * fills the LP array only when it is true.
	 */
	private boolean useLP = false ; //是否进行线性预测
	
	/**
	 * Taken once in the constructor; its size sets the number of advanced rows, and the first
	 * trace's real-data length is the point limit shown and checked.
	 */
	private List<Trace> tracelist = null ;
	private WorkSpace currentWS = null ;
	private CommonStruct.Dimension fidDim = null ;
	private Button advancedBtn = null ;
	private Button lpBtn = null ;
	private Composite lpCom = null ;
	/**
	 * Built at the end of createDialogArea, so it is still null during the first showSimple call
	 * made there.
	 */
	private Composite selectExportModeComp = null ;
	/**
	 * Slot 0 selects 1D export and slot 1 array export; both are filled only after the mode row
	 * exists.
	 */
	private Button [] radios = new Button[2] ;
	
	/**
	 * 构造方法
	 * @param parentShell 
	 */
	public ExportFid_Dialog(Shell parentShell)
	{
		super(parentShell) ;
		WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace() ;
		currentWS = wks ;
		fidDim = currentWS.getDimension() ;
		startIndexTextList = new ArrayList<>() ;
		endIndexTextList = new ArrayList<>() ;
		lpStartIndexTextList = new ArrayList<>() ;
		lpEndIndexTextList = new ArrayList<>() ;
		String path = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath ;
		// Cuts the file name off the end of the path and keeps the separator before it, e.g.
		// "/data/run1/fid" gives "/data/run1/".
		curDir = path.substring(0, path.length()-new File(path).getName().length()) ;
		 
		StringBuilder sb = new StringBuilder(new File(path).getName()) ;
		String showPlaneInfo ="";
		//如果是三维，需要在显示窗口信息后面加上显示的坐标平面信息
		if(currentWS.getDimension()==CommonStruct.Dimension.DIM_3){
			showPlaneInfo = "("+currentWS.getShowPlaneInfo(false)+")";
		}
		// The label text goes in four characters before the end of the file name, so a name like
		// "abc.fid" becomes "abc(index_…)(trace_…).fid"; a shorter name such as "fid" gets it in
		// front. The stored zero-based indices 0 and 511 are shown as "index_1-512".
		sb.insert(Math.max(sb.length()-4, 0), showPlaneInfo+"(index_"+(ExportTraceUtils.startIndexX_ExportFid+1)
				+"-"+(ExportTraceUtils.endIndexX_ExportFid+1)
				+")(trace_"+1+"-"+currentWS.getFidData().getTraceNum()+")")  ;
		curName = sb.toString() ;
		
		FidData fiddata = wks.getFidData() ;
		tracelist = fiddata.getTraceList() ;
	}
	
	/**
	 * Builds the layout from top to bottom: the scrolled range area, the Advanced button with the
	 * optional LP checkbox, the folder and file name rows, and the export-mode radios.
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE) ;
		
		composite.setLayout(new GridLayout(1, false)) ;
		
		//添加滚动条
		ScrolledComposite scrollCompo = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL|SWT.BORDER) ;
		// setSize later casts and adjusts this GridData, so the layout data must stay a GridData.
		scrollCompo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false)) ;
		scrollCompo.setAlwaysShowScrollBars(false) ;
		scrollCompo.setExpandHorizontal(true) ;
		scrollCompo.setExpandVertical(true) ;
		
		final Composite indexCom = new Composite(scrollCompo, SWT.NONE) ;
		indexCom.setLayoutData(new GridData()) ;
		GridLayout gl = new GridLayout(2, true) ;
		indexCom.setLayout(gl) ;
		
		final Composite selectCom = new Composite(indexCom, SWT.NONE) ;
		selectCom.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false)) ;
		// Five columns make one advanced row: a label, the start field, a label, the end field and
		// the point-range label.
		gl = new GridLayout(5, true) ;
		selectCom.setLayout(gl) ;
		
		lpCom = new Composite(indexCom, SWT.NONE) ;
		lpCom.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false)) ;
		// Four columns match one LP row: two labels, each followed by its field.
		gl = new GridLayout(4, true) ;
		lpCom.setLayout(gl) ;
		
		//设置滚动体
		scrollCompo.setContent(indexCom) ;
		
		
		
		Composite cc = new Composite(composite, SWT.NONE) ;
		cc.setLayout(new GridLayout(2,false)) ;
		
		advancedBtn = SWTUtil.createButton(cc, SWT.NONE, Messages.advanced, null) ;
		
		// The LP checkbox exists only for 1D data; elsewhere lpBtn stays null and showLP keeps the
		// LP panel hidden.
		if(fidDim==CommonStruct.Dimension.DIM_1){
			
			lpBtn = SWTUtil.createButton(cc, SWT.CHECK, Messages.ExportFid_Dialog_LP, null) ;
		}
		
		advancedBtn.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				// Each press swaps the views. Afterwards the sizes are recomputed, the layout is
				// redone from the scrolled area up through its two parents, and initializeBounds
				// resets the shell size to fit.
				if(openAdvanced)
				{
					showSimple(selectCom,lpCom) ;
				}else
				{
					showAdvanced(selectCom,lpCom) ;
				}
				setSize(scrollCompo,indexCom,selectCom, lpCom) ;
				scrollCompo.layout() ;
				scrollCompo.getParent().layout() ;
				scrollCompo.getParent().getParent().layout() ;
				initializeBounds() ;
			}
		});
		if(lpBtn!=null){
			
			lpBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) 
				{
					// showLP sets useLP before setSize runs, because setSize reads useLP to choose
					// the width.
					showLP(scrollCompo,indexCom,lpCom,lpBtn.getSelection()) ;
					setSize(scrollCompo,indexCom,selectCom, lpCom) ;
					lpCom.layout() ;
					scrollCompo.layout() ;
					scrollCompo.getParent().layout() ;
					scrollCompo.getParent().getParent().layout() ;
					initializeBounds() ;
				}
			});
		}
		//初始展示简单视图
		showSimple(selectCom,lpCom) ;
		showLP(scrollCompo,indexCom,lpCom,false);
		// Runs after the first showLP call, so the initial width counts only the left panel.
		setSize(scrollCompo,indexCom,selectCom, lpCom) ;
		
		
		//导出文件名称右边的一排，可接受用户输入导出文件名称或者修改导出路径
		Composite downCom = new Composite(composite, SWT.NONE) ;
		gl = new GridLayout(3, false) ;
		downCom.setLayout(gl) ;
		
		SWTUtil.createLabel(downCom, Messages.exportTo+" :  ", null) ;
		
		dirText = SWTUtil.createText(downCom, SWT.BORDER, null, null) ;
		dirText.setText(curDir) ;
		Button but = SWTUtil.createButton(downCom, SWT.NO_FOCUS, Messages.selectDir,
				null) ;
		but.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				openDirectoryDialog() ;
			}
		});
		
		SWTUtil.createLabel(downCom, Messages.inputFileName+" :  ", null) ;
		exportFileNameText = SWTUtil.createText(downCom, SWT.BORDER, null, null) ;
		// This starting name comes from the constructor; modifyText replaces it after any later
		// edit of a range field.
		exportFileNameText.setText(curName) ;
		
		
		// The base dialog area serves as the export-mode row, which showSimple shows and
		// showAdvanced excludes from the layout.
		selectExportModeComp = (Composite) super.createDialogArea(composite);
		gl = new GridLayout(3, false) ;
		selectExportModeComp.setLayout(gl) ;
		
		SWTUtil.createLabel(selectExportModeComp, Messages.exportMode + " : ", null) ;
		
		Button radio1 = createRadio(selectExportModeComp, Messages.exportTo1D, false) ;
		Button radio2 = createRadio(selectExportModeComp, Messages.exportToArray, true) ;
		
		// The first radio starts selected, matching the initial exportToArray value of false.
		radio1.setSelection(true) ;
		radios[0] = radio1 ;
		radios[1] = radio2 ;

		getShell().layout() ;
		return composite ;
	}
	
	/**
	 * 根据具体设置父容器大小
	 * @param scrollCompo 总滚动条父容器
	 * @param indexCom 总滚动条内容容器
	 * @param selectCom 滚动条左边内容容器
	 * @param lpCom 滚动条右边内容容器
	 */
	private void setSize(ScrolledComposite scrollCompo,Composite indexCom,Composite selectCom,Composite lpCom){
		// The width follows the panels' preferred sizes: the left panel alone, or both panels plus
		// 20 pixels when LP is shown, so widths of 300 and 200 give 520.
		Point p = selectCom.computeSize(SWT.DEFAULT, SWT.DEFAULT) ;
		int selectWidth = p.x ;
		
		p = lpCom.computeSize(SWT.DEFAULT, SWT.DEFAULT) ;
		int lpWidth = p.x ;
		
		int allWidth = selectWidth+lpWidth+20 ;
		
		if(useLP){
			((GridData)scrollCompo.getLayoutData()).widthHint = allWidth ;
			scrollCompo.setMinWidth(allWidth) ;
		}else{			
			((GridData)scrollCompo.getLayoutData()).widthHint = selectWidth ;
			scrollCompo.setMinWidth(selectWidth) ;
		}
		// The simple view gets its full content height. The advanced view is capped at 200 pixels
		// while its minimum height stays the full content height, so the per-trace rows scroll.
		int allHeight = indexCom.computeSize(SWT.DEFAULT, SWT.DEFAULT).y ;
		if(openAdvanced){
			((GridData)scrollCompo.getLayoutData()).heightHint = 200 ;
			scrollCompo.setMinHeight(allHeight) ;
		}else{			
			((GridData)scrollCompo.getLayoutData()).heightHint = allHeight ;
			scrollCompo.setMinHeight(allHeight) ;
		}
	}
	
	/**
	 * Creates one export-mode radio bound to a fixed flag value; the array radio passes true.
	 */
	protected Button createRadio(Composite parent, String text,
			final boolean exportToArray) {

		final Button radio = new Button(parent, SWT.RADIO);
		radio.setText(text);
		radio.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Each radio stores its own fixed value. The deselected radio gets this event too,
				// so only the radio now selected sets the flag.
				if (radio.getSelection()) {
					ExportFid_Dialog.this.exportToArray = exportToArray;
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		return radio;
	}
	
	/**
	 * @param scrollCompo 总滚动条容器
	 * @param indexCom 总滚动条内容容器
	 * @param lpCom 滚动条右边内容容器：随勾选自适应变化
	 * @param bShowLP 是否进行线性预测
	 */
	private void showLP(Composite scrollCompo,Composite indexCom,Composite lpCom,boolean bShowLP){
		// Visibility follows the checkbox itself, and without a checkbox the panel is always
		// excluded. Setting exclude removes the panel from the grid so that a hidden panel takes
		// no space.
		if(lpBtn!=null&&lpBtn.getSelection()){
			GridData data = new GridData() ;
			data.exclude = false ;
			lpCom.setLayoutData(data) ;
			lpCom.setVisible(true) ;
			useLP = true ;
		}else{
			GridData data = new GridData() ;
			data.exclude = true ;
			lpCom.setLayoutData(data) ;
			lpCom.setVisible(false) ;
			useLP = false ;
		}
		
	}
	
	/**
	 * Rebuilds both panels as the simple view: one point range and one trace range shared by all
	 * exported traces, plus one LP range. Shown numbers are 1-based and the stored
	 * ExportTraceUtils values are 0-based, so the last accepted choice reappears with 1 added.
	 */
	private void showSimple(Composite selectCom,Composite lpCom)
	{
		// This is skipped on the first call from createDialogArea, before the row and the radios
		// exist. On later calls it brings the export-mode row back and resets the choice to 1D
		// export.
		if(selectExportModeComp != null && !selectExportModeComp.isDisposed()) {
			GridData data = new GridData() ;
			data.exclude = false ;
			selectExportModeComp.setLayoutData(data) ;
			selectExportModeComp.setVisible(true) ;
			radios[0].setSelection(true) ;
			radios[1].setSelection(false) ;
		}
		exportToArray = false ;
		openAdvanced = false ;
		//开始显示简单视图
		//先根据是否之前有高级视图，清理
		Control [] controls = selectCom.getChildren() ;
		for(Control con : controls)
		{
			if(!con.isDisposed())
			{
				con.dispose();
			}
		}
		
		controls = lpCom.getChildren() ;
		for(Control con : controls){
			if(!con.isDisposed()) {
				con.dispose() ;
			}
		}
		
		SWTUtil.createLabel(selectCom, Messages.startIndex+" : ", null) ;
		startIndexText = createText(selectCom, SWT.BORDER, String.valueOf(ExportTraceUtils.startIndexX_ExportFid+1),
				null) ;
		
		SWTUtil.createLabel(selectCom, Messages.endIndex+" : ", null) ;
		endIndexText = createText(selectCom, SWT.BORDER, String.valueOf(ExportTraceUtils.endIndexX_ExportFid+1),
				null) ;
		
		SWTUtil.createLabel(selectCom, "1 - "+String.valueOf(tracelist.get(0).getRealData().length), null) ;
		
		SWTUtil.createLabel(selectCom, Messages.startTraceNum+" : ", null) ;
		startTraceText = createText(selectCom, SWT.BORDER, String.valueOf(ExportTraceUtils.startITraceNum_ExportFid+1), //从0开始改成1开始
				null) ;
		
		SWTUtil.createLabel(selectCom, Messages.endTraceNum+" : ", null) ;
		// The end trace field always starts at the last trace, while the start trace comes from
		// the stored value.
		endTraceText = createText(selectCom, SWT.BORDER, String.valueOf(tracelist.size()),
				null) ;
		SWTUtil.createLabel(selectCom, "1 - "+String.valueOf(tracelist.size()), null) ;		
		
		//初始化lp
		
		int lpStartIndex = ExportTraceUtils.endIndexX_ExportFid+1 ;
		int lpEndIndex = lpStartIndex + ExportTraceUtils.startIndexX_ExportFid -1 ;
		
		
		SWTUtil.createLabel(lpCom,Messages.ExportFid_Dialog_LPStartIndex+" : ", null) ;
		lpStartIndexText = createText(lpCom, SWT.BORDER, String.valueOf(lpStartIndex+1), null) ;
		
		SWTUtil.createLabel(lpCom,Messages.ExportFid_Dialog_LPEndIndex+" : ", null) ;
		lpEndIndexText = createText(lpCom, SWT.BORDER, String.valueOf(lpEndIndex+1), null) ;
		
		SWTUtil.createLabel(lpCom, "", null) ;
		
		if(advancedBtn!=null&&!advancedBtn.isDisposed())
		{
			advancedBtn.setText(Messages.advanced);
		}
		
		startIndexText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener()) ;
		endIndexText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener()) ;
		startTraceText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener()) ;
		endTraceText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener()) ;
		
		lpStartIndexText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener()) ;
		lpEndIndexText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener()) ;
		
		//失去焦点同步lp的startindex和endindex
		
		startIndexText.addFocusListener(new FocusAdapter() {
			// Recomputes the LP end from the shown values as end + start - 1, the same rule as the
			// defaults: start 11 and end 512 give 522. The LP start depends only on the end, so it
			// is left unchanged here.
			public void focusLost(FocusEvent e) {
				int startIndex = Integer.valueOf(startIndexText.getText()) ;
				int endIndex = Integer.valueOf(endIndexText.getText()) ;
				
				int lpStartIndex = endIndex + 1 ;
				int lpendIndex = lpStartIndex + startIndex -2 ;
					
				lpEndIndexText.setText(String.valueOf(lpendIndex)) ;
			}
		});
		
		endIndexText.addFocusListener(new FocusAdapter() {
			// A new end moves both LP bounds: start 11 and end 600 give an LP range of 601 to 610.
			public void focusLost(FocusEvent e) {
				int startIndex = Integer.valueOf(startIndexText.getText()) ;
				int endIndex = Integer.valueOf(endIndexText.getText()) ;
				
				int lpStartIndex = endIndex + 1 ;
				int lpendIndex = lpStartIndex + startIndex -2 ;
				
				lpStartIndexText.setText(String.valueOf(lpStartIndex)) ;
				lpEndIndexText.setText(String.valueOf(lpendIndex)) ;
				
			}
		});
		
		
	}
	
	private void showAdvanced(Composite selectCom,Composite lpCom)
	{
		// Rebuilds both panels with one row per trace. It hides the export-mode row and forces 1D
		// export, so array export is offered only in the simple view.
		GridData data = new GridData() ;
		data.exclude = true ;
		selectExportModeComp.setLayoutData(data) ;
		selectExportModeComp.setVisible(false) ;
		radios[0].setSelection(true) ;
		radios[1].setSelection(false) ;
		exportToArray = false ;
		openAdvanced = true ;
		
		startIndexTextList.clear() ;
		endIndexTextList.clear() ;
		lpStartIndexTextList.clear() ;
		lpEndIndexTextList.clear() ;
		//开始显示高级视图
		//先根据是否之前有简单视图，清理
		String startIndex = startIndexText.getText() ;
		String endIndex = endIndexText.getText() ;
		
		String lpStartIndex = lpStartIndexText.getText() ;
		String lpEndIndex = lpEndIndexText.getText() ;
		
		startTrace = Integer.valueOf(startTraceText.getText()) ;
		endTrace = Integer.valueOf(endTraceText.getText()) ;
		
		Control [] controls = selectCom.getChildren() ;
		for(Control con : controls) {
			if(!con.isDisposed()) {
				con.dispose() ;
			}
		}
		
		controls = lpCom.getChildren() ;
		for(Control con : controls){
			if(!con.isDisposed()) {
				con.dispose() ;
			}
		}
		
		String initialStart = "" ;
		String initialEnd = "" ;
		String initialLPStart = "" ;
		String initialLPEnd = "" ;
		
		for(int traceIndex = 0 ; traceIndex < tracelist.size() ; traceIndex++) {
			//在范围之内的，就初始化用简单视图选择的值
			//否则置为0
			if(traceIndex >= startTrace-1 && traceIndex < endTrace) {
				initialStart = startIndex ;
				initialEnd = endIndex ;
				
				initialLPStart = lpStartIndex ;
				initialLPEnd = lpEndIndex ;
			}else {
				initialStart = "0" ;
				initialEnd = "0" ;
				
				initialLPStart = "0" ;
				initialLPEnd = "0" ;
			}
			SWTUtil.createLabel(selectCom, (traceIndex+1) + "  "+Messages.startIndex+" : ", null) ;
			Text starttext = createText(selectCom, SWT.BORDER, initialStart,
					null) ;
			startIndexTextList.add(starttext) ;
			
			SWTUtil.createLabel(selectCom, Messages.endIndex+" : ", null) ;
			Text endtext = createText(selectCom, SWT.BORDER, initialEnd, null) ;
			endIndexTextList.add(endtext) ;
			
			SWTUtil.createLabel(selectCom, "1 - "+String.valueOf(tracelist.get(traceIndex).getRealData().length), null) ; 
			
			SWTUtil.createLabel(lpCom,Messages.ExportFid_Dialog_LPStartIndex+" : ", null) ;
			Text lpstarttext = createText(lpCom, SWT.BORDER, initialLPStart, null) ;
			lpStartIndexTextList.add(lpstarttext) ;
			
			SWTUtil.createLabel(lpCom,Messages.ExportFid_Dialog_LPEndIndex+" : ", null) ;
			Text lpendtext = createText(lpCom, SWT.BORDER, initialLPEnd, null) ;
			lpEndIndexTextList.add(lpendtext) ;
			
			starttext.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener()) ;
			endtext.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener()) ;
			
			lpstarttext.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener()) ;
			lpendtext.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener()) ;
			
			//在每一个starttext添加焦点丢失监听
			//当start的index值变化，重新设置对应的第二部分的start和end index
			starttext.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					int startIndex = Integer.valueOf(starttext.getText()) ;
					int endIndex = Integer.valueOf(endtext.getText()) ;
					
					int lpStartIndex = endIndex + 1 ;
					int lpendIndex = lpStartIndex + startIndex -2 ;
					
					lpendtext.setText(String.valueOf(lpendIndex)) ;
				}
			});
			endtext.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					int startIndex = Integer.valueOf(starttext.getText()) ;
					int endIndex = Integer.valueOf(endtext.getText()) ;
					
					int lpStartIndex = endIndex + 1 ;
					int lpendIndex = lpStartIndex + startIndex -2 ;
					
					lpstarttext.setText(String.valueOf(lpStartIndex)) ;
					lpendtext.setText(String.valueOf(lpendIndex)) ;
				}
			});
		}
		
		if(advancedBtn!=null&&!advancedBtn.isDisposed())
		{
			// The button now offers the way back to the simple view.
			advancedBtn.setText(Messages.simple);
		}
	}
	
	/**
	 * 创建文本输入框，可设置宽度，动态添加监听：用于监听文本框内容改变更新导出文件名称
	 * @param parent
	 * @param style
	 * @param text
	 * @param gridData
	 * @return
	 */
	protected Text createText(Composite parent, int style, String text,
		GridData gridData)
	{
		// With no layout data given, a field gets a 100-pixel width hint.
		if(gridData==null)
		{
			gridData = new GridData() ;
			gridData.widthHint = 100 ;
		}
		Text text1 = SWTUtil.createText(parent, style, text, gridData) ;
		// The listeners are added after the widget receives its initial text, so building a view
		// does not call modifyText. Later edits do, including setText calls from the focus
		// listeners.
		text1.addVerifyListener(ExportFid_Dialog.this) ;
		text1.addModifyListener(ExportFid_Dialog.this) ;
		return text1 ;
	}
	@Override
	protected void okPressed()
	{
		// Builds pairs of 0-based point indices, two ints per trace: slots 2i and 2i+1 hold trace
		// i's start and end. The arrays, folder and name are published only after every check
		// passes; on a failed check an error dialog appears and this dialog stays open.
		WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace() ;
		FidData fiddata = wks.getFidData() ;
		List<Trace> tracelist = fiddata.getTraceList() ;
		// The point limit comes from the first trace and is applied to every trace.
		int maxindex = tracelist.get(0).getRealData().length ;
		int maxTrace = tracelist.size() ;
		int [] startendindexs = new int[tracelist.size()*2] ;
		int [] lpstartendindexs = null ;
		if(useLP){
			lpstartendindexs = new int[tracelist.size()*2] ;
		}
		if(!openAdvanced) 
		{
			
				int startindex = Integer.valueOf(startIndexText.getText()) ;
				int endindex = Integer.valueOf(endIndexText.getText()) ;
				
				// The simple view requires 1 <= start < end <= point count, so a start equal to
				// the end is rejected here.
				if(startindex < 1 || endindex > maxindex || startindex >= endindex)
				{
					MessageDialog.openError(getShell(), Messages.ExportFid_Dialog_Error, Messages.ExportFid_Dialog_IndexInvalid) ;
					return ;
				}else
				{
					ExportTraceUtils.startIndexX_ExportFid = startindex-1 ; //减去1,因为数组使用起始为0
					ExportTraceUtils.endIndexX_ExportFid = endindex-1 ;
				}
				
				int starttrace = Integer.valueOf(startTraceText.getText()) ;
				int endtrace = Integer.valueOf(endTraceText.getText()) ;
				// The trace range must satisfy 1 <= start <= end <= trace count; a single trace is
				// allowed.
				if(starttrace < 1 || endtrace > maxTrace || starttrace > endtrace){
					MessageDialog.openError(getShell(), Messages.ExportFid_Dialog_Error, Messages.ExportFid_Dialog_TraceInvalid) ;
					return ;
				}else {
					ExportTraceUtils.startITraceNum_ExportFid = starttrace-1 ;
					ExportTraceUtils.endTraceNum_ExportFid = endtrace-1 ;
				}
				if(useLP){
					int lpstartindex = Integer.valueOf(lpStartIndexText.getText()) ;
					int lpendindex = Integer.valueOf(lpEndIndexText.getText()) ;
					
					// The LP range must start after the data end (both compared as shown, 1-based)
					// and must satisfy lpStart < lpEnd.
					if(lpstartindex <= endindex || lpstartindex >= lpendindex)
					{
						MessageDialog.openError(getShell(), Messages.ExportFid_Dialog_Error, Messages.ExportFid_Dialog_LPIndexInvalid) ;
						return ;
					}else
					{
						ExportTraceUtils.lpstartIndex_ExportFid = lpstartindex-1 ; //减去1,因为数组使用起始为0
						ExportTraceUtils.lpendIndex_ExportFid = lpendindex-1 ;
					}
				}
		} 
		
		
		
		for(int i = 0 ; i < tracelist.size() ; i++) 
		{
			if(!openAdvanced)
			{
				// Traces outside the stored trace range get 0 and 0, and their LP slots keep the
				// array's default of 0.
				if( i < ExportTraceUtils.startITraceNum_ExportFid || i > ExportTraceUtils.endTraceNum_ExportFid)
				{
					startendindexs[i*2] = 0 ;
					startendindexs[i*2+1] = 0 ;
				}else
				{ 
					startendindexs[i*2] = ExportTraceUtils.startIndexX_ExportFid ;
					startendindexs[i*2+1] = ExportTraceUtils.endIndexX_ExportFid ;
					
					if(useLP){
						lpstartendindexs[i*2] = ExportTraceUtils.lpstartIndex_ExportFid ;
						lpstartendindexs[i*2+1] = ExportTraceUtils.lpendIndex_ExportFid ;
					}
				}
			}else
			{
				int startindex = Integer.valueOf(startIndexTextList.get(i).getText()) ;
				int endindex = Integer.valueOf(endIndexTextList.get(i).getText()) ;
				
				// Every advanced row is checked, including rows prefilled with 0, which fail the
				// start >= 1 test until edited. Unlike the simple view, start may equal end.
				if(startindex < 1 || endindex > maxindex || startindex > endindex)
				{
					MessageDialog.openError(null, Messages.ExportFid_Dialog_Error, Messages.ExportFid_Dialog_IndexInvalid) ;
					return ;
				}else
				{
					startendindexs[i*2] = startindex-1 ; //减去1
					startendindexs[i*2+1] = endindex-1 ;
					
					if(useLP){
						int lpstartindex = Integer.valueOf(lpStartIndexTextList.get(i).getText()) ;
						int lpendindex = Integer.valueOf(lpEndIndexTextList.get(i).getText()) ;
						
						// Each trace's LP range must start after that trace's end, and it may be a
						// single point, since lpStart equal to lpEnd passes.
						if(lpstartindex <= endindex || lpstartindex > lpendindex) {
							
							MessageDialog.openError(getShell(), Messages.ExportFid_Dialog_Error, Messages.ExportFid_Dialog_LPIndexInvalid) ;
							return ;
						}else {
							lpstartendindexs[i*2] = lpstartindex - 1 ;
							lpstartendindexs[i*2+1] = lpendindex - 1 ;
						}
					}
				}
			}
		}
		
		ExportTraceUtils.start_end_indexs = startendindexs ;
		// The LP array stays null when LP is off.
		ExportTraceUtils.start_end_indexs_LP = lpstartendindexs ;
		ExportTraceUtils.exportFidDir = dirText.getText() ;
		ExportTraceUtils.exportName_AreaJoint = exportFileNameText.getText() ;
		super.okPressed();
	}
	/**
	 * 用于选择导出的文件夹目录
	 */
	private void openDirectoryDialog() 
	{
		// The dialog starts in the data set's folder, or in C:/ when no folder is known. A chosen
		// folder is written into the folder field.
		DirectoryDialog directoryDialog = new DirectoryDialog(getShell()) ;
		directoryDialog.setText(Messages.selectDir) ;
		
		if(curDir!=null&&!curDir.isEmpty())
		{	
			directoryDialog.setFilterPath(curDir) ;
		}else
		{
			directoryDialog.setFilterPath("C:/") ;
		}
		String dir = directoryDialog.open() ;
		if(dir!=null)
		{
			dirText.setText(dir) ;
			// The folder is stored with a backslash appended, but okPressed replaces this value
			// with the folder field's text.
			ExportTraceUtils.exportFidDir = dir+"\\" ;
		}
	}
	
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Messages.exportFid) ;
	}
	
	@Override
	public void modifyText(ModifyEvent e)
	{
		// Rewrites the suggested file name after an edit in any field made by createText,
		// inserting the label four characters before the end of the data file name, as the
		// constructor does. The simple view uses the typed values directly; the advanced view
		// lists runs of consecutive traces whose start and end text are identical.
		if(e.getSource()!=null&&(e.getSource() instanceof Text))
		{
			
			if(openAdvanced)
			{
				// Returns early when the lists differ in length, as can happen between adding one
				// row's start field and its end field.
				if(startIndexTextList.size() != endIndexTextList.size())
				{
					return ;
				}
				String contents = "" ;
				int trace_start = 0 ;
				int trace_end = 0 ;
				String start = "" ;
				String end = "" ;
				// Each row is compared with the next, and a change closes the current run. With
				// rows 1-512, 1-512 and 0-0, the loop writes (index_1-512_trace_1-2) and moves the
				// run to trace 3; the last run is appended after the loop as
				// (index_0-0_trace_3-3).
				for(int i = 0 ; i < startIndexTextList.size()-1 ; i++)
				{
					start = startIndexTextList.get(i).getText().trim() ;
					end = endIndexTextList.get(i).getText().trim() ;
					if(!startIndexTextList.get(i+1).getText().trim().equals(start)
							||!endIndexTextList.get(i+1).getText().trim().equals(end))
					{
						contents += "(index_"+start+"-"+end ;
						contents +="_trace_"+(trace_start+1)+"-"+(trace_end+1)+")" ;
						trace_start = i+1 ;
						trace_end = i+1 ;
					}else
					{
						trace_end = i+1 ;
					}
				}
				
				start = startIndexTextList.get(startIndexTextList.size()-1).getText().trim() ;
				end = endIndexTextList.get(startIndexTextList.size()-1).getText().trim() ;
				
				contents += "(index_"+start+"-"+end ;
				contents +="_trace_"+(trace_start+1)+"-"+(trace_end+1)+")" ;
				
				String path = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath ;
				StringBuilder sb = new StringBuilder(new File(path).getName()) ;
				String showPlaneInfo ="";
				//如果是三维，需要在显示窗口信息后面加上显示的坐标平面信息
				if(currentWS.getDimension()==CommonStruct.Dimension.DIM_3){
					showPlaneInfo = "("+currentWS.getShowPlaneInfo(false)+")";
				}
				sb.insert(Math.max(sb.length()-4, 0), showPlaneInfo+contents) ;
				String curName = sb.toString() ;
				
				exportFileNameText.setText(curName) ;
				return ;
			}else
			{
				String path = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath ;
				StringBuilder sb = new StringBuilder(new File(path).getName()) ;
				String showPlaneInfo ="";
				//如果是三维，需要在显示窗口信息后面加上显示的坐标平面信息
				if(currentWS.getDimension()==CommonStruct.Dimension.DIM_3){
					showPlaneInfo = "("+currentWS.getShowPlaneInfo(false)+")";
				}
				sb.insert(Math.max(sb.length()-4, 0), showPlaneInfo+"(index_"+startIndexText.getText()+"-"+endIndexText.getText()
						+")(trace_"+startTraceText.getText()+"-"+endTraceText.getText()+")")  ;
				String curName = sb.toString() ;
				exportFileNameText.setText(curName) ;
				return ;
			}
		}
	}
	

	/**
	 * Accepts every edit; input filtering comes from the VerifyListenerUtils listeners attached in
	 * showSimple and showAdvanced.
	 */
	@Override
	public void verifyText(VerifyEvent e)
	{
		
	}
	
	/**
	 * True only when the array radio in the simple view was the last choice.
	 */
	public boolean isExportToArray(){
		return exportToArray ;
	}

	/**
	 * Reports whether the LP panel was shown, which decides whether okPressed fills LP ranges.
	 */
	public boolean isUseLP(){
		return useLP ;
	}
}
