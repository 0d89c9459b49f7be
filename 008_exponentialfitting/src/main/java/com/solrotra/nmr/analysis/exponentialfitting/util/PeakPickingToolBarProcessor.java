/*
 * Turns toolbar button presses and session lifecycle calls into calls on one of two handlers,
 * chosen by analysisMode: MultipletAnalysisForFitting goes to the multiplet handler and PickPeaks
 * to the peak handler. With any other mode, the mode-gated methods do nothing. The epsilon, editor
 * and button-map setters push their values into both handlers, so they should be called before the
 * handlers act. A caller sets currentButtonId and then calls processButtonSelected. exitPressed
 * and saveAndExitPressed both end in disposePeakPickingMode.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.exponentialfitting.constant.FittingType;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;

import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.widgets.Button;

public class PeakPickingToolBarProcessor {
	/**
	 * -1 matches no case in either switch, so processButtonSelected does nothing until an id has
	 * been set.
	 */
	private int currentButtonId = -1;
	private ProcessState analysisMode = null;
	/**
	 * The initial 20 is held only here; the handlers receive a value only when
	 * setPeakSearchEpsilon is called.
	 */
	private int peakSearchEpsilon = 20;
	private List<DiagContainer> diagContainerList = null;
	private DiagCommonEditor editor = null;
	private HashMap<Integer, Button> buttonMap = null;
	
	/**
	 * Both handlers live as long as this object and share its editor, button map and epsilon;
	 * analysisMode decides which one receives calls.
	 */
	private MultipletAnalysisHandler multipletHandler = new MultipletAnalysisHandler();
	
	private PickPeakHandler peakHandler = new PickPeakHandler();
	
	/**
	 * Read by the apply-to-all buttons 11 and 23: T1 selects the plain apply, any other value the
	 * IcoShift variant. It must be set before those buttons are pressed.
	 */
	private FittingType function = null;
	
	public PeakPickingToolBarProcessor() {
	}

	public int getCurrentButtonId() {
		return currentButtonId;
	}

	public void setCurrentButtonId(int currentButtonId) {
		this.currentButtonId = currentButtonId;
	}

	public ProcessState getAnalysisMode() {
		return analysisMode;
	}

	public void setAnalysisMode(ProcessState analysisMode) {
		this.analysisMode = analysisMode;
	}

	public int getPeakSearchEpsilon() {
		return peakSearchEpsilon;
	}

	public void setPeakSearchEpsilon(int peakSearchEpsilon) {
		this.peakSearchEpsilon = peakSearchEpsilon;
		multipletHandler.setPeakSearchEpsilon(peakSearchEpsilon);
		peakHandler.setPeakSearchEpsilon(peakSearchEpsilon);
	}

	public List<DiagContainer> getDiagContainerList() {
		return diagContainerList;
	}

	public void setDiagContainerList(List<DiagContainer> diagContainerList) {
		this.diagContainerList = diagContainerList;
	}

	public DiagCommonEditor getEditor() {
		return editor;
	}

	public void setEditor(DiagCommonEditor editor) {
		this.editor = editor;
		multipletHandler.setEditor(editor);
		peakHandler.setEditor(editor);
	}

	public HashMap<Integer, Button> getButtonMap() {
		return buttonMap;
	}

	public void setButtonMap(HashMap<Integer, Button> buttonMap) {
		this.buttonMap = buttonMap;
		multipletHandler.setButtonMap(buttonMap);
		peakHandler.setButtonMap(buttonMap);
	}

	public FittingType getFunction() {
		return function;
	}

	public void setFunction(FittingType function) {
		this.function = function;
	}

	/**
	 * Dispatches currentButtonId to the handler for the current mode. An id outside that mode's
	 * cases, or a mode other than the two handled, leads to no action.
	 */
	public void processButtonSelected(){
		// Every button action needs at least one container, and this is checked before the mode or
		// id is looked at.
		if (diagContainerList==null || diagContainerList.isEmpty()) {
			NmrDPLog.proLogger().error("No diagContainer.");
			return;
		}
		
		if (analysisMode==ProcessState.MultipletAnalysisForFitting) {
			switch (currentButtonId) {
			case 0:{
				multipletHandler.autoAnalysisMultipletForFullSpectrum();
			}break;
			// Toggle-style ids: the handler receives the id together with that button's selection
			// state, so buttonMap must hold an entry for each of these ids.
			case 1:
			case 3:
			case 4:
			case 5:
			case 8:
			case 15:{
				Button button = buttonMap.get(currentButtonId);
				multipletHandler.setCurrentHandler(currentButtonId, button.getSelection());
			}break;
			case 2:{
				multipletHandler.openMultipletManager();
			}break;
			case 6:{
				multipletHandler.deleteSelectedMultiplet();
			}break;
			case 7:{
				multipletHandler.deleteAllMultiplets();
			}break;
			case 9:{
				multipletHandler.deleteSelectedFittingCurve();
			}break;
			case 10:{
				multipletHandler.deleteAllFittingCurve();
			}break;
			case 11:{
				NmrDPLog.doubleProInfo("Application start...");
				if(function.equals(FittingType.T1)){
					multipletHandler.applyMultipletToAllSpectrum();
				} else {
					multipletHandler.applyMultipletToAllSpectrumWithIcoShift();
				}
			}break;
			// There is no break here, but control only falls into default, which breaks, so
			// nothing else runs.
			case 13:{
				multipletHandler.setEditParamAsCurrentHandler();
			}
			default:break;
			}
		}else if(analysisMode==ProcessState.PickPeaks){
			switch (currentButtonId) {
			// Peak-mode ids 16 to 20 are toggles handled as in the multiplet branch, with the same
			// buttonMap requirement.
			case 16:
			case 17:
			case 18:
			case 19:
			case 20: {
				Button button = buttonMap.get(currentButtonId);
				peakHandler.setCurrentHandler(currentButtonId,
						button.getSelection());
			}break;
			case 21: {
				peakHandler.deleteSelectedPeak();
			} break;
			case 22: {
				peakHandler.deleteAllPeak();
			} break;
			case 23: {
				NmrDPLog.doubleProInfo("Application start...");
				if(function.equals(FittingType.T1)){
					peakHandler.applyPeakToAllSpectrum();
				} else {
					peakHandler.applyPeakToAllSpectrumWithIcoShift();
				}
			}break;
			default:
				break;
			}
		}
	}
	
	public MultipletAnalysisParameterSet initialMultipletParamSet(){
		return multipletHandler.initialMultipletParamSet();
	}

	/**
	 * Only the active mode's handler loads its data; with any other mode nothing is initialized.
	 */
	public void initialData(){
		if(analysisMode==ProcessState.MultipletAnalysisForFitting){
			multipletHandler.initialMultiplet();	
		}else if(analysisMode==ProcessState.PickPeaks){
			peakHandler.initialPeak();
		}
		
	}
	
	public MultipletAnalysisParameterSet getMultipletParamSet(){	
		return multipletHandler.getmParaSet();
	}

	public void updateTargetDiagEditpart(DiagEditPart diagEditpart){
		if (diagEditpart==null) {
			NmrDPLog.proLogger().error("DiagEditPart is null in updateTargetDiagEditpart function!");
			return;
		}
		if(analysisMode==ProcessState.MultipletAnalysisForFitting){
			multipletHandler.updateTargetDiagEditpartForHandler(diagEditpart);
		}else if(analysisMode==ProcessState.PickPeaks){
			peakHandler.updateTargetDiagEditpartForHandler(diagEditpart);
		}
	}
	
	public void disposePeakPickingMode() {
		if(analysisMode==ProcessState.MultipletAnalysisForFitting){
			multipletHandler.disposeAllHandler();
		}else if(analysisMode==ProcessState.PickPeaks){
			peakHandler.disposeAllHandler();
		}	
	}

	/**
	 * The handler's own exit step runs first, then the active mode's handlers are disposed;
	 * saveAndExitPressed keeps the same order.
	 */
	public void exitPressed() {
		if(analysisMode==ProcessState.MultipletAnalysisForFitting){
			multipletHandler.exitPressed();
		}else if(analysisMode==ProcessState.PickPeaks){
			peakHandler.exitPressed();
		}
		disposePeakPickingMode();
	}
	public void saveAndExitPressed() {
		if(analysisMode==ProcessState.MultipletAnalysisForFitting){
			multipletHandler.saveAndExitPressed();
		}else if(analysisMode==ProcessState.PickPeaks){
			peakHandler.saveAndExitPressed();
		}
		disposePeakPickingMode();
	}

	public SetIntensityThresHandler getSetIntensThresHandlerForMultiplet() {
		return multipletHandler.getSetThrePeakFigHandler();
	}

	/**
	 * Unlike button 0, this runs whatever analysisMode is and skips the container check.
	 */
	public void autoAnalysisMultiplet() {
		multipletHandler.autoAnalysisMultipletForFullSpectrum();
	}

	public void setZoomModeForMultiplet() {
		multipletHandler.setZoomMode();
	}

}
