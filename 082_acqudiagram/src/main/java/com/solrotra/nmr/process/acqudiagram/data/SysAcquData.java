/*
 * Keeps one shared receiver that is registered with the experiment-control service for info codes
 * 7 and 144 and turns each incoming payload into a FidInfoParam. It passes that value to its
 * property listeners under the name "acqufid". handleHttpData is the entry point the service
 * calls; it feeds setFidData, which defers the notification to the SWT display thread.
 * addHttpListener has to succeed before any data arrives, and removeHttpListener undoes it.
 * simulateFidData builds a synthetic single-trace FID of the same shape.
 */
package com.solrotra.nmr.process.acqudiagram.data;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.FidInfoParam;
import com.solrotra.nmr.consolecomm.params.MultiFidInfoParam;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.acqudiagram.Activator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * system acquisition data, manages Fid data according to data identification
 * 
 *
 */
public class SysAcquData implements IHttpDataListener {
	
	private static Logger logger = LoggerFactory.getLogger(SysAcquData.class);
	
	private static SysAcquData instance = null;
	/**
	 * Holds the listeners that setFidData notifies; the event source is this shared instance.
	 */
	private final PropertyChangeSupport sysAcquDataListeners = new PropertyChangeSupport(this);
	
	/**
	 * 进程FID数据刷新的property Name
	 */
	public static final String PRO_FIDAERA = "ProFidAera";
	
	/**
	 * SysAcquData constructor
	 */
	private SysAcquData(){
		// simulation thread, created but never started
		Thread th = new Thread(){
			public void run() {
				while(true){
					try {
						sleep(10 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					//for test
					FidData fidData = simulateFidData();
					
					// invoke callback method
					FidInfoParam fidInfo = new FidInfoParam();
					fidInfo.drxIndex = 1 ;
					fidInfo.fidIndex = 0;
					fidInfo.fidPath = "D:/test/6y/1D/1D_10.nmr|10_10";
					fidInfo.pointNum = fidData.getPointNum();
					fidInfo.traceNum = 1;
					fidInfo.traceNo = 0;
					fidInfo.realData = fidData.getTrace(0).getRealData();
					fidInfo.imagData = fidData.getTrace(0).getImagData();
					
					handleHttpData(7,fidInfo.fidPath, fidInfo);
				}
			}
		};
	}
	
	/**
	 * get SysAcquData instance
	 * @return instance
	 */
	public static SysAcquData getInstance(){
		// The instance is created lazily: the check is repeated inside the class lock so that two
		// threads racing on the first call build only one object.
		if(instance == null){
			synchronized (SysAcquData.class) {
				if(instance == null){
					instance = new SysAcquData();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * add acqu data listener to experiment controller to monitor 
	 * fid or spectrum changing during acquisition
	 * @return true if success, false if fail
	 */
	public boolean addHttpListener(){
		BundleContext context = Activator.getContext();
		if(context == null){
			return false;
		}
		
		// The bundle context comes from Activator and may be null before the bundle starts, in
		// which case no lookup is attempted and false is returned.
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			logger.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if(expCtrlService == null){
			logger.error("experiment control service is not found");
			return false;
		}
		// Codes 7 and 144 are the only two values handleHttpData acts on; a false from the second
		// registration returns false without removing the first.
		if(!expCtrlService.addHttpDataListener(7, this)){
			logger.error("failed to add acqu data listener to experiment controller");
			context.ungetService(ref);
			return false;
		}
		
		if(!expCtrlService.addHttpDataListener(144, this)){
			logger.error("failed to add acqu data listener to experiment controller");
			context.ungetService(ref);
			return false;
		}
		
		// The service object is released on every path that obtained it, whether registration
		// succeeded or failed.
		context.ungetService(ref);
		
		return true;
	}
	
	/**
	 * remove acqu data listener from experiment controller
	 * @return true if success, false if fail
	 */
	public boolean removeHttpListener(){
		BundleContext context = Activator.getContext();
		if(context == null){
			return false;
		}
		
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			logger.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if(expCtrlService == null){
			logger.error("experiment control service is not found");
			return false;
		}
		// A single call unregisters this listener for whatever codes it was added under.
		if(!expCtrlService.removeHttpDataListener(this)){
			logger.error("failed to remove acqu data listener to experiment controller");
			context.ungetService(ref);
			return false;
		}
		
		context.ungetService(ref);
		
		return true;
	}
	
	/**
	 * add listener to monitor fid data changing
	 * @param listener
	 */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        sysAcquDataListeners.addPropertyChangeListener(listener);
    }
 
    /**
     * remove listener from fid data
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        sysAcquDataListeners.removePropertyChangeListener(listener);
    }
    
    /**
     * fid data changed, notify listeners asynchronously on the display thread
     * @param fidInfo
     */
    public void setFidData(final FidInfoParam fidInfo) {
    	// Notification is queued with asyncExec, so this method returns at once and listeners run
    	// later on the UI thread. Because the old value is null, every call produces an event.
    	Display.getDefault().asyncExec(new Runnable() {
    		@Override
    		public void run() {
    			sysAcquDataListeners.firePropertyChange("acqufid", null, fidInfo);
    		}
    	});
    }
	
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		logger.debug("handle fid data " + info);
		// Code 7 carries a complete single trace whose path comes in data; it is forwarded
		// unchanged.
		if(info == 7){
			String fidDataPath = (String)data;
			FidInfoParam fidInfo = (FidInfoParam)minor;
			if(data == null || minor == null){
				logger.error("data == null || minor == null"); 
				return ;
			}
			logger.debug("fid data of " + fidDataPath);
			logger.debug("fid index: " + fidInfo.fidIndex + " fid trace no " + fidInfo.traceNo);
			setFidData(fidInfo);
		}
		else if(info == 144){
			String fidDataPath = (String)data;
			MultiFidInfoParam fidInfo = (MultiFidInfoParam)minor;
			// Code 144 carries several traces packed back to back, and only the block for
			// endTraceIndex is extracted. For example, startTraceIndex 0, endTraceIndex 3 and
			// pointNum 4096 give 4 traces of np = 1024, and elements 3072 to 4095 are copied.
			int multiTraceNum =  fidInfo.endTraceIndex - fidInfo.startTraceIndex + 1; 
	        int np = fidInfo.pointNum/multiTraceNum; 
	        float[] real = new float[np];
			float[] imag = new float[np];
			for(int i=0; i < np; i++){
				real[i] = fidInfo.realData[np*fidInfo.endTraceIndex+i];
				imag[i] = fidInfo.imagData[np*fidInfo.endTraceIndex+i];
			} 
            
			// invoke callback method
			FidInfoParam multFidInfoPara = new FidInfoParam();
			multFidInfoPara.drxIndex = fidInfo.drxIndex;
			// The extracted trace is repackaged as a single-trace FidInfoParam so listeners handle
			// both codes the same way; traceNum and saveFlag are copied from the multi-trace
			// message.
			multFidInfoPara.fidIndex = 0;
			multFidInfoPara.fidPath = fidDataPath;
			multFidInfoPara.traceNo = fidInfo.endTraceIndex;
			multFidInfoPara.pointNum = np;
			multFidInfoPara.traceNum = fidInfo.traceNum;
			multFidInfoPara.realData = real;
			multFidInfoPara.imagData = imag;
			multFidInfoPara.saveFlag = fidInfo.saveFlag;
			
			setFidData(multFidInfoPara);
			
		}
		
	}
	
	public FidData simulateFidData(){
		// simulate some fid data
		int np = 32768; //数据点数
		// The receiver gain is random in [0, 10), so the amplitude 10·10^(gain/20) falls between
		// 10 and about 31.6.
		double rxgain = Math.random()*10; //接收增益
		double phase = 0.0; //相位
		double t2[] = new double[np];
		for (int i=0;i<np;i++) //采样时间解析
		{
			// The sample times run from 0 to (np−1)/np, that is i/32768, covering one unit of
			// time.
			t2[i] = ((double)1/np*i); //采样时间
		}
		float[] realFloatData = new float[np];	
		float[] imagFloatData = new float[np];
		FidData fidData = new FidData();
        for (int i=0;i<np;i++)
        {
        	// Each point is a decaying complex exponential with decay rate 10 and angular rate
        	// −314.15926. The short cast truncates the value toward zero; at i = 0 with gain 0 it
        	// gives 10.
        	short realData = (short)(10*Math.pow(10,rxgain/20)*Math.exp(-10*t2[i])*Math.cos(-314.15926*t2[i]-phase)); 
        	short imagData = (short)(10*Math.pow(10,rxgain/20)*Math.exp(-10*t2[i])*Math.sin(-314.15926*t2[i]-phase)); 
        	// The first 32 points are forced to zero regardless of the computed signal.
        	if(i<32){
        		realFloatData[i] = 0;
        		imagFloatData[i] = 0;
        	}else{
        		realFloatData[i] =realData;
        		imagFloatData[i] =imagData;
        	}
        	
        }
        fidData.addTrace(realFloatData, imagFloatData);
        
        return fidData;
	}
}
