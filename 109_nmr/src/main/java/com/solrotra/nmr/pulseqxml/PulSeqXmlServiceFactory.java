/*
 * OSGi service factory that gives each requesting bundle its own PulseSequence; the framework
 * calls getService once per bundle and caches the result, while ungetService only logs the
 * release.
 */
package com.solrotra.nmr.pulseqxml;

import com.solrotra.nmr.pulseseq.IPulseSeq;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

public class PulSeqXmlServiceFactory implements ServiceFactory<IPulseSeq>{

	@Override
	public IPulseSeq getService(Bundle bundle,
			ServiceRegistration<IPulseSeq> registration) {
		System.out.println("Create object of PulSeqXmlService for "+bundle.getSymbolicName());
		return new PulseSequence();
	}

	@Override
	public void ungetService(Bundle bundle,
			ServiceRegistration<IPulseSeq> registration, IPulseSeq service) {
		System.out.println("unget PulSeqXmlService for "+bundle.getSymbolicName());
	}


}
