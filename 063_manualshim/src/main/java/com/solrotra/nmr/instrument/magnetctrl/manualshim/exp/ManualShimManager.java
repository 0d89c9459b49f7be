/*
 * Keeps the "shim" system parameter group in step with the experiment control service in both
 * directions, as a lazily created singleton. Outbound, a listener on each shim parameter calls
 * controlShim, which looks up IExpCtrlInterf through the bundle context and sends every
 * parameter's name and integer value with the coil's type, resolution and LVDS flags. Inbound,
 * handleHttpData takes code 34 data from the same service and checks that the coil type matches.
 * On the UI thread it writes the values into the parameters, saves them to a file and passes them
 * to the shim view. setContext must be called before any method that uses the service, and a
 * shimChannelChanged event re-attaches the parameter listeners.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.exp;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.ShimMatrixParamManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener.IShimViewParamChangeListener;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ManualShimManager implements IHttpDataListener, PropertyChangeListener{
	private static Logger log = LoggerFactory.getLogger(ManualShimManager.class);
	private static ManualShimManager manager = null;
	private BundleContext context = null;
	private IShimViewParamChangeListener shimViewParamListener = null;
	/**
	 * One shared listener instance, so the remove-then-add in addShimPropertyChange finds and
	 * replaces the same object. A change to any single parameter resends the whole group with
	 * isForcedSet false, and a failure is only logged.
	 */
	private final PropertyChangeListener shimParamListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			log.debug(evt.getPropertyName()+" has been changed from "+evt.getOldValue()+" to "+evt.getNewValue());
			if(!controlShim(false)){
				log.error("failed to control shim");
				NMRLog.error(Messages.ManualShimManager_error_sendShimCommandFailed);
			}
		}
	};
	
	public static ManualShimManager getInstance(){
		if(manager == null){
			manager = new ManualShimManager();
		}
		return manager;
	}
	
	public void setContext(BundleContext context){
		this.context = context;
	}
	
	/**
	 * Returns false at the first missing piece: no context, no service reference or service, no
	 * "shim" group, or an empty group. Every early return after the lookup releases the reference
	 * with ungetService. The isForcedSet flag is passed through to the service unchanged.
	 */
	public boolean controlShim(boolean isForcedSet) {
		if(context == null){
			log.error("context == null");
			return false;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if(expCtrlService == null){
			log.error("expCtrlService == null");
			context.ungetService(ref);
			return false;
		}
		
		ParameterSet paramSet = SysParameters.getInstance().getGroup("shim");
		if(paramSet == null){
			log.error("paramSet == null");
			context.ungetService(ref);
			return false;
		}
		List<Parameter> params = paramSet.getParameters();
		if(params == null || params.size() == 0){
			log.error("params == null or params.size() == 0");
			context.ungetService(ref);
			return false;
		}
		
		// Parallel arrays in group order: index i pairs a channel name with its value. For
		// example, parameters z1=120 and z2=-35 give ["z1","z2"] and [120,-35].
		String[] shimChannels = new String[params.size()];
		Integer[] shimValues = new Integer[params.size()];
		if(params.size() > 0 ){
			for (int i=0; i<params.size(); i++) {
				Parameter param = params.get(i);
				shimChannels[i] = param.getName();
				// The value goes through its string form, so it must print as a plain integer or
				// parseInt throws.
				shimValues[i] = Integer.parseInt(String.valueOf(param.getValue()));
			}
		}
		
		// Coil settings are read at send time, so the current component configuration decides how
		// the values are sent.
		String shimType = CompManager.getInstance().getShimCoil().shim_Type;
		boolean highResolution = CompManager.getInstance().getShimCoil().isHighResolution();
		boolean isLVDSMode = CompManager.getInstance().getShimCoil().isLVDSMode();
		if(!expCtrlService.controlShim(shimChannels, shimValues, shimType, highResolution, isLVDSMode, isForcedSet)){
			log.error("failed to controlTune");
			context.ungetService(ref);
			return false;
		}
		
		context.ungetService(ref);
		// Set only after the service accepts the values; handleHttpData sets the same flag after
		// applying incoming values.
		NmrGlobal.getInstance().setCompareShimValue(true);
		return true;
	}
	
	/**
	 * Each call attaches the shared listener once to every shim parameter present at that moment.
	 * Any change then resends all values unforced.
	 */
	public void addShimPropertyChange(){
		final ParameterSet shimParams = SysParameters.getInstance().getGroup("shim");
		if (shimParams != null) {
			for(String name : shimParams.getParaMap().keySet()){
				Parameter param = shimParams.getParameter(name);
				// Removing before adding is what stops repeated calls from stacking duplicates.
				// Parameters that join the group later get no listener until the next call.
				param.removePropertyChangeListener(shimParamListener);
				param.addPropertyChangeListener(shimParamListener);
			}
		}
	}
	
	public void setShimViewParamListener(IShimViewParamChangeListener shimListener) {
		this.shimViewParamListener = shimListener;
	}
	
	/**
	 * Registers this manager for code 34, the only code handleHttpData acts on. A failed
	 * registration is only logged.
	 */
	public void setShimDataListener(){
		if(context == null){
			log.error("context == null");
			return;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			log.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if(expCtrlService == null){
			log.error("expCtrlService == null");
			return;
		}
		if(!expCtrlService.addHttpDataListener(34, this)){
			log.error("failed to addHttpDataListener");
		}
		context.ungetService(ref);
	}
	
	public void removeShimDataListener(){
		if(context == null){
			log.error("context == null");
			return;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			log.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if(expCtrlService == null){
			log.error("expCtrlService == null");
			return;
		}
		if(!expCtrlService.removeHttpDataListener(this)){
			log.error("failed to remove HttpDataListener");
		}
		context.ungetService(ref);
	}
	
	/**
	 * Returns at once. All the work is queued to the SWT UI thread with asyncExec, so parameter
	 * and view updates happen there. Other codes are ignored.
	 */
	public void handleHttpData(final int info, final Object data, Object minor){
		if(info == 34){
			log.debug("handle shim data "+info);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if(data != null){
						@SuppressWarnings("unchecked")
						Map<String,String> shimInfoMap = (Map<String,String>) data;
						String channelName = shimInfoMap.get("channel");
						String channelValue = shimInfoMap.get("value");
						String type = shimInfoMap.get("type");
						// Boolean.valueOf yields false for a missing key or any text other than
						// "true", ignoring case.
						boolean highResolution = Boolean.valueOf(shimInfoMap.get("highResolution"));
						
						ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
						// A mismatch in either coil type or resolution drops the whole update, so
						// values from another coil setup never reach the parameters.
						if(!type.equals(shimCoil.shim_Type) || (highResolution != shimCoil.isHighResolution())){
							log.error("Shim coil type not match, ui type:"+shimCoil.type+", ctrl type:"+type);
							log.error("Shim coil type not match, ui highResolution:"+shimCoil.isHighResolution()+", ctrl highResolution:"+highResolution);
							UILogs.error("Shim coil type not match");
							return;
						}
						
						String[] channels = channelName.split("_");
						String[] values = channelValue.split("_");
						// On unequal counts nothing is applied, saved or shown.
						if(channels.length != values.length){
							log.error("shim channel length not equalwith channael value length");
						}else{
							// For Matrix coils every value is parsed to an integer and verified
							// before any parameter changes. Failed verification drops the whole
							// update.
							if(shimCoil.shim_Type.equals("Matrix")){
								List<Integer> intList = Arrays.stream(values).map(Integer::parseInt).collect(Collectors.toList());
								if(!ShimMatrixParamManager.getInstance().verifyParam(Arrays.asList(channels),intList)){
									log.error("Failed to verify shim values.");
									NMRLog.warn("Failed to verify shim values!");
									return;
								}
							}
							
							ParameterSet shimParamSet = SysParameters.getInstance().getGroup("shim");
							if(shimParamSet != null){
								Map<String, String> shimMap = new HashMap<>();
								for (int i = 0; i < channels.length; i++) {
									String name = channels[i];
									String value = values[i];
									//z0 is not taken over from uploaded shim data
									if (shimParamSet.contains(channels[i]) && !name.equals("z0")) {
										shimParamSet.getParameter(name).setValue(Integer.valueOf(value), true, false);
										shimMap.put(name, value);
									}
								}
								
								//save shim value into local file
								highResolution = CompManager.getInstance().getShimCoil().isHighResolution();
								int coilNum = MagnetCtrlParamUtil.getShimCoilNum();
								// The coil type chooses the save path. Normal coils save the
								// parameter group itself, and Matrix coils save through
								// ShimMatrixParamManager. Any other type saves nothing but still
								// updates the view.
								if(shimCoil.shim_Type.equals("Normal")){
									String paramFilePath = ConfigFileManager.getShimValueFilePath(highResolution, shimCoil.shim_Type, coilNum, false, false, true);  // save file
									SysParameters.getInstance().saveGroup("shim", paramFilePath, "shim");
								}else if(shimCoil.shim_Type.equals("Matrix")){
									try {
										String paramFilePath = ConfigFileManager.getShimValueFilePath(highResolution, shimCoil.shim_Type, coilNum, false, false, true);  // save file
										ShimMatrixParamManager.getInstance().saveShimValue(paramFilePath);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								//update shim control view
								if(shimViewParamListener != null && shimMap != null) shimViewParamListener.updateShimViewParam(shimMap);
								
								//flag shim values for comparison
								NmrGlobal.getInstance().setCompareShimValue(true);
							}else{
								log.error("shim paramterset is null");
							}
						}
					}else{
						log.debug("failed to handle shim value");
					}
				}
			});
		}
	}
	
	public void addListener(){
		// shimChannelChanged carries the "addShimChangedListener" event, which re-attaches the
		// parameter listeners.
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.shimChannelChanged, this);
	}
	
	/**
	 * Undoes addListener, then detaches the shared parameter listener from each parameter
	 * currently in the group.
	 */
	public void removeListener(){
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.shimChannelChanged, this);
		ParameterSet shimParams = SysParameters.getInstance().getGroup("shim");
		if (shimParams != null) {
			for(String name : shimParams.getParaMap().keySet()){
				shimParams.getParameter(name).removePropertyChangeListener(shimParamListener);
			}
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Other property names on this channel are ignored.
		if(evt.getPropertyName().equals("addShimChangedListener")){
			addShimPropertyChange();
		}
	}
	
}
