/*
 * Wraps the OSGi shim-control service so callers can read a channel's shim value or the allowed
 * range, and send one or many values through it. Each public method runs checkShimService to store
 * a reference and service in the shared static fields, calls the service, then releases the
 * reference with ungetService. The readers throw an Exception when no service is found, while the
 * senders return false.
 */
package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.consolecomm.Activator;
import com.solrotra.nmr.consolecomm.interfaces.IShimControl;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.List;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ShimUtil {
	private static Logger log = LoggerFactory.getLogger(ShimUtil.class);
    private static ServiceReference shimRef = null;
    private static IShimControl shimService = null;

    /**
     * Unlike the other methods this one is an instance method, so it needs a ShimUtil object.
     */
    public int getShimValueByChannel(String channel) throws Exception {
        checkShimService();
        if (shimService == null) {
            log.error("failed to find shim controller service");
            throw new Exception("failed to find shim controller service");
        }
        int value = shimService.getShimValue(channel);
        Activator.getOsgiContext().ungetService(shimRef);
        return value;
    }
    
    /**
     * Always passes false as the third argument, which the list overload takes from the caller as
     * isForcedSet.
     */
    public static boolean sendShimValue2EMC(String channel, Integer value) {		
		checkShimService();
		if (shimService == null) {
			log.error("failed to find shim controller service");
			return false;
		}
		// The reference is released on the failure path too, before returning.
		if (!shimService.setShimValue(channel, value, false)) {
			Activator.getOsgiContext().ungetService(shimRef);
			log.error("Failed to set shim value");
			return false;
		}
		Activator.getOsgiContext().ungetService(shimRef);
		return true;
	}
	
	public static boolean sendShimValue2EMC(List<String> channels, List<Integer> values, boolean isForcedSet) {		
		// Inputs are checked before the service lookup, so a bad call takes no reference; channels
		// and values are paired by position.
		if (channels == null || values == null) {
			log.error("channels or values is null");
			return false;
		}
		if (channels.size() != values.size()) {
			log.error("channels size not equal values size.");
			return false;
		}
		
		checkShimService();		
		if (shimService == null) {
			log.error("failed to find shim controller service");
			return false;
		}
		if (!shimService.setShimValues(channels, values, isForcedSet)) {
			Activator.getOsgiContext().ungetService(shimRef);
			log.error("Failed to set shim values.");
			return false;
		}
		Activator.getOsgiContext().ungetService(shimRef);
		return true;
	}
	
    /**
     * Each path that finds no reference or no service clears both fields, so callers can rely on
     * the null check of shimService; with no OSGi context it returns without changing them.
     */
    private static void checkShimService() {
        if (Activator.getOsgiContext() == null) {
            return;
        }
        ServiceReference ref = Activator.getOsgiContext().getServiceReference(
                IShimControl.class.getName());
        if (ref == null) {
            shimRef = null;
            shimService = null;
            return;
        }
        IShimControl nmrShimService = (IShimControl) Activator
                .getOsgiContext().getService(ref);
        if (nmrShimService == null) {
            shimRef = null;
            shimService = null;
            return;
        }
        shimRef = ref;
        shimService = nmrShimService;
    }
    
    public static int getMaxShimValue() throws Exception {
        checkShimService();
        if (shimService == null) {
            log.error("failed to find shim controller service");
            throw new Exception("failed to find shim controller service");
        }
        int maxValue = shimService.getShimMaxValue();
        Activator.getOsgiContext().ungetService(shimRef);
        return maxValue;
    }
    
    public static int getMinShimValue() throws Exception {
        checkShimService();
        if (shimService == null) {
            log.error("failed to find shim controller service");
            throw new Exception("failed to find shim controller service");
        }
        int minValue = shimService.getShimMinValue();
        Activator.getOsgiContext().ungetService(shimRef);
        return minValue;
    }
}
