package com.solrotra.nmr.core.datacenter.util.parameter;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.INusProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.InstParamManager;
import com.solrotra.nmr.consolecfg.components.Gradient;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.parameter.ParaAttributes;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.INmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.datacenter.util.Activator;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.other.Messages;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * <p>
 * Description:
 * <p>
 * The class is used for modifying parameters triggered by its related parameters.
 */
public class ParameterTrigger {
	
	/**
	 * Each public underscore method is a trigger. It reads the parameter that just changed, queues
	 * the derived values in the shared map, and commits them in one batch through
	 * checkSetChangePara.
	 */
	private Logger logger = LoggerFactory.getLogger(ParameterTrigger.class);
	
	/** record changed parameters */
	private static  Map<Parameter, Object> changeParaMap  = new ConcurrentHashMap<Parameter, Object>();
	
	/**
	 * The map is static, so all instances share one pending batch. Each trigger clears it on
	 * entry, which means triggers must not run concurrently or inside one another. This getter
	 * returns that live map, not a copy. Being a ConcurrentHashMap, it rejects null keys and
	 * values, and its iteration order has nothing to do with the order of the put calls.
	 */
	public Map<Parameter, Object> getChangeParaMap()
	{
		return changeParaMap;
	}
	
	/**
	 * When swhz is changed, set acqfrq, np, acqtime, fidres and sw.
	 * 
	 * @param sw_name sw name
	 * @param acqfrq_name acqfrq name
	 * @param np_name np name
	 * @param acqtime_name acqtime name
	 * @param sfrq_name sfrq name
	 * @param fidres_name fidres name
	 * @return whether success
	 */
	@WrapToScript
	public boolean _swhz(
			String sw_name,
			String acqfrq_name,
			String np_name,
			String acqtime_name,
			String sfrq_name,
			String fidres_name )
	{
		// Drop whatever an earlier trigger left queued in the shared map.
		changeParaMap.clear();
		
		// The parameter whose change fired this trigger.
		Parameter para = ParaJSListener.getCurrentPara();
		
		// isValidParam requires the exact class, so a subclass of ParameterInt is refused.
		if ( ! isValidParam( para, ParameterInt.class ) )
			return false;
		
		Integer swhz_value = ((ParameterInt)para).getSingleValue();
		
		//check swhz value
		if ( valueIsNull(swhz_value, para.getName()) )
			return false;
		
		//find some related objects, modify these parameters
		boolean result = this.modeifySwhz((ParameterInt)para, swhz_value, sw_name, acqfrq_name, np_name,
				acqtime_name, sfrq_name, fidres_name);
		
		// Commits only if the derivation succeeded and every queued value passes its parameter's
		// checkValue. On a failed check nothing is set.
		if ( result && checkSetChangePara( ) )
			return true;
		
		return false;
		
	}
	/**
	 * When swhz(1|2|3) is changed, set acqtime, fidres and sw.
	 * Different from _swhz, this method sets acqtime according to swhz and np, without setting acqfrq and np.
	 * @param sw_name sw name
	 * @param np_name np name
	 * @param acqtime_name acqtime name
	 * @param sfrq_name sfrq name
	 * @param acqmode_name acqmode name
	 * @param fidres_name fidres name
	 * @return whether success
	 */
	@WrapToScript
	public boolean _swhzNDim(
			String sw_name,
			String np_name,
			String acqtime_name,
			String sfrq_name,
			String acqmode_name,
			String fidres_name )
	{
		changeParaMap.clear();
		
		Parameter para = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam( para, ParameterInt.class ) )
			return false;
		
		Integer swhz_value = ((ParameterInt)para).getSingleValue();
		
		//check swhz value
		if ( valueIsNull(swhz_value, para.getName()) )
			return false;
		
		//find some related objects, modify these parameters
		boolean result = this.modeifySwhzNDim((ParameterInt)para, swhz_value, sw_name, np_name,
				acqtime_name, sfrq_name, acqmode_name, fidres_name);
		
		if ( result && checkSetChangePara() )
			return true;
		
		return false;
		
	}
	
	/**
	 * When sw(1|2|3) is changed, set swhz, np, acqtime and fidres.
	 * 
	 * @param swhz_name swhz name
	 * @param acqfrq_name acqfrq name
	 * @param np_name np name
	 * @param acqtime_name acqtime name
	 * @param sfrq_name sfrq name
	 * @param fidres_name fidres name
	 * @return result
	 */
	@WrapToScript
	public boolean _sw(
			String swhz_name,
			String acqfrq_name,
			String np_name,
			String acqtime_name,
			String sfrq_name,
			String fidres_name)
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam( currPara, ParameterDouble.class ) )
			return false;
				
		Double sw_value = ((ParameterDouble)currPara).getSingleValue();
		
		//check sw value
		if ( valueIsNull(sw_value, currPara.getName()) )
			return false;
		
		String sw_name = currPara.getName();
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		// get sfrq value
		WorkSpace ws = (WorkSpace)( paraSet.getParent() );
		Vector<Integer> dimFn = null;
		if (ws != null)
		{
			dimFn = ws.getDimFns(CommonStruct.ParaStatus.ACTIVE);
		}
		// The sfrq used comes from the suffix of swhz_name and the active dimensions. The
		// sfrq_name argument is not used for this lookup.
		String nucAppendName = ParameterManager.getAppendName(swhz_name);
		String sfrqAppendName = ParameterManager.getNucFromSpecialAcqu(nucAppendName, dimFn);
		
		Double sfrq_value = getSfrqValue(paraSet, "sfrq"+ sfrqAppendName);
		
		if ( valueIsNull( sfrq_value, "sfrq"+ sfrqAppendName) )
			return false;
		
		//count the value of swhz
		double swhz_value = sw_value * sfrq_value;
		
				
		// swhz_value above is sw × sfrq, e.g. 10 × 400 = 4000. The int cast below truncates, so
		// 4000.9 becomes 4000. sw is passed on as sw_name, so modeifySwhz overwrites the typed sw
		// with the value derived from the snapped swhz.
		ParameterInt swhz_para = this.getParamInt(paraSet, swhz_name);
		
		if ( swhz_para == null )
			return false;
	
		//find some related objects, modify these parameters
		boolean result = this.modeifySwhz(swhz_para, (int)swhz_value, sw_name, acqfrq_name, np_name,
				acqtime_name, sfrq_name, fidres_name );
		
		if ( result && checkSetChangePara() )
			return true;
		
		return false;
	}
	
	
	/**
	 * When sw(1|2|3) is changed, set swhz, acqtime and fidres.
	 * Different from _sw, this method sets acqtime according to swhz and np, without setting acqfrq and np.
	 * @param swhz_name swhz name
	 * @param np_name np name
	 * @param acqtime_name acqtime name
	 * @param sfrq_name sfrq name
	 * @param acqmode_name acqmode name
	 * @param fidres_name fidres name
	 * @return result
	 */
	@WrapToScript
	public boolean _swNDim(
			String swhz_name,
			String np_name,
			String acqtime_name,
			String sfrq_name,
			String acqmode_name,
			String fidres_name)
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam( currPara, ParameterDouble.class ) )
			return false;
				
		Double sw_value = ((ParameterDouble)currPara).getSingleValue();
		
		//check sw value
		if ( valueIsNull(sw_value, currPara.getName()) )
			return false;
		
		String sw_name = currPara.getName();
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		// get sfrq value
		WorkSpace ws = (WorkSpace)( paraSet.getParent() );
		Vector<Integer> dimFn = null;
		if (ws != null)
		{
			dimFn = ws.getDimFns(CommonStruct.ParaStatus.ACTIVE);
		}
		String nucAppendName = ParameterManager.getAppendName(swhz_name);
		String sfrqAppendName = ParameterManager.getNucFromSpecialAcqu(nucAppendName, dimFn);
		
		Double sfrq_value = getSfrqValue(paraSet, "sfrq"+ sfrqAppendName);
		
		if ( valueIsNull( sfrq_value, "sfrq"+ sfrqAppendName) )
			return false;
		
		//count the value of swhz
		int swhz_value = (int)(sw_value * sfrq_value);
		
				
		// Same derivation as _sw, but modeifySwhzNDim keeps swhz as computed instead of snapping
		// it to a listed value. It also leaves np and acqfrq alone.
		ParameterInt swhz_para = this.getParamInt(paraSet, swhz_name);
		
		if ( swhz_para == null )
			return false;
	
		//find some related objects, modify these parameters
		boolean result = this.modeifySwhzNDim(swhz_para, swhz_value, sw_name, np_name,
				acqtime_name, sfrq_name, acqmode_name, fidres_name );
		
		if ( result && checkSetChangePara() )
			return true;
		
		return false;
	}
	
	
	/**
	 * modify some parameters when swhz is changed.
	 * 
	 * @param swhz_para swhz parameter
	 * @param swhz_value swhz value
	 * @param sw_name sw name
	 * @param acqfrq_name acqfrq name
	 * @param np_name np name
	 * @param acqtime_name acqtime asme
	 * @param sfrq_name sfrq name
	 * @param fidres_name fidres name
	 * @return whether success
	 */
	private boolean modeifySwhz(
			ParameterInt swhz_para,
			int swhz_value,
			String sw_name,
			String acqfrq_name,
			String np_name,
			String acqtime_name,
			String sfrq_name,
			String fidres_name )

	{		
		// Everything is derived from the snapped swhz, not the requested one. All results go to
		// the shared map; nothing is set here.
		ParameterSet paraSet = this.getParaSet(swhz_para);
		
		if ( paraSet == null )
			return false;
		
		int userSwHZ_value = swhz_value;
		
		//get some int values of swhz
		int[] swhzArray = ParameterManager.getSwHzArray(userSwHZ_value);
		// getSwHzArray must return exactly three values. [0] is the swhz actually used and [1] is
		// the divisor for acqfrq. Any other result aborts the trigger.
		if ( swhzArray == null || swhzArray.length != 3 ) 
		{
			UILogs.error("get swhz params failed, swhz:" + swhzArray);
			return false;
		}
		
		int selectionSwHZ_value = swhzArray[0];
		
		if ( swhz_para != null )
			changeParaMap.put( swhz_para, selectionSwHZ_value );
		
		//count the value of acqfrq
		double acqfrq_value = 0.0;
		// acqfrq is a fixed base rate divided by swhzArray[1]. For example, a divisor of 1000
		// gives 60000 without Q2 and 240000 with it.
		if (NMRGlobal.getInstance().isQ2ConsoleVersion())
		{
			acqfrq_value = 240.0E6 / swhzArray[1];
		}
		else
		{
			acqfrq_value = 60.0E6 / swhzArray[1];
		}
		//get acqfrq parameter
		ParameterDouble acqfrq_para = this.getParamDouble(paraSet, acqfrq_name);
		
		if ( acqfrq_para != null )
			changeParaMap.put( acqfrq_para, acqfrq_value );
		
		//get some related parameters
		ParameterInt dimension_para = this.getParamInt(paraSet, "dimension");
		
		ParameterDouble acqtime_para = this.getParamDouble(paraSet, acqtime_name);
		ParameterInt np_para = this.getParamInt(paraSet, np_name);
		// np, acqtime and fidres are touched only when dimension, acqtime and np all exist. sw is
		// updated regardless.
		if ( dimension_para != null && acqtime_para != null && np_para != null )
		{
			// dimension is unboxed here, so it must hold a value.
			int dimension_value = dimension_para.getSingleValue();
			// In 1D, np follows the existing acqtime. In more dimensions, np is kept and acqtime
			// follows it.
			if ( dimension_value == 1 )
			{
				Double acqtime_value = acqtime_para.getSingleValue();
				if ( acqtime_value != null )
				{					
					//count the value of np
					double np_value_double = acqtime_value * acqfrq_value;
					
					// Adding 0.2 before truncating rounds up only fractions of 0.8 or more: 1023.8
					// gives 1024, while 1023.7 gives 1023.
					int np_value_int = (int)( np_value_double + 0.2 );
					
					// Clamp np to the min/max attributes of the np parameter before anything is
					// derived from it.
					np_value_int = getNpValidValue(np_para, np_value_int, selectionSwHZ_value);//min max valid value
						
					//count the value of acqtme
					acqtime_value = np_value_int / acqfrq_value;
					// pre-acquisition time if not Q2 console
					if (!NMRGlobal.getInstance().isQ2ConsoleVersion())
					{
						// Without Q2, the time grows by 0.2 sample periods: 1.024 + 0.2/1000 =
						// 1.0242.
						acqtime_value = acqtime_value + 0.2 / acqfrq_value;
					}
						
					//count the value of fidres
					double fidres_value = 1 / acqtime_value;
					
					
					//set these updated values					
					changeParaMap.put( np_para, np_value_int );
					
					changeParaMap.put( acqtime_para, acqtime_value );
					
					ParameterDouble fidres_para= this.getParamDouble(paraSet, fidres_name);
					if ( fidres_para != null )
					{
						changeParaMap.put( fidres_para, fidres_value );
					}
				}
			}
			else 
			{
				// np must already hold a value here; otherwise acqtime and fidres are left as they
				// are.
				Integer np_value = np_para.getSingleValue();
				if (np_value != null)
				{
			 
					//count the value of acqtime
					  
					double acqtime_value = np_value / acqfrq_value;
					// pre-acquisition time if not Q2 console
					if (!NMRGlobal.getInstance().isQ2ConsoleVersion())
					{
						acqtime_value = acqtime_value + 0.2 / acqfrq_value;
					}

					//count the value of fidres
					double fidres_value = 1 / acqtime_value; //Hz
					
					changeParaMap.put( acqtime_para, acqtime_value );

					//get fidres
					ParameterDouble fidres_para= this.getParamDouble(paraSet, fidres_name);
					if ( fidres_para != null )
					{
						changeParaMap.put( fidres_para, fidres_value );
					}					
				}	
			}
		}
		
		//count the value of sw
		WorkSpace ws = (WorkSpace)( paraSet.getParent() );
		Vector<Integer> dimFn = null;
		if (ws != null)
		{
			dimFn = ws.getDimFns(CommonStruct.ParaStatus.ACTIVE);
		}
		// sfrq is chosen from the swhz parameter's suffix and the active dimensions, not from
		// sfrq_name.
		String nucAppendName = ParameterManager.getAppendName(swhz_para.getName());
		String sfrqAppendName = ParameterManager.getNucFromSpecialAcqu(nucAppendName, dimFn);
		
		Double sfrq_value = getSfrqValue(paraSet, "sfrq"+ sfrqAppendName);
		
		if ( valueIsNull( sfrq_value,  "sfrq"+ sfrqAppendName) )
			return false;
		
		// sw is computed from the snapped swhz, e.g. 4000 / 400 = 10.
		double sw_value = (double) selectionSwHZ_value / sfrq_value;
				
		ParameterDouble sw_para = this.getParamDouble(paraSet, sw_name);
		
		//set the updated values 
		if ( sw_para !=null )
		{
			changeParaMap.put( sw_para, sw_value );
		}
		
		return true;
	}
	
	
	/**
	 * modify some parameters when swhz is changed, only 2D(swhz1|2|3 fidres1|2|3).
	 * 
	 * @param swhz_para swhz parameter
	 * @param swhz_value swhz value
	 * @param sw_name sw name
	 * @param np_name np name
	 * @param acqtime_name acqtime asme
	 * @param sfrq_name sfrq name
	 * @param acqmode_name acqmode name
	 * @param fidres_name fidres name
	 * @return whether success
	 */
	private boolean modeifySwhzNDim(
			ParameterInt swhz_para,
			int swhz_value,
			String sw_name,
			String np_name,
			String acqtime_name,
			String sfrq_name,
			String acqmode_name,
			String fidres_name )

	{		
		// swhz is queued as given, without the getSwHzArray snapping that modeifySwhz applies.
		if ( swhz_para != null )
			changeParaMap.put( swhz_para, swhz_value );
		
		ParameterSet paraSet = this.getParaSet(swhz_para);
		if ( paraSet == null )
			return false;
		
		ParameterDouble acqtime_para = this.getParamDouble(paraSet, acqtime_name);
		ParameterString acqmode_para = this.getParamString(paraSet, acqmode_name);
		
		// A missing acqtime or acqmode skips the timing update but still updates sw. A missing np
		// aborts the whole trigger.
		if ( acqtime_para != null && acqmode_para != null )
		{
			Double acqtime_value = acqtime_para.getSingleValue();
			String acqmode_value = acqmode_para.getSingleValue();
			
			// factor is 2 for STATES, STATES-TPPI and echo-antiecho, and 1 otherwise; see
			// getNpFactor.
			double factor = 1.0;
			if ( acqmode_value != null )
				factor = getNpFactor(acqmode_value);
			
			
			ParameterInt np_para = this.getParamInt(paraSet, np_name);
			if ( np_para == null )
				return false;
			
			Integer np_value = np_para.getSingleValue();			
			// Example: np 256, swhz 5000 and factor 2 give acqtime 0.0256 and fidres 39.0625.
			if ( np_value != null )	
			{
				//count the value of acqtme
				acqtime_value = (np_value / ((double)swhz_value))/factor;
					
				//count the value of fidres
				double fidres_value = 1.0 / acqtime_value; //Hz
							
				//get fidres
				ParameterDouble fidres_para = this.getParamDouble(paraSet, fidres_name);
				if ( fidres_para != null )
					changeParaMap.put( fidres_para, fidres_value ); 
			
				//set the updated values
				changeParaMap.put( acqtime_para, acqtime_value );
				
			}
		}
		
		
		WorkSpace ws = (WorkSpace)( paraSet.getParent() );
		Vector<Integer> dimFn = null;
		if (ws != null)
		{
			dimFn = ws.getDimFns(CommonStruct.ParaStatus.ACTIVE);
		}
		String swhzAppendName = ParameterManager.getAppendName(swhz_para.getName());
		String sfrqAppendName = ParameterManager.getNucFromSpecialAcqu(swhzAppendName, dimFn);
		
		//get sfrq name and value
		Double sfrq_value = this.getSfrqValue(paraSet, "sfrq"+ sfrqAppendName);
		
		if ( valueIsNull( sfrq_value,  "sfrq"+ sfrqAppendName) )
			return false;
		
		//count the value of swppm
		double swppm_value = (double) swhz_value/sfrq_value; //ppm
				
		ParameterDouble sw_para = this.getParamDouble(paraSet, sw_name);
		
		//set the updated values 
		if ( sw_para !=null )
			changeParaMap.put( sw_para, swppm_value );
	
		return true;
	}
	
	/**
	 * When acqtime(1|2|3) is changed, set (1|2|3)np and fidres.
	 * @param np_name np name
	 * @param acqfrq_name acqfrq name
	 * @param fidres_name fidres name
	 * @return result
	 */
	@WrapToScript
	public boolean _acqtime(
			String np_name,
			String acqfrq_name,
			String fidres_name )
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		
		if ( ! isValidParam(currPara, ParameterDouble.class)) 
			return false;
		
		// The suffix that getAppendName takes from the acqtime name selects the swhz to check np
		// against.
		String npAppendName = ParameterManager.getAppendName(currPara.getName());
		
		Double acqtime_value = ((ParameterDouble)currPara).getSingleValue();
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		
		ParameterDouble acqfrq_para = this.getParamDouble(paraSet, acqfrq_name);
		if ( acqfrq_para == null )
			return false;
		
		Double acqfrq_value = acqfrq_para.getSingleValue();
		// If acqtime or acqfrq has no value, nothing is queued, and committing the empty map still
		// reports success.
		if ( acqtime_value !=null && acqfrq_value != null )
		{
			
			//count the value of np
			double np_value_double = acqtime_value * acqfrq_value;
			// For example, acqtime 0.5 × acqfrq 2048 = 1024; adding 0.2 and truncating gives 1024.
			int np_value_int = (int)( np_value_double + 0.2 );

			//get swhz(1|2|3)
			ParameterInt swhz_para = this.getParamInt(paraSet, "swhz"+npAppendName);
			if ( swhz_para == null )
				return false;
			
			Integer swhz_value = swhz_para.getSingleValue();
			
			ParameterInt np_para = this.getParamInt(paraSet, np_name);
			
			if ( np_para != null ){
				// getNpValidValue only needs swhz to be non-null. With a null swhz, np is returned
				// unclamped.
				np_value_int = getNpValidValue(np_para, np_value_int, swhz_value);
			}
			
			//count the value of acqtime
			acqtime_value = np_value_int / acqfrq_value;
			// pre-acquisition time if not Q2 console
			if (!NMRGlobal.getInstance().isQ2ConsoleVersion())
			{
				acqtime_value = acqtime_value + 0.2 / acqfrq_value;
			}

			//count the value of fidres
			double fidres_value = 1 / acqtime_value; //Hz
			
			//set values
			
			if ( np_para != null )
				changeParaMap.put( np_para, np_value_int );
			
			ParameterDouble fidres_para= this.getParamDouble(paraSet, fidres_name);
			if ( fidres_para != null )
				changeParaMap.put( fidres_para, fidres_value );
			
			// The changed acqtime itself is overwritten with the value that matches the rounded
			// np.
			changeParaMap.put( currPara, acqtime_value );
		}
		
		return checkSetChangePara();
	}
	
	/**
	 * When acqtime(1|2|3) is changed, set (1|2|3)np and fidres.
	 * @param np_name np name
	 * @param swhz_name swhz name
	 * @param acqmode_name acqmode name
	 * @param fidres_name fidres name
	 * @return result
	 */
	@WrapToScript
	public boolean _acqtimeNDim(
			String np_name,
			String swhz_name,
			String acqmode_name,
			String fidres_name )
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		
		if ( ! isValidParam(currPara, ParameterDouble.class)) 
			return false;
		
		
		Double acqtime_value = ((ParameterDouble)currPara).getSingleValue();
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		
		ParameterInt swhz_para = this.getParamInt(paraSet, swhz_name);
		if ( swhz_para == null )
			return false;
		
		Integer swhz_value = swhz_para.getSingleValue();
		
		ParameterString acqmode_para = this.getParamString(paraSet, acqmode_name);
		if ( acqmode_para == null )
			return false;
		
		String acqmode_value = acqmode_para.getSingleValue();
		
		double factor = 1.0;
		if ( acqmode_value != null )
			factor = getNpFactor(acqmode_value);
		
		// np = acqtime × swhz × factor, e.g. 0.0256 × 5000 × 2 = 256. Unlike _acqtime, np is not
		// clamped to its min/max here; only checkValue at commit can reject it.
		if ( acqtime_value !=null && swhz_value != null )
		{
			//count the value of np
			double np_value_double = acqtime_value * swhz_value * factor;
					
			int np_value_int = (int)( np_value_double + 0.2 );
			
			// acqtime is recomputed from the integer np so the three values agree.
			acqtime_value = (np_value_int / ( (double)swhz_value )) / factor;
			//count the value of fidres
			double fidres_value = 1 / acqtime_value; //Hz
					
			//set values
			ParameterInt np_para = this.getParamInt(paraSet, np_name);
			
			if ( np_para != null )
			{
				changeParaMap.put( np_para, np_value_int );
				// np is still only queued, so its new value is passed in for the sampling points
				// to use.
				regenerateSamplingPoints( paraSet, np_name, np_value_int );
			}
			
			ParameterDouble fidres_para= this.getParamDouble(paraSet, fidres_name);
			if ( fidres_para != null )
				changeParaMap.put( fidres_para, fidres_value );
			
			changeParaMap.put( currPara, acqtime_value );
		}
		return checkSetChangePara();
	}
	
	
	
	/**
	 * When np is changed, set (1|2|3)acqtime and fidres.
	 * @param acqtime_name acqtime name
	 * @param acqfrq_name acqfrq name
	 * @param fidres_name fidres name
	 * @return result
	 */
	@WrapToScript
	public boolean _np(
			String acqtime_name,
			String acqfrq_name,
			String fidres_name )
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterInt.class) )
			return false;
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		Integer np_value = ((ParameterInt)currPara).getSingleValue();
			
		String npAppendName = ParameterManager.getAppendName(currPara.getName());
		ParameterInt swhz_para = this.getParamInt(paraSet, "swhz"+npAppendName);
		
		//null
		if ( swhz_para == null )
			return false;
		
		// swhz is unboxed here, so it must hold a value.
		Integer swhz_value = swhz_para.getSingleValue().intValue();
		// np is clamped to its min/max before acqtime and fidres are derived, and the clamped
		// value replaces the typed one.
		if ( valueIsNull(np_value, currPara.getName()) )
			return false;
		np_value = getNpValidValue( currPara, np_value, swhz_value );
		
		ParameterDouble acqfrq_para = this.getParamDouble(paraSet, acqfrq_name);
		if ( acqfrq_para == null )
			return false;
		
		Double acqfrq_value = acqfrq_para.getSingleValue();
		// With no acqfrq value, only the clamped np is queued.
		if ( np_value != null && acqfrq_value != null )
		{			
			//count the value of acqtime
			double acqtime_value = np_value / acqfrq_value;
			// pre-acquisition time if not Q2 console
			if (!NMRGlobal.getInstance().isQ2ConsoleVersion())
			{
				acqtime_value = acqtime_value + 0.2 / acqfrq_value;
			}
			
			//count the value of fidres
			ParameterDouble acqtime_para = this.getParamDouble(paraSet, acqtime_name);
			if ( acqtime_para != null )
			{
				changeParaMap.put( acqtime_para, acqtime_value );
			}
			
			double fidres_value = 1 / acqtime_value; //Hz
			
			ParameterDouble fidres_para= this.getParamDouble(paraSet, fidres_name);
			if ( fidres_para != null )
			{
				changeParaMap.put( fidres_para, fidres_value );
			}
			
			
		}
		
		//parameter:np check and op
		changeParaMap.put( currPara, np_value );
		
		return checkSetChangePara();
			
	}
	
	/**
	 * When np is changed, set (1|2|3)acqtime and fidres.
	 * @param acqtime_name acqtime name
	 * @param swhz_name swhz name
	 * @param acqmode_name acqmode name
	 * @param fidres_name fidres name
	 * @return result
	 */
	@WrapToScript
	public boolean _npNDim(
			String acqtime_name,
			String swhz_name,
			String acqmode_name,
			String fidres_name )
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterInt.class) )
			return false;
		
		
		Integer np_value = ((ParameterInt)currPara).getSingleValue();
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		ParameterInt swhz_para = this.getParamInt(paraSet, swhz_name);
		if ( swhz_para == null )
			return false;
		
		Integer swhz_value = swhz_para.getSingleValue();
		
		ParameterString acqmode_para = this.getParamString(paraSet, acqmode_name);
		if ( acqmode_para == null )
			return false;
		
		String acqmode_value = acqmode_para.getSingleValue();
		
		double factor = 1.0;
		if ( acqmode_value != null )
			factor = getNpFactor(acqmode_value);
		
		// acqtime = np / swhz / factor, e.g. 256 / 5000 / 2 = 0.0256.
		if ( np_value != null  && swhz_value != null )
		{
			//count the value of acqtime
			double acqtime_value = (np_value / ( (double)swhz_value ))/factor; //s
				
			//count the value of acqtime
			ParameterDouble acqtime_para = this.getParamDouble(paraSet, acqtime_name);
			
			if ( acqtime_para != null )
				changeParaMap.put( acqtime_para, acqtime_value );
			
			double fidres_value = 1 / acqtime_value; //Hz

			ParameterDouble fidres_para= this.getParamDouble(paraSet, fidres_name);
			if ( fidres_para != null )
				changeParaMap.put( fidres_para, fidres_value );
		}
		
		// No np override is given, so the sampling points use np1 and np2 as the parameters
		// currently hold them. This runs even when acqtime was not derived.
		regenerateSamplingPoints(paraSet);
		
		return checkSetChangePara();
			
	}
	/**
	 * Regenerate sampling Points due to np change.
	 * @param paraSet the ParameterSet which includes parameters samplingrate and nuspt
	 */
	private void regenerateSamplingPoints(ParameterSet paraSet){
		// An empty name matches neither np1 nor np2, so the 0 is never used.
		regenerateSamplingPoints(paraSet, "", 0);
	}
	/**
	 * Regenerate sampling Points due to np change.
	 * @param paraSet the ParameterSet which includes parameters samplingrate and nuspt
	 * 
	 * @param np_name np1|np2
	 * @param newnpValue the new np value after the np:np1|np2 is changed
	 */
	private void regenerateSamplingPoints(ParameterSet paraSet, String np_name, int newnpValue){
		//get samplingrate and nuspt parameters
		ParameterInt sameplingRate_para = getParamInt(paraSet, "samplingrate");
		// Without samplingrate and nuspt there is nothing to regenerate, so the method returns
		// quietly. The result is only queued as nuspt in the shared map and is set together with
		// the rest of the batch.
		ParameterString nuspt_para = getParamString(paraSet, "nuspt");
		if ( sameplingRate_para == null || nuspt_para == null )
			return;
		//get samplingRate
		Integer sameplingRate_Value = sameplingRate_para.getSingleValue();
		if (valueIsNull(sameplingRate_Value,"Nus:samplingrate")){//null
			NmrLog4j.log().error("failed to get samplingrate from nus");
			return;
		}
		//get dimension 2D/3D
		ParameterInt dimension_para = getParamInt(paraSet, "dimension");
		if ( dimension_para == null )
			return;
		int dimension_value = dimension_para.getSingleValue();
		if (valueIsNull(dimension_value,"dimension_value")){//null
			NmrLog4j.log().error("failed to get dimension_value");
			return;
		}
		//get nus service
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(INusProcess.class.getName());
		if ( ref != null )
		{
			INusProcess nusController = (INusProcess) Activator.getOsgiContext().getService(ref);
			try {
				if (nusController != null)
				{
					String nuspt = null;
					ParameterInt np1_para = getParamInt(paraSet, "np1");
					if ( np1_para == null )
						return;
					Integer np1 = np1_para.getSingleValue();
					ParameterString acqmode1_para = getParamString(paraSet, "acqmode1");
					if ( acqmode1_para == null )
						return;
					String acqmode1 = acqmode1_para.getStringValue();
					// samplingrate is divided by 100 before it is passed on, so 25 becomes 0.25.
					double rate = (double)sameplingRate_Value/100;
					// np1 or np2 may still be pending in the shared map, so the caller's new value
					// replaces the one read from the parameter.
					if (np_name.equals("np1")) {
						np1 = newnpValue;
					}
					// Dimension 2 uses only np1 and acqmode1. Any other dimension value takes the 3D
					// path and also needs np2 and acqmode2.
					if (dimension_value == 2){
						nuspt = nusController.regenerateSamplingPoints(rate, np1, acqmode1);
					}
					else{//3D
						ParameterInt np2_para = getParamInt(paraSet, "np2");
						if ( np2_para == null )
							return;
						Integer np2 = np2_para.getSingleValue();
						ParameterString acqmode2_para = getParamString(paraSet, "acqmode2");
						if ( acqmode2_para == null )
							return;
						String acqmode2 = acqmode2_para.getStringValue();
						if (np_name.equals("np2")) {
							np2 = newnpValue;
						}
						nuspt = nusController.regenerateSamplingPoints(rate, np1, np2, acqmode1, acqmode2);
					}
					// A null result leaves nuspt unchanged and is only logged; the caller's other
					// queued changes still go ahead.
					if (valueIsNull(nuspt,"nuspt")){//null
						NmrLog4j.log().error("failed to regenerate nuspt");
						return;
					}
					((Map) changeParaMap).put(nuspt_para, nuspt);
				}
			} finally {
				Activator.getOsgiContext().ungetService(ref);
			}
		}
	}
	
	
	/**
	 * When frqo(1|2|3) is changed, set frqohz(1|2|3), sfrq(1|2|3) and sw(1|2|3)
	 * @param frqohz_name frqohz name
	 * @param sfrq_name sfrq name
	 * @param sw_name sw
	 * @param frqb_name frqb name
	 * @param swhz_name swhz name
	 * @return result
	 */
	@WrapToScript
	public boolean _frqo(
			String frqohz_name,
			String sfrq_name,
			String sw_name,
			String frqb_name,
			String swhz_name)
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterDouble.class) )
			return false;
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if (paraSet == null )
			return false;
		
		ParameterDouble frqb_para = this.getParamDouble(paraSet, frqb_name);
		if (frqb_para == null)
			return false;
		
		Double frqb_value = frqb_para.getSingleValue();
		//check frqb value
		if ( valueIsNull(frqb_value, frqb_name) )
			return false;
		
		ParameterDouble frqohz_para = this.getParamDouble(paraSet, frqohz_name);
		
		ParameterDouble sfrq_para =  this.getParamDouble(paraSet, sfrq_name);
		
		WorkSpace ws = (WorkSpace)( paraSet.getParent() );
		Vector<Integer> dimFn = null;
		if (ws != null)
		{
			dimFn = ws.getDimFns(CommonStruct.ParaStatus.ACTIVE);
		}
		
		// The nucleus suffix comes from frqohz_name. getSpecialAcquFromNuc lists the suffixes of
		// every sw/swhz pair that must follow this channel's sfrq.
		String nucAppendName = ParameterManager.getAppendName(frqohz_name);
		Vector<String> swAppendNames = ParameterManager.getSpecialAcquFromNuc(nucAppendName, dimFn);

		// An array frqo gives array frqohz and sfrq, element by element. sw, being single-valued,
		// uses only the first sfrq.
		if ( currPara.IsArray() )
		{
			//array
			List<Double> frqo_value_array = ((ParameterDouble)currPara).getArrayValue();
			
			List<Double> frqohz_value_array = new CopyOnWriteArrayList<Double>();
			List<Double> sfrq_value_array = new CopyOnWriteArrayList<Double>();
			
			// For example, frqb 400 and frqo 5 give frqohz 2000 and sfrq 400 + 2000/1E6 = 400.002.
			for ( Double frqo_value : frqo_value_array )
			{
				//count the value of frqohz
				double frqohz_value = frqb_value * frqo_value;				
				frqohz_value_array.add(frqohz_value);	
				
				//count the value of sfrq
				double sfrq_value = frqb_value + frqohz_value/ 1.0E6; //MHz
				sfrq_value_array.add(sfrq_value);
			}	
			
			if ( frqohz_para != null )
				changeParaMap.put( frqohz_para, frqohz_value_array );
			if ( sfrq_para != null )
				changeParaMap.put( sfrq_para, sfrq_value_array );	
			
			//update sw
			for(String swAppendName:swAppendNames) {
				ParameterInt swhz_para = this.getParamInt(paraSet, "swhz"+ swAppendName);
				Integer swhz_value = null;
				if ( swhz_para != null )
					swhz_value = swhz_para.getSingleValue();
				ParameterDouble sw_para = this.getParamDouble(paraSet, "sw" + swAppendName);
				// An empty frqo array leaves every sw unchanged.
				if ( sw_para != null && swhz_para != null && swhz_value != null && sfrq_value_array.size() > 0 ) {
					double sw_value = swhz_value / sfrq_value_array.get(0);
					changeParaMap.put( sw_para, sw_value );
				}
			}
			
			return checkSetChangePara();
		}
		
		
		//single value
		Double frqo_value = ((ParameterDouble) currPara).getSingleValue();
		// A null single frqo queues nothing, and the commit of the empty map still returns true.
		if ( frqo_value != null )
		{

			//count the value of frqohz
			double frqohz_value = frqb_value * frqo_value;				
						
			//count the value of sfrq
			double sfrq_value = frqb_value +  (frqohz_value/ 1.0E6);
			
			
			if ( frqohz_para != null )
				changeParaMap.put( frqohz_para, frqohz_value );
			
			if ( sfrq_para != null )
				changeParaMap.put( sfrq_para, sfrq_value );
			
			//update sw
			for(String swAppendName:swAppendNames) {
				ParameterInt swhz_para = this.getParamInt(paraSet, "swhz"+ swAppendName);
				Integer swhz_value = null;
				if ( swhz_para != null )
					swhz_value = swhz_para.getSingleValue();
				ParameterDouble sw_para = this.getParamDouble(paraSet, "sw" + swAppendName);
				if ( sw_para != null && swhz_para != null && swhz_value != null ) {
					// For example, swhz 4000 / sfrq 400.002 ≈ 9.99995.
					double sw_value = swhz_value / sfrq_value;
					changeParaMap.put( sw_para, sw_value );
				}
			}
		}
		
		return checkSetChangePara();
	}
	
	/**
	 * When frqohz(1|2|3) is changed, set frqo(1|2|3), sfrq(1|2|3) and sw(1|2|3)
	 * @param frqo_name frqo name
	 * @param sfrq_name sfrq name
	 * @param sw_name sw
	 * @param frqb_name frqb name
	 * @param swhz_name swhz name
	 * @return result
	 */
	@WrapToScript
	public boolean _frqohz(
			String frqo_name,
			String sfrq_name,
			String sw_name,
			String frqb_name,
			String swhz_name)
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterDouble.class) )
			return false;
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		ParameterDouble frqb_para = this.getParamDouble(paraSet, frqb_name);
		if ( frqb_para == null )
			return false;
		
		Double frqb_value = frqb_para.getSingleValue();
		//check frqb value
		if ( valueIsNull(frqb_value, frqb_name) )
			return false;
		
		ParameterDouble frqo_para = this.getParamDouble(paraSet, frqo_name);
		
		ParameterDouble sfrq_para =  this.getParamDouble(paraSet, sfrq_name);
		
		WorkSpace ws = (WorkSpace)( paraSet.getParent() );
		Vector<Integer> dimFn = null;
		if (ws != null)
		{
			dimFn = ws.getDimFns(CommonStruct.ParaStatus.ACTIVE);
		}
		// Here the nucleus suffix is taken from frqo_name.
		String nucAppendName = ParameterManager.getAppendName(frqo_name);
		Vector<String> swAppendNames = ParameterManager.getSpecialAcquFromNuc(nucAppendName, dimFn);
		
		if ( currPara.IsArray() )
		{
			//array
			List<Double> frqohz_value_array = ((ParameterDouble)currPara).getArrayValue();
			
			List<Double> frqo_value_array = new CopyOnWriteArrayList<Double>();
			List<Double> sfrq_value_array = new CopyOnWriteArrayList<Double>();
			
			// For example, frqohz 2000 with frqb 400 gives frqo 5 and sfrq 400.002.
			for ( Double frqohz_value : frqohz_value_array )
			{
				//count the value of frqo
				double frqo_value = frqohz_value / frqb_value;				
				frqo_value_array.add(frqo_value);	
				
				//count the value of sfrq
				double sfrq_value = frqb_value + frqohz_value/ 1.0E6; //MHz
				sfrq_value_array.add(sfrq_value);
			}	
			
			if ( frqo_para != null )
				changeParaMap.put( frqo_para, frqo_value_array );
			if ( sfrq_para != null )
				changeParaMap.put( sfrq_para, sfrq_value_array );
			//update sw
			for(String swAppendName:swAppendNames) {
				ParameterInt swhz_para = this.getParamInt(paraSet, "swhz"+ swAppendName);
				Integer swhz_value = null;
				if ( swhz_para != null )
					swhz_value = swhz_para.getSingleValue();
				ParameterDouble sw_para = this.getParamDouble(paraSet, "sw" + swAppendName);
				if ( sw_para != null && swhz_para != null && swhz_value != null && sfrq_value_array.size() > 0 ) {
					double sw_value = swhz_value / sfrq_value_array.get(0);
					changeParaMap.put( sw_para, sw_value );
				}
			}
			
			
			return checkSetChangePara();
		}
		else
		{
			
			//single value
			double frqohz_value = ((ParameterDouble) currPara).getSingleValue();
			// The single frqohz is unboxed above, so it must hold a value.
			double frqo_value = frqohz_value / frqb_value;				

			if ( frqo_para != null )
				changeParaMap.put( frqo_para, frqo_value );
			
			//count the value of sfrq
			double sfrq_value = frqb_value +  (frqohz_value/ 1.0E6);
			
			
			if ( sfrq_para != null )
				changeParaMap.put( sfrq_para, sfrq_value );
			
			//update sw
			for(String swAppendName:swAppendNames) {
				ParameterInt swhz_para = this.getParamInt(paraSet, "swhz"+ swAppendName);
				Integer swhz_value = null;
				if ( swhz_para != null )
					swhz_value = swhz_para.getSingleValue();
				ParameterDouble sw_para = this.getParamDouble(paraSet, "sw" + swAppendName);
				if ( sw_para != null && swhz_para != null && swhz_value != null ) {
					double sw_value = swhz_value / sfrq_value;
					changeParaMap.put( sw_para, sw_value );
				}
			}		
			
		}
		
		return checkSetChangePara();
	}
	
	/**
	 * When sfrq(1|2|3) is changed, set frqohz(1|2|3), frqo(1|2|3) and sw(1|2|3)
	 * @param frqohz_name frqohz name
	 * @param frqo_name frqo name
	 * @param sw_name sw
	 * @param frqb_name frqb name
	 * @param swhz_name swhz name
	 * @return result
	 */
	@WrapToScript
	public boolean _sfrq(
			String frqohz_name,
			String frqo_name,
			String sw_name,
			String frqb_name,
			String swhz_name)
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterDouble.class) )
			return false;
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		ParameterDouble frqb_para = this.getParamDouble(paraSet, frqb_name);
		if ( frqb_para == null )
			return false;
		
		Double frqb_value = frqb_para.getSingleValue();
		//check frqb value
		if ( valueIsNull(frqb_value, frqb_name) )
			return false;
		
		ParameterDouble frqohz_para = this.getParamDouble(paraSet, frqohz_name);
		
		ParameterDouble frqo_para =  this.getParamDouble(paraSet, frqo_name);
		
		WorkSpace ws = (WorkSpace)( paraSet.getParent() );
		Vector<Integer> dimFn = null;
		if (ws != null)
		{
			dimFn = ws.getDimFns(CommonStruct.ParaStatus.ACTIVE);
		}
		// The suffix of frqohz_name selects the sw/swhz pairs to update.
		String nucAppendName = ParameterManager.getAppendName(frqohz_name);
		Vector<String> swAppendNames = ParameterManager.getSpecialAcquFromNuc(nucAppendName, dimFn);
		
		if ( currPara.IsArray() )
		{
			//array
			List<Double> sfrq_value_array = ((ParameterDouble)currPara).getArrayValue();
			
			List<Double> frqo_value_array = new CopyOnWriteArrayList<Double>();
			List<Double> frqohz_value_array = new CopyOnWriteArrayList<Double>();
			
			// For example, sfrq 400.002 with frqb 400 gives frqohz ≈ 2000 and frqo ≈ 5.
			// Subtracting nearly equal MHz values leaves a small floating-point error in frqohz.
			for ( Double sfrq_value : sfrq_value_array )
			{
				//count the value of frqohz
				double frqohz_value = (sfrq_value - frqb_value) * 1.0E6;				
				frqohz_value_array.add(frqohz_value);	
				
				//count the value of frqo
				double frqo_value = frqohz_value / frqb_value;	
				frqo_value_array.add(frqo_value);	
			}	
			
			if ( frqohz_para != null )
				changeParaMap.put( frqohz_para, frqohz_value_array );
			if ( frqo_para != null )
				changeParaMap.put( frqo_para, frqo_value_array );
			
			//update sw
			for(String swAppendName:swAppendNames) {
				ParameterInt swhz_para = this.getParamInt(paraSet, "swhz"+ swAppendName);
				Integer swhz_value = null;
				if ( swhz_para != null )
					swhz_value = swhz_para.getSingleValue();
				ParameterDouble sw_para = this.getParamDouble(paraSet, "sw" + swAppendName);
				if ( sw_para != null && swhz_para != null && swhz_value != null && sfrq_value_array.size() > 0 ) {
					double sw_value = swhz_value / sfrq_value_array.get(0);
					changeParaMap.put( sw_para, sw_value );
				}
			}
			
			
			return checkSetChangePara();
		}
		
		
		//single value
		double sfrq_value = ((ParameterDouble) currPara).getSingleValue();

		//count the value of frqohz
		double frqohz_value = (sfrq_value - frqb_value) * 1.0E6;
		
		
		// The single sfrq is unboxed above, so it must hold a value.
		if ( frqohz_para != null )
			changeParaMap.put( frqohz_para, frqohz_value );
		
		//count the value of frqo
		double frqo_value = frqohz_value/frqb_value;
		
		if ( frqo_para != null )
			changeParaMap.put( frqo_para, frqo_value );
		
		//update sw
			for(String swAppendName:swAppendNames) {
				ParameterInt swhz_para = this.getParamInt(paraSet, "swhz"+ swAppendName);
				Integer swhz_value = null;
				if ( swhz_para != null )
					swhz_value = swhz_para.getSingleValue();
				ParameterDouble sw_para = this.getParamDouble(paraSet, "sw" + swAppendName);
				if ( sw_para != null && swhz_para != null && swhz_value != null ) {
					double sw_value = swhz_value / sfrq_value;
					changeParaMap.put( sw_para, sw_value );
				}
			}		
		
		
		return checkSetChangePara();
	}

	
	/**
	 * When frqb(1|2|3) is changed, set sfrq(1|2|3), frqohz(1|2|3) and sw(1|2|3)
	 * @param frqohz_name frqohz name
	 * @param sfrq_name sfrq name
	 * @param sw_name sw
	 * @param frqo_name frqo name
	 * @param swhz_name swhz name
	 * @return result
	 */
	@WrapToScript
	public boolean _frqb(
			String frqohz_name,
			String sfrq_name,
			String sw_name,
			String frqo_name,
			String swhz_name)
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterDouble.class) )
			return false;
		
		// frqb may be null here; modifyFrqb then returns false and nothing is committed.
		Double frqb_value = ((ParameterDouble) currPara).getSingleValue();
		
		// The current frqo is kept. frqohz, sfrq and the sw of every dimension on this nucleus
		// follow the new frqb.
		boolean result = modifyFrqb((ParameterDouble)currPara, frqb_value, sfrq_name,
				frqohz_name, frqo_name, swhz_name, sw_name);
		
		if ( result && checkSetChangePara() )
			return true;
		
		return false;
	}
	
	
	/**
	 * When nuc(1|2|3) is changed, set frqb(1|2|3), frqohz(1|2|3), sfrq(1|2|3) and sw(1|2|3).
	 * When nuc is changed, also set nuc1.
	 * @param frqb_name frqb name
	 * @param frqohz_name frqohz name
	 * @param sfrq_name sfrq name
	 * @param sw_name sw name
	 * @param frqo_name frqo name
	 * @param swhz_name swhz name
	 * @return result
	 */
	@WrapToScript
	public boolean _nuc(
			String frqb_name,
			String frqohz_name,
			String sfrq_name,
			String sw_name,
			String frqo_name,
			String swhz_name )
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterString.class) )
			return false;
		
		String nuc_value = ((ParameterString) (Object) currPara).getSingleValue();
		
		//get frqb
		ParameterSet paraSet = getParaSet(currPara);
		if (paraSet == null )
			return false;
		
		//get lockfrq_value
		double lockfrq_value = NmrGlobal.getInstance().getLockFreq();
		
		//get frqb value
		double frqb_value = NMRUtil.getNuclearFrq( nuc_value, lockfrq_value );
		
		ParameterDouble frqb_para = this.getParamDouble(paraSet, frqb_name);
		
		if ( frqb_para == null )
			return false;
		//update frqb
		boolean relult = modifyFrqb(frqb_para, frqb_value, sfrq_name,
				frqohz_name, frqo_name, swhz_name, sw_name);
		
		// The batch is committed before nuc1 is touched, so the shared map is empty by the time
		// setValueWithJS runs.
		relult = relult && checkSetChangePara();
		if ( !relult )
			return false;
		
		//input para is nuc
		if ( currPara.getName().equals("nuc") )
		{
			ParameterString nuc1_para = this.getParamString(paraSet, "nuc1");
			if ( nuc1_para != null )
			{
				if ( !nuc_value.equals("H1") && !nuc_value.equals("F19") )
					nuc1_para.setValueWithJS("H1");
				else
					nuc1_para.setValueWithJS("C13");	
			}
		}
		
		return true;
	}
	
	
	/**
	 * When solvent is changed, set frqb(1|2|3), frqohz(1|2|3), sfrq(1|2|3), sw(1|2|3),
	 * frqo(1|2|3), swhz(1|2|3) according to nuc(1|2|3)
	 * @param frqb_name frqb name
	 * @param frqohz_name frqohz name
	 * @param sfrq_name sfrq name
	 * @param sw_name sw name
	 * @param nuc_name nuc name
	 * @param frqo_name frqo name
	 * @param swhz_name swhz name
	 * @param frqb1_name
	 * @param frqohz1_name
	 * @param sfrq1_name
	 * @param sw1_name
	 * @param nuc1_name
	 * @param frqo1_name
	 * @param swhz1_name
	 * @param frqb2_name
	 * @param frqohz2_name
	 * @param sfrq2_name
	 * @param sw2_name
	 * @param nuc2_name
	 * @param frqo2_name
	 * @param swhz2_name
	 * @param frqb3_name
	 * @param frqohz3_name
	 * @param sfrq3_name
	 * @param sw3_name
	 * @param nuc3_name
	 * @param frqo3_name
	 * @param swhz3_name
	 * @return result
	 */
	@WrapToScript
	public boolean _solvent(
			String frqb_name,
			String frqohz_name,
			String sfrq_name,
			String sw_name,
			String nuc_name,
			String frqo_name,
			String swhz_name,
			
			String frqb1_name,
			String frqohz1_name,
			String sfrq1_name,
			String sw1_name,
			String nuc1_name,
			String frqo1_name,
			String swhz1_name,
			
			String frqb2_name,
			String frqohz2_name,
			String sfrq2_name,
			String sw2_name,
			String nuc2_name,
			String frqo2_name,
			String swhz2_name,
			
			String frqb3_name,
			String frqohz3_name,
			String sfrq3_name,
			String sw3_name,
			String nuc3_name,
			String frqo3_name,
			String swhz3_name )
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterString.class) )
			return false;
		
		// The solvent value only needs to be non-null. Each channel's frqb is recomputed from its
		// own nuc and the current lock frequency.
		String solvent_value = ((ParameterString) (Object) currPara).getSingleValue();
		
		//check solvent value
		if ( valueIsNull(solvent_value, currPara.getName()) )
			return false;
		
		//get frqb
		ParameterSet paraSet = getParaSet(currPara);
		if (paraSet == null )
			return false;
		
		//get lockfrq_value
		double lockfrq_value = NmrGlobal.getInstance().getLockFreq();
		
		//update the first channel
		ParameterString nuc_para = this.getParamString(paraSet, nuc_name);
		ParameterDouble frqb_para = this.getParamDouble(paraSet, frqb_name);
		
		// A channel is skipped if its nuc or frqb parameter is missing or its nuc value is null.
		if ( nuc_para != null && frqb_para != null )
		{
			String nuc_value = nuc_para.getSingleValue();
			if ( nuc_value != null )
			{
				
				//get frqb_value
				double frqb_value = NMRUtil.getNuclearFrq( nuc_value, lockfrq_value );
				
				//update frqb and nucs
				if ( ! modifyFrqb(frqb_para, frqb_value, sfrq_name, frqohz_name, frqo_name, swhz_name, sw_name) )
					return false;
				
			}
		}
		
		//update the second channel
		ParameterString nuc1_para = (ParameterString) (Object) paraSet.getParameter(nuc1_name);
		ParameterDouble frqb1_para = (ParameterDouble)paraSet.getParameter(frqb1_name);
		
		if ( nuc1_para != null && frqb1_para != null )
		{
			String nuc1_value = nuc1_para.getSingleValue();
			if ( nuc1_value != null )
			{
				
				//get frqb_value
				double frqb1_value = NMRUtil.getNuclearFrq(  nuc1_value, lockfrq_value );
				
				//update frqb and nucs
				if ( ! modifyFrqb(frqb1_para, frqb1_value, sfrq1_name, frqohz1_name, frqo1_name, swhz1_name, sw1_name) )
					return false;
			}
		}
		
		//update the third channel
		ParameterString nuc2_para = this.getParamString(paraSet, nuc2_name);
		ParameterDouble frqb2_para = this.getParamDouble(paraSet, frqb2_name);
		
		if ( nuc2_para != null && frqb2_para != null )
		{
			String nuc2_value = nuc2_para.getSingleValue();
			if ( nuc2_value != null )
			{
				
				//get frqb_value
				double frqb2_value = NMRUtil.getNuclearFrq( nuc2_value, lockfrq_value );
				
				//update frqb and nucs
				if ( ! modifyFrqb(frqb2_para, frqb2_value, sfrq2_name, frqohz2_name, frqo2_name, swhz2_name, sw2_name) )
					return false;
			}
		}

		//update the fourth channel
		ParameterString nuc3_para = (ParameterString) (Object) paraSet.getParameter(nuc3_name);
		ParameterDouble frqb3_para = (ParameterDouble)paraSet.getParameter(frqb3_name);
		
		if ( nuc3_para != null && frqb3_para != null )
		{
			String nuc3_value = nuc3_para.getSingleValue();
			if ( nuc3_value != null )
			{
				
				//get frqb_value
				double frqb3_value = NMRUtil.getNuclearFrq( nuc3_value, lockfrq_value );
				
				//update frqb and nucs
				if ( ! modifyFrqb(frqb3_para, frqb3_value, sfrq3_name, frqohz3_name, frqo3_name, swhz3_name, sw3_name) )
					return false;
			}
		}
		
		// All four channels are validated and set together in one batch.
		return this.checkSetChangePara();
	}
	
	/**
	 * When acqmode is changed, set acqtime and regenerate the sampling points
	 * @param acqtime_name acqtime name
	 * @param np_name np name
	 * @param swhz_name swhz name
	 * @return result
	 */
	@WrapToScript
	public boolean _acqmode(
			String acqtime_name,
			String np_name,
			String swhz_name)
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		if ( ! isValidParam(currPara, ParameterString.class) )
			return false;
		
		String acqmode_value = ((ParameterString) (Object) currPara).getSingleValue();
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		//get np factor from acqmode
		
		double factor = 1.0;
		// Switching to STATES, STATES-TPPI or echo-antiecho halves acqtime for the same np and
		// swhz.
		if ( acqmode_value != null )
			factor = getNpFactor(acqmode_value);
		
		
		//get np and swhz
		
		ParameterInt np_para = this.getParamInt(paraSet, np_name);
		if ( np_para == null )
			return false;
		
		
		Integer np_value = np_para.getSingleValue();
		if ( valueIsNull(np_value, np_name) )
			return false;

		ParameterInt swhz_para = this.getParamInt(paraSet, swhz_name);
		if ( swhz_para == null )
			return false;
		
		Integer swhz_value = swhz_para.getSingleValue();
		if ( valueIsNull(swhz_value, swhz_name) )
			return false;
		
		// For example, np 256 and swhz 5000 give 0.0512 in a factor-1 mode and 0.0256 with factor
		// 2. fidres is not updated here.
		double acqtime_value = (np_value / ((double)(swhz_value))) / factor; //s
		
		ParameterDouble acqtime_para = this.getParamDouble(paraSet, acqtime_name);
		
		if (  acqtime_para != null )		
			changeParaMap.put( acqtime_para, acqtime_value );
		
		// np is not changed, so the sampling points are rebuilt from np1/np2 as they stand, with
		// acqmode1/acqmode2 read from their parameters.
		regenerateSamplingPoints(paraSet);
		
		return checkSetChangePara();
	}
	
	/**
	 * When fidres is changed, set acqtime(1|2|3), fidres and np(1|2|3).
	 * @param acqtime_name acqtime name
	 * @param np_name np name
	 * @param acqfrq_name acqfrq name
	 * @return result
	 */
	@WrapToScript
	public boolean _fidres(String acqtime_name,String np_name,String acqfrq_name)
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterDouble.class)) 
			return false;
		
		Double fidres_value = ((ParameterDouble)currPara).getSingleValue();
		
		//check fidres value
		if ( valueIsNull(fidres_value, currPara.getName()) )
			return false;
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		// The typed fidres only seeds acqtime; fidres is re-derived below from the rounded np.
		double acqtime_value = 1/fidres_value;
				
		ParameterDouble acqtime_para = this.getParamDouble(paraSet, acqtime_name);
		ParameterDouble acqfrq_para = this.getParamDouble(paraSet, acqfrq_name);
		
		if ( acqfrq_para == null )
			return false;
		
		Double acqfrq_value = acqfrq_para.getSingleValue();
		
		if ( valueIsNull(acqfrq_value, acqfrq_name) )
			return false;
		
		//count the value of np
        double np_value_double = acqtime_value * acqfrq_value;
		
		int np_value_int = (int)( np_value_double + 0.2 );
		
		// The suffix of the fidres name selects the swhz used when clamping np.
		String npAppendName = ParameterManager.getAppendName(currPara.getName());
		
		ParameterInt swhz_para = this.getParamInt(paraSet, "swhz"+ npAppendName);
		
		if ( swhz_para == null )
			return false;
		
		Integer swhz_value = swhz_para.getSingleValue();
		
		ParameterInt np_para = this.getParamInt(paraSet, np_name);
		if ( np_para != null )
		{
			np_value_int = getNpValidValue(np_para, np_value_int, swhz_value);
		}
				
		//count the value of acqtme
		acqtime_value = np_value_int / acqfrq_value;
		// pre-acquisition time if not Q2 console
		if (!NMRGlobal.getInstance().isQ2ConsoleVersion())
		{
			acqtime_value = acqtime_value + 0.2 / acqfrq_value;
		}
			
		//count the value of fidres
		fidres_value = 1 / acqtime_value;
				
		//set these updated values
		
		if ( np_para != null )
			changeParaMap.put( np_para, np_value_int );
		
		if ( acqtime_para != null )
			changeParaMap.put( acqtime_para, acqtime_value );
		
		// For example, fidres 0.5 at acqfrq 2048 gives np 4096. With Q2, fidres stays 0.5. Without
		// Q2, acqtime becomes 2 + 0.2/2048 and fidres becomes ≈ 0.49998.
		changeParaMap.put( currPara, fidres_value );
		
		return checkSetChangePara();
	}
	
	/**
	 * When fidres is changed, set acqtime(1|2|3) and np(1|2|3)
	 * @param acqtime_name acqtime name
	 * @param np_name np name
	 * @param swhz_name swhz name
	 * @param acqmode_name acqmode name
	 * @return result
	 */
	@WrapToScript
	public boolean _fidresNDim(String acqtime_name,String np_name,String swhz_name,String acqmode_name)
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterDouble.class)) 
			return false;
		
		Double fidres_value = ((ParameterDouble)currPara).getSingleValue();
		
		//check fidres value
		if ( valueIsNull(fidres_value, currPara.getName()) )
			return false;
		
		double acqtime_value = 1/fidres_value;
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		ParameterInt swhz_para = this.getParamInt(paraSet, swhz_name);
		if ( swhz_para == null )
			return false;
		
		Integer swhz_value = swhz_para.getSingleValue();
		if ( valueIsNull(swhz_value, swhz_name) )
			return false;
		
		ParameterString acqmode_para = this.getParamString(paraSet, acqmode_name);
		if ( acqmode_para == null )
			return false;	
		
		String acqmode_value = acqmode_para.getSingleValue();
		
		double factor = 1.0;
		if ( acqmode_value != null )
			factor = getNpFactor(acqmode_value);
		
		
		//count the value of np
        double np_value_double = acqtime_value * swhz_value * factor;
		
		// For example, fidres 39.0625 gives acqtime 0.0256; with swhz 5000 and factor 2, np = 256.
		int np_value_int = (int)( np_value_double + 0.2 );
		
		// acqtime is recomputed from the integer np, but fidres itself is not queued and np gets
		// no min/max clamp here.
		acqtime_value = (np_value_int / ( (double)swhz_value )) / factor;
		
		ParameterInt np_para = this.getParamInt(paraSet, np_name);
		if ( np_para != null ){
			changeParaMap.put( np_para, np_value_int );
			// np is still pending, so its new value is handed to the sampling-point regeneration.
			regenerateSamplingPoints(paraSet, np_name, np_value_int);
		}
		
		ParameterDouble acqtime_para = this.getParamDouble(paraSet, acqtime_name);
		if ( acqtime_para != null )
			changeParaMap.put( acqtime_para, acqtime_value );

		return checkSetChangePara();
	}
		
	
	/**
	 * When gzlevel is changed, set gzcal(1|2|3)
	 * @param gshape_name gshape name
	 * @param gzcal_name gzcal name
	 * @return result
	 */
	@WrapToScript
	public boolean _gzlevel(
			String gshape_name,
			String gzcal_name )

	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterDouble.class) )
			return false;
		
		// Without the gz gradient component there is no maximum to scale by, so the trigger fails.
		Gradient gradGz = CompManager.getInstance().getGradient("gz");
		if ( gradGz == null ){
			logger.error("failed to get gz in component information");
			return false;
		}
		double maxGz = gradGz.maxGradPower;
		
		
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null ){
			logger.error("failed to get parameter set");
			return false;
		}
		
		ParameterString gshape_para = this.getParamString(paraSet, gshape_name);
		// A missing gshape or gzcal means there is nothing to derive, so the change is accepted
		// with nothing committed.
		if (gshape_para == null){
			return true;
		}
			
		
		String gshape_value = gshape_para.getStringValue();
		
		double shapeFactor = getShapeFactor(gshape_value);
		
		
		
		ParameterDouble gzcal_para = this.getParamDouble(paraSet, gzcal_name);
		if ( gzcal_para == null ){
			return true;
		}
		
		
		if ( currPara.IsArray() )
		{
			List<Double> gzlevel_value_array = ((ParameterDouble)currPara).getArrayValue();
			List<Double> gzcal_value_array = new CopyOnWriteArrayList<Double>();
			for ( Double gzlevel_value : gzlevel_value_array )
			{
				// gzcal = gzlevel / 100 × maxGz × shapeFactor, e.g. 50 / 100 × 60 × 0.8 = 24.
				Double gzcal_value = (gzlevel_value / 100.0) * maxGz * shapeFactor;
				
				gzcal_value_array.add(gzcal_value);
			}
			
			changeParaMap.put( gzcal_para, gzcal_value_array );
		}
		else
		{
			//single value
			Double gzlevel_value = ((ParameterDouble) currPara).getSingleValue();
			

			Double gzcal_value =  (gzlevel_value / 100.0) * maxGz * shapeFactor;
			
			changeParaMap.put( gzcal_para, gzcal_value );
			
		}
		return checkSetChangePara();
	}
	
	/**
	 * When gshape(1|2|3) is changed, update the shapes of the workspace and set gzcal
	 * @param gzlevel_name gzlevel name
	 * @param gzcal_name gzcal name
	 * @return result
	 */
	@WrapToScript
	public boolean _gshape(
			String gzlevel_name,
			String gzcal_name )

	{
		changeParaMap.clear();

		Parameter currPara = ParaJSListener.getCurrentPara();

		if ( ! isValidParam(currPara, ParameterString.class) )
			return false;

		String gshape_value = currPara.getStringValue();

		// The workspace is the parent of the parameter's set.
		WorkSpace ws = (WorkSpace) ( currPara.getParent().getParent() );
		if ( ws == null ) {
			NmrLog4j.log().error( "Get active ws from data center failed!" );
			return false;
		}

		String pulSeqTxt = ws.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
		if(null == pulSeqTxt || pulSeqTxt.isEmpty()) {
			NmrLog4j.log().error( "Pulse sequence is invalid !" );
			return false;
		}
		
		// pulse sequence service(txt)
		List<Object> refPulSeq = PulSeqFactory.getInstance()
				.getPsInstance();
		if (null == refPulSeq) {
			NmrLog4j.log().error( "Get pulse sequence referrence failed!" );
			return false;
		}

		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		pulSeq.loadPulseSeq(pulSeqTxt);
		List<String> rfShapeParaNames = pulSeq.getRfShapeParaName();
		List<String> gradShapeParaNames = pulSeq.getGradShapeParaName();
		List<String> psoFiles = pulSeq.getCompositePsoFileNames();
		PulSeqFactory.getInstance().ungetService( ref );

		// Shape parameters are resolved to the file names they hold in the active acquisition set;
		// the lists line up index for index.
		List<String> rfShapeNames = getShapeNames(rfShapeParaNames, ws);
		List<String> gradShapeNames = getShapeNames(gradShapeParaNames, ws);
		
		// Collect every shape the loaded sequence refers to: rf shapes, gradient shapes, then
		// composite pso files. Shapes in the file that are not in this list are deleted below.
		List<String> allShapeNames = new ArrayList<String>();
		for (int i = 0; i < rfShapeNames.size(); i++) {
			if(!allShapeNames.contains(rfShapeParaNames.get(i))) {
				allShapeNames.add(rfShapeNames.get(i));
			}
		}
		for (int i = 0; i < gradShapeNames.size(); i++) {
			if(!allShapeNames.contains(gradShapeNames.get(i))) {
				allShapeNames.add(gradShapeNames.get(i));
			}
		}
		for (int i = 0; i < psoFiles.size(); i++) {
			if(!allShapeNames.contains(psoFiles.get(i))) {
				allShapeNames.add(psoFiles.get(i));
			}
		}
		
		WnmrOut wnmrout = new WnmrOut();
		WnmrIn wnmrIn = new WnmrIn();
		String filepath = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;
		
		String shapeText = WorkspaceManager.getInstance()
				.getShapeContentFromSys(gshape_value);
		Map<String, String> mapShapes = new LinkedHashMap<String, String>();
		
		// The new shape is stored only when the sequence refers to it; otherwise an empty map is
		// written.
		if(allShapeNames.contains(gshape_value)) {
			ws.addShape(gshape_value, shapeText);		// the shape is exist
			mapShapes.put(gshape_value, shapeText);
		}
		
		List<String> activeShapes = null;
		try {
			// The file's shape list is read before the write, so only shapes that were already
			// there are candidates for deletion.
			activeShapes = wnmrIn.getAllGroupMembers(filepath, "shape");
			if(null == activeShapes) {
				logger.error("failed to get group members for shapes");
			}
			wnmrout.writeShapeInNmrFile(new File(filepath), CommonStruct.ParaStatus.ACTIVE, 
					mapShapes, NmrUser.nmrfilePasswd, false);

			// remove the shapes in the file that the pulse sequence no longer uses
			if(activeShapes != null) {
				for(String shape:activeShapes) {
					if(!allShapeNames.contains(shape)) {
						wnmrout.deleteObjectInNmrFile(new File(filepath), "shape/"+shape);
						ws.deleteShape(shape);
					}
				}
			}
		} catch (HDFException e) {
			logger.error("failed to get active shapes!");
			e.printStackTrace();
			return false;
		}

		// The shape factor of the new gshape rescales gzcal; for example, hard.grd multiplies by
		// 0.8.
		double shapeFactor = getShapeFactor(gshape_value);

		Gradient gradGz = CompManager.getInstance().getGradient("gz");

		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null ){
			logger.error("failed to get parameter set");
			return false;
		}

		ParameterDouble gzlevel_para = this.getParamDouble(paraSet, gzlevel_name);
		ParameterDouble gzcal_para = this.getParamDouble(paraSet, gzcal_name);
		
		// Without the gz component, gzlevel or gzcal there is nothing to rescale, and the shape
		// change still counts as success.
		if ( gradGz == null || gzlevel_para == null || gzcal_para == null )
			return true;
		double maxGz = gradGz.maxGradPower;
		if ( gzlevel_para.IsArray() )
		{
			List<Double> gzlevel_value_array = gzlevel_para.getArrayValue();
			List<Double> gzcal_value_array = new CopyOnWriteArrayList<Double>();
			for ( Double gzlevel_value : gzlevel_value_array )
			{
				Double gzcal_value = (gzlevel_value / 100.0) * maxGz * shapeFactor;
				
				gzcal_value_array.add(gzcal_value);
			}
			
			changeParaMap.put( gzcal_para, gzcal_value_array );
		}
		else
		{
			//single value
			Double gzlevel_value = gzlevel_para.getSingleValue();
			


			Double gzcal_value =  (gzlevel_value / 100.0) * maxGz * shapeFactor;
			
			changeParaMap.put( gzcal_para, gzcal_value );
			
		}

		return checkSetChangePara();
	}
	
	/**
	 * When fqhz(1|2|3) is changed, set fq(1|2|3)
	 * @param fq_name fq name
	 * @param frqb_name frqb name
	 * @return result
	 */
	@WrapToScript
	public boolean _fqhz(
			String fq_name,
			String frqb_name )

	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		
		if ( ! isValidParam(currPara, ParameterDouble.class) )
			return false;		
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		ParameterDouble frqb_para = this.getParamDouble(paraSet, frqb_name);
		if (frqb_para == null)
			return false;
		
		Double frqb_value = frqb_para.getSingleValue();
		//check frqb value
		if ( valueIsNull(frqb_value, frqb_name) )
			return false;
		
		ParameterDouble fq_para = this.getParamDouble(paraSet, fq_name);
		
		// For example, fqhz 800 with frqb 400 gives fq 2. An array is converted element by
		// element.
		if ( currPara.IsArray() )
		{
			List<Double> fqhz_value_array = ((ParameterDouble)currPara).getArrayValue();
			
			List<Double> fq_value_array = new CopyOnWriteArrayList<Double>();
			
			for ( Double fqhz_value : fqhz_value_array )
			{
				double fq_value = (fqhz_value / frqb_value);

				fq_value_array.add(fq_value);
			}
			
			if ( fq_para != null )
				changeParaMap.put( fq_para, fq_value_array );
		}
		else
		{
			//single value
			Double fqhz_value = ((ParameterDouble) currPara).getSingleValue();
			if ( fqhz_value != null )
			{
				//count the value of fq
				double fq_value =  fqhz_value / frqb_value;

				if ( fq_para != null )
					changeParaMap.put( fq_para, fq_value );
			}
		}
		return checkSetChangePara();
	}
	
	/**
	 * When si is changed, set it
	 * @return result
	 */
	@WrapToScript
	public boolean _si()
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		if ( ! isValidParam(currPara, ParameterInt.class)) 
			return false;
		
		Integer si_value = ((ParameterInt)currPara).getSingleValue();
		//check si value
		if ( valueIsNull(si_value, currPara.getName()) )
			return false;
		
		//special case
		if ( si_value == 1 )
			return true;
		
		int n_min = 32;
		int n_max = 16777216; // 2^24

		// Other values are clamped to 32..2^24, so 10 becomes 32. Values already in range are not
		// rounded to a power of two here.
		si_value = Math.max(si_value, n_min);
		si_value = Math.min(si_value, n_max);

		changeParaMap.put( currPara, si_value );
		
		
		return checkSetChangePara();
	}
	
	/**
	 * When wdw is changed, modify sb, sbs
	 * @return result
	 */
	@WrapToScript
	public boolean _wdw(String sb_name, String sbs_name)
	{
		// This trigger does not use the shared map. sb and sbs are set directly, without the batch
		// check, and only after every value has been accepted.
		Parameter currPara = ParaJSListener.getCurrentPara();

		if ( ! isValidParam(currPara, ParameterString.class) )
			return false;

		String wdwValue = currPara.getStringValue();

		if ( valueIsNull(wdwValue, currPara.getName()) )
			return false;

		// Every value, including each element of an array, must be one of the WDWStyle names;
		// otherwise the change is refused.
		String[] wdws = com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.toArray();

		List<String> values = null;
		if ( currPara.IsArray() )
			values = ((ParameterString) (Object) currPara).getArrayValue();
		else
		{
			values = new CopyOnWriteArrayList<String>();
			values.add(((ParameterString) (Object) currPara).getSingleValue());
		}

		//check value by value
		for ( String value : values )
		{
			boolean valid = false;

			for ( String wdw : wdws )
			{
				if ( value.equals(wdw) )
				{
					valid = true;
					break;
				}
			} // end of for wdws


			if ( !valid )
				return false;

		} // end of for values


		// The check is on the whole string value, so a value naming both sine and cos is refused.
		if ( wdwValue.contains("sine") && wdwValue.contains("cos") ){
			NMRLog.error(Messages.ParameterTrigger_CannotBothSineCos);
			return false;
		}


		//change sb and sbs
		ParameterSet currParaSet = (ParameterSet) (currPara.getParent());
		if ( currParaSet == null )
			return false;

		Parameter sb_para = currParaSet.getParameter(sb_name);
		if ( sb_para != null )
		{
			// sine takes precedence over cos. sb becomes 0.5 for a value containing sine, 1 for
			// one containing cos, and is left alone otherwise; sbs is always reset to 0.
			if ( wdwValue.contains("sine") )
			{
				sb_para.setValue(0.5);
			}
			else if ( wdwValue.contains("cos") )
			{
				sb_para.setValue(1);
			}
		} // end of if

		Parameter sbs_para = currParaSet.getParameter(sbs_name);
		if ( sbs_para != null )
		{
			sbs_para.setValue(0);
		} // end of if


		return true;
	}

	/**
	 * When pulseshape is changed, set sp(1|2|3) of the current channel
	 * @return result
	 */
	@WrapToScript
	public boolean _pulseshape(){
		Parameter currPara = ParaJSListener.getCurrentPara();
		if ( ! isValidParam(currPara, ParameterString.class) )
			return false;

		String shapeName = currPara.getStringValue();

		if ( valueIsNull(shapeName, currPara.getName()) )
			return false;
		
		String realShapeName = shapeName;

		// A user/ prefix (5 characters) is cut from the stored value, but the shape content below
		// is still fetched with the prefixed name.
		if (realShapeName.startsWith("user/")){
			realShapeName = shapeName.substring(5);
			currPara.setValue(realShapeName);
		}

		// The workspace is the parent of the parameter's set.
		WorkSpace ws = (WorkSpace) ( currPara.getParent().getParent() );
		if ( ws == null ) {
			NmrLog4j.log().error( "Get active ws from data center failed!" );
			return false;
		}

		String pulSeqTxt = ws.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
		if(null == pulSeqTxt || pulSeqTxt.isEmpty()) {
			NmrLog4j.log().error( "Pulse sequence is invalid !" );
			return false;
		}
		
		// pulse sequence service(txt)
		List<Object> refPulSeq = PulSeqFactory.getInstance()
				.getPsInstance();
		if (null == refPulSeq) {
			NmrLog4j.log().error( "Get pulse sequence referrence failed!" );
			return false;
		}
		// The sequence service is kept until getSpParamName has used it, then released.
		ServiceReference ref = (ServiceReference)refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq)refPulSeq.get(1);
		pulSeq.loadPulseSeq(pulSeqTxt);
		List<String> rfShapeParaNames = pulSeq.getRfShapeParaName();
		List<String> gradShapeParaNames = pulSeq.getGradShapeParaName();
		List<String> psoFiles = pulSeq.getCompositePsoFileNames();

		List<String> rfShapeNames = getShapeNames(rfShapeParaNames, ws);
		List<String> gradShapeNames = getShapeNames(gradShapeParaNames, ws);

		List<String> allShapeNames = new ArrayList<String>();
		for (int i = 0; i < rfShapeNames.size(); i++) {
			if(!allShapeNames.contains(rfShapeParaNames.get(i))) {
				allShapeNames.add(rfShapeNames.get(i));
			}
		}
		for (int i = 0; i < gradShapeNames.size(); i++) {
			if(!allShapeNames.contains(gradShapeNames.get(i))) {
				allShapeNames.add(gradShapeNames.get(i));
			}
		}
		for (int i = 0; i < psoFiles.size(); i++) {
			if(!allShapeNames.contains(psoFiles.get(i))) {
				allShapeNames.add(psoFiles.get(i));
			}
		}

		WnmrIn wnmrin = new WnmrIn();
		WnmrOut wnmrout = new WnmrOut();
		String filepath = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;

		String shapeText = WorkspaceManager.getInstance()
				.getShapeContentFromSys(shapeName);
		Map<String, String> mapShapes = new LinkedHashMap<String, String>();

		// Only a shape the sequence refers to is added to the workspace and written to the file.
		if(allShapeNames.contains(realShapeName)) {
			ws.addShape(realShapeName, shapeText);		// the shape is exist
			mapShapes.put(realShapeName, shapeText);
		}

		List<String> activeShapes = null;
		try {
			activeShapes = wnmrin.getAllGroupMembers(filepath, "shape");
			if(null == activeShapes) {
				logger.error("failed to get group members for shapes");
			}
			wnmrout.writeShapeInNmrFile(new File(filepath), CommonStruct.ParaStatus.ACTIVE,
					mapShapes, NmrUser.nmrfilePasswd, false);
		} catch (Exception e) {
			logger.error("failed to get active shapes!");
			PulSeqFactory.getInstance().ungetService(ref);
			e.printStackTrace();
			return false;
		}

		// remove the shapes in the file that the pulse sequence no longer uses
		if(activeShapes != null) {
			for(String shape:activeShapes) {
				if(!allShapeNames.contains(shape)) {
					try {
						wnmrout.deleteObjectInNmrFile(new File(filepath), "shape/"+shape);
					} catch (HDFException e) {
						logger.error("failed to delete shape "+shape+"!");
						e.printStackTrace();
					}
					ws.deleteShape(shape);
				}
			}
		}

		//get pulseshape associate parameter "sp"
		String spName = getSpParamName(currPara.getName(), pulSeq);
		PulSeqFactory.getInstance().ungetService(ref);

		ParameterSet paraSet = this.getParaSet(currPara);
		if (paraSet == null )
			return false;
		ParameterDouble sp_param = this.getParamDouble(paraSet, spName);
		
		//get pulseshape size
		if(sp_param != null){
			// Without a readable size, sp is left unchanged.
			Integer size = getSizeFromPulseShapeText(shapeText);
			if(size != null) {
				double clockTick = 8.333;
				if (NMRGlobal.getInstance().isQ2ConsoleVersion())
				{
					clockTick = InstParamManager.getInstance().getInsParamQ2().clocktick;
				}
				// This trigger does not clear on entry, so this clear drops anything an earlier
				// trigger left queued before sp is queued.
				changeParaMap.clear();
				//count the value of sp
				if ( sp_param.IsArray() ){
					List<Double> arrayValue = sp_param.getArrayValue();
					if (valueIsNull(arrayValue, sp_param.getName()))
						return false;
					List<Double> decpw_value_array = new CopyOnWriteArrayList<Double>();
					for ( Double decpw_value : arrayValue )
					{
						// sp is rounded to the nearest multiple of size × clockTick / 1000. For
						// example, size 100 and tick 8.333 give a step of 0.8333, so 10 becomes 12
						// × 0.8333 = 9.9996.
						long n = Math.round(decpw_value*1000/size/clockTick);
						//set new decpw

						decpw_value_array.add(n*clockTick*size/1000.0);
					}
					changeParaMap.put(sp_param, decpw_value_array);
				}
				else{
					Double pulse_value = sp_param.getSingleValue();
					if (valueIsNull(pulse_value, sp_param.getName()))
						return false;
					long n = Math.round(pulse_value*1000/size/clockTick);
					pulse_value = n*clockTick*size/1000.0;
					changeParaMap.put(sp_param, pulse_value);
				}
				
				
			}
		}
		
		return checkSetChangePara();
	}

	/**
	 * get pulse shape associate parameter sp
	 * @param pulseshapeName
	 * @param pulSeq
	 * @return
	 */
	private String getSpParamName(String pulseshapeName, IPulseSeq pulSeq){
		// Returns the duration name of the first shaped pulse whose shape field equals
		// pulseshapeName, or null.
		List<PsShapedPulse> allShapedPulses = pulSeq.getAllShapedPulses();
		for(PsShapedPulse psp:allShapedPulses){
			if(pulseshapeName.equals(psp.shape)) {
				return psp.duration;
			}
		}
		return null;
	}

	/**
	 * When pulseseq is changed, set pulseseq of the current channel
	 * @return result
	 */
	@WrapToScript
	public boolean _pulseseq(){
		Parameter currPara = ParaJSListener.getCurrentPara();
		if ( ! isValidParam(currPara, ParameterString.class) )
			return false;

		String pulseName = currPara.getStringValue();

		if ( valueIsNull(pulseName, currPara.getName()) )
			return false;

		String realPulseName = pulseName;
		// The user/ prefix is cut from the parameter, but the pulse content is still fetched with
		// the full name.
		if (realPulseName.startsWith("user/"))
		{
			realPulseName = pulseName.substring(5);
			
			//change user/pulseName to pulseName
			currPara.setValue(realPulseName);
		}

		// The parent must be a ParameterSet; any other type makes the cast throw.
		ParameterSet currParaSet = (ParameterSet) (currPara.getParent());
		if ( currParaSet == null )
			return false;

		WorkSpace ws = (WorkSpace) ( currPara.getParent().getParent() );
		if ( ws == null ) {
			NmrLog4j.log().error( "Get active ws from data center failed!" );
			return false;
		}

		// The stripped name also goes into the STATUS acquisition pulseseq, before the content is
		// checked.
		Parameter ps_para = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "pulseseq");
		if( ps_para == null){
			NmrLog4j.log().error( "Get para pulseseq from workspace failed!" );
			return false;
		}
		ps_para.setValue(realPulseName);

		String pulseContent = WorkspaceManager.getInstance().getPulseContentFromSys(pulseName);

		// Empty or blank content stops the trigger, and both pulseseq values set above stay
		// changed.
		if ( pulseContent.trim().isEmpty() )
		{
			NmrLog4j.log( ).error( "Get pulse content failed!" );
			return false;
		}

		// pulse sequence service(txt)
		List<Object> refPulSeq = PulSeqFactory.getInstance()
				.getPsInstance();
		if (null == refPulSeq) {
			NmrLog4j.log().error( "Get pulse sequence referrence failed!" );
			return false;
		}
		ServiceReference ref = (ServiceReference)refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq)refPulSeq.get(1);
		pulSeq.loadPulseSeq(pulseContent);
		// The sequence text decides the dimension. A value below 1 is refused, and the workspace
		// is not resized.
		int dimension = pulSeq.getDimension();
			
		if (dimension < 1 ){
			NmrLog4j.log( ).error( "dimension from pulse content is invalid" );
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		PulSeqFactory.getInstance().ungetService(ref);

		//change dimension of current workspace
		WorkspaceManager.getInstance().changeParaToND(ws, CommonStruct.ParaType.PROC, 
				CommonStruct.Dimension.toDimension(dimension));
		WorkspaceManager.getInstance().changeParaToND(ws, CommonStruct.ParaType.ACQU, 
				CommonStruct.Dimension.toDimension(dimension));


		ws.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, pulseContent);
		ws.setPulseSequence(CommonStruct.ParaStatus.STATUS, pulseContent);
		
		NmrDataID id = NmrDataCenter.getInstance().getDataSetID(ws);
		// Shapes are saved only when the workspace is registered in the data center.
		if ( id != null )
			ParameterManager.saveWksShapes( id.filePath, ws, pulseContent );	

		//clear ws data
		WorkspaceManager.getInstance().clearWsData(ws);

		//clear diagrams
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				// This runs later on the SWT UI thread, so the data-set id is looked up again at
				// that time and may by then be gone.
				NmrDataID id = NmrDataCenter.getInstance().getDataSetID(ws);
				if ( id == null )
				{
					NmrLog4j.log( ).error( "Get current ws id from datacenter failed!" );
					return;
				}
				List<String> nmrDataID = new LinkedList<>();
				nmrDataID.add(id.filePath);
				nmrDataID.add(id.treePath);
				NmrListeners.getInstance().fireClearDiagrams(nmrDataID);
				
			}
		});
		
		return true;
	}
	
	/**
	 * When decplvl1 is changed, set decplvl2
	 * @param plvl2_name plvl2 name
	 * @return result
	 */
	@WrapToScript
	public boolean _decplvl1( String plvl2_name )
	{
		Parameter currPara = ParaJSListener.getCurrentPara();
		if ( ! isValidParam(currPara, ParameterDouble.class) )
			return false;
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;

		Parameter plvl2_para = paraSet.getParameter(plvl2_name);
		if ( plvl2_para == null )
			return false;
		
		// plvl2 is set directly, outside the shared batch: plvl2 = decplvl1 − 3, so 40 gives 37.
		// Arrays are converted element by element. A single value must not be null.
		if ( !currPara.IsArray() )
		{
			//single
			Double decplvl1_value = ((ParameterDouble) currPara).getSingleValue();
			
			return plvl2_para.setValue( decplvl1_value - 3.0 );
		}
		
		//array
		List<Double> decplvl1_array_value = ((ParameterDouble) currPara).getArrayValue();
		List<Double> plvl2_array_value = new CopyOnWriteArrayList<Double>();
		for ( int i = 0; i < decplvl1_array_value.size(); i++ )
		{
			plvl2_array_value.add( decplvl1_array_value.get(i) - 3.0 );
		}
		
		return plvl2_para.setValue(plvl2_array_value);
	}
	
	/**
	 * When a pulse width is changed, round it to a multiple of the clock tick
	 * @return result
	 */
	@WrapToScript
	public boolean _regulate(  )
	{
		changeParaMap.clear();
		Parameter currPara = ParaJSListener.getCurrentPara();
		if ( ! isValidParam(currPara, ParameterDouble.class) )
			return false;
		
		// clockTick is 8.333 unless the Q2 console supplies its own value.
		double clockTick = 8.333;
		if (NMRGlobal.getInstance().isQ2ConsoleVersion())
		{
			clockTick = InstParamManager.getInstance().getInsParamQ2().clocktick;	
		}
		
		//count the value of the current parameter
		if ( currPara.IsArray() )
		{	
			List<Double> arrayValue = ((ParameterDouble) currPara).getArrayValue();
			
			if (valueIsNull(arrayValue, currPara.getName()))
				return false;
			
			List<Double> decpw_value_array = new CopyOnWriteArrayList<Double>();
			
			for ( Double decpw_value : arrayValue )
			{
				// Round to the nearest whole number of ticks: 10 × 1000 / 8.333 = 1200.05, and
				// 1200 ticks give 9.9996. Math.round sends halves up.
				long n = Math.round(decpw_value*1000/clockTick);
				//set new decpw
				
				decpw_value_array.add(n*clockTick/1000.0);
			}
			
			if ( currPara != null )
				changeParaMap.put(currPara, decpw_value_array);
		}
		else
		{
			Double pulse_value = ((ParameterDouble) currPara).getSingleValue();
			if (valueIsNull(pulse_value, currPara.getName()))
				return false;
			long n = Math.round(pulse_value*1000/clockTick);
			pulse_value = n*clockTick/1000.0;
			
			changeParaMap.put(currPara, pulse_value);
		}
		
		return this.checkSetChangePara();
	}
	
	/**
	 * modify sp, reference to its related pulse shape
	 * @param pulseShape_name pulse shape name
	 * @return result
	 */
	@WrapToScript
	public boolean _sp( String pulseShape_name )
	{
		changeParaMap.clear();
		
		Parameter currPara = ParaJSListener.getCurrentPara();
		if ( ! isValidParam(currPara, ParameterDouble.class) )
			return false;
		
		ParameterSet paraSet = this.getParaSet(currPara);
		if ( paraSet == null )
			return false;
		
		//get pulse shape
		ParameterString pulseShape = this.getParamString(paraSet, pulseShape_name);
		// With no pulse-shape parameter, sp is not rounded and the call succeeds with nothing
		// committed.
		if ( pulseShape != null )
		{
			String pulseShapeValue = pulseShape.getSingleValue();
			if ( valueIsNull(pulseShapeValue, pulseShape.getName()) )
				return false;
			
			//get current workspace
			WorkSpace ws = (WorkSpace) ( currPara.getParent().getParent() );
			if ( ws == null ) {
				NmrLog4j.log( ).error( "Get active ws from data center failed!" );
				return false;
			}
			
			Map<String, String> shapeMap = ws.getShapeMap();
			// The shape must already be in the workspace shape map; its text is not fetched from
			// the system here.
			if ( shapeMap == null || !shapeMap.containsKey(pulseShapeValue) )
			{
				NmrLog4j.log( ).error( "Get shapeMap from workspace failed!" );
				return false;
			}
			
			//get pulse shape content
			String shapeText = shapeMap.get(pulseShapeValue);
						
			Integer size = getSizeFromPulseShapeText(shapeText);
			if ( valueIsNull(size, pulseShape.getName()+": size" ) ){
				NmrLog4j.log( ).error( "failed to get size from shapeText" );
				return false;
			}
			
			double clockTick = 8.333;
			if (NMRGlobal.getInstance().isQ2ConsoleVersion())
			{
				clockTick = InstParamManager.getInstance().getInsParamQ2().clocktick;
			}
			
			//count the value of sp
			if ( currPara.IsArray() )
			{
				List<Double> arrayValue = ((ParameterDouble) currPara).getArrayValue();
				
				if (valueIsNull(arrayValue, currPara.getName()))
					return false;
				
				List<Double> decpw_value_array = new CopyOnWriteArrayList<Double>();
				
				for ( Double decpw_value : arrayValue )
				{
					// Same rounding as in _pulseshape: the nearest multiple of size × clockTick /
					// 1000.
					long n = Math.round(decpw_value*1000/size/clockTick);
					//set new decpw
					
					decpw_value_array.add(n*clockTick*size/1000.0);
				}
				
				if ( currPara != null )
					changeParaMap.put(currPara, decpw_value_array);
			}
			else
			{
				Double pulse_value = ((ParameterDouble) currPara).getSingleValue();
				if (valueIsNull(pulse_value, currPara.getName()))
					return false;
				long n = Math.round(pulse_value*1000/size/clockTick);
				pulse_value = n*clockTick*size/1000.0;
				
				changeParaMap.put(currPara, pulse_value);
			}
		}
		
		return checkSetChangePara();
	}
	
	/**
	 * Reads the point count from shape XML, and a parameters element wins. Its child with name
	 * size gives the value; if there is none, the result is null without looking at shapes. Only
	 * when parameters is absent is the number of children under shapes used. Null text, bad XML or
	 * a non-integer size also yield null.
	 */
	private Integer getSizeFromPulseShapeText(String pulseShapeText){
		try{
			Reader reader = new StringReader(pulseShapeText);
			
			SAXBuilder saxb = new SAXBuilder();
			// do not resolve external entities or DTDs
			saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			Document doc = saxb.build(reader);
			
			Element root = doc.getRootElement();
			
			Element param = root.getChild("parameters");
			if ( param == null ){
				param = root.getChild("shapes");
				if ( param == null ){
					NmrLog4j.log( ).error( "no 'parameters' or 'shapes' attribute" );
					return null;
				}
				
				// the size is the number of shape points
				return param.getChildren().size();
			}
			
			// the size is given by the "size" parameter
			List<Element> paramList = param.getChildren();
			for ( Element ele : paramList )
			{
				if ( "size".equals(ele.getAttributeValue("name")) )
				{
					return Integer.parseInt( ele.getAttributeValue("value") );
				}
				
			}
		}catch(Exception e){
			NmrLog4j.log( ).error( "failed to parase pulseShape" );
		}
		
		return null;	
	}
	
	/**
	 * Returns the value of each named parameter in the active acquisition set, in the order given,
	 * so the results line up with shapeParaNames. Each value must be a String.
	 */
	public List<String> getShapeNames(List<String> shapeParaNames, WorkSpace ws) {
		List<String> shapeNames = new ArrayList<String>();

		ParameterSet parameterSet = ws.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		if(null == parameterSet){
			logger.error("failed to get parameterSet!");
		}
		
		for(String paramName:shapeParaNames) {
			Object filename = parameterSet.getParameter(paramName).getValue();
			shapeNames.add((String)filename);
		}
		
		return shapeNames;
	}
	
	
	//--------------common function---------------
	
	/**
	 * common function: modify frqb, frqohz, sfrq and sw.
	 * 
	 * @param frqb_para frqb parameter
	 * @param frqb_value frqb value
	 * @param sfrq_name sfrq name
	 * @param frqohz_name frqohz name
	 * @param frqo_name frqo name
	 * @param swhz_name swhz name
	 * @param sw_name sw name
	 * @return whether success
	 */
	private boolean modifyFrqb(
			ParameterDouble frqb_para,
			Double frqb_value,
			String sfrq_name,
			String frqohz_name,
			String frqo_name,
			String swhz_name,
			String sw_name
			)
	{		
		if ( frqb_para == null || frqb_value == null )
			return false;
		
		// frqb is queued before the other lookups, so an early false leaves it in the shared map
		// until the next clear.
		changeParaMap.put( frqb_para, frqb_value );
		
		//get paraset
		ParameterSet paraSet = this.getParaSet(frqb_para);
		if ( paraSet == null)
			return false;
		
		//update sfrq
		ParameterDouble sfrq_para =  this.getParamDouble(paraSet, sfrq_name);
		// sfrq, frqohz and frqo must all exist. frqo keeps its value, and the others follow frqb.
		if (sfrq_para == null)
			return false;
		
		ParameterDouble frqohz_para = this.getParamDouble(paraSet, frqohz_name); 
		if ( frqohz_para == null )
			return false;
		
		ParameterDouble frqo_para =this.getParamDouble(paraSet, frqo_name); 
		if ( frqo_para == null )
			return false;
		
		//get nesseary informations
		WorkSpace ws = (WorkSpace)( paraSet.getParent() );
		Vector<Integer> dimFn = null;
		if (ws != null)
		{
			dimFn = ws.getDimFns(CommonStruct.ParaStatus.ACTIVE);
		}
		
		String nucAppendName = ParameterManager.getAppendName(frqb_para.getName());
		Vector<String> swAppendNames = ParameterManager.getSpecialAcquFromNuc(nucAppendName, dimFn);
		
		
		// An array frqo yields arrays for frqohz and sfrq; sw uses the first sfrq.
		if ( frqo_para.IsArray() ) //array
		{
			//frqohz
			List<Double> frqo_value_array = frqo_para.getArrayValue();
			List<Double> frqohz_value_array = new CopyOnWriteArrayList<Double>();
			List<Double> sfrq_value_array = new CopyOnWriteArrayList<Double>();
			
			for ( Double frqo_value : frqo_value_array )
			{
				//count the value of frqohz
				double frqohz_value = frqo_value * frqb_value;			
				frqohz_value_array.add(frqohz_value);
				
				//count the value of sfrq
				double sfrq = frqb_value + ( frqohz_value/ 1.0E6 );
				
				sfrq_value_array.add(sfrq);
				
			}
			
			if ( frqohz_para != null )
				changeParaMap.put( frqohz_para, frqohz_value_array );
			

			if ( sfrq_para != null )
				changeParaMap.put( sfrq_para, sfrq_value_array );

			//get swhz/sw
			for(String swAppendName:swAppendNames) {
				ParameterInt swhz_para =  this.getParamInt(paraSet, "swhz"+ swAppendName);
				Integer swhz_value = null;
				if ( swhz_para != null )
					swhz_value = swhz_para.getSingleValue();
				ParameterDouble sw_para = this.getParamDouble(paraSet, "sw" + swAppendName);
				if ( sw_para != null && swhz_para != null && swhz_value != null && sfrq_value_array.size() > 0 ) {
					double sw_value = swhz_value / sfrq_value_array.get(0);  									
					changeParaMap.put( sw_para, sw_value );
				}
			}			
			
			return true;
		}
		

		
		//single value
		double frqo_value = frqo_para.getSingleValue();
		
		//count the value of frqohz
		double frqohz_value = frqo_value * frqb_value;			

		// For example, frqb 400 with frqo 5 gives frqohz 2000 and sfrq 400.002, and swhz 4000 then
		// gives sw ≈ 9.99995. The single frqo is unboxed, so it must hold a value.
		if ( frqohz_para != null )			
			changeParaMap.put( frqohz_para, frqohz_value );
		
		//count the value of sfrq
		double sfrq = frqb_value + ( frqohz_value/ 1.0E6 );
		
		if ( sfrq_para != null )
			changeParaMap.put( sfrq_para, sfrq );
		
		//get swhz/sw
		for(String swAppendName:swAppendNames) {
			ParameterInt swhz_para =  this.getParamInt(paraSet, "swhz"+ swAppendName);
			Integer swhz_value = null;
			if ( swhz_para != null )
				swhz_value = swhz_para.getSingleValue();
			ParameterDouble sw_para  = this.getParamDouble(paraSet, "sw" + swAppendName);
			if ( sw_para != null && swhz_para != null && swhz_value != null ) {
				double sw_value = swhz_value / sfrq; 
				changeParaMap.put( sw_para, sw_value );
			}
		}
		
		return true;
	}
	
	/**
	 * get parset of input parameter.
	 * 
	 * @param para input parameter
	 * @return parset
	 */
	private ParameterSet getParaSet( Parameter para )
	{
		// The set is the direct parent. Any other parent type is logged and gives null, which
		// every caller treats as failure.
		INmrData parent = para.getParent();
		
		if ( parent !=null && parent instanceof ParameterSet )
			return (ParameterSet)parent;
		
		logger.error( Messages.ParameterTrigger_cannotFindParamSet );
		
		return null;
	}
	
	/**
	 * check parameter values before really setting values. if it is OK, set the real values.
	 * 
	 * @return whether all parameters are valid
	 */
	private boolean checkSetChangePara()
	{
		// Two passes: every value is checked before any is set, so a rejected value leaves all
		// parameters untouched. The map is cleared on every exit, and an empty map returns true.
		boolean result = true;
		
		for (Iterator<Map.Entry<Parameter, Object>> iterator = changeParaMap.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry<Parameter, Object> paraAndValue = iterator.next();
			
			result = paraAndValue.getKey().checkValue(paraAndValue.getValue());
			
			if ( ! result )
			{
				changeParaMap.clear();
				return false;
			}
		}
		
		//if all parameters are valid, set them
		for (Iterator<Map.Entry<Parameter, Object>> iterator = changeParaMap.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry<Parameter, Object> paraAndValue = iterator.next();
			
			// If a set fails here, values already set in this pass stay set. The ConcurrentHashMap
			// gives no iteration order, so which values those are is not fixed.
			result = paraAndValue.getKey().setValue(paraAndValue.getValue(), true, true);
			if ( ! result )
			{
				changeParaMap.clear();
				return false;
			}
		}
		
		changeParaMap.clear();
		
		return true;
	}
	
	
	/**
	 * get np factor according acqmode.
	 * 
	 * @param acqmode_value acqmode
	 * @return np factor
	 */
	private static double getNpFactor(String acqmode_value)
	{
		// Any mode other than the three listed keeps a factor of 1.
		double factor = 1.0;
		
		if ( acqmode_value == null )
			return factor;
		
		CommonStruct.AcquMode acquMode_value_enum = CommonStruct.AcquMode.getEnumValue(acqmode_value);
		
		//double factor
		if (  acquMode_value_enum == CommonStruct.AcquMode.STATES
				|| acquMode_value_enum == CommonStruct.AcquMode.STATESTPPI
				|| acquMode_value_enum == CommonStruct.AcquMode.ECHOANTIECHO )
		{
			factor = 2.0;
		}
		
		return factor;
	}
	

	/**
	 * check whether parameter set contains all parameters.
	 * 
	 * @param paraSet parameter set
	 * @param names member names
	 * @return whether if sontains all parameters 
	 */
	private boolean contains( ParameterSet paraSet, String[] names )
	{
		// Checks every name instead of stopping at the first miss, logging the full list once per
		// missing name. Setting names to null only affects the local reference.
		boolean contains = true;
		
		if ( paraSet == null )
			return false;
		
		for ( int i = 0; i < names.length; i++ )
		{
			if ( ! paraSet.contains( names[i] ) )
			{
				logger.error( NLS.bind(Messages.ParameterTrigger_lackofSomeParams, Arrays.deepToString(names)) );
				contains = false;
			}
		}
		names = null;
		
		return contains;
	}
	
	
	/**
	 * get sfrq value.
	 * 
	 * @param paraSet parameter set
	 * @param sfrq_name sfrq name
	 * @return sfrq value
	 */
	private Double getSfrqValue(ParameterSet paraSet, String sfrq_name)
	{
		if ( paraSet == null )
			return null;
		
		ParameterDouble sfrq_para = this.getParamDouble(paraSet, sfrq_name);
		
		if ( sfrq_para == null ) 
			return null;
		
		Double sfrq_value = null;
		
		// An array sfrq contributes only its first element; an empty array gives null.
		if ( sfrq_para.IsArray() )
		{
			List<Double> value = sfrq_para.getArrayValue();		
			if ( value.size() > 0 )
				sfrq_value = value.get(0);
		}
		else 
			sfrq_value = sfrq_para.getSingleValue();
		
		return sfrq_value;
	}
	
	/**
	 * get parameter(int) according to its name.
	 * 
	 * @param paraSet parameter set
	 * @param name parameter name
	 * @return parameter
	 */
	private ParameterInt getParamInt(ParameterSet paraSet, String name)
	{
		
		if ( paraSet == null )
			return null;
		
		Parameter temp = paraSet.getParameter(name);

		if ( temp == null )
		{
			logger.error( NLS.bind( Messages.ParameterTrigger_lackofParam, name ) );
			return null;
		}
		// This uses instanceof, so subclasses pass here, unlike isValidParam's exact class match.
		if ( ! (temp instanceof ParameterInt) )
		{
			logger.error( NLS.bind( Messages.ParameterTrigger_valueTypeError, name, ParameterInt.class.getSimpleName()));
			return null;
		}
		
		return (ParameterInt) temp;
	}
	
	/**
	 * get parameter(double) according to its name.
	 * 
	 * @param paraSet parameter set
	 * @param name parameter name
	 * @return parameter
	 */
	private ParameterDouble getParamDouble(ParameterSet paraSet, String name)
	{
		
		if ( paraSet == null )
			return null;
		
		Parameter temp = paraSet.getParameter(name);

		if ( temp == null )
		{
			logger.error( NLS.bind( Messages.ParameterTrigger_lackofParam, name ) );
			return null;
		}
		if ( ! (temp instanceof ParameterDouble) )
		{
			logger.error( NLS.bind( Messages.ParameterTrigger_valueTypeError, name, ParameterDouble.class.getSimpleName()));
			return null;
		}
		
		return (ParameterDouble) temp;
	}
	
	/**
	 * get parameter(String) according to its name.
	 * 
	 * @param paraSet parameter set
	 * @param name parameter name
	 * @return parameter
	 */
	private ParameterString getParamString(ParameterSet paraSet, String name)
	{
		
		if ( paraSet == null )
			return null;
		
		Parameter temp = paraSet.getParameter(name);

		if ( temp == null )
		{
			logger.error( NLS.bind( Messages.ParameterTrigger_lackofParam, name ) );
			return null;
		}
		if ( ! ((Object) temp instanceof ParameterString) )
		{
			logger.error( NLS.bind( Messages.ParameterTrigger_valueTypeError, name, ParameterString.class.getSimpleName()));
			return null;
		}
		
		return (ParameterString) (Object) temp;
	}
	
	/**
	 * check whether input parameter is value.
	 * 
	 * @param para parameter
	 * @param clazz parameter class
	 * @return whether input parameter is value
	 */
	private boolean isValidParam( Parameter para, Class<?> clazz )
	{
		// getClass() must equal clazz exactly, so a subclass instance is rejected.
		if ( para == null || para.getClass() != clazz )
		{
			logger.error( Messages.ParameterTrigger_lackofCurParam );
			return false;
		}
		
		return true;
	}
	
	/**
	 * check whether input value is null.
	 * 
	 * @param value
	 * @param name
	 * @return whether input value is null
	 */
	private boolean valueIsNull( Object value, String name )
	{
		if ( value == null )
		{
			logger.error( NLS.bind(Messages.ParameterTrigger_valueIsNull, name) );
			return true;
		}
		
		return false;
	}
	
	/**
	 * get valid values for np according to min/max attributes
	 * @param np_para np parameter
	 * @param np_value np value
	 * @param swhz_value swhz value
	 * @return valid np value
	 */
	private int getNpValidValue(Parameter np_para, Integer np_value, Integer swhz_value){
		// If any input is null, the value is returned unclamped.
		if (np_para == null || np_value == null || swhz_value == null){
			NmrLog4j.log().error("Input para is null");
			return np_value;
		}
		
		Map<String, String> attributes = np_para.getAttributes();
		int outNP_value = np_value;
		if (attributes.containsKey(ParaAttributes.MIN.toString())){
			String strMin = attributes.get(ParaAttributes.MIN.toString());
			// min and max are attribute strings, parsed as doubles and truncated to int. For
			// example, min 16 and max 65536 turn 10 into 16 and 70000 into 65536. Both checks
			// compare the original value, and swhz is only checked for null.
			double doubleMin = Double.parseDouble(strMin);
			
			if ( np_value < doubleMin )
			{
				NMRLog.info(NLS.bind(Messages.ParameterTrigger_npExceedMin, doubleMin));
				outNP_value = (int) doubleMin;
			}
		}
		if (attributes.containsKey(ParaAttributes.MAX.toString())){
			String strMax = attributes.get(ParaAttributes.MAX.toString());
			double doubleMax = Double.parseDouble(strMax);
			
			if ( np_value > doubleMax )
			{
				NMRLog.info(NLS.bind(Messages.ParameterTrigger_npExceedMax, doubleMax));
				outNP_value = (int) doubleMax;
			}
		}
		
		return outNP_value;
	}
	
	/**
	 * get shapefactor from shape name
	 * @param gshapeName gshape name
	 * @return factor
	 */
	private double getShapeFactor(String gshapeName){
		if ( gshapeName == null )
			return 1.0;
		
		// Names are matched exactly and case-sensitively; null or any other name gives 1.0.
		if ( "hard.grd".equals(gshapeName) )
			return 0.8;
		else if ( "hsine.grd".equals(gshapeName) )
			return 0.63656674;
		else
			return 1.0;
		
	}

	/**
	 * get lines of shape file
	 * @param filePath of shape file
	 * @return lines
	 */
	private int getFileLineCount(File filePath)
	{
		FileReader fr = null;
		BufferedReader br = null;
		// Counts non-empty lines, so a line of spaces counts. Errors are printed, and the count
		// reached so far is returned.
		int lineCount = 0;
		try {
			fr = new FileReader(filePath);
			br = new BufferedReader(fr);
			String value = br.readLine();
			while(value != null) {
				if(!"".equals(value)){
					lineCount ++;
				}
				value = br.readLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the BufferedReader already closes the FileReader, so the second close
				// has no further effect.
				if(br != null)
					br.close();
				if(fr != null)
					fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return lineCount;
	}
	
	
}
