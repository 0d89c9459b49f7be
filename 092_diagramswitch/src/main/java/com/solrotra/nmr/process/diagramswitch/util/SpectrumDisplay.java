/*
 * Keeps the editor's overlay flags for peaks, multiplets, molecule structure, integral labels and
 * integral lines in step with each workspace's process state. The constructor registers
 * ndcListener on the data center, which attaches psListener to each workspace added afterwards and
 * detaches it when that workspace is removed. When a workspace reports a "ProcessState" change, a
 * non-Default state calls init, which hides the Properties view and enables only the overlays that
 * state uses. A return to Default calls restore, which reads the saved show parameters, turns on
 * the overlays the previous state used, saves them and applies them. In a 2D editor, only the peak
 * and integral-label flags are set.
 */
package com.solrotra.nmr.process.diagramswitch.util;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class SpectrumDisplay {
	private PropertyChangeListener ndcListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			Object newValue = evt.getNewValue();
			// These event names are compared as literal strings, so a data center that fires
			// different names leaves the workspaces without psListener.
			if (evt.getPropertyName().equals("add NmrDataSet")) {
				if (newValue != null && newValue instanceof WorkSpace) {
					((WorkSpace) newValue)
							.addPropertyChangeListener(psListener);
				}
			} else if (evt.getPropertyName().equals("remove NmrDataSet")) {
				if (newValue != null && newValue instanceof WorkSpace) {
					((WorkSpace) newValue)
							.removePropertyChangeListener(psListener);
				}
			}
		}
	};		
	/**
	 * All field initializers, including psListener's, run before this body, so psListener is set
	 * before ndcListener can receive any event. Workspaces that already exist at this point get no
	 * listener.
	 */
	public SpectrumDisplay() {
		NmrDataCenter.getInstance().addPropertyChangeListener(ndcListener);
	}	
	private PropertyChangeListener psListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("ProcessState")) {
				WorkSpace workSpace = (WorkSpace) evt.getSource();
				// The new value is cast to ProcessState without a check, so the "ProcessState"
				// event must carry ProcessState values.
				if(ProcessState.Default != (ProcessState) evt.getNewValue()){
					init(workSpace, (ProcessState) evt.getNewValue());
				}else{
					restore(workSpace,(ProcessState) evt.getOldValue(),(ProcessState) evt.getNewValue());
				}
			}
		}
	};
	/**
	 * Applies the flags derived from newState to the active editor only; Default is rejected
	 * because restore handles that case.
	 */
	private void init(WorkSpace currWs, ProcessState newState){
		NmrDPLog.proLogger().debug("SpectrumDisplay.init() begin");
		if(ProcessState.Default == newState){
			NmrDPLog.proLogger().error("Illegal argument: newState==Default");
			return;
		}
	
		try{
			// A failure here, such as having no active window, is only logged, and the flags are
			// still applied.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();		
			IViewPart view = page.findView("org.eclipse.ui.views.PropertySheet");
			if(view != null)
				page.hideView(view);
			
		}catch(Exception e){
			NmrDPLog.proLogger().error("Hide properties view exception. "+e.getClass().getName()+": "+e.getMessage());
		}
			
		// ExponentialFitting enables both peaks and multiplets. MultipletAnalysis enables
		// multiplets and structure. A state not named here, such as ShowAllFID, turns every
		// overlay off.
		boolean showPeaks = ProcessState.PickPeaks == newState || ProcessState.MultiSpecDisplay == newState || ProcessState.Fitting == newState || ProcessState.ExponentialFitting == newState;
		boolean showMultiplets = ProcessState.MultipletAnalysis == newState || ProcessState.MultipletAttribution == newState || ProcessState.ExponentialFitting == newState;
		boolean showStructure = ProcessState.MultipletAnalysis == newState;
		boolean showIntegrals = ProcessState.AddIntegral == newState;
		boolean showIntegralLines = showIntegrals;		
		
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();	
		if(editor==null)
			return;
		WorkSpace wsFromEditor = editor.getWorkSpace();
		// The workspace from the event must be both the active editor's workspace and the data
		// center's active one; otherwise nothing changes.
		if(currWs!=wsFromEditor || currWs!=NmrDataCenter.getInstance().getActiveWorkSpace()){
			NmrDPLog.proLogger().error("Workspaces don't match.");
			return;
		}
		if(editor instanceof DiagEditorPage){
			List<DiagData> diagDatas = ((DiagEditorPage)editor).getDataSetNodes();
			
			if(diagDatas==null || diagDatas.isEmpty())
				return;
			
			for(DiagData dd:diagDatas){
				DiagFigRender dfr = (DiagFigRender)dd.getFigureRender();				
				
				dfr.setShowPeaks(showPeaks);
				dfr.setShowMultiplets(showMultiplets);
				dfr.setShowMoleculeStructure(showStructure);
				dfr.setShowIntegralLabels(showIntegrals);
				dfr.setShowIntegralLines(showIntegralLines);
			}	
		}else if(editor instanceof DiagEditorPage2D){
			DiagData2D dd2d = (((DiagEditorPage2D)editor).getDiagData2d());
			if(dd2d==null)
				return;
			DiagFigRender2D dfr = (DiagFigRender2D)dd2d.getFigureRender();
			dfr.setShowPeaks(showPeaks);
			dfr.setShowIntegralLabels(showIntegrals);
		}	
	}
	
	/**
	 * Runs only for a Default state with an active editor. oldState decides which overlays are
	 * forced on in addition to the saved choices.
	 */
	private void restore(WorkSpace currWs, ProcessState oldState, ProcessState newState){
		NmrDPLog.proLogger().debug("SpectrumDisplay.restore() begin");
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();		
		if(ProcessState.Default == newState && editor!=null){
			WorkSpace wsFromEditor = editor.getWorkSpace();
			if(currWs!=wsFromEditor || currWs!=NmrDataCenter.getInstance().getActiveWorkSpace()){
				NmrDPLog.proLogger().error("Workspaces don't match.");
				return;
			}
			
			// Without this parameter set, no flags are saved or applied.
			ParameterSet showParaSet = currWs.getParameterSet("specshowparas");	
			if(showParaSet==null)
				return;
			
			Parameter showPeakPara = showParaSet.getParameter("show_peaks");
			Parameter showMultipletPara = showParaSet.getParameter("show_multiplets");
			Parameter showStructurePara = showParaSet.getParameter("show_moleculestructure");
			Parameter showIntegralsPara = showParaSet.getParameter("show_integral_labels");
			Parameter showIntegralLinesPara = showParaSet.getParameter("show_intgeral_lines");
			// A flag whose parameter is missing stays false, so that overlay is hidden after the
			// restore.
			boolean showPeaks = false;
			boolean showIntegrals = false;
			boolean showIntegralLines = false;
			boolean showMultiplets = false;
			boolean showStructure = false;
			List<Parameter> paras = new ArrayList<Parameter>();
			
			if(showPeakPara!=null){
				// Boolean.valueOf is true only for "true" in any letter case, and false for null
				// or any other text. For example, a saved "false" after leaving PickPeaks becomes
				// true and is written back.
				showPeaks = Boolean.valueOf(showPeakPara.getStringValue());
				showPeaks = ProcessState.PickPeaks == oldState ? true: showPeaks;
				showPeakPara.setValue(showPeaks);
				paras.add(showPeakPara);
			}	
			if(showMultipletPara!=null){
				showMultiplets = Boolean.valueOf(showMultipletPara.getStringValue());
				showMultiplets = ProcessState.MultipletAnalysis == oldState ? true: showMultiplets;
				showMultipletPara.setValue(showMultiplets);				
				paras.add(showMultipletPara);
			}	
			if(showStructurePara!=null){
				showStructure = Boolean.valueOf(showStructurePara.getStringValue());
				showStructure = ProcessState.MultipletAnalysis == oldState ? true: showStructure;
				showStructurePara.setValue(showStructure);		
				paras.add(showStructurePara);
			}
			if(showIntegralsPara!=null){
				showIntegrals = Boolean.valueOf(showIntegralsPara.getStringValue());
				showIntegrals = ProcessState.AddIntegral == oldState ? true: showIntegrals;
				showIntegralsPara.setValue(showIntegrals);
				paras.add(showIntegralsPara);
			}	
			if(showIntegralLinesPara!=null){
				showIntegralLines = Boolean.valueOf(showIntegralLinesPara.getStringValue());
				showIntegralLines = ProcessState.AddIntegral == oldState ? true: showIntegralLines;
				showIntegralLinesPara.setValue(showIntegralLines);
				paras.add(showIntegralLinesPara);
			}
			
			// Only the parameters that were found are saved, and each one has been updated from
			// its old value.
			if(!paras.isEmpty())
				WorkSpaceUtils.saveShowPara(NmrDataCenter.getInstance().getDataSetID(currWs),showParaSet,paras);
			if(editor instanceof DiagEditorPage){
				List<DiagData> diagDatas = ((DiagEditorPage)editor).getDataSetNodes();
				
				if(diagDatas==null || diagDatas.isEmpty())
					return;
				
				for(DiagData dd:diagDatas){
					DiagFigRender dfr = (DiagFigRender)dd.getFigureRender();
					dfr.setShowPeaks(showPeaks);
					dfr.setShowMultiplets(showMultiplets);
					dfr.setShowMoleculeStructure(showStructure);
					dfr.setShowIntegralLabels(showIntegrals);
					dfr.setShowIntegralLines(showIntegralLines);
				}
			}else if(editor instanceof DiagEditorPage2D){
				DiagData2D dd2d = (((DiagEditorPage2D)editor).getDiagData2d());
				if(dd2d==null)
					return;
				DiagFigRender2D dfr = (DiagFigRender2D)dd2d.getFigureRender();
				dfr.setShowPeaks(showPeaks);
				dfr.setShowIntegralLabels(showIntegrals);
			}		
			NmrDPLog.proLogger().debug("SpectrumDisplay.restore() end");
		}
	}
}
