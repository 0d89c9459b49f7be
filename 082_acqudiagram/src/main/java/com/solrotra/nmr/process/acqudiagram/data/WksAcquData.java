package com.solrotra.nmr.process.acqudiagram.data;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.params.FidInfoParam;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.acqudiagram.Activator;
import com.solrotra.nmr.process.common.algorithm.NMRProcess;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.slf4j.Logger;

/**
 * workspace acquisition data, manages Fid and Spectrum data according to data identification
 * 
 *
 */
public class WksAcquData implements PropertyChangeListener {
	
	private static Logger logger = LoggerFactory.getLogger(WksAcquData.class);

	private String nmrFilePath = "";
	private String inFilePath = "";
	private FidData fidData = null; //fid data maintained by acqu data and can be changed during acqu.
	private SpectrumData specData = null; //spectrum data maintained by acqu data and can be recalculated when phase adjust or other processing does
	private int mainDataType = 0; //displayed data type, 0-fid, 1-spectrum
	/**
	 * calSpecByFid changes specData only for minor types 2, 3, 5 and 6. For any other value it
	 * still returns true and leaves specData as it was.
	 */
	private int minorDataType = 2; 
	private final PropertyChangeSupport wksAcquDataListeners = new PropertyChangeSupport(this);
	private boolean showFidArea;
	private boolean showSpecRes;
	
	/**
	 * Guards fidData and specData while the FID is replaced or derived data is computed. The
	 * getters read the fields without it.
	 */
	private Object mutex = new Object();
	
	/**
	 * WksAcquData constructor, nmr file path and inner file path are required for panul
	 * @param nmrFilePath
	 * @param inFilePath
	 */
	public WksAcquData(String nmrFilePath, String inFilePath){
		this.nmrFilePath = nmrFilePath;
		this.inFilePath = inFilePath;
	}
	
	/**
	 * get fid data
	 * @return
	 */
	public FidData getFidData(){
		return fidData;
	}
	
	/**
	 * get spectrum data
	 * @return
	 */
	public SpectrumData getSpecData(){
		return specData;
	}
	
	public boolean isShowFidArea() {
		return showFidArea;
	}

	public void setShowFidArea(boolean showFidArea) {
		this.showFidArea = showFidArea;
	}

	public boolean isShowSpecRes() {
		return showSpecRes;
	}

	public void setShowSpecRes(boolean showSpecRes) {
		this.showSpecRes = showSpecRes;
	}
	
	/**
	 * get main data type, 0--fid, 1--spectrum
	 * @return
	 */
	public int getMainDataType() {
		return mainDataType;
	}

	/**
	 * set main data type, 0--fid, 1--spectrum
	 * @param mainDataType
	 */
	public void setMainDataType(int mainDataType) {
		this.mainDataType = mainDataType;
	}

	/**
	 * get minor data type, 2 and 3--phased spectrum, 5--absolute spectrum, 6--power spectrum
	 * @return
	 */
	public int getMinorDataType() {
		return minorDataType;
	}

	/**
	 * set minor data type, 2 and 3--phased spectrum, 5--absolute spectrum, 6--power spectrum
	 * @param minorDataType
	 */
	public void setMinorDataType(int minorDataType) {
		this.minorDataType = minorDataType;
	}

	/**
	 * add listener to monitor fid data or spectrum changing
	 * @param listener
	 */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        wksAcquDataListeners.addPropertyChangeListener(listener);
    }
 
    /**
     * remove listener from fid data or spectrum
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        wksAcquDataListeners.removePropertyChangeListener(listener);
    }
    
	public String getNmrFilePath() {
		return nmrFilePath;
	}

	public void setNmrFilePath(String nmrFilePath) {
		this.nmrFilePath = nmrFilePath;
	}

	public String getInFilePath() {
		return inFilePath;
	}

	public void setInFilePath(String inFilePath) {
		this.inFilePath = inFilePath;
	}

	/**
	 * Calculate the absolute value of the complex fid
	 */
	public FidData calAbsoluteFid(){
		// Works on trace 0 only and returns a new FidData whose imaginary part is zero. For
		// example, real 3 and imag 4 give 5.
		synchronized(mutex){
			if(fidData == null){
				logger.warn("fidData is null.");
				return null;
			}
			float[] realData = fidData.getTrace(0).getRealData();
			float[] imagData = fidData.getTrace(0).getImagData();
			float[] absoluteData = new float[fidData.getPointNum()];
			float[] zeroData = new float[fidData.getPointNum()];
			
			for(int i = 0; i < fidData.getPointNum(); i++){
				absoluteData[i] = (float)Math.sqrt(realData[i] * realData[i]
								 + imagData[i] * imagData[i]);
			}
			
			FidData absoluteFid = new FidData();
			absoluteFid.addTrace(absoluteData, zeroData);
			return absoluteFid;
		}
	}
	
	/**
	 * calculate spectrum by fid
	 * @return
	 */
	public boolean calSpecByFid(){
		// On every false return, specData keeps its previous value.
		synchronized(mutex){
			if(fidData == null){
				logger.warn("fidData is null.");
				return false;
			}
			
			// The workspace is looked up by the same path pair that incoming FIDs are matched
			// against.
			NmrDataID nmrDataId = new NmrDataID(nmrFilePath, inFilePath);
			NmrDataSet wksData = NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
			if(wksData == null){
				logger.warn("WorkSpace is null.");
				return false;
			}

			WorkSpace wks = (WorkSpace)wksData;
			ParameterSet acquParams = wks.getParameterSet("acquparas");
			ParameterSet acquActiveParams = wks.getParameterSet("acqupara");
			ParameterSet procActiveParams = wks.getParameterSet("procpara");
			
			if(acquActiveParams == null 
			  || procActiveParams == null){
				logger.warn("acquActiveParams or procActiveParams is null.");
				return false;
			}
			
			//fft process
			FidData tempFid = null;
			try {
				tempFid = (FidData)fidData.clone();
			} catch (CloneNotSupportedException e) {
				logger.error(e.getMessage());
				return false;
			}
			float[][][] arrFidData = tempFid.toArray();
			if (arrFidData == null) {
				logger.warn("Fid conversion array failed.");
				return false;
			}
			// Only trace 0 is transformed. arrSpec[0] and arrSpec[1] become the real and imaginary
			// parts of the single spectrum trace.
			float[][] arrSpec = NMRProcess.fftProcessTrace(arrFidData[0][0], arrFidData[0][1], procActiveParams);
			if (arrSpec == null) {
				logger.warn("fft failed.");
				return false;
			}
			//TODO: inner processing and processing display parameters such as SINE, SHIFT, EFP, should be taken into account
			
			SpectrumData phasedSpecData = new SpectrumData();
			if(!phasedSpecData.addTrace(arrSpec[0], arrSpec[1])){
				logger.warn("addTrace failed.");
				return false;
			}
			
			// phase adjustment
			float zph = ParamSetUtils.getParamter(procActiveParams, "zph");
			float fph = ParamSetUtils.getParamter(procActiveParams, "fph");
			IAlgorithm algorithmImp = Activator.getAlgorithm();
			// With no algorithm service available, the spectrum is discarded and the method
			// returns false.
			if(algorithmImp == null){
				return false;
			}
			algorithmImp.processPhaseAdjust(phasedSpecData.getTrace(0).getRealData()
										, phasedSpecData.getTrace(0).getImagData()
										, zph, fph);
			
			if(minorDataType == 2
			   || minorDataType == 3){
				//real and imaginary spectrum data
				specData = phasedSpecData;
			} else if(minorDataType == 5){
				//absolute spectrum data
				SpectrumData absoluteSpec = new SpectrumData();
				int length;
				float[] newReal;
				for (Trace trace : phasedSpecData.getTraces()) {
					length = trace.getRealData().length;
					newReal = new float[length];
					// Magnitude per point. Each result trace gets an all-zero imaginary array of
					// the same length.
					for (int i = 0; i < length; i++) {
						newReal[i] = (float)Math.sqrt(
								Math.pow(trace.getRealData()
										[i], 2)
								+ Math.pow(trace.getImagData()
										[i], 2));
					}
					absoluteSpec.addTrace(new Trace(newReal, new float[length]));
				}
				specData = absoluteSpec;
			} else if(minorDataType == 6){
				//power spectrum data
				SpectrumData powerSpec = new SpectrumData();
				int length;
				float[] newReal;
				float real, imag;
				// squared magnitude is normalized by the largest absolute value of the phased spectrum
				double norm = 0;
				for (Trace trace : phasedSpecData.getTraces()) {
					norm = Math.abs(trace.getMaxReal());
					norm = norm>Math.abs(trace.getMinReal())?norm:Math.abs(trace.getMinReal());
					norm = norm>Math.abs(trace.getMaxImag())?norm:Math.abs(trace.getMaxImag());
					norm = norm>Math.abs(trace.getMinImag())?norm:Math.abs(trace.getMinImag());
				}
				for (Trace trace : phasedSpecData.getTraces()) {
					length = trace.getRealData().length;
					newReal = new float[length];
					real = 0f;
					imag = 0f;
					for (int i = 0; i < length; i++) {
						real = trace.getRealData()
								[i];
						imag = trace.getImagData()
								[i];
						// For example, with norm 200, a point with real 100 and imag 0 gives
						// 100²/200 = 50.
						newReal[i] = (float)((Math.pow(real, 2)
											+ Math.pow(imag, 2))/norm);
					}
					powerSpec.addTrace(new Trace(newReal, new float[length]));
				}
				specData = powerSpec;
			} 
			
			return true;
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String dataName = evt.getPropertyName();
		// "acqufid" comes from SysAcquData.setFidData, so this branch runs on the SWT display
		// thread.
		if(dataName.equals("acqufid")){
			Object acquObj = evt.getNewValue();
			if(acquObj instanceof FidInfoParam){
				//fid data 
				FidInfoParam acqufid = (FidInfoParam)acquObj;
				// The expected format is "nmrFile|innerPath": "a/b.nmr|10_10" gives "a/b.nmr" and
				// "10_10". Without exactly two parts, the first part is used with an empty inner
				// path, which only matches an instance whose inFilePath is "".
				String[] acquPath = acqufid.fidPath.split("\\|");//把nmr与内部路径用 | 分隔
				if(acquPath.length != 2){
					logger.warn("invalid acqu path " + acqufid.fidPath);
					String filepath = acquPath[0];
					acquPath = new String[]{filepath,""};
				}
				// Backslashes are normalized only on the incoming path. nmrFilePath is compared as
				// stored, so it needs forward slashes to match.
				String acquNmrFilePath = acquPath[0].replace("\\", "/");
				String acquInFilePath = acquPath[1];
				if(acquNmrFilePath.equals(nmrFilePath) 
						&& acquInFilePath.equals(inFilePath)){
					logger.debug("wks acqu fid data path equal " + acqufid.fidPath);
					float[] realFid = acqufid.realData;
					float[] imagFid = acqufid.imagData;
					// Removing the old trace and adding the new one happen under the mutex, so the
					// calculation methods never see the FID with no trace.
					synchronized (mutex) {
						if(fidData == null){
							fidData = new FidData();
						}
						fidData.removeAllTraces();
						fidData.addTrace(realFid, imagFid);
					}
					// The spectrum is recomputed only in spectrum mode. If that fails, no
					// "acqudata" event fires, and listeners are not told about the new FID.
					if (mainDataType == 1 &&!calSpecByFid()) {
						logger.error("failed to calculate spectrum by fid data.");
						return ;
					}
					// The event carries fidData even in spectrum mode, so listeners read the
					// spectrum through getSpecData. With a null old value, the event always fires.
					wksAcquDataListeners.firePropertyChange("acqudata", null, fidData);
					
				}
			}
		}
		else if(dataName.equals(SysAcquData.PRO_FIDAERA))
		{
			// Relayed unchanged to this object's listeners, with no path matching.
			wksAcquDataListeners.firePropertyChange(SysAcquData.PRO_FIDAERA, evt.getOldValue(), evt.getNewValue());
		}
	}
}
