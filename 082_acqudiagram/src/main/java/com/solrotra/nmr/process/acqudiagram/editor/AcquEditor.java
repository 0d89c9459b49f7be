/*
 * Shows the acquisition view of one NMR data set as a diagram page, switching between FID and
 * spectrum display and, on request, computing an FID magnitude area or spectral peak widths.
 * initData creates the per-editor WksAcquData from the editor input's file and tree path, attaches
 * it to the shared SysAcquData and this editor to three NmrListeners channels, then builds the
 * first model from workspace parameters. propertyChange then routes each named event: "acqudata"
 * rebuilds or refreshes the display, "acquSwitch" and "openGsEditer" set the data types, and
 * "rtshim" turns on the area or resolution readout. dispose must undo every registration made in
 * initData.
 */
package com.solrotra.nmr.process.acqudiagram.editor;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.acqudiagram.action.AcquMenu;
import com.solrotra.nmr.process.acqudiagram.action.FidAbsoluteAction;
import com.solrotra.nmr.process.acqudiagram.action.FidImageAction;
import com.solrotra.nmr.process.acqudiagram.action.FidRealAction;
import com.solrotra.nmr.process.acqudiagram.action.SecAbsoluteAction;
import com.solrotra.nmr.process.acqudiagram.action.SecImageAction;
import com.solrotra.nmr.process.acqudiagram.action.SecPowerAction;
import com.solrotra.nmr.process.acqudiagram.action.SecRealAction;
import com.solrotra.nmr.process.acqudiagram.data.SysAcquData;
import com.solrotra.nmr.process.acqudiagram.data.WksAcquData;
import com.solrotra.nmr.process.acqudiagram.editparts.AcquEditPartFactory1D;
import com.solrotra.nmr.process.acqudiagram.models.AcquDiagData;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

public class AcquEditor extends DiagEditorPage implements PropertyChangeListener {

    public final static String ID = "com.solrotra.nmr.process.acqudiagram.editor.AcquEditor";

    private static Logger logger = LoggerFactory.getLogger("acqu");


    /**
     * Per-editor acquisition data for the input's file and tree path; null before initData and
     * after dispose, and both propertyChange and dispose check for that.
     */
    private WksAcquData wksAcquData = null;

    /**
     * False until the first successful model build; while false an acqudata event calls
     * updateModel, afterwards it only calls updateDataSet on the existing model.
     */
    private boolean initialized = false;

    /**
     * True after the last acqudata event showed a spectrum, false after it showed an FID; the
     * rtshim branch reads it to choose between the resolution and the area readout.
     */
    private boolean spec = false;

    /**
     * Context menu built in configureGraphicalViewer over the same action registry that
     * createActions fills; handed out by getProvider.
     */
    private ContextMenuProvider provider;
    
    /**
     * Set true by a matching rtshim event; while true every acqudata event forces the area readout
     * for FIDs and the resolution readout for spectra.
     */
    private boolean isShowFidAreaOrSpec = false;

    /**
     * Runs the inherited action setup first, then gives each of the seven FID and spectrum view
     * actions this editor, adds it to the registry AcquMenu uses, and lists its command id as a
     * selection action.
     */
    @Override
    protected void createActions() {
        super.createActions();
        ActionRegistry registry = getActionRegistry();
        IAction action = new FidRealAction(this);
        registry.registerAction(action);
        getSelectionActions().add("com.solrotra.nmr.dp.commands.fidReal");

        action = new FidImageAction(this);
        registry.registerAction(action);
        getSelectionActions().add("com.solrotra.nmr.dp.commands.fidImage");

        action = new FidAbsoluteAction(this);
        registry.registerAction(action);
        getSelectionActions().add("com.solrotra.nmr.dp.commands.fidAbsolute");

        action = new SecRealAction(this);
        registry.registerAction(action);
        getSelectionActions().add("com.solrotra.nmr.dp.commands.secReal");

        action = new SecImageAction(this);
        registry.registerAction(action);
        getSelectionActions().add("com.solrotra.nmr.dp.commands.secImage");

        action = new SecPowerAction(this);
        registry.registerAction(action);
        getSelectionActions().add("com.solrotra.nmr.dp.commands.secPower");

        action = new SecAbsoluteAction(this);
        registry.registerAction(action);
        getSelectionActions().add("com.solrotra.nmr.dp.commands.secAbsolute");
    }

    /**
     * Returns early, leaving initialized false, when the workspace, the FID data or the
     * frqb/reffrq parameters are missing; the first later acqudata event then builds the model
     * instead.
     */
    protected void initData() {
    	logger.debug("init acqu editor data");
        // The editor input must be a DiagEditorInput; its NmrDataID file path and tree path select
        // the data set.
        DiagEditorInput deInput = (DiagEditorInput) this.getEditorInput();
        NmrDataID nmrDataId = deInput.getNmrDataId();
        wksAcquData = new WksAcquData(nmrDataId.filePath, nmrDataId.treePath);
        /*
         * 界面监听wksAcquData，wksAcquData监听SysAcquData，SysAcquData更新wksAcquData，wksAcquData更新界面
         */
        wksAcquData.addPropertyChangeListener(this);
        // dispose undoes this registration on the same singleton before dropping wksAcquData.
        SysAcquData.getInstance().addPropertyChangeListener(wksAcquData);
        
        // Listens on three channels (show type, GS editor, rtshim). dispose removes exactly these three.
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.acquShowTypeListener, this);
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.openGsEditerListener, this);
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.rtshimListener, this);

        //得到expno中的fiddata，更新数据模型
        WorkSpace wks = getWorkSpace();
        FidData fiddata = wksAcquData.getFidData();
        if ((wks != null) && fiddata != null) {
        	// 首先肯定得得到acqu的参数集
            int currChannel = wks.getCurrchannel();
            // The suffix built from the current channel and the status dimension settings picks
            // the frqb parameter that belongs to this channel.
            String nucAppend = ParameterManager.getNucAppendName(currChannel, CommonStruct.DimensionType.D1, wks.getDimFns(CommonStruct.ParaStatus.STATUS));
            ParameterSet acquParams = wks.getParameterSet("acquparas");
            ParameterSet procParams = wks.getParameterSet("procparas");
            // Both parameters are required; without them no model is built here.
            if (acquParams.contains("frqb" + nucAppend) && procParams.contains("reffrq")) {
                float frqb = ParamSetUtils.getParamter(acquParams, "frqb" + nucAppend);
                List<Double> reffrq = (List<Double>) ParamSetUtils.getListParamter(procParams, "reffrq");
                logger.debug("init data update model");
                // The FID lies on a time axis, so its stride comes from the seconds unit of the
                // acquisition parameters.
                updateModel(fiddata, UnitConverter.getUnitSec(acquParams), frqb, reffrq);
                initialized = true;
            } else {
            	logger.error("parameter frqb or reffrq is not included in the parameters");
            	return;
            }
        } else {
        	logger.warn("WorkSpace or FidData is null.");
            return;
        }

    }

    /**
     * Appends one empty AcquDiagData per trace to the node list; nodes already in the list are
     * kept.
     */
    protected void initDataSetNodes(AbstractFidSpectrumData dataSets) {
        for (int i = 0; i < dataSets.getTraces().length; i++) {
            getDataSetNodes().add(new AcquDiagData());
        }
    }
    
	/**
	 * Base configuration runs first; the AcquMenu context menu then reads the registry
	 * createActions filled, and the 1D edit part factory is installed for the model nodes.
	 */
	@Override
    protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = this.getGraphicalViewer();
		
		provider = new AcquMenu(viewer, this.getActionRegistry());
        viewer.setContextMenu(provider);
		
		AcquEditPartFactory1D an = new AcquEditPartFactory1D();
		viewer.setEditPartFactory(an);	
	}    
    
    public boolean isSpec() {
		return this.spec;
	}

	public void setSpec(boolean spec) {
		this.spec = spec;
	}

	/**
	 * Returns false only when the minor data type is 3, true for any other value; wksAcquData must
	 * be non-null, that is between initData and dispose.
	 */
	public boolean isReal() {
		if(wksAcquData.getMinorDataType() == 3) {
			return false;
		}
		else return true;
	}
	
	/**
	 * Undoes the listener registrations of initData only when wksAcquData exists, since initData
	 * makes them all after creating it; nulling the field makes late propertyChange events return
	 * at once. super.dispose runs last.
	 */
	@Override
	public void dispose() {
		if(wksAcquData != null) {
			wksAcquData.removePropertyChangeListener(this);
			SysAcquData.getInstance().removePropertyChangeListener(wksAcquData);
			wksAcquData = null;
			
            NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.acquShowTypeListener, this);
            NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.openGsEditerListener, this);
            NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.rtshimListener, this);
		}
		
		super.dispose();
	}


    /**
     * Sums the magnitude sqrt(re² + im²) of every point of every FID trace into one area, stores
     * it rounded to three decimals on every node, then copies both show flags to each node. E.g.
     * points (3, 4) and (0, 1) give 5 + 1 = 6.0.
     */
    public void updateFidArea() 
    {
       // Without FID data neither the area nor the show flags of the nodes change.
       if( wksAcquData.getFidData() == null) return ;
    	
 		if(wksAcquData.isShowFidArea()) {
 			float area = 0.0f;
 			
 			for(Trace trace:wksAcquData.getFidData().getTraces()) {
 				// The point count comes from the FID, so each trace's real and imaginary arrays
 				// must hold at least that many values.
 				for(int i = 0; i < wksAcquData.getFidData().getPointNum(); i ++) {
 					float real = trace.getRealData()[i];
 					float img =  trace.getImagData()[i];
 					area += Math.sqrt(real * real + img * img);
 				}
 			}
 			NmrDPLog.proLogger().debug("Fid area = " + area);
 			for (DiagData diagData : getDataSetNodes()) {
                AcquDiagData acquDiagData = (AcquDiagData) diagData;
                acquDiagData.setFidArea(MathUtils.keepNDecimal(area,3));  //设置area
            }
 		}
 		
        // Runs whether or not an area was computed, so turning the area readout off still reaches
        // the nodes.
        for (DiagData diagData : getDataSetNodes()) {
            AcquDiagData acquDiagData = (AcquDiagData) diagData;
            acquDiagData.setShowFidArea(wksAcquData.isShowFidArea());
            acquDiagData.setShowSpecRes(wksAcquData.isShowSpecRes());
        }
    }
    
    /**
     * When the resolution readout is on, turns the acquisition sweep width in Hz into Hz per
     * spectrum point and runs calRes on each node; the show flags are copied to every node in
     * either case.
     */
    public void updateSpecRes()
    {
    	
		if(wksAcquData.isShowSpecRes()) {
			WorkSpace wks = getWorkSpace();
	    	if(wks == null) {
	    		logger.error("failed to find workspace.");
	    		return;
	    	}
            int currChannel = wks.getCurrchannel();
            // swhz is channel specific: the special acquisition suffix for the current channel and
            // D1 is appended to the name.
            String swAppend = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
            Parameter swhz_para = wks.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "swhz" + swAppend);
    	 
            if(swhz_para == null) 
            {
            	NmrDPLog.proLogger().error("res failed！Because of getting para swhz failed!");  //业务日志
            	return;
            }
            double swhz;
            // A value that can't be read as a double aborts like a missing parameter, leaving the
            // old widths and show flags on the nodes.
            try {
            	swhz = swhz_para.getDoubleValue();
			} catch (Exception e) {
				NmrDPLog.proLogger().error("res failed！Because of getting para swhz failed!");
				return;
			}

			// E.g. swhz 8000 Hz over 16384 points gives about 0.488 Hz per point, the factor
			// calPeakWidth multiplies point distances by.
			double specResolution = swhz / wksAcquData.getSpecData().getPointNum();
		    //计算峰宽
			for (DiagData diagData : getDataSetNodes()) {
                AcquDiagData acquDiagData = (AcquDiagData) diagData;
                calRes(acquDiagData,specResolution);
            }
		}
		for (DiagData diagData : getDataSetNodes()) {
            AcquDiagData acquDiagData = (AcquDiagData) diagData;
            acquDiagData.setShowSpecRes(wksAcquData.isShowSpecRes());
            acquDiagData.setShowFidArea(wksAcquData.isShowFidArea());
        }
    }
    
    /*
     * 当主界面数据更新的时候，这个界面也需要更新数据模型，如果是切换显示方式的话，也需要更新显示
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    	// Dispatches on the property name. frqb and reffrq are checked first for every event, so
    	// while either is missing none of the four branches runs, not even acquSwitch or rtshim.
    	logger.debug("refresh acqu editor data");
        WorkSpace ws = this.getWorkSpace();
        // Also the exit for events that arrive after dispose has nulled wksAcquData.
        if (ws == null || wksAcquData == null) {
            logger.warn("WorkSpace or wksAcquData is null.");
            return;
        }
        int currChannel = ws.getCurrchannel();
        String nucAppend = ParameterManager.getNucAppendName(currChannel, CommonStruct.DimensionType.D1, ws.getDimFns(CommonStruct.ParaStatus.STATUS));
        ParameterSet acquParams = ws.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU);
        ParameterSet procParams = ws.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC);
        if (acquParams.contains("frqb" + nucAppend) && procParams.contains("reffrq")) {
            float frqb = ParamSetUtils.getParamter(acquParams, "frqb" + nucAppend);
            List<Double> reffrq = (List<Double>) ParamSetUtils.getListParamter(procParams, "reffrq");

			String dataName = evt.getPropertyName();
			if(dataName.equals("acqudata")) {				
				// Main data type 0 takes the FID branch; any other value takes the spectrum
				// branch.
				if (wksAcquData.getMainDataType() == 0) {	
					// signal
					FidData fidData = wksAcquData.getFidData();
					// After an rtshim request the FID view forces the area readout on and the
					// resolution readout off.
					if(isShowFidAreaOrSpec){
        				wksAcquData.setShowFidArea(true);
						wksAcquData.setShowSpecRes(false);
        			}
					updateParams();
					
					// Here the show flags and updateParams have already run when a null unit
					// aborts, leaving the model unchanged.
					Float stride = UnitConverter.getUnitSec(acquParams);
			        if(stride == null) {
			        	logger.warn("Failed to get the unit.");
			        	return;
			        }
					// The first successful build goes through updateModel and sets initialized;
					// later events only replace data and stride.
					if (initialized) {
						logger.debug("update data set");
						updateDataSet(fidData,stride);
					} else {
						logger.debug("update model");
						updateModel(fidData, stride, frqb, reffrq);
						initialized = true;
					}
					// Runs after the model update so the nodes present afterwards receive the area
					// and flags.
					updateFidArea();
					this.setSpec(false);
				} else {
					// spectrum
					SpectrumData specData = wksAcquData.getSpecData();
					
					// Spectra use a ppm stride from the acquisition parameters and the spectrum;
					// unlike the FID branch, the null check comes before the show flags and
					// updateParams.
					Float stride = UnitConverter.getUnitPPM(acquParams, specData);
			        if(stride == null) {
			        	logger.warn("Failed to get the unit.");
			        	return;
			        }
					if(isShowFidAreaOrSpec){
        				wksAcquData.setShowFidArea(false);
						wksAcquData.setShowSpecRes(true);
        			}
					updateParams();
					if (initialized) {
						updateDataSet(specData,stride);
					} else {
						updateModel(specData, stride, frqb, reffrq);
						initialized = true;
					}
					// calRes reads each node's start and end X and its trace, so the widths are
					// computed only after the data set or model update.
					updateSpecRes();
					this.setSpec(true);

				}
			}
			else if(dataName.equals("acquSwitch")) {  //header type
				DiagEditorInput deInput = (DiagEditorInput) this.getEditorInput();
		        NmrDataID nmrDataId = deInput.getNmrDataId();
		        String nmrfilepath = nmrDataId.filePath;
		        // acquSwitch carries the target file path as its old value; editors for other
		        // files ignore the event.
		        String filepath = String.valueOf(evt.getOldValue());
		        if(nmrfilepath.equals(filepath)) {
		        	List<Integer> showtype = (List<Integer>) evt.getNewValue();
		        	// The new value must be [mainDataType, minorDataType], e.g. [1, 2], the pair
		        	// the openGsEditer branch sets.
		        	if(showtype == null || showtype.size() != 2) {
		        		logger.error("show type of acqu page is not valid.");
		        		return;
		        	}
		        	int mainDataType = showtype.get(0);
		        	int minorDataType = showtype.get(1);
		        	wksAcquData.setMainDataType(mainDataType);
		        	wksAcquData.setMinorDataType(minorDataType);	
		        }
			}
			else if(dataName.equals("openGsEditer")) {
				Object object = evt.getNewValue();
				        	
	        	// Only a Composite payload is handled; the event's old value names the data set as
	        	// nmrFilePath/inFilePath.
	        	if(object instanceof Composite) 
	        	{	
		        	//打开以前的工作区界面
		        	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		        	DiagEditorInput dei =  (DiagEditorInput)this.getEditorInput();
		        	String nmrfilepath = wksAcquData.getNmrFilePath()+"/"+wksAcquData.getInFilePath();
		          
		        	
			        String filepath = String.valueOf(evt.getOldValue());
	                if(!nmrfilepath.equals(filepath)) return;
			        try {
			        	if(page == null) return;
			        	// Opens or activates the NMR multipage editor for this same input, shows
			        	// its page 3, then sets main type 1 and minor type 2.
			        	NMREditor editor = (NMREditor)page.openEditor(dei, "com.solrotra.nmr.process.workspace.nmreditor");  
			        	editor.setActiveEditorPage(3);
			        	this.wksAcquData.setMainDataType(1);
			        	this.wksAcquData.setMinorDataType(2);
		        		Composite com = ((Composite)object);
		        		if (com.isDisposed()) {
		        			return;
		        		}
		        		// A hidden customized view takes the composite as its child and is shown
		        		// and laid out; if the view is already visible the new composite is
		        		// disposed instead of stacked.
		        		if (!getCustomizedView().isVisible()) {
		        			com.setParent(getCustomizedView());
		        			SWTUtil.setVisible(true, new Control[]{getCustomizedView()});
		        			getCustomizedView().layout();
		        		} else {
		        			com.dispose();
		        		}
		        		return;
			        }
			        catch(PartInitException e) {
			        	logger.warn("open or close workspace failed.");
			        }
	        	}
			}
			else if(dataName.equals("rtshim")) {
				// The new value holds [nmrFilePath, inFilePath]; a list of any other size is
				// ignored.
				List<String> listpath = (List<String>) evt.getNewValue();
				if(listpath.size() != 2){
					return;
				}
				else{
					String nmrFilePath = listpath.get(0);
					String inFilePath = listpath.get(1);
					System.out.println("rtshim " + nmrFilePath + " " + inFilePath);
					DiagEditorInput deInput = (DiagEditorInput) this.getEditorInput();
					NmrDataID nmrDataId = deInput.getNmrDataId();
					// Both the file path and the tree path must match this editor's input.
					if(nmrDataId.filePath.equals(nmrFilePath) && nmrDataId.treePath.equals(inFilePath)) {
						// Marks the request so later acqudata events keep a readout on; isSpec
						// decides which readout is enabled now.
						this.setShowFidAreaOrSpec(true);

						if(isSpec()) {
							wksAcquData.setShowSpecRes(true);
							wksAcquData.setShowFidArea(false);
							updateSpecRes();
	        			}
						else {
							wksAcquData.setShowFidArea(true);
							wksAcquData.setShowSpecRes(false);
							updateFidArea();
	        			}
					}
				}
			}
        } else {
        	logger.error("parameter frqb or reffrq is not included in the parameters");
        	return;
        }
    }

    /**
     * Empty body: calls have no effect on this editor.
     */
    public void refreshByChange(String changeStyle, Object oldObject, Object newObject){
    	
    }
    
    public boolean isContain(Object selected) {
		return false;
	}

	/**
     * @return the wksAcquData
     */
    public WksAcquData getWksAcquData() {
        return wksAcquData;
    }
	
	public ContextMenuProvider getProvider() {
		return provider;
	}

	public int getEditorType() {
		return 3;
	}

	public boolean isShowFidAreaOrSpec() {
		return isShowFidAreaOrSpec;
	}

	public void setShowFidAreaOrSpec(boolean isShowFidAreaOrSpec) {
		this.isShowFidAreaOrSpec = isShowFidAreaOrSpec;
	}

// 峰宽计算函数
	private void calRes(AcquDiagData acquDiagData, double specResolution)
    {
        // Cuts the shown window [startX, endX] from the node's real data, truncating both bounds
        // to ints, finds its highest point and stores peak widths at 50%, 0.55% and 0.11% of that
        // height. E.g. startX 100.7 and endX 199.2 take indices 100 to 199, 100 points.
        int startIndex = (int) acquDiagData.getStartX();
        int endIndex = (int) acquDiagData.getEndX();
        float[] realDatas = acquDiagData.getTrace().getRealData();
        int showPoints = endIndex - startIndex + 1;
        float[] validDatas = new float[showPoints];
        // Both bounds are inclusive and must lie inside the real data array.
        for (int i = 0; i < showPoints; i++) {
            validDatas[i] = realDatas[i + startIndex];
        }

        int maxIndex = getMaxPeakIndex(validDatas);

        // Heights are fractions of the window's maximum, not of the whole trace, so a different
        // window can give a different reference peak.
        double halfHeight = 0.5 * validDatas[maxIndex];
        double halfWidth = calPeakWidth(validDatas, halfHeight, maxIndex, specResolution);

        double milliFiveHeight = 0.0055 * validDatas[maxIndex];
        double milliFiveWidth = calPeakWidth(validDatas, milliFiveHeight, maxIndex, specResolution);

        double milliOneHeight = 0.0011 * validDatas[maxIndex];
        double milliOneWidth = calPeakWidth(validDatas, milliOneHeight, maxIndex, specResolution);
        
        acquDiagData.setHalfWidth((float) halfWidth);
        acquDiagData.setMilliFiveWidth((float) milliFiveWidth);
        acquDiagData.setMilliOneWidth((float) milliOneWidth);
    }
    
    /**
     * Linear scan returning the first index of the largest value; ties keep the earlier index
     * because only a strictly greater value moves it. Empty input logs an error and returns 0.
     */
    private int getMaxPeakIndex(float[] validDatas) {
        int size = validDatas.length;
        if (size <= 0) {
            NmrLog4j.log().error("Input data is empty!");
            return 0;
        }

        int index = 0;
        float maxValue = validDatas[0];
        for (int i = 1; i < size; ++i) {
            if (validDatas[i] > maxValue) {
                index = i;
                maxValue = validDatas[i];
            }
        }

        return index;
    }
    
    /*
     *	计算峰宽
     */
    private double calPeakWidth(float[] datas, double height, int maxIndex, double specResolution) {
        // Walks outwards from the peak on each side to the first point at or below height,
        // linearly interpolates the fractional crossing index and returns the distance between the
        // crossings times Hz per point; returns -1 when a side reaches the array edge without
        // dropping below height.
        double leftIndex = (double) maxIndex;
        double rightIndex = (double) maxIndex;

        boolean found = false;
        for (int currIndex = maxIndex; currIndex >= 0; --currIndex) {
            // A point within 1e-6 of height counts as the exact crossing, so no interpolation is
            // done.
            if (Math.abs(datas[currIndex] - height) < 1e-06) {
                leftIndex = (double) currIndex;
                found = true;
                break;
            }

            // The first point below height on the left is interpolated with its right neighbour,
            // which was still above it. E.g. index 10 value 2 and index 11 value 6 at height 4
            // give 10.5.
            if (datas[currIndex] < height) {
                int index1 = currIndex;
                int index2 = currIndex + 1;
                float value1 = datas[index1];
                float value2 = datas[index2];
                leftIndex = (index2 * (height - value1) - index1 * (height - value2)) / (value2 - value1);
                found = true;
                break;
            }
        }

        if (!found) {
            return -1;
        }

        found = false;
        for (int currIndex = maxIndex; currIndex < datas.length; ++currIndex) {
            if (Math.abs(datas[currIndex] - height) < 1e-06) {
                rightIndex = (double) currIndex;
                found = true;
                break;
            }

            // Mirror case on the right, interpolated with the left neighbour. E.g. index 20 value
            // 2 and index 19 value 6 at height 4 give 19.5.
            if (datas[currIndex] < height) {
                int index1 = currIndex;
                int index2 = currIndex - 1;
                float value1 = datas[index1];
                float value2 = datas[index2];
                rightIndex = (index2 * (height - value1) - index1 * (height - value2)) / (value2 - value1);
                found = true;
                break;
            }
        }

        if (!found) {
            return -1;
        }

        // With crossings 10.5 and 19.5 and 0.488 Hz per point the width is 9 × 0.488 ≈ 4.39 Hz.
        return (rightIndex - leftIndex) * specResolution;
    }
    
}
