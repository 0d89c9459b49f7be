/*
 * Interactive polynomial baseline correction panel for the active diagram editor. When the degree
 * spinner changes, the algorithm from Activator fits polynomial coefficients to the target trace
 * over the sample positions in baseLineX. It then evaluates the curve into baseLineY, which
 * PolyFigHandler draws over the spectrum. Clicking or scrolling on a coefficient button shifts one
 * coefficient by the current increment and redraws the curve, while the step buttons double or
 * halve that increment. Apply subtracts baseLineY from the selected workspace trace, saves and
 * refreshes it, then refits. factorsValue, baseLineX, baseLineY, increment and targetEditPart are
 * shared by all these handlers.
 */
package com.solrotra.nmr.process.baselinecorrection.ui;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.baselinecorrection.Activator;
import com.solrotra.nmr.process.baselinecorrection.handlers.PolyFigHandler;
import com.solrotra.nmr.process.baselinecorrection.others.Messages;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Listens to mouse events on every coefficient and step button itself, so each handler must first
 * work out which button fired from its Control_Id data.
 */
public class PolyBaselineView extends AbstractProcessUI implements MouseListener, MouseWheelListener, MouseTrackListener{

	/**
	 * Used as button labels, as Control_Id data values and for matching in the mouse handlers, so
	 * index i always pairs with factorBtns[i] and coefficient factorsValue[i].
	 */
	private String[] factorIDs = {"A0", "A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8", "A9"};
	/**
	 * Data values and tooltips of the two step buttons: index 0 doubles the increment and index 1
	 * halves it.
	 */
	private String[] stepIDS = {"*2", "/2"};
	private String Control_Id = "control_id";
	
	private Text expressTxt;
	private Text stepText;
	private Spinner polyDegreeSpinner;
	
	/**
	 * Its length is the number of active coefficients: buttons at or beyond it are disabled, and
	 * the mouse handlers only match ids below it.
	 */
	private float[] factorsValue = new float[5]; //给一个长度，防止出现空指针问题
	/**
	 * Curve evaluated from factorsValue over baseLineX; null means no fit yet, which makes Apply
	 * do nothing.
	 */
	private float[] baseLineY=null;
	private float[] baseLineX = null;
	
	private PolyFigHandler polyFigHandler;
	private Button[] factorBtns = new Button[factorIDs.length];
	private Button[] stepBtns = new Button[stepIDS.length];

	private DiagEditorPage part = null;
	/**
	 * Amount added to or subtracted from a coefficient per click or wheel notch; reset to 1 by
	 * initValues.
	 */
	private float increment = 1 ;
	
    @Override
    protected void createProcessToolbar(Composite parent) {
    }


	/**
	 * The group has five equal columns: label(2) + spinner(2) + blank(1) fill one row, the two
	 * texts span 5 each, the ten coefficient buttons fill two rows, step buttons 2+2 plus a blank
	 * 1, then Apply 2 and Exit 2.
	 */
	public void createProcessView(Composite parent) {
		ScrolledComposite scroComp = new ScrolledComposite(parent, SWT.H_SCROLL|SWT.V_SCROLL|SWT.SMOOTH);
		scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);
		
        Composite comp = new Composite(scroComp, SWT.SMOOTH|SWT.BORDER);
        comp.setLayoutData(GridData.FILL_BOTH);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
		layout.marginWidth = 0;
        layout.numColumns = 1;
        comp.setLayout(layout);		
		
		Group group = new Group(comp, SWT.NONE);
		group.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
		group.setLayout(new GridLayout(5, true));
		group.setText(Messages.baselineCorrection);
		group.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NORMAL));
		
		SWTUtils.addLabel(group, Messages.PolyBaselineView_PolyDegree, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		polyDegreeSpinner = new Spinner(group, SWT.NONE);
		polyDegreeSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		polyDegreeSpinner.setMinimum(0);
		// Degree 0 to 9 matches the ten coefficient buttons A0 to A9.
		polyDegreeSpinner.setMaximum(9);
		polyDegreeSpinner.setTextLimit(1);
		// Any degree change triggers a full refit, which overwrites coefficients the user has
		// adjusted by hand.
		polyDegreeSpinner.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {	
				polyDegreeChanged();
			}			
		});
		
		SWTUtils.addLabel(group, "", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		expressTxt = SWTUtils.addMultiText(group, "", new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
		expressTxt.setEnabled(false);
		
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
		stepText = SWTUtils.addText(group, "", gridData1);
		stepText.setEnabled(false);
		
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		for(int i=0;i<factorBtns.length;i++){
			factorBtns[i] = SWTUtils.addButton(group, "", gridData2);
			factorBtns[i].setData(Control_Id, factorIDs[i]);
			factorBtns[i].setText(factorIDs[i]);
			factorBtns[i].addMouseListener(this);
			factorBtns[i].addMouseWheelListener(this);
			factorBtns[i].addMouseTrackListener(this);
		}
		
		String path = "/resource/icons/";
		String[] image = new String[]{"baselineBaseValueMul2_25.png","baselineBaseValueDiv2_25.png"};
		// Each step button spans two columns, so with the trailing blank label they fill one
		// five-column row.
		for(int i=0;i<stepBtns.length;i++){
			stepBtns[i] = SWTUtils.addButton(group, "", new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			stepBtns[i].setToolTipText(stepIDS[i]);
			stepBtns[i].setData(Control_Id, stepIDS[i]);
			stepBtns[i].setImage(ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + image[i]));
			stepBtns[i].setBounds(stepBtns[i].getImage().getBounds());
			stepBtns[i].addMouseListener(this);
			stepBtns[i].addMouseWheelListener(this);
			stepBtns[i].addMouseTrackListener(this);
		}
		SWTUtils.addLabel(group, "", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		Button okBtn = SWTUtils.addButton(group, "", new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1),
				                ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "save25.png"));
		okBtn.setBounds(okBtn.getImage().getBounds());
		okBtn.setToolTipText(Messages.Apply);
		okBtn.addSelectionListener(new SelectionAdapter() {				
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});
		
		Button exitBtn = SWTUtils.addButton(group, "", new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1),
				                ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "exit25.png"));
		exitBtn.setBounds(exitBtn.getImage().getBounds());
		exitBtn.setToolTipText(Messages.Exit);
		exitBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){							
				dispose();
			}
		});
		
		// part must be set before initValues, because initValues reads the spectrum through the
		// target edit part looked up from it.
		part=getDiagEditorPage();
		//获取当前的编辑器页面
		initValues();
		
		scroComp.setContent(comp);
		// The minimum size is the content's natural size, so scroll bars appear only when the view
		// is smaller than the controls.
		scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * The fixed bound of 10 is the size of factorBtns; for example, a fit returning 4 coefficients
	 * enables A0 to A3 and disables A4 to A9.
	 */
	private void setBtnsEnable(){
		for(int i = 0; i < 10; i++){
			if(i < factorsValue.length){
				factorBtns[i].setEnabled(true);
			}else{
				factorBtns[i].setEnabled(false);
			}
		}
	}
		
	/**
	 * Does nothing when no diagram editor is active, when the editor's show style is not 1, or
	 * when no algorithm is available.
	 */
	private  void polyDegreeChanged(){
		
		if (getDiagEditorPage() != null) {
			DiagEditorInput editorInput = (DiagEditorInput) getDiagEditorPage()
					.getEditorInput();
			/**
			 * 显示模式的判断
			 */
			if(editorInput.getShowStyle() == 1){
				IAlgorithm algorithm = Activator.getAlgorithm();
				if (algorithm == null) {
					return;
				}
				
				int polyDegree = polyDegreeSpinner.getSelection();
				
				// Fits against the target trace's real and imaginary data combined by
				// reImToStagger, using the editor's re/im style and the same baseLineX that is
				// used to evaluate the curve.
				factorsValue = algorithm.polyBaseLineCorrectCalPolyFactor(getComplexSpectrum(), editorInput.getReImStyle(), polyDegree, baseLineX);			
				baseLineY = algorithm.polyBaseLineCorrectCalPolyLine(baseLineX, factorsValue);
				
				// Redraws the overlay curve; button enabling and tooltips are refreshed afterwards
				// to match the new coefficient count.
				polyFigHandler.setData(baseLineY, false);

				setBtnsEnable();
				setAllFactorsText();
			}
			
		}
		
		
	}

	/**
	 * Coefficient values appear only as tooltips on the buttons, not as label text.
	 */
	private void setAllFactorsText(){
			
		for(int i = 0; i < factorsValue.length; i++){
			factorBtns[i].setToolTipText(String.valueOf(factorsValue[i]));
		}
	}
	
	private void setFactorsText(int index){	
		factorBtns[index].setToolTipText(String.valueOf(factorsValue[index]));
	}
	
	private void setStepText(){
		//设置步长的值，即文字下面的那个显示当前步长的文本框
		
		stepText.setText(Messages.PolyBaselineView_Increament+String.valueOf(increment));
	}
	
	/**
	 * Always shows the degree-9 form; coefficients above the chosen degree are simply disabled
	 * buttons.
	 */
	private String getExpression(){
		return "f(x)=A0+A1*x+A2*x^2+A3*x^3+A4*x^4+\n     A5*x^5+A6*x^6+A7*x^7+A8*x^8+A9*x^9";
	}
	
	/**
	 * Falls back to trace 0 when the target is missing or is not a DiagEditPart.
	 */
	private int getSelectIndex(){
		targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
	    int index = 0;
	    if(  targetEditPart != null && targetEditPart instanceof DiagEditPart)
	    {
	        index =  EditPartUtils.getIndex((DiagEditPart) targetEditPart);
	    }
	    return index;
	}
	
	/**
	 * Updates targetEditPart as a side effect; the model must be a DiagData with a trace.
	 */
	private float[] getComplexSpectrum(){		
		targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
		DiagData diagData = (DiagData) targetEditPart.getModel();
		Trace trace = diagData.getTrace();
		return ArrayUtils.reImToStagger(trace.getRealData(),trace.getImagData());
	}
	
	/**
	 * true selects the real data and false the imaginary data; initValues uses only the real
	 * length to size baseLineX.
	 */
	private float[] getRealSpectrum(boolean realOrImag){		
		targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
		DiagData diagData = (DiagData) targetEditPart.getModel();
		Trace trace = diagData.getTrace();
		if (realOrImag)
			return trace.getRealData();
		return trace.getImagData();	
	}
	
	/**
	 * Resets all fitting state for a new target: fresh handler, five placeholder coefficients, no
	 * curve, increment 1 and degree 5.
	 */
	private void initValues(){
		if(polyFigHandler != null){
			 polyFigHandler.dispose();
		}
		
		polyFigHandler = new PolyFigHandler();
		factorsValue = new float[5];
		baseLineY = null;
		
		IAlgorithm algorithm = Activator.getAlgorithm();
		if(algorithm != null){
			// baseLineX keeps its old value if no algorithm is available.
			baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(getRealSpectrum(true).length);
		}
		
		increment = 1;
		
		// Setting the spinner to a new value fires its modify listener, which runs the fit. When
		// it already reads 5 no change occurs, so the fit is called directly.
		if(polyDegreeSpinner.getSelection() == 5){
			polyDegreeChanged();
		}else{
			polyDegreeSpinner.setSelection(5);
		}
		
		expressTxt.setText(getExpression());
		setAllFactorsText();
		setStepText();
		
	}
	public DiagEditorPage getDiagEditorPage() {
		return (DiagEditorPage) DPUtils.getActiveGraphicalEditor();

	}
	
	
	/**
	 * Gives up silently when no curve has been computed, and logs an error when the workspace or
	 * its dataset ID cannot be found.
	 */
	private void okPressed(){
		WorkSpace workSpace=getWorkspace();
		if (workSpace==null){
			NmrDPLog.doubleProError(Messages.PolyomialBaselineProcess_getActiveWksFailed);
			return;
		}
		if(baseLineY == null){
			return;
		}
		SpectrumData spectrumData = workSpace.getSpectrumData();
		Trace trace = spectrumData.getTrace(getSelectIndex());
		// Subtracts the same baseline from both real and imaginary samples in place, so baseLineY
		// must be at least as long as each array; for example, real value 10.0 with baseline 2.5
		// becomes 7.5.
		for(int i = 0; i < trace.getRealData().length; i++){
			trace.getRealData()[i] = trace.getRealData()[i]-baseLineY[i];
		}
		for(int i = 0; i < trace.getImagData().length; i++){
			trace.getImagData()[i] = trace.getImagData()[i]-baseLineY[i];
		}
		NmrDataID id = NmrDataCenter.getInstance().getDataSetID(workSpace);
		if(id == null){
			NmrDPLog.doubleProError(Messages.PolyomialBaselineProcess_getWksIDFailed);
			return;
		}
		// After saving, the change is logged and the display updated, and then the baseline is
		// refit to the now-corrected data.
		WorkSpaceUtils.save(spectrumData, id);
		DPLog.write(id.filePath,id.treePath,DPLog.getConsole(workSpace),"polynomial baseline correction","",new String[0]);
		
		NmrDataUpdater.UpdateSpec(id, false);
		polyDegreeChanged();
	}
	/**
	 * 参数：鼠标单击事件
	 * 单击鼠标左键向上移动基线，单击右键则向下移动基线。其中Button代表基线预留点上下基线变换按钮。
	 * 单击时，根据EventButton中data的value确定按钮，并根据预设的步长进行上下基线移动。
	 */
	@Override
	public void mouseDown(MouseEvent e) {	
		// Left button is 1 and right button is 3; any other button leaves the coefficient
		// unchanged but still recomputes the curve.
		Button btn = (Button) e.getSource();
		// Only ids below factorsValue.length can match, so a coefficient button beyond the current
		// degree falls through to the step checks and changes nothing.
		for(int i= 0; i < factorsValue.length; i++){
			if(btn.getData(Control_Id).equals(factorIDs[i])){
				if(e.button == 1){
					factorsValue[i] = factorsValue[i] + increment;	
				}
				else if(e.button == 3){
					factorsValue[i] = factorsValue[i] - increment;
				}
				
				setFactorsText(i);
				IAlgorithm algorithm = Activator.getAlgorithm();
				if(algorithm == null){
					return;
				}
				baseLineY = algorithm.polyBaseLineCorrectCalPolyLine(baseLineX, factorsValue);				
							
				polyFigHandler.setData(baseLineY, false);

				return;
			}
		}
		// Repeated presses compound: starting from 1, two *2 presses give 4, and three /2 presses
		// from 1 give 0.125.
		if(btn.getData(Control_Id).equals(stepIDS[0])){
			increment = increment*2;
			setStepText();
		}
		else if(btn.getData(Control_Id).equals(stepIDS[1])){
			increment = increment/2;
			setStepText();
		}
		
	}
	 /**
	  * 滚轮移动时：系数按钮上向前加步长、向后减步长；步长按钮上（*2向前）乘2，（/2向后）除2
	  * 参数：滚轮移动事件
	  */
	@Override
	public void mouseScrolled(MouseEvent e) {		
		// Wheel forward (positive count) adds the increment and wheel backward subtracts it; a
		// zero count leaves the value but still redraws.
		Button btn = (Button) e.getSource();
		for(int i= 0; i < factorsValue.length; i++){
			if(btn.getData(Control_Id).equals(factorIDs[i])){
				
				if(e.count > 0){
					factorsValue[i] = factorsValue[i] + increment;	
				}
				else if(e.count < 0){
					factorsValue[i] = factorsValue[i] - increment;
				}

				setFactorsText(i);
				IAlgorithm algorithm = Activator.getAlgorithm();
				if(algorithm == null){
					return;
				}
				baseLineY = algorithm.polyBaseLineCorrectCalPolyLine(baseLineX, factorsValue);
				polyFigHandler.setData(baseLineY, false);
				
				return;
			}
		}
		// Each step button reacts to one wheel direction only: forward on *2 doubles, backward on
		// /2 halves, and the other direction just refreshes the text.
		if(btn.getData(Control_Id).equals(stepIDS[0])){
			if(e.count > 0){
				increment = increment*2;
			}
			setStepText();
		}
		else if(btn.getData(Control_Id).equals(stepIDS[1])){
			if(e.count < 0){
				increment = increment/2;
			}
			setStepText();
		}
	}
	/**
	 * 定义按钮的焦点
	 */
	@Override
	public void mouseEnter(MouseEvent e) {
		
		// The hovered button takes focus on entry.
		Button source = (Button)e.getSource();
		source.setFocus();

	}

	@Override
	public void mouseExit(MouseEvent e) {
		
		Button source = (Button)e.getSource();
		source.forceFocus();
	}
	 
	@Override
	protected void selectChanged(IWorkbenchPart oldPart, IWorkbenchPart newPart,ISelection selection) {
				
		// Reacts only to selection changes within the same workbench part, and ignores empty or
		// non-structured selections.
		if (oldPart == newPart) {
			StructuredSelection structSelection = StructuredSelection.EMPTY;
			if (selection!=null && selection instanceof StructuredSelection) {
				structSelection =(StructuredSelection) selection;
			}
			if (structSelection.isEmpty()) {
				return;
			}
			if (structSelection.getFirstElement() instanceof DiagContainerEditPart) {
				DiagEditPart targetEditPart = (DiagEditPart) ((DiagContainerEditPart) structSelection.getFirstElement()).getEditPart(DPElementType.DiagData1D);
			   // Re-selecting the current target returns early so hand-tuned coefficients are not
			   // reset.
			   if ((this.targetEditPart!=null)&&(this.targetEditPart==targetEditPart)) {
					return;
			   }
			   this.targetEditPart=targetEditPart;
			   // A new target needs a fresh baseLineX and fit, because its trace length and data
			   // may differ.
			   initValues();
			   polyFigHandler.showPolyFigure(true);
			}
		}
				
	}
	

	@Override
	public void dispose() {
		// Hides the baseline overlay before the base class disposes the view; the Exit button also
		// ends up here.
		if(polyFigHandler != null){
		    polyFigHandler.showPolyFigure(false);
		}		
		super.dispose();
	}
	
	@Override
	protected ProcessState getProcessState() {
		// Tags this panel as the baseline correction processing step.
		return ProcessState.BaselineCorrection;
	}
	/**
	 * 无操作
	 */
	@Override
	public void mouseDoubleClick(MouseEvent e) {}

	@Override
	public void mouseUp(MouseEvent e) {}
	


	

}
