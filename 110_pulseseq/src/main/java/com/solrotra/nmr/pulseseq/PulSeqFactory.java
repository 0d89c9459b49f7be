/*
 * Lazily created singleton that obtains an IPulseSeq through the OSGi service registry, using the
 * context saved by Activator.start. getPsInstance returns the service reference together with the
 * instance, so the caller can later release that reference through ungetService.
 */
package com.solrotra.nmr.pulseseq;

import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class PulSeqFactory {
	private static Logger logger = LoggerFactory.getLogger(PulSeqFactory.class);
	static PulSeqFactory instance = null;
	public static PulSeqFactory getInstance() {
		if (instance == null) {
			instance = new PulSeqFactory();
		}
		return instance;
	}

	@SuppressWarnings("rawtypes")
	public synchronized List<Object> getPsInstance() {
		List<Object> listRef = new LinkedList<Object>();
		ServiceReference ref = null;
		IPulseSeq pulSeqService = null;
		ref = Activator.psContext.getServiceReference(IPulSeqFactory.class.getName());

		if (ref == null) {
			return null;
		}
		IPulSeqFactory pulSeqFactoryService = (IPulSeqFactory) Activator.psContext.getService(ref);
		if (pulSeqFactoryService == null) {
			return null;
		}
		pulSeqService = pulSeqFactoryService.getPulSeqInst();
		listRef.add(ref);
		listRef.add(pulSeqService);
		return listRef;
	}

	/**
	 * Pass the reference from index 0 once the instance is no longer used; this balances the
	 * getService call.
	 */
	public synchronized void ungetService(ServiceReference ref) {
		Activator.psContext.ungetService(ref);
	}
}
